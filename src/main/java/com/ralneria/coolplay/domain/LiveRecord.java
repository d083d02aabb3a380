/*
 * Holds one live stream's record as a plain bean with a getter and setter for each field. The
 * audience count and both money figures are boxed, so each is null until set.
 */
package com.ralneria.coolplay.domain;

/**
 * One live stream's result: its audience and the streamer's profit, and the part donated.
 */
public class LiveRecord {

    private String id;
    /** The live room. */
    private String rId;
    /**
     * Unboxing a null audience, profit or donation into a primitive throws NullPointerException.
     */
    private Integer audienceSize;
    private Double userProfit;
    private Double donationAmount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getrId() {
        return rId;
    }

    public void setrId(String rId) {
        this.rId = rId;
    }

    public Integer getAudienceSize() {
        return audienceSize;
    }

    public void setAudienceSize(Integer audienceSize) {
        this.audienceSize = audienceSize;
    }

    public Double getUserProfit() {
        return userProfit;
    }

    public void setUserProfit(Double userProfit) {
        this.userProfit = userProfit;
    }

    public Double getDonationAmount() {
        return donationAmount;
    }

    public void setDonationAmount(Double donationAmount) {
        this.donationAmount = donationAmount;
    }
}
