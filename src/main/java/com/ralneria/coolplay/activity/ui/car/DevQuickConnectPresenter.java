package com.ralneria.coolplay.activity.ui.car;

import com.manager.device.DeviceManager;
import com.utils.XMWifiManager;
import com.utils.XUtils;
import com.xm.activity.base.XMBasePresenter;

/**
 * Quick Wi-Fi setup of a device. Reads the phone's current Wi-Fi for the view; the quick-config
 * run itself (start/stop) comes with the camera setup screen.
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
    }

    @Override
    public void stopQuickSetWiFi() {
    }
}
