/*
 * Collects the details a device needs to join the Wi-Fi network the phone is on, gets a QR code
 * bitmap for them from DeviceManager and reports progress to the view. initWiFi must be called
 * first, because getConnectWiFiSsid and startSetDevToRouterByQrCode both read xmWifiManager. Once
 * setup starts, the DeviceManager listener reports negative states, which schedule delayed
 * restarts, and a found device, which is added to the account. stopSetDevToRouterByQrCode cancels
 * pending restarts and ends the process.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;

import com.lib.MsgContent;
import com.manager.account.BaseAccountManager;
import com.manager.account.XMAccountManager;
import com.manager.db.XMDevInfo;
import com.manager.device.DeviceManager;
import com.utils.XMWifiManager;
import com.utils.XUtils;
import com.xm.activity.base.XMBasePresenter;

public class SetDevToRouterByQrCodePresenter
        extends XMBasePresenter<DeviceManager>
        implements SetDevToRouterByQrCodeContract.ISetDevToRouterByQrCodePresenter {

    private SetDevToRouterByQrCodeContract.ISetDevToRouterByQrCodeView iSetDevToRouterByQrCodeView;
    private XMWifiManager xmWifiManager;

    private ScanResult scanResult;
    /**
     * Bound to the main looper, so restarts run on the UI thread and stopSetDevToRouterByQrCode
     * can cancel them all in one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SetDevToRouterByQrCodePresenter(SetDevToRouterByQrCodeContract.ISetDevToRouterByQrCodeView iSetDevToRouterByQrCodeView) {
        super();
        this.iSetDevToRouterByQrCodeView = iSetDevToRouterByQrCodeView;
    }

    /**
     * Returns the shared DeviceManager instance that this presenter works through as manager.
     */
    @Override
    protected DeviceManager getManager() {
        return DeviceManager.getInstance();
    }

    @Override
    public void initWiFi() {
        xmWifiManager = XMWifiManager.getInstance(iSetDevToRouterByQrCodeView.getContext());
    }

    @Override
    public String getConnectWiFiSsid() {
        return XUtils.initSSID(xmWifiManager.getSSID());
    }

    /**
     * Returns null and reports failure to the view when Wi-Fi or DHCP info is missing, or when no
     * scan result matches the current SSID; otherwise it returns the bitmap built by
     * initDevToRouterByQrCode.
     */
    @Override
    public Bitmap startSetDevToRouterByQrCode(String passwd) {
        Bitmap bitmap = null;
        WifiInfo wifiInfo = xmWifiManager.getWifiInfo();
        DhcpInfo dhcpInfo = xmWifiManager.getDhcpInfo();
        String ssid = getConnectWiFiSsid();
        scanResult = xmWifiManager.getCurScanResult(ssid);
        if (null == scanResult || null == wifiInfo || null == dhcpInfo) {
            iSetDevToRouterByQrCodeView.onSetDevToRouterResult(false, null);
            return bitmap;
        }

        //获取加密类型
        int encrypType = XUtils.getEncrypPasswordType(scanResult.capabilities);

        //加密类型为3且密码长度为10或26时，先对密码做ascii转换
        if(encrypType == 3){
            if (passwd.length() == 10 || passwd.length() == 26) {
                passwd = XUtils.asciiToString(passwd);
            }
        }
        //获取当前wifi的ip
        String ipAddress = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        //获取当前wifi的Mac地址
        String macAddress = XMWifiManager.getWiFiMacAddress();
        // Colons are stripped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff before it is passed to
        // the manager.
        macAddress = macAddress.replace(":", "");

        // The listener is registered here, before startDevToRouterByQrCode runs below, so it is in
        // place when setup begins.
        bitmap = manager.initDevToRouterByQrCode(ssid, passwd, encrypType, macAddress, ipAddress, new DeviceManager.OnDevWiFiSetListener() {
            @Override
            public void onDevWiFiSetState(int result) {
                System.out.println("result:"+result);
                // Any negative state is treated as a failure. The view is told, then setup
                // restarts on the main thread after 2000 ms, once for each negative state
                // received unless setup is stopped first.
                if(0 > result){
                    iSetDevToRouterByQrCodeView.onSetDevToRouterResult(false, null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            manager.startDevToRouterByQrCode();
                        }
                    },2000);
                }
            }

            @Override
            public void onDevWiFiSetResult(XMDevInfo xmDevInfo) {
                XMAccountManager.getInstance().addDev(xmDevInfo, new BaseAccountManager.OnAccountManagerListener() {
                    @Override
                    public void onSuccess(int msgId) {
                        iSetDevToRouterByQrCodeView.onAddDevToAccountResult("添加摄像头成功");
                    }

                    @Override
                    public void onFailed(int msgId, int errorId) {
                        iSetDevToRouterByQrCodeView.onAddDevToAccountResult("添加摄像头失败:"+errorId);
                    }

                    @Override
                    public void onFunSDKResult(Message message, MsgContent msgContent) {

                    }
                });
                iSetDevToRouterByQrCodeView.onSetDevToRouterResult(true, xmDevInfo);
            }
        });
        manager.startDevToRouterByQrCode();
        return bitmap;
    }

    @Override
    public void stopSetDevToRouterByQrCode() {
        // Passing null removes every pending restart on this handler before the manager is
        // uninitialised, so no queued restart starts setup again afterwards.
        handler.removeCallbacksAndMessages(null);
        manager.unInitDevToRouterByQrCode();
    }
}
