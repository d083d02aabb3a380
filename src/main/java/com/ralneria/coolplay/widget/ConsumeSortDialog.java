/*
 * Builds its whole view in the constructor: the BottomDialog style, the bottom-anchored full-width
 * window and a vertical list whose adapter gets the items and the selected index. Click handling
 * belongs to the adapter; this class only hands a listener on to it.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.ConsumeSortAdapter;

import java.util.List;

/**
 * A bottom list of statement filters with the current one marked. It stays open after a pick;
 * the caller dismisses it.
 */
public class ConsumeSortDialog extends Dialog {

    private final ConsumeSortAdapter adapter;

    public ConsumeSortDialog(Context context, List<String> items, int selected) {
        super(context, R.style.BottomDialog);
        setContentView(R.layout.dialog_consume_sort);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView recyclerView = findViewById(R.id.rv_sort);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter exists from construction on, so setOnItemClickListener can be called any
        // time after.
        adapter = new ConsumeSortAdapter(context, items, selected);
        recyclerView.setAdapter(adapter);
    }

    public void setOnItemClickListener(ConsumeSortAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }
}
