/**
 * Stand-in for the camera SDK's Bluetooth Wi-Fi setup helper; the SDK and the camera that reads
 * the payload can't be had here. combineWiFiSSIDToHexStr really encodes the fields, as upper-case
 * hex of: SSID length (1 byte) SSID | password length (1 byte) password | security type (1 byte) |
 * extra length (1 byte) extra; text is UTF-8, each field at most 255 bytes.
 */
package com.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class BleDistributionUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String combineWiFiSSIDToHexStr(String ssid, String pwd, int encrypt, String extra) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, ssid);
        field(out, pwd);
        out.write(encrypt & 0xFF);
        field(out, extra);
        StringBuilder sb = new StringBuilder();
        for (byte b : out.toByteArray()) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }

    /** The security type (XUtils.ENCRYPT_ values) of ScanResult.capabilities-style text. */
    public static int getWifiEncrypt(String capabilities) {
        return XUtils.getEncrypPasswordType(capabilities);
    }

    private static void field(ByteArrayOutputStream out, String s) {
        byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(b.length, 255);
        out.write(n);
        out.write(b, 0, n);
    }
}
