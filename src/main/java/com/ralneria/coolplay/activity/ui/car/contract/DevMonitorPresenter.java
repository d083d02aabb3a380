/*
 * Drives live video for each channel through MonitorManager players, which the device manager
 * creates for the device id set on the presenter. initMonitor must come first for a channel: it
 * records the play window, creates the player and forwards its play states to the view.
 * startMonitor, stopMonitor, the voice calls and getPlayState then look up that player and do
 * nothing for a channel without one. destroyMonitor removes one channel's entries, and release
 * tears down every player and detaches the view, so late state callbacks go nowhere.
 */
package com.ralneria.coolplay.activity.ui.car.contract;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import com.manager.device.DeviceManager;
import com.manager.device.media.monitor.MonitorManager;
import com.xm.activity.base.XMBasePresenter;

/**
 * Live monitor of a device (setDevId first). Keeps each channel's play window, player and flags;
 * play states go back to the view through onPlayState.
 */
public class DevMonitorPresenter extends XMBasePresenter<DeviceManager>
        implements DevMonitorContract.IDevMonitorPresenter {

    /**
     * Set to null by release; the state listener checks it before forwarding anything.
     */
    private DevMonitorContract.IDevMonitorView iDevMonitorView;
    /**
     * Play window for each channel, keyed by the channel id given to initMonitor.
     */
    private final SparseArray<ViewGroup> playViews = new SparseArray<>();
    /**
     * Full-screen flag for each channel; a channel that was never set reads as false.
     */
    private final SparseBooleanArray fullScreen = new SparseBooleanArray();
    /**
     * Player for each channel; a missing entry means the channel was never initialised or has
     * already been destroyed.
     */
    private final SparseArray<MonitorManager> players = new SparseArray<>();
    private int channelId;

    public DevMonitorPresenter(DevMonitorContract.IDevMonitorView iDevMonitorView) {
        super();
        this.iDevMonitorView = iDevMonitorView;
    }

    @Override
    protected DeviceManager getManager() {
        return DeviceManager.getInstance();
    }

    @Override
    public void initMonitor(int channelId, ViewGroup viewGroup) {
        playViews.put(channelId, viewGroup);
        // The player is created for the device id that is current at this call.
        MonitorManager player = manager.createMonitorPlayer(viewGroup, getDevId(), channelId);
        player.setOnPlayStateListener(new MonitorManager.OnPlayStateListener() {
            @Override
            public void onPlayState(int channelId, int state, int error) {
                // The view may have been detached by release while the player is still reporting.
                if (iDevMonitorView != null) {
                    iDevMonitorView.onPlayState(channelId, state, error);
                }
            }
        });
        players.put(channelId, player);
    }

    @Override
    public void loginDev() {
    }

    @Override
    public void startMonitor(int channelId) {
        MonitorManager player = players.get(channelId);
        if (player != null) {
            player.startMonitor();
        }
    }

    @Override
    public void startMonitor(int channelId, String devId, String devPassword) {
        // The device id is stored, then the channel's existing player is started; a channel
        // without initMonitor is left alone.
        setDevId(devId);
        startMonitor(channelId);
    }

    @Override
    public void stopMonitor(int channelId) {
        MonitorManager player = players.get(channelId);
        if (player != null) {
            player.stopPlay();
        }
    }

    @Override
    public void destroyMonitor(int channelId) {
        // Playback is stopped before the player is destroyed; the window and the full-screen flag
        // are dropped even if no player existed.
        stopMonitor(channelId);
        MonitorManager player = players.get(channelId);
        if (player != null) {
            player.destroyPlay();
            players.remove(channelId);
        }
        playViews.remove(channelId);
        fullScreen.delete(channelId);
    }

    @Override
    public void capture(int channelId) {
    }

    @Override
    public void startRecord(int channelId) {
    }

    @Override
    public void stopRecord(int channelId) {
    }

    @Override
    public void startDoubleIntercom(int channelId) {
    }

    @Override
    public void startSingleIntercomAndSpeak(int channelId) {
    }

    @Override
    public void stopSingleIntercomAndHear(int channelId) {
    }

    @Override
    public void stopIntercom(int channelId) {
    }

    @Override
    public int changeStream(int channelId) {
        return 0;
    }

    @Override
    public int getStreamType(int channelId) {
        return 0;
    }

    @Override
    public int getPlayState(int channelId) {
        MonitorManager player = players.get(channelId);
        // An unknown channel reports STATE_DESTROYED, so callers can treat it like a torn-down
        // player.
        return player == null ? MonitorManager.STATE_DESTROYED : player.getPlayState();
    }

    @Override
    public boolean isOnlyVertically() {
        return false;
    }

    @Override
    public boolean isOnlyHorizontal() {
        return false;
    }

    @Override
    public void openVoice(int channelId) {
        MonitorManager player = players.get(channelId);
        if (player != null) {
            player.openVoiceBySound();
        }
    }

    @Override
    public void closeVoice(int channelId) {
        MonitorManager player = players.get(channelId);
        if (player != null) {
            player.closeVoiceBySound();
        }
    }

    @Override
    public boolean isRecording(int channelId) {
        return false;
    }

    @Override
    public boolean isVideoFullScreen(int channelId) {
        // Defaults to false for a channel with no stored flag.
        return fullScreen.get(channelId);
    }

    @Override
    public boolean isTalking(int channelId) {
        return false;
    }

    @Override
    public void devicePTZControl(int duration, int ptzCmd, boolean rotate) {
    }

    @Override
    public void addPreset(int duration, int presetId) {
    }

    @Override
    public void turnToPreset(int duration, int presetId) {
    }

    @Override
    public void setVideoFullScreen(int channelId, boolean isFull) {
        fullScreen.put(channelId, isFull);
    }

    @Override
    public void setSpeakerType(int channelId, int speakerType) {
    }

    @Override
    public void setRealTimeEnable(boolean enable) {
    }

    @Override
    public void setVideoFlip(int channelId) {
    }

    @Override
    public void getLightCtrlConfig() {
    }

    @Override
    public void feeding(int channelId) {
    }

    @Override
    public boolean isSupportLightCtrl() {
        return false;
    }

    @Override
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public void capturePicFromDevAndSave(int channelId) {
    }

    /** Drops the play windows and the view; the presenter is not used afterwards. */
    public void release() {
        // Every player is destroyed before the map is cleared, because clearing first would lose
        // the references.
        for (int i = 0; i < players.size(); i++) {
            players.valueAt(i).destroyPlay();
        }
        players.clear();
        playViews.clear();
        fullScreen.clear();
        // Dropping the view stops the state listeners from calling into it after release.
        iDevMonitorView = null;
    }
}
