/*
 * Plain holder for one call entry: an event id, text, two date-related strings and three int
 * settings. It implements Parcelable so it can pass through Intents or Bundles. The Parcel
 * constructor and writeToParcel move the seven fields in one fixed order, and CREATOR rebuilds
 * instances from that stream.
 */
package com.lantelor.toylite.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 呼唤
 */
public class Call implements Parcelable {

    /**
     * Each key constant holds the same text as its field's name.
     */
    public static final String EVENT_ID = "event_id";
    public static final String TXT = "txt";
    public static final String VALID_DATE = "valid_date";
    public static final String DATE_TIMES = "date_times";
    public static final String ADVANCES = "advances";
    public static final String MODE = "mode";
    public static final String REPEAT_MODE = "repeat_mode";

    private int event_id;       // 事件id
    private String txt;         // 内容
    private String valid_date;  // 呼唤内容生效日期
    private String date_times;  // 日期及次数
    private int advances;       // 提前时间
    private int mode;           // 模式
    private int repeat_mode;    // 重复模式

    public Call() {
    }

    /**
     * Reads must follow writeToParcel's order exactly: event_id, txt, valid_date, date_times,
     * advances, mode, repeat_mode. If a field is added or moved on only one side, every later
     * value is read into the wrong field.
     */
    protected Call(Parcel in) {
        event_id = in.readInt();
        txt = in.readString();
        valid_date = in.readString();
        date_times = in.readString();
        advances = in.readInt();
        mode = in.readInt();
        repeat_mode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(event_id);
        dest.writeString(txt);
        dest.writeString(valid_date);
        dest.writeString(date_times);
        dest.writeInt(advances);
        dest.writeInt(mode);
        dest.writeInt(repeat_mode);
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild a Call and to allocate typed
     * arrays.
     */
    public static final Creator<Call> CREATOR = new Creator<Call>() {
        @Override
        public Call createFromParcel(Parcel in) {
            return new Call(in);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getValid_date() {
        return valid_date;
    }

    public void setValid_date(String valid_date) {
        this.valid_date = valid_date;
    }

    public String getDate_times() {
        return date_times;
    }

    public void setDate_times(String date_times) {
        this.date_times = date_times;
    }

    public int getAdvances() {
        return advances;
    }

    public void setAdvances(int advances) {
        this.advances = advances;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRepeat_mode() {
        return repeat_mode;
    }

    public void setRepeat_mode(int repeat_mode) {
        this.repeat_mode = repeat_mode;
    }
}
