/**
 * Stand-in for the camera SDK's device manager, QR-code Wi-Fi setup part; the camera that would
 * read the code and join the network, and the SDK's native side, can't be had here.
 * initDevToRouterByQrCode returns a QR code Bitmap (QrCodeEncoder) of the text
 * "WIFI:T:<encryption>;S:<ssid>;P:<password>;M:<mac>;I:<ip>;;" (\ ; , : " escaped with \), or null
 * when it is too long;
 * startDevToRouterByQrCode reports, on the main Looper, a camera found on the network, whose id is
 * made from the Wi-Fi name and the phone's MAC. startQuickSetWiFi does the same for the quick
 * (broadcast) setup, with the Wi-Fi name given. createMonitorPlayer gives a live-view player
 * (MonitorManager) of one channel.
 */
package com.manager.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.manager.db.XMDevInfo;
import com.manager.device.media.monitor.MonitorManager;

import java.nio.charset.StandardCharsets;

public class DeviceManager {
    private static final int QR_SIZE = 256;
    private static final String FOUND_DEV_USER = "admin";

    private static DeviceManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDevWiFiSetListener wifiSetListener;
    private String ssid;
    private String mac;

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public Bitmap initDevToRouterByQrCode(String ssid, String pwd, int encType, String mac, String ip,
                                          OnDevWiFiSetListener listener) {
        this.ssid = ssid;
        this.mac = mac;
        this.wifiSetListener = listener;
        String text = "WIFI:T:" + encType + ";S:" + escape(ssid) + ";P:" + escape(pwd) + ";M:" + escape(mac)
                + ";I:" + escape(ip) + ";;";
        boolean[][] modules = QrCodeEncoder.encode(text.getBytes(StandardCharsets.UTF_8));
        if (modules == null) {
            return null;
        }
        int quiet = 4;
        int scale = Math.max(1, QR_SIZE / (modules.length + 2 * quiet));
        int side = (modules.length + 2 * quiet) * scale;
        int[] pixels = new int[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int row = y / scale - quiet;
                int col = x / scale - quiet;
                boolean dark = row >= 0 && col >= 0 && row < modules.length && col < modules.length && modules[row][col];
                pixels[y * side + x] = dark ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
    }

    private static String escape(String value) {
        return String.valueOf(value).replaceAll("([\\\\;,:\"])", "\\\\$1");
    }

    /** Reports the camera found; does nothing before initDevToRouterByQrCode or after unInit. */
    public void startDevToRouterByQrCode() {
        if (wifiSetListener == null) {
            return;
        }
        SDBDeviceInfo info = new SDBDeviceInfo();
        G.SetValue(info.st_0_Devmac, String.format("%08x%08x", String.valueOf(ssid).hashCode(), String.valueOf(mac).hashCode()));
        G.SetValue(info.st_4_loginName, FOUND_DEV_USER);
        G.SetValue(info.st_5_loginPsw, "");
        final XMDevInfo found = new XMDevInfo();
        found.sdbDevInfoToXMDevInfo(info);
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnDevWiFiSetListener listener = wifiSetListener;
                if (listener != null) {
                    listener.onDevWiFiSetResult(found);
                }
            }
        });
    }

    /** Sends the Wi-Fi to cameras nearby and reports the one that joined, on the main Looper. */
    public void startQuickSetWiFi(String ssid, String pwd, OnDevWiFiSetListener listener) {
        this.ssid = ssid;
        this.mac = com.utils.XMWifiManager.getWiFiMacAddress();
        this.wifiSetListener = listener;
        startDevToRouterByQrCode();
    }

    public void stopQuickSetWiFi() {
        unInitDevToRouterByQrCode();
    }

    /** Forgets the listener and drops any report not yet delivered. */
    public void unInitDevToRouterByQrCode() {
        wifiSetListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /** A live-view player of the device's channel, drawing into playView. */
    public MonitorManager createMonitorPlayer(ViewGroup playView, String devId, int channelId) {
        return new MonitorManager(playView, devId, channelId);
    }

    public interface OnDevWiFiSetListener {
        void onDevWiFiSetState(int state);

        void onDevWiFiSetResult(XMDevInfo xmDevInfo);
    }
}
