/*
 * Holds one shelf entry as mutable public fields with matching getters and setters, so callers can
 * read a value either way and see the same state. The fields fall into groups: section and
 * selection state, a larger book id and name, and per-comic data covering identity, cover, latest
 * update and the last read chapter and position. Each method only reads or writes one field, so
 * nothing checks ranges or links related fields. It is Serializable, so all its fields are written
 * when the object is serialized.
 */
package com.peltario.comicsisland.tv.bean;

import java.io.Serializable;

//书架接口
public class CollectionBean  implements Serializable {
	/**
	 * Int fields default to 0 and String fields to null when never set, so a 0 cannot be told
	 * apart from a missing value.
	 */
	public int COMMUNITYSECTIONID;
	public int FIRST;
	public String LASTSELECT;
	
	
	public int getCOMMUNITYSECTIONID() {
		return COMMUNITYSECTIONID;
	}
	public void setCOMMUNITYSECTIONID(int cOMMUNITYSECTIONID) {
		COMMUNITYSECTIONID = cOMMUNITYSECTIONID;
	}
	public int getFIRST() {
		return FIRST;
	}
	public void setFIRST(int fIRST) {
		FIRST = fIRST;
	}
	public String getLASTSELECT() {
		return LASTSELECT;
	}
	public void setLASTSELECT(String lASTSELECT) {
		LASTSELECT = lASTSELECT;
	}
	
	
	/**
	 * BIGMID is an int here, while HistoryBean keeps BIGMID as a String, so copying between the
	 * two needs a conversion.
	 */
	public int BIGMID;
	public String BIGMNAME;
	public int getBIGMID() {
		return BIGMID;
	}
	public void setBIGMID(int bIGMID) {
		this.BIGMID = bIGMID;
	}
	public String getBIGMNAME() {
		return BIGMNAME;
	}
	public void setBIGMNAME(String bIGMNAME) {
		this.BIGMNAME = bIGMNAME;
	}
	
	
	public int CNUM;
	public int MID;//	漫画ID
	public String MNAME;//	漫画名称
	/**
	 * PNAME has no getter or setter and is reached only as a field.
	 */
	public String PNAME;
	public String SUPERSCRIPT;//	角标
	public int CLICKPID;//	点击分组ID
	public String LOGOURL;//	封面URL
	public int CATE;//	漫画类别
	public int READMODE;//	观看类别
	public String AUTHOR;//	作者
	public int LASTUPCID;//	最新更新章节ID
	public String LASTUPTIME;//	最后更新时间
	/**
	 * Per its comment, 0 means no update and 1 means an update, but the int accepts any value
	 * because nothing here checks it.
	 */
	public int UPFLAG;  //是否有更新,0无更新，1有更新
	/**
	 * UPDATAPARTNAME has no accessors either and is set and read directly.
	 */
	public String UPDATAPARTNAME;  //更新的章节名称
	public String PROCESSTYPE;  //连载状态
	public int CID;//	上次阅读章节ID
	public String CNAME;//	上次最后阅读章节名称
	public String READTIME;//	上次阅读时间
	public int READWAY;//	上次阅读位置
	/**
	 * updateNum and Score are Strings, so a reader that needs numbers must parse them and handle
	 * null or non-numeric text.
	 */
	public String  updateNum;//漫画更新的话数
	public String  Score;//漫画的分数
	
	
	public String getUpdateNum() {
		return updateNum;
	}
	public void setUpdateNum(String updateNum) {
		this.updateNum = updateNum;
	}
	public String getScore() {
		return Score;
	}
	/**
	 * Assigns without this. because the parameter name differs in case from the field.
	 */
	public void setScore(String score) {
		Score = score;
	}
	public int getCNUM() {
		return CNUM;
	}
	public void setCNUM(int cNUM) {
		this.CNUM = cNUM;
	}
	public String getPROCESSTYPE() {
		return PROCESSTYPE;
	}
	public void setPROCESSTYPE(String pROCESSTYPE) {
		this.PROCESSTYPE = pROCESSTYPE;
	}
	
	
	public int getMID() {
		return MID;
	}
	public void setMID(int mID) {
		this.MID = mID;
	}
	public String getMNAME() {
		return MNAME;
	}
	public void setMNAME(String mNAME) {
		this.MNAME = mNAME;
	}
	public String getSUPERSCRIPT() {
		return SUPERSCRIPT;
	}
	public void setSUPERSCRIPT(String sUPERSCRIPT) {
		this.SUPERSCRIPT = sUPERSCRIPT;
	}
	
	
	public int getCID() {
		return CID;
	}
	public void setCID(int cID) {
		this.CID = cID;
	}
	public String getCNAME() {
		return CNAME;
	}
	public void setCNAME(String cNAME) {
		this.CNAME = cNAME;
	}
	public String getAUTHOR() {
		return AUTHOR;
	}
	public void setAUTHOR(String aUTHOR) {
		this.AUTHOR = aUTHOR;
	}
	public int getCLICKPID() {
		return CLICKPID;
	}
	public void setCLICKPID(int cLICKPID) {
		this.CLICKPID = cLICKPID;
	}
	public String getLOGOURL() {
		return LOGOURL;
	}
	public void setLOGOURL(String lOGOURL) {
		this.LOGOURL = lOGOURL;
	}
	public int getCATE() {
		return CATE;
	}
	public void setCATE(int cATE) {
		this.CATE = cATE;
	}
	public int getREADMODE() {
		return READMODE;
	}
	public void setREADMODE(int rEADMODE) {
		this.READMODE = rEADMODE;
	}
	public int getREADWAY() {
		return READWAY;
	}
	public void setREADWAY(int rEADWAY) {
		this.READWAY = rEADWAY;
	}
	public int getLASTUPCID() {
		return LASTUPCID;
	}
	public void setLASTUPCID(int lASTUPCID) {
		this.LASTUPCID = lASTUPCID;
	}
	public String getREADTIME() {
		return READTIME;
	}
	public void setREADTIME(String rEADTIME) {
		this.READTIME = rEADTIME;
	}
	public String getLASTUPTIME() {
		return LASTUPTIME;
	}
	public void setLASTUPTIME(String lASTUPTIME) {
		this.LASTUPTIME = lASTUPTIME;
	}
	
	
	public int getUPFLAG() {
		return UPFLAG;
	}
	public void setUPFLAG(int uPFLAG) {
		this.UPFLAG = uPFLAG;
	}

}
