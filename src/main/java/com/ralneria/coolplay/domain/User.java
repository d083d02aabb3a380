/*
 * Holds a user's profile, account and payment fields, and makes part of them Parcelable. Only
 * twelve fields cross a Parcel: the ids and names, avatar, phone, area, Alipay account, gender,
 * type, pay limit, balance and deposit. The password, pay password, token, Alipay info, creation
 * date and highlight keyword are never written, so a User rebuilt from a Parcel has them null.
 * UserDao stores a different, smaller subset.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A user as the server sends it and as the app keeps it: in preferences, in extras and in the
 * local database (keyed by uId).
 */
public class User implements Parcelable {

    /**
     * This is the key of the USER table in UserDao, and chats are looked up by it in
     * ConversationService.
     */
    private String uId;
    private String username;
    private String nickname;
    private String avatar;
    private String phone;
    private String password;
    private String payPassword;
    /** -1 when no pay password is set. */
    private Integer payLimit;
    private Double balance;
    private Double deposit;
    private String token;
    private String aliAccount;
    private AliPayInfo aliPayInfo;
    /** 0 male, 1 female. */
    private Integer gender;
    private String area;
    /** -1 guest or customer service, 0 normal; a User nobody logged in as is a guest. */
    private Integer type = -1;
    /**
     * UserDao stores this as milliseconds, but writeToParcel does not write it.
     */
    private Date createdAt;
    private String highlightKeyWord;

    /**
     * UserDao.readEntity builds users through this constructor and then fills them with setters.
     */
    public User() {
    }

    /**
     * ConversationService uses this when a chat partner is not in the local database, so every
     * other field stays null except type, which is -1.
     */
    public User(String uId) {
        this.uId = uId;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public Integer getPayLimit() {
        return payLimit;
    }

    public void setPayLimit(Integer payLimit) {
        this.payLimit = payLimit;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getDeposit() {
        return deposit;
    }

    public void setDeposit(Double deposit) {
        this.deposit = deposit;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAliAccount() {
        return aliAccount;
    }

    public void setAliAccount(String aliAccount) {
        this.aliAccount = aliAccount;
    }

    public AliPayInfo getAliPayInfo() {
        return aliPayInfo;
    }

    public void setAliPayInfo(AliPayInfo aliPayInfo) {
        this.aliPayInfo = aliPayInfo;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getHighlightKeyWord() {
        return highlightKeyWord;
    }

    public void setHighlightKeyWord(String highlightKeyWord) {
        this.highlightKeyWord = highlightKeyWord;
    }

    /** The Alipay account bound to the user. */
    public static class AliPayInfo {
        private String user_id;
        private String nickname;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    /**
     * The strings are read first, then the boxed numbers through readValue, matching writeToParcel
     * field for field.
     */
    protected User(Parcel in) {
        uId = in.readString();
        username = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        phone = in.readString();
        area = in.readString();
        aliAccount = in.readString();
        gender = (Integer) in.readValue(Integer.class.getClassLoader());
        // This overwrites the -1 initializer, so a user parcelled with a null type comes back with
        // a null type, not -1.
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        payLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        balance = (Double) in.readValue(Double.class.getClassLoader());
        deposit = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uId);
        dest.writeString(username);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(phone);
        dest.writeString(area);
        dest.writeString(aliAccount);
        // The nullable Integer and Double fields go through writeValue, because writeInt or
        // writeDouble would unbox them and throw on null.
        dest.writeValue(gender);
        dest.writeValue(type);
        dest.writeValue(payLimit);
        dest.writeValue(balance);
        dest.writeValue(deposit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform calls createFromParcel to rebuild a User from an extra, and newArray for
     * parcelled arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
