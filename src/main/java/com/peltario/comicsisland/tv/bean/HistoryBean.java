/*
 * Holds one reading-history entry as public fields with getters and setters. The fields cover the
 * comic and its last chapter, cover, category and mode, the last read time and position, and the
 * latest update. It also carries showCheckbox, false by default, and selectStates, 0 by default.
 * It is Serializable, so all of these fields are written with the object.
 */
package com.peltario.comicsisland.tv.bean;

import java.io.Serializable;

//阅读历史接口
public class HistoryBean implements Serializable {
	public int CNUM;
	public String PROCESSTYPE;
	public int MID;
	public String MNAME;
	public int CID;
	public String CNAME;
	public String AUTHOR;
	public int CLICKPID;
	public String LOGOURL;
	public int CATE;
	public int READMODE;
	/**
	 * READWAY, like the other ints, is 0 when never set, which cannot be told apart from a real 0.
	 */
	public int READWAY;
	public int LASTUPCID;
	public String READTIME;
	public String LASTUPTIME;
	/**
	 * UPFLAG is an int with no range check and defaults to 0.
	 */
	public int UPFLAG;
	public String UPDATAPARTNAME;
	/**
	 * BIGMID is a String here with only a getter, so it is filled by direct assignment;
	 * CollectionBean keeps the same name as an int.
	 */
	public String BIGMID;
	/**
	 * sizetype, partVersion and sourceparturl have no accessors and are used only as fields.
	 */
	public String sizetype;
	public String partVersion;
	public String sourceparturl;
	
	public int selectStates;
	
	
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
	
	
	public boolean showCheckbox = false;
	public boolean isShowCheckbox() {
		return showCheckbox;
	}
	public void setShowCheckbox(boolean showCheckbox) {
		this.showCheckbox = showCheckbox;
	}
	public int getSelectStates() {
		return selectStates;
	}
	public void setSelectStates(int selectStates) {
		this.selectStates = selectStates;
	}

	public String getBIGMID() {
		return BIGMID;
	}
	
}
