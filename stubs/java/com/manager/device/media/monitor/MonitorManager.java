/**
 * Stand-in for the camera SDK's live-view player of one channel; the camera and the SDK's video and
 * audio decoding can't be had here. It keeps the play state and the voice flag of its window and
 * tells its listener, on the main Looper, each time the state changes; no picture is drawn.
 */
package com.manager.device.media.monitor;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class MonitorManager {
    public static final int STATE_STOP = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_DESTROYED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String devId;
    private final int channelId;
    private ViewGroup playView;
    private OnPlayStateListener listener;
    private int playState = STATE_STOP;
    private boolean voiceOpen;

    public MonitorManager(ViewGroup playView, String devId, int channelId) {
        this.playView = playView;
        this.devId = devId;
        this.channelId = channelId;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        this.listener = listener;
    }

    /** Plays the channel in its window; nothing happens once destroyed or without a device id. */
    public void startMonitor() {
        if (playState == STATE_DESTROYED || devId == null || devId.isEmpty()) {
            return;
        }
        changeState(STATE_PLAYING);
    }

    public void stopPlay() {
        if (playState == STATE_PLAYING) {
            voiceOpen = false;
            changeState(STATE_STOP);
        }
    }

    public void destroyPlay() {
        if (playState != STATE_DESTROYED) {
            voiceOpen = false;
            playView = null;
            changeState(STATE_DESTROYED);
        }
    }

    /** Sound plays only while the channel plays. */
    public void openVoiceBySound() {
        voiceOpen = playState == STATE_PLAYING;
    }

    public void closeVoiceBySound() {
        voiceOpen = false;
    }

    public boolean isVoiceOpen() {
        return voiceOpen;
    }

    public int getPlayState() {
        return playState;
    }

    public String getDevId() {
        return devId;
    }

    public ViewGroup getPlayView() {
        return playView;
    }

    private void changeState(final int state) {
        playState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnPlayStateListener l = listener;
                if (l != null) {
                    l.onPlayState(channelId, state, 0);
                }
            }
        });
    }

    public interface OnPlayStateListener {
        void onPlayState(int channelId, int state, int error);
    }
}
