/*
 * Holds one video episode's fields and carries them between Android components as a Parcelable.
 * The Parcel constructor reads the nine fields back in the same order that writeToParcel writes
 * them, and CREATOR is what the platform calls to rebuild single items and arrays.
 */
package com.lantelor.toylite.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频
 */
public class VideoItem implements Parcelable {
    private int tvid;      // 剧集id
    private int episodeid; // 集数
    private String name;   // 名称
    private int bonus;     // 小红花
    private String kps;    // 知识点(逗号分隔)
    private int seq;       // 顺序
    private int score;     // 积分
    private int cost;      // 费用
    private int tag;       // 标签

    /**
     * Left empty, so the int fields start at 0 and name and kps start as null until the setters
     * fill them.
     */
    public VideoItem() {
    }

    /**
     * Reads int, int, String, int, String and then four ints, mirroring writeToParcel. Adding,
     * dropping or reordering a field on only one side shifts every value read after it.
     */
    protected VideoItem(Parcel in) {
        tvid = in.readInt();
        episodeid = in.readInt();
        name = in.readString();
        bonus = in.readInt();
        kps = in.readString();
        seq = in.readInt();
        score = in.readInt();
        cost = in.readInt();
        tag = in.readInt();
    }

    /**
     * The write order here is the contract with the Parcel constructor; change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tvid);
        dest.writeInt(episodeid);
        dest.writeString(name);
        dest.writeInt(bonus);
        dest.writeString(kps);
        dest.writeInt(seq);
        dest.writeInt(score);
        dest.writeInt(cost);
        dest.writeInt(tag);
    }

    /**
     * The platform looks up this public static field by the name CREATOR when it unparcels the
     * class, so it must keep that name.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getTvid() {
        return tvid;
    }

    public void setTvid(int tvid) {
        this.tvid = tvid;
    }

    public int getEpisodeid() {
        return episodeid;
    }

    public void setEpisodeid(int episodeid) {
        this.episodeid = episodeid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public String getKps() {
        return kps;
    }

    public void setKps(String kps) {
        this.kps = kps;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
