package com.ralneria.coolplay.domain;

import java.math.BigDecimal;

/**
 * One preset of the recharge grid, as the server's config lists it.
 */
public class RechargeItem {

    private Integer id;
    /** The text on the grid cell. */
    private String content;
    /** The price in yuan. */
    private BigDecimal money;
    private boolean check;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
