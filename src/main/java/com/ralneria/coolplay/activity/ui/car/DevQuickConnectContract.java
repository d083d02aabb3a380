/*
 * Contract pairing a presenter, which reads the current SSID and starts or stops quick WiFi setup
 * with a password, with the view it updates.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.content.Context;

public class DevQuickConnectContract {
    public interface IDevQuickConnectPresenter {
        String getCurSSID();

        void startQuickSetWiFi(String password);

        void stopQuickSetWiFi();
    }

    public interface IDevQuickConnectView {
        Context getContext();

        void onUpdateView();

        void onAddDevResult();
    }
}
