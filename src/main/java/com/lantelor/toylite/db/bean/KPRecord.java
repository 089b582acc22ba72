/*
 * Holds one knowledge-point record, made of a bb_id, a tag and a kp id, and lets it be passed
 * through a Parcel. KPRecordDAO uses the column-name constants to map these fields to kp_record
 * columns.
 */
package com.lantelor.toylite.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 说明：知识点习得记录
 */
public class KPRecord implements Parcelable {

	/**
	 * Rebuilds a record through the setters. It reads the three ints in exactly the order
	 * writeToParcel writes them, so reordering either side would put values into the wrong fields.
	 */
	public static final Creator<KPRecord> CREATOR = new Creator<KPRecord>() {
		public KPRecord createFromParcel(Parcel in) {
			KPRecord mKPRecord = new KPRecord();
			mKPRecord.setBb_id(in.readInt());
			mKPRecord.setTag(in.readInt());
			mKPRecord.setKp(in.readInt());
			return mKPRecord;
		}

		public KPRecord[] newArray(int size) {
			return new KPRecord[size];
		}
	};
	public static final String BB_ID = "bb_id";
	public static final String TAG = "tag";
	public static final String KP = "kp";
	private int bb_id;
	private int tag;//标签
	private int kp;// 知识点ID

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bb_id);
		dest.writeInt(tag);
		dest.writeInt(kp);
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

	public int getKp() {
		return kp;
	}

	public void setKp(int kp) {
		this.kp = kp;
	}
}
