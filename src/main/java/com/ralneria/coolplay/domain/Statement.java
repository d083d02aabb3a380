package com.ralneria.coolplay.domain;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One line of the balance statement. Type: 0 recharge, 1 withdraw, 2 donation, 3 coupon,
 * 4 transfer, 5 advert deposit, 6 reward, 7 reward settlement, 8 advert order, 9 live, 12 car;
 * the subtype refines it (600 = car income).
 */
public class Statement {

    private String id;
    private Integer type;
    private Integer subtype;
    /** Positive for income, negative for spending. */
    private BigDecimal amount;
    private Date created;
    /** The recharge, withdrawal, coupon or order this line is about. */
    private String targetId;
    private String title;
    /** The picture shown beside the line. */
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSubtype() {
        return subtype;
    }

    public void setSubtype(Integer subtype) {
        this.subtype = subtype;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
