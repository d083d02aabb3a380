package com.ralneria.coolplay;

public class Constant {

    /**
     * The server every request goes to; the system property coolplay.base.url points it elsewhere.
     */
    public static final String BASE_URL = System.getProperty("coolplay.base.url", "http://127.0.0.1:8080/");

    /**
     * The message server: system properties coolplay.im.host and coolplay.im.port, by default the
     * host of BASE_URL and the port after its own.
     */
    public static final String IM_HOST = System.getProperty("coolplay.im.host", java.net.URI.create(BASE_URL).getHost());
    public static final int IM_PORT = Integer.getInteger("coolplay.im.port", java.net.URI.create(BASE_URL).getPort() + 1);

    /** The Alipay account being bound already belongs to another user. */
    public static final int RETURN_HTTP_STATUS_ALI_USER_EXIST = 1029;
}
