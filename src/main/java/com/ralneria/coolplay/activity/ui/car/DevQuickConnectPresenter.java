// PLACEHOLDER: owned by camera
package com.ralneria.coolplay.activity.ui.car;

public class DevQuickConnectPresenter implements DevQuickConnectContract.IDevQuickConnectPresenter {

    public DevQuickConnectPresenter(DevQuickConnectContract.IDevQuickConnectView view) {
    }

    public void checkGetWiFiInfoOk() {
    }

    @Override
    public String getCurSSID() {
        return null;
    }

    @Override
    public void startQuickSetWiFi(String password) {
    }

    @Override
    public void stopQuickSetWiFi() {
    }
}
