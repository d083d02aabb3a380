/**
 * Stand-in for the camera SDK's bean describing a camera found in a Bluetooth LE scan; the SDK
 * can't be had here. Holds what XMBleManager sets.
 */
package com.lib.sdk.bean.bluetooth;

public class XMBleInfo {
    private String name;
    private String mac;
    private String productId;

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
