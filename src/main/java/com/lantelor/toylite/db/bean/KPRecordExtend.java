/*
 * Carries a detailed knowledge-point record through a Parcel: four ints followed by a study-day
 * string and a remark string. The Parcel constructor and writeToParcel share one fixed field
 * order. The public no-arg constructor leaves every field at its default (0 or null), to be filled
 * through the setters. The string constants name the matching columns.
 */
package com.lantelor.toylite.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

//知识点记录详述：包含bbid、类别、知识点、学习日期、备注
public class KPRecordExtend implements Parcelable {

	public static final Creator<KPRecordExtend> CREATOR = new
			Creator<KPRecordExtend>() {
		public KPRecordExtend createFromParcel(Parcel in) {
			return new KPRecordExtend(in);
		}

		public KPRecordExtend[] newArray(int size) {
			return new KPRecordExtend[size];
		}
	};
	public static final String BB_ID = "bb_id";
	public static final String TAG = "tag";
	public static final String KP_TYPE = "kp_type";
	public static final String KP = "kp";
	public static final String STUDY_DAY = "study_day";
	public static final String REMARK = "remark";
	private int bb_id;
	private int tag;//标签
	private int kp_type;//知识点类别
	private int kp;// 知识点ID
	private String study_day;// 学习日期
	private String remark;// 备注信息

	/**
	 * Reads the four ints first and then the two strings, mirroring writeToParcel. A string
	 * written as null comes back from readString as null, so study_day and remark can arrive null.
	 */
	protected KPRecordExtend(Parcel in) {
		bb_id = in.readInt();
		tag = in.readInt();
		kp_type = in.readInt();
		kp = in.readInt();
		study_day = in.readString();
		remark = in.readString();
	}

	public KPRecordExtend() {
	}

	/**
	 * The write order here is the layout the Parcel constructor depends on; adding a field means
	 * adding it at the same position on both sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bb_id);
		dest.writeInt(tag);
		dest.writeInt(kp_type);
		dest.writeInt(kp);
		dest.writeString(study_day);
		dest.writeString(remark);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getBb_id() {
		return bb_id;
	}

	public void setBb_id(int bb_id) {
		this.bb_id = bb_id;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getKp_type() {
		return kp_type;
	}

	public void setKp_type(int kp_type) {
		this.kp_type = kp_type;
	}

	public int getKp() {
		return kp;
	}

	public void setKp(int kp) {
		this.kp = kp;
	}

	public String getStudy_day() {
		return study_day;
	}

	public void setStudy_day(String study_day) {
		this.study_day = study_day;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
