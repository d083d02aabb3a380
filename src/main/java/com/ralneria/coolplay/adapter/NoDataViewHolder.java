package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;

/**
 * The single row a list shows when it has nothing to show (layout no__data__layout).
 */
public class NoDataViewHolder extends RecyclerView.ViewHolder {

    TextView tv_tips;

    public NoDataViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_tips = itemView.findViewById(R.id.tv_tips);
    }
}
