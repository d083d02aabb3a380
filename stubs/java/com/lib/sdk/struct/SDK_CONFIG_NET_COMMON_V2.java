/**
 * Stand-in for the camera SDK's LAN device network struct; the SDK's native library that reads it
 * can't be had here. Only the fields the app fills; byte[] fields hold zero-terminated text,
 * serialized with the rest by G.ObjToBytes in field-number order.
 */
package com.lib.sdk.struct;

public class SDK_CONFIG_NET_COMMON_V2 {
    public CONFIG_IPAddress st_01_HostIP = new CONFIG_IPAddress();
    public int st_05_TCPPort;
    public byte[] st_13_sMac = new byte[64];
    public byte[] st_14_sSn = new byte[64];
    public byte[] st_18_sRandomUser = new byte[64];
    public byte[] st_19_sRandomPwd = new byte[64];
}
