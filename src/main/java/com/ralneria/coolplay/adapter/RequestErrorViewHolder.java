package com.ralneria.coolplay.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The single row a list shows when loading it failed (layout request_error_layout).
 */
public class RequestErrorViewHolder extends RecyclerView.ViewHolder {

    public RequestErrorViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
