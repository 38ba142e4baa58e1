/*
 * Holds one download record whose field names, per its comment, match database column names.
 * Nearly all values are Strings, including sizes, counts, positions and ids, while CNUM, PROGRESS
 * and selectStates are ints. Most fields have plain getters and setters, but several are only
 * reached directly, and no accessor converts, validates or relates fields.
 */
package com.peltario.comicsisland.tv.bean;

public class DownloadBean {

	/** 数据库中字段名 */
	/** 漫画ID */
	public String MID;
	/** 漫画名称 */
	public String MNAME;
	/** 章节ID */
	public String CID;
	/** 章节名称 */
	public String CNAME;
	/** 类型 */
	public String CATE;
	/** 大小 */
	public String CSIZE;
	/**
	 * PID and PNAME sit beside the page fields and, like every String here, stay null until set.
	 */
	public String PID;
	public String PNAME;
	public String PAGEURL;
	public String PAGESTATES;
	public String PAGESUM;
	/** 封面地址 */
	public String ICON_RUL;
	public String CID_TOTAL;
	/** 位置 */
	public String POS;
	/** 当前进度 */
	public String POSTXT;
	/** 连载状态 */
	public String PROCESSTYPE;
	/** 添加时间 */
	public String ADDTIEM;
	/** 更新时间 */
	public String LASTUPTIME;
	/** 更新時，存放老的CID */
	public String CUR_UPDATE_CID;
	/** 下载数量 */
	public String TOTCOUNT;

	/** 大的书籍ID. */
	public String BIGBOOKID;
	/** 总章节数 */
	public int CNUM;

	/** 更新的章节名称 */
	public String UPDATACNAME;

	/** 进度 */
	public int PROGRESS;
	/** 当前页 */
	public String currpage;

	/** 作者. */
	public String AUTHOR;
	
	/** 所有选中状态 */
	public int selectStates;
	
	/**
	 * Accessors start here. PROGRESS, currpage, AUTHOR, UPDATACNAME and LASTUPTIME have none and
	 * are read and written as public fields.
	 */
	public String getBIGBOOKID() {
		return BIGBOOKID;
	}
	
	public void setBIGBOOKID(String bigbookid) {
		this.BIGBOOKID = bigbookid;
	}
	
	public int getCNUM() {
		return CNUM;
	}
	
	public void setCNUM(int cnum) {
		this.CNUM = cnum;
	}
	
	public String getTOTCOUNT() {
		return TOTCOUNT;
	}
	
	public void setTOTCOUNT(String count) {
		this.TOTCOUNT = count;
	}
	
	public String getPROCESSTYPE() {
		return PROCESSTYPE;
	}
	
	public void setPROCESSTYPE(String PROCESSTYPE) {
		this.PROCESSTYPE = PROCESSTYPE;
	}
	
	/**
	 * selectStates is an int that defaults to 0, and nothing here limits which values it may hold.
	 */
	public int getSelectStates() {
		return selectStates;
	}
	
	public void setSelectStates(int selectStates) {
		this.selectStates = selectStates;
	}

	public String getPOSTXT() {
		return this.POSTXT;
	}

	public void setPOSTXT(String POSTXT) {
		this.POSTXT = POSTXT;
	}

	/**
	 * Per its comment, CUR_UPDATE_CID stores the earlier CID during an update; as a String it is
	 * null until set.
	 */
	public String getCUR_UPDATE_CID() {
		return CUR_UPDATE_CID;
	}

	public void setCUR_UPDATE_CID(String CUR_UPDATE_CID) {
		this.CUR_UPDATE_CID = CUR_UPDATE_CID;
	}

	public String getMID() {
		return this.MID;
	}

	public void setMID(String MID) {
		this.MID = MID;
	}

	public String getCID() {
		return this.CID;
	}

	public void setCID(String CID) {
		this.CID = CID;
	}

	public String getPID() {
		return this.PID;
	}

	public void setPID(String PID) {
		this.PID = PID;
	}

	public String getMNAME() {
		return this.MNAME;
	}

	public void setMNAME(String mNAME) {
		this.MNAME = mNAME;
	}

	public String getCNAME() {
		return CNAME;
	}

	public void setCNAME(String CNAME) {
		this.CNAME = CNAME;
	}

	public String getPNAME() {
		return this.PNAME;
	}

	public void setPNAME(String PNAME) {
		this.PNAME = PNAME;
	}

	/**
	 * CSIZE is text, so sizes can only be compared after the caller parses them.
	 */
	public String getCSIZE() {
		return this.CSIZE;
	}

	public void setCSIZE(String CSIZE) {
		this.CSIZE = CSIZE;
	}

	public String getPOS() {
		return this.POS;
	}

	public void setPOS(String POS) {
		this.POS = POS;
	}

	/**
	 * STATUS is declared below these accessors; Java resolves fields anywhere in the class, so the
	 * order has no effect.
	 */
	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}

	/** 状态 */
	public String STATUS;

	public String getADDTIEM() {
		return this.ADDTIEM;
	}

	public void setADDTIEM(String ADDTIEM) {
		this.ADDTIEM = ADDTIEM;
	}

	public String getCATE() {
		return this.CATE;
	}

	public void setCATE(String CATE) {
		this.CATE = CATE;
	}

	public String getICON_RUL() {
		return this.ICON_RUL;
	}

	public void setICON_RUL(String ICON_RUL) {
		this.ICON_RUL = ICON_RUL;
	}

	public String getCID_TOTAL() {
		return this.CID_TOTAL;
	}

	public void setCID_TOTAL(String CID_TOTAL) {
		this.CID_TOTAL = CID_TOTAL;
	}

	/**
	 * PAGESTATES, PAGESUM and PAGEURL are Strings, so a page count read through getPAGESUM must be
	 * parsed before any arithmetic.
	 */
	public String getPAGESTATES() {
		return PAGESTATES;
	}

	public void setPAGESTATES(String PAGESTATES) {
		this.PAGESTATES = PAGESTATES;
	}

	public String getPAGESUM() {
		return PAGESUM;
	}

	public void setPAGESUM(String PAGESUM) {
		this.PAGESUM = PAGESUM;
	}

	public String getPAGEURL() {
		return PAGEURL;
	}

	public void setPAGEURL(String PAGEURL) {
		this.PAGEURL = PAGEURL;
	}

}
