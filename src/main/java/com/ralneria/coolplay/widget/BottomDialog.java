package com.ralneria.coolplay.widget;

/**
 * Holds the listener of a bottom item menu: a screen implements it to hear which item was picked.
 */
public class BottomDialog {

    public interface InteractionListener {
        void onDialogItemViewClick(int position, String content);
    }
}
