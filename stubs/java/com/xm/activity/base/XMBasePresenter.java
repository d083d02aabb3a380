/**
 * Stand-in for the camera SDK's base presenter; the SDK can't be had here. It takes its manager
 * from getManager() when constructed, and keeps the id of the device it works on (DevActivity calls
 * setDevId on its presenter, which the monitor contract does not declare).
 */
package com.xm.activity.base;

public abstract class XMBasePresenter<M> {
    protected M manager;
    private String devId;

    public XMBasePresenter() {
        manager = getManager();
    }

    protected abstract M getManager();

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }
}
