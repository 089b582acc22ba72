/*
 * Describes a game by id, name and flower bonus count, and implements Parcelable so it can be
 * passed between Android components. The Parcel constructor reads the three fields in the same
 * order that writeToParcel writes them.
 */
package com.lantelor.toylite.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏
 */
public class GameItem implements Parcelable {
    private int id;      // 游戏id
    private String name; // 名称
    private int bonus;   // 小红花

    public GameItem() {
    }

    /**
     * Reads id, name and bonus in exactly the order writeToParcel writes them; a new field must be
     * added at the same position in both methods.
     */
    protected GameItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        bonus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(bonus);
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<GameItem> CREATOR = new Creator<GameItem>() {
        @Override
        public GameItem createFromParcel(Parcel in) {
            return new GameItem(in);
        }

        @Override
        public GameItem[] newArray(int size) {
            return new GameItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
}
