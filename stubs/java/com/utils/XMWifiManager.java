/**
 * Stand-in for the camera SDK's Wi-Fi helper; the SDK can't be had here. Answers from Android's
 * WifiManager for the phone's current network.
 */
package com.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.List;

public class XMWifiManager {
    /** What Android reports when the MAC is hidden or unknown. */
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    private static XMWifiManager instance;
    private final WifiManager wifiManager;

    private XMWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized XMWifiManager getInstance(Context context) {
        if (instance == null) {
            instance = new XMWifiManager(context);
        }
        return instance;
    }

    /** The current SSID as Android gives it (in quotes), or null. */
    public String getSSID() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : info.getSSID();
    }

    public WifiInfo getWifiInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public DhcpInfo getDhcpInfo() {
        return wifiManager == null ? null : wifiManager.getDhcpInfo();
    }

    /** The latest scan result for ssid (with or without quotes), or null. */
    public ScanResult getCurScanResult(String ssid) {
        if (wifiManager == null || ssid == null) {
            return null;
        }
        List<ScanResult> results;
        try {
            results = wifiManager.getScanResults();
        } catch (SecurityException e) {
            return null;
        }
        if (results == null) {
            return null;
        }
        String wanted = XUtils.initSSID(ssid);
        for (ScanResult r : results) {
            if (r != null && wanted.equals(XUtils.initSSID(r.SSID))) {
                return r;
            }
        }
        return null;
    }

    /** The phone's Wi-Fi MAC, "aa:bb:cc:dd:ee:ff"; never null. */
    public static String getWiFiMacAddress() {
        XMWifiManager manager;
        synchronized (XMWifiManager.class) {
            manager = instance;
        }
        WifiInfo info = manager == null ? null : manager.getWifiInfo();
        String mac = info == null ? null : info.getMacAddress();
        if (mac != null && !UNKNOWN_MAC.equals(mac)) {
            return mac;
        }
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] hw = wlan == null ? null : wlan.getHardwareAddress();
            if (hw != null && hw.length == 6) {
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
            // no such interface here
        }
        return mac != null ? mac : UNKNOWN_MAC;
    }
}
