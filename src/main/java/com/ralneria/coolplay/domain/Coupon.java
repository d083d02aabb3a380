/*
 * Describes a red packet as a Parcelable so it can be handed between Android components.
 * writeToParcel and the Parcel constructor walk the fields in one fixed order, and both must
 * change together when a field is added. Boxed numbers go through writeValue and readValue so that
 * null survives the trip. The three dates go through writeDate and readDate, which use -1 to mark
 * null. targetUser is nested through writeParcelable, so it relies on User being Parcelable too.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A red packet. Type: 0 Alipay fund, 1 one-to-one, 2 group, 3 random group. Status: 0 open,
 * 1 received, 2 all taken, -1 expired. A group packet's share is a child coupon naming its parent.
 */
public class Coupon implements Parcelable {

    private String id;
    /** The sender. */
    private String uId;
    /** The receiver of a one-to-one packet. */
    private String tId;
    private Integer type;
    private Integer status;
    private Double amount;
    private String greeting;
    /** The other side, as the server fills it in for the one asking. */
    private User targetUser;
    private Date expiryDate;
    private String parentId;
    private Integer receivedCount;
    private Integer totalCount;
    /** What is left of a group packet. */
    private Double balance;
    private Date created;
    private Date updated;

    /**
     * Builds an empty coupon with every field null, to be filled through the setters.
     */
    public Coupon() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public User getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Integer getReceivedCount() {
        return receivedCount;
    }

    public void setReceivedCount(Integer receivedCount) {
        this.receivedCount = receivedCount;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reading one out of order
     * shifts every field after it.
     */
    protected Coupon(Parcel in) {
        id = in.readString();
        uId = in.readString();
        tId = in.readString();
        // readValue returns the Integer or null that writeValue stored, so an unset type stays
        // null instead of turning into 0.
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        amount = (Double) in.readValue(Double.class.getClassLoader());
        greeting = in.readString();
        // Rebuilds the nested user through User's own Parcelable support; a null user written by
        // writeParcelable reads back as null.
        targetUser = in.readParcelable(User.class.getClassLoader());
        expiryDate = readDate(in);
        parentId = in.readString();
        receivedCount = (Integer) in.readValue(Integer.class.getClassLoader());
        totalCount = (Integer) in.readValue(Integer.class.getClassLoader());
        balance = (Double) in.readValue(Double.class.getClassLoader());
        created = readDate(in);
        updated = readDate(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uId);
        dest.writeString(tId);
        dest.writeValue(type);
        dest.writeValue(status);
        dest.writeValue(amount);
        dest.writeString(greeting);
        // The flags given to this method are passed on to the nested user.
        dest.writeParcelable(targetUser, flags);
        writeDate(dest, expiryDate);
        dest.writeString(parentId);
        dest.writeValue(receivedCount);
        dest.writeValue(totalCount);
        dest.writeValue(balance);
        writeDate(dest, created);
        writeDate(dest, updated);
    }

    /**
     * Writes a date as its milliseconds since the epoch, or -1 for null; for example, a Date at
     * 5000 ms writes 5000.
     */
    private static void writeDate(Parcel dest, Date date) {
        dest.writeLong(date == null ? -1 : date.getTime());
    }

    /**
     * Undoes writeDate: -1 gives null, and any other long becomes a Date at that many
     * milliseconds.
     */
    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
