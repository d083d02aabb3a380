/*
 * Builds and shows an AlertDialog listing the given strings under a title; a tap on an entry
 * closes the dialog and then passes that entry's index to the listener. init creates the dialog,
 * so dismiss does something only after init.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * A titled list of choices; picking one closes the list and reports its position.
 */
public class FXAlertDialog {

    private final Context context;
    private final String title;
    private final List<String> items;
    private AlertDialog dialog;

    public FXAlertDialog(Context context, String title, List<String> items) {
        this.context = context;
        this.title = title;
        this.items = items;
    }

    /** Shows the list; listener hears the position picked. */
    public void init(final OnItemClickListner listener) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new CharSequence[0]), (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    if (listener != null) {
                        listener.onClick(which);
                    }
                })
                .create();
        // Touching outside closes the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnItemClickListner {
        void onClick(int position);
    }
}
