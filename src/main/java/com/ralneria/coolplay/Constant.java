package com.ralneria.coolplay;

public class Constant {

    /**
     * The server every request goes to; the system property coolplay.base.url points it elsewhere.
     */
    public static final String BASE_URL = System.getProperty("coolplay.base.url", "http://127.0.0.1:8080/");

    /** The Alipay account being bound already belongs to another user. */
    public static final int RETURN_HTTP_STATUS_ALI_USER_EXIST = 1029;
}
