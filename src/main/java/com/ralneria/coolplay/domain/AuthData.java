package com.ralneria.coolplay.domain;

/** The signed request that opens Alipay's authorization. */
public class AuthData {

    private String authInfo;

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }
}
