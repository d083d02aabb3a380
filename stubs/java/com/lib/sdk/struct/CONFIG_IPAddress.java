/**
 * Stand-in for the camera SDK's IPv4 address struct; the SDK's native library that reads it can't
 * be had here. Four bytes, kept and serialized (by G.ObjToBytes) in the order setIp gets them.
 */
package com.lib.sdk.struct;

public class CONFIG_IPAddress {
    public byte[] st_0_ip = new byte[4];

    /** a.b.c.d */
    public void setIp(byte a, byte b, byte c, byte d) {
        st_0_ip[0] = a;
        st_0_ip[1] = b;
        st_0_ip[2] = c;
        st_0_ip[3] = d;
    }

    /** Dotted text, each byte unsigned, e.g. "192.168.1.10". */
    public String getIp() {
        return (st_0_ip[0] & 0xFF) + "." + (st_0_ip[1] & 0xFF) + "." + (st_0_ip[2] & 0xFF) + "." + (st_0_ip[3] & 0xFF);
    }
}
