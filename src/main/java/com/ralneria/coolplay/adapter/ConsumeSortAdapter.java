/*
 * Lists filter texts, one row each, and draws the row at the selected index in the primary colour.
 * A tap moves the selection to that row, redraws all rows, and then passes the row's position and
 * text to the listener.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;

import java.util.List;

/**
 * The rows of the statement filter: one text each, the selected one in the app colour. A tap
 * selects the row and tells the listener its position and text.
 */
public class ConsumeSortAdapter extends RecyclerView.Adapter<ConsumeSortAdapter.ItemViewHolder> {

    private final Context mContext;
    private final List<String> items;
    /**
     * Index of the highlighted row, first given by the caller. A value outside the list highlights
     * no row.
     */
    private int selected;
    private OnItemClickListener listener;

    public ConsumeSortAdapter(Context context, List<String> items, int selected) {
        this.mContext = context;
        this.items = items;
        this.selected = selected;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_consume_sort, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        String text = items.get(position);
        holder.tv_text.setText(text);
        holder.tv_text.setTextColor(mContext.getResources().getColor(position == selected ? R.color.colorPrimary : R.color.text_black));
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time. NO_POSITION means the row is being removed, so the tap is ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            selected = pos;
            // Every row is rebound so that the row selected before loses its colour.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onClick(pos, items.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_text;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position, String text);
    }
}
