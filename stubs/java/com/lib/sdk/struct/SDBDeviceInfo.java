/**
 * Stand-in for the camera SDK's stored-device struct; the SDK's native library that reads it can't
 * be had here. Only the fields the app fills: device id (serial), login name and password, as
 * zero-terminated byte[] (see G.SetValue / G.ToString).
 */
package com.lib.sdk.struct;

public class SDBDeviceInfo {
    public byte[] st_0_Devmac = new byte[64];
    public byte[] st_4_loginName = new byte[64];
    public byte[] st_5_loginPsw = new byte[80];
}
