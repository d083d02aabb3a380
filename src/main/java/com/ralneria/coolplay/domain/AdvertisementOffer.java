/*
 * Carries one offer as plain fields, each with a getter and setter. Money is kept as BigDecimal,
 * so amounts keep their exact decimal digits. The offer's hours are a startTime and an endTime
 * held as Date.
 */
package com.ralneria.coolplay.domain;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One bid for a live room's advert slot: the hourly offer, the deposit held for it and its hours.
 */
public class AdvertisementOffer {

    private String id;
    private String rId;
    private String uId;
    private String username;
    private BigDecimal offerAmount;
    private BigDecimal deposit;
    private Date startTime;
    private Date endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The getter and setter keep the field's lowercase first letter (getrId, setrId, and likewise
     * getuId, setuId). Renaming them changes the property names that bean-based tools derive.
     */
    public String getrId() {
        return rId;
    }

    public void setrId(String rId) {
        this.rId = rId;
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

    public BigDecimal getOfferAmount() {
        return offerAmount;
    }

    public void setOfferAmount(BigDecimal offerAmount) {
        this.offerAmount = offerAmount;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
