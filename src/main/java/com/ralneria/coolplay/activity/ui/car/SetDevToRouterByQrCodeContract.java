package com.ralneria.coolplay.activity.ui.car;

import android.content.Context;
import android.graphics.Bitmap;

import com.manager.db.XMDevInfo;

/**
 * Presenter and view interfaces for putting a device on the phone's Wi-Fi with a QR code.
 */
public class SetDevToRouterByQrCodeContract {
    public interface ISetDevToRouterByQrCodePresenter {
        void initWiFi();

        String getConnectWiFiSsid();

        Bitmap startSetDevToRouterByQrCode(String passwd);

        void stopSetDevToRouterByQrCode();
    }

    public interface ISetDevToRouterByQrCodeView {
        Context getContext();

        void onSetDevToRouterResult(boolean success, XMDevInfo xmDevInfo);

        void onAddDevToAccountResult(String result);
    }
}
