/*
 * Carries a coin transfer's id, time, amount and receiver, and can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order (id, created, amount, tId), or the values land in the wrong fields. CREATOR is the factory
 * the platform calls to rebuild it.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A coin transfer between two users, as shown on its detail screen.
 */
public class CoinTransfer implements Parcelable {

    private String id;
    private Date created;
    /**
     * A primitive, so an unset amount is 0 rather than null.
     */
    private double amount;
    /** The receiver. */
    private String tId;

    public CoinTransfer() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    protected CoinTransfer(Parcel in) {
        id = in.readString();
        // A null created was written as -1, so -1 is read back as null; any other value, such as
        // 1000, becomes a Date 1000 ms after the epoch.
        long time = in.readLong();
        created = time == -1 ? null : new Date(time);
        amount = in.readDouble();
        tId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(created == null ? -1 : created.getTime());
        dest.writeDouble(amount);
        dest.writeString(tId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CoinTransfer> CREATOR = new Creator<CoinTransfer>() {
        @Override
        public CoinTransfer createFromParcel(Parcel in) {
            return new CoinTransfer(in);
        }

        @Override
        public CoinTransfer[] newArray(int size) {
            return new CoinTransfer[size];
        }
    };
}
