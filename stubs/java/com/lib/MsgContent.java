/**
 * Stand-in for the camera SDK's message payload that comes with each result; the SDK's native side
 * can't be had here. Only the fields the app reads: str (e.g. the device id) and pData (e.g. a
 * zero-terminated JSON text).
 */
package com.lib;

public class MsgContent {
    public String str;
    public byte[] pData;
}
