/**
 * Stand-in for the camera SDK's device-info bean; the SDK can't be had here. Id, login name and
 * password come from an SDBDeviceInfo struct; the token is set on its own.
 */
package com.manager.db;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;

public class XMDevInfo {
    private String devId;
    private String devUserName;
    private String devPassword;
    private String devToken;

    public void sdbDevInfoToXMDevInfo(SDBDeviceInfo info) {
        if (info == null) {
            return;
        }
        devId = G.ToString(info.st_0_Devmac);
        devUserName = G.ToString(info.st_4_loginName);
        devPassword = G.ToString(info.st_5_loginPsw);
    }

    public void setDevToken(String devToken) {
        this.devToken = devToken;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevUserName() {
        return devUserName;
    }

    public String getDevPassword() {
        return devPassword;
    }

    public String getDevToken() {
        return devToken;
    }
}
