/**
 * Stand-in for the camera SDK's general helpers; the SDK can't be had here. Only what the app
 * calls: SSID clean-up, the Wi-Fi security type of a scan result, and hex-to-text for WEP keys.
 */
package com.utils;

public class XUtils {
    /** Security type of an open network. */
    static final int ENCRYPT_NONE = 0;
    /** WPA (TKIP) network. */
    static final int ENCRYPT_WPA = 1;
    /** WPA2 / WPA3 (RSN, SAE) network. */
    static final int ENCRYPT_WPA2 = 2;
    /** WEP network; SetDevToRouterByQrCodePresenter turns 10/26-character hex keys into text for it. */
    static final int ENCRYPT_WEP = 3;

    /** Drops the double quotes Android puts around an SSID, e.g. "\"home\"" gives "home". */
    public static String initSSID(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** One of the ENCRYPT_ values, from ScanResult.capabilities such as "[WPA2-PSK-CCMP][ESS]". */
    public static int getEncrypPasswordType(String capabilities) {
        if (capabilities == null) {
            return ENCRYPT_NONE;
        }
        String c = capabilities.toUpperCase();
        if (c.contains("WEP")) {
            return ENCRYPT_WEP;
        }
        if (c.contains("WPA2") || c.contains("RSN") || c.contains("WPA3") || c.contains("SAE")) {
            return ENCRYPT_WPA2;
        }
        if (c.contains("WPA")) {
            return ENCRYPT_WPA;
        }
        return ENCRYPT_NONE;
    }

    /** Hex text to the characters it encodes, e.g. "3132333435" gives "12345"; other text is returned as is. */
    public static String asciiToString(String hex) {
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            return hex;
        }
        StringBuilder sb = new StringBuilder(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }
}
