package com.ralneria.coolplay.activity.ui.car;

import android.os.Message;

import com.lib.MsgContent;
import com.manager.account.BaseAccountManager;
import com.manager.account.XMAccountManager;
import com.manager.db.XMDevInfo;
import com.manager.device.DeviceManager;
import com.utils.XMWifiManager;
import com.utils.XUtils;
import com.xm.activity.base.XMBasePresenter;

/**
 * Quick Wi-Fi setup of a device. Reads the phone's current Wi-Fi for the view, sends it with the
 * password to the camera, adds the camera that joined to the account and tells the view.
 */
public class DevQuickConnectPresenter extends XMBasePresenter<DeviceManager>
        implements DevQuickConnectContract.IDevQuickConnectPresenter {

    private DevQuickConnectContract.IDevQuickConnectView iDevQuickConnectView;
    private XMWifiManager xmWifiManager;

    public DevQuickConnectPresenter(DevQuickConnectContract.IDevQuickConnectView iDevQuickConnectView) {
        super();
        this.iDevQuickConnectView = iDevQuickConnectView;
    }

    @Override
    protected DeviceManager getManager() {
        return DeviceManager.getInstance();
    }

    /**
     * Reads the phone's Wi-Fi and tells the view to refresh; getCurSSID is usable afterwards.
     */
    public void checkGetWiFiInfoOk() {
        xmWifiManager = XMWifiManager.getInstance(iDevQuickConnectView.getContext());
        iDevQuickConnectView.onUpdateView();
    }

    /** The current Wi-Fi name without quotes, or null before checkGetWiFiInfoOk / without Wi-Fi. */
    @Override
    public String getCurSSID() {
        if (xmWifiManager == null) {
            return null;
        }
        return XUtils.initSSID(xmWifiManager.getSSID());
    }

    @Override
    public void startQuickSetWiFi(String password) {
        getManager().startQuickSetWiFi(getCurSSID(), password, new DeviceManager.OnDevWiFiSetListener() {
            @Override
            public void onDevWiFiSetState(int state) {
            }

            @Override
            public void onDevWiFiSetResult(XMDevInfo xmDevInfo) {
                XMAccountManager.getInstance().addDev(xmDevInfo, new BaseAccountManager.OnAccountManagerListener() {
                    @Override
                    public void onSuccess(int msgId) {
                        iDevQuickConnectView.onAddDevResult();
                    }

                    @Override
                    public void onFailed(int msgId, int errorId) {
                    }

                    @Override
                    public void onFunSDKResult(Message msg, MsgContent msgContent) {
                    }
                });
            }
        });
    }

    @Override
    public void stopQuickSetWiFi() {
        getManager().stopQuickSetWiFi();
    }
}
