package com.ralneria.coolplay.adapter;

/**
 * Holds the listener of a bottom item menu's rows: an item tapped, or the cancel row.
 */
public class BottomDialogAdapter {

    public interface OnItemClickListener {
        void onCancel();

        void onClick(int position);
    }
}
