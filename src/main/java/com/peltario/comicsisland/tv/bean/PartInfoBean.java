/*
 * Holds one chapter's price, purchase and page data, and lets Android pass it between components
 * as a Parcelable. writeToParcel writes a byte for isCheck and then 18 Strings in a fixed order.
 * CREATOR.createFromParcel reads them back in that same order into a new object, so the two lists
 * must change together or every later value lands in the wrong field. Most data fields are private
 * with getters and setters, while name and sourceparturl are public as well.
 */
package com.peltario.comicsisland.tv.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PartInfoBean implements Parcelable {

	/** 此话是否为被勾选状态*/
	public boolean isCheck = false;

	/** 话是否为限免 */
	public String islimited;
	/** 话原价 */
	public String sourceprice;
	/** 话当前价 */
	public String currentprice;
	/** 此话是否已购买 */
	public String buy;
	/** 是否为包月话 */
	public String monthtype;

	/**
	 * msourceparturl is a separate field from the public sourceparturl below; both are parceled
	 * and neither is derived from the other.
	 */
	private String msourceparturl;

	public String getMsourceparturl() {
		return msourceparturl;
	}

	public void setMsourceparturl(String msourceparturl) {
		this.msourceparturl = msourceparturl;
	}

	public String sourceparturl;
	private String part_id;
	private String partnumber;
	private String totalpage;
	private String partsize;
	public String name;
	private String part_num;
	private String totalpart;
	private String sizetype;
	private String sourceid;
	private String partnercomicid;
	private String partVersion;
	
	public String getTotalpart() {
		return totalpart;
	}

	public void setTotalpart(String totalpart) {
		this.totalpart = totalpart;
	}

	public String getSizetype() {
		return sizetype;
	}

	public void setSizetype(String sizetype) {
		this.sizetype = sizetype;
	}

	public String getSourceid() {
		return sourceid;
	}

	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}

	public String getPartnercomicid() {
		return partnercomicid;
	}

	public void setPartnercomicid(String partnercomicid) {
		this.partnercomicid = partnercomicid;
	}

	public String getPartVersion() {
		return partVersion;
	}

	public void setPartVersion(String partVersion) {
		this.partVersion = partVersion;
	}

	public String getSourceparturl() {
		return sourceparturl;
	}

	public void setSourceparturl(String sourceparturl) {
		this.sourceparturl = sourceparturl;
	}

	public String getPart_num() {
		return part_num;
	}

	public void setPart_num(String part_num) {
		this.part_num = part_num;
	}

	public String getPart_id() {
		return part_id;
	}

	public void setPart_id(String part_id) {
		this.part_id = part_id;
	}

	public String getPartnumber() {
		return partnumber;
	}

	public void setPartnumber(String partnumber) {
		this.partnumber = partnumber;
	}

	public String getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(String totalpage) {
		this.totalpage = totalpage;
	}

	public String getPartsize() {
		return partsize;
	}

	public void setPartsize(String partsize) {
		this.partsize = partsize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean is stored as one byte, 1 for true and 0 otherwise, and the reader treats any
		// non-zero byte as true.
		dest.writeByte((byte) (isCheck ? 1 : 0));
		// Parcel.writeString accepts null, so unset fields are written and come back as null.
		dest.writeString(islimited);
		dest.writeString(sourceprice);
		dest.writeString(currentprice);
		dest.writeString(buy);
		dest.writeString(monthtype);
		dest.writeString(msourceparturl);
		dest.writeString(sourceparturl);
		dest.writeString(part_id);
		dest.writeString(partnumber);
		dest.writeString(totalpage);
		dest.writeString(partsize);
		dest.writeString(name);
		dest.writeString(part_num);
		dest.writeString(totalpart);
		dest.writeString(sizetype);
		dest.writeString(sourceid);
		dest.writeString(partnercomicid);
		dest.writeString(partVersion);
	}
	/**
	 * CREATOR is the static field Android looks up by name to rebuild this class from a Parcel, so
	 * it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<PartInfoBean> CREATOR = new Parcelable.Creator<PartInfoBean>() {
		@Override
		public PartInfoBean createFromParcel(Parcel source) {
			// Because the creator is inside the class, it assigns the private fields directly.
			PartInfoBean mPartInfoBean = new PartInfoBean();
			// Reads must follow the write order exactly: the byte first, then islimited through
			// partVersion. For example, swapping the first two string writes would put sourceprice
			// into islimited and the reverse.
			mPartInfoBean.isCheck = source.readByte() != 0;
			mPartInfoBean.islimited = source.readString();
			mPartInfoBean.sourceprice = source.readString();
			mPartInfoBean.currentprice = source.readString();
			mPartInfoBean.buy = source.readString();
			mPartInfoBean.monthtype = source.readString();
			mPartInfoBean.msourceparturl = source.readString();
			mPartInfoBean.sourceparturl = source.readString();
			mPartInfoBean.part_id = source.readString();
			mPartInfoBean.partnumber = source.readString();
			mPartInfoBean.totalpage = source.readString();
			mPartInfoBean.partsize = source.readString();
			mPartInfoBean.name = source.readString();
			mPartInfoBean.part_num = source.readString();
			mPartInfoBean.totalpart = source.readString();
			mPartInfoBean.sizetype = source.readString();
			mPartInfoBean.sourceid = source.readString();
			mPartInfoBean.partnercomicid = source.readString();
			mPartInfoBean.partVersion = source.readString();
			return mPartInfoBean;
		}

		@Override
		public PartInfoBean[] newArray(int size) {
			return new PartInfoBean[size];
		}
	};

}
