/*
 * Plain holder of an Alipay order's subject, amount, body, product code and timeout, each with a
 * getter and setter.
 */
package com.ralneria.coolplay.domain;

/**
 * The order part of an Alipay recharge request.
 */
public class BizContent {

    private String subject;
    /**
     * Held as a double, so a value such as 0.1 is a binary approximation. Whatever code prints it
     * decides how many decimal places appear.
     */
    private double totalAmount;
    private String body;
    private String productCode;
    /** How long the order stays payable, e.g. "30m". */
    private String timeoutExpress;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getTimeoutExpress() {
        return timeoutExpress;
    }

    public void setTimeoutExpress(String timeoutExpress) {
        this.timeoutExpress = timeoutExpress;
    }
}
