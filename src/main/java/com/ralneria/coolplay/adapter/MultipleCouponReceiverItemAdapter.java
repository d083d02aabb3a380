/*
 * Lists the shares taken from a group red packet, each with receiver, time and amount. It can also
 * stand in a single no-data or error row. The showNormalView, showNoDataView and showErrorView
 * calls switch the mode and redraw everything, and getItemCount and getItemViewType read the same
 * two flags. The list stays the caller's, so changes to it need a redraw as well.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

/**
 * The shares taken from a group red packet: receiver, time and amount per row, or a single
 * no-data or error row. Keeps the caller's list; call showNormalView after changing it.
 */
public class MultipleCouponReceiverItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative so they can't clash with 0, the type of a share row.
     */
    private static final int TYPE_NO_DATA = -1;
    private static final int TYPE_ERROR = -2;

    private final Context mContext;
    private final List<Coupon> couponList;
    /**
     * Each show method sets at most one of the two flags. With either set, the list is ignored and
     * only one row is shown.
     */
    private boolean noData;
    private boolean requestError;

    public MultipleCouponReceiverItemAdapter(Context context, List<Coupon> couponList) {
        this.mContext = context;
        this.couponList = couponList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the parent's context for inflating, unlike the binding code, which uses mContext.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_NO_DATA) {
            return new NoDataViewHolder(inflater.inflate(R.layout.no__data__layout, parent, false));
        }
        if (viewType == TYPE_ERROR) {
            return new RequestErrorViewHolder(inflater.inflate(R.layout.request_error_layout, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.rp_item_receiver, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoDataViewHolder) {
            ((NoDataViewHolder) holder).tv_tips.setText(R.string.no_data);
            return;
        }
        // The error row has no content to fill.
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Reached only in normal mode, where the count equals the list size, so position is always
        // in range.
        Coupon coupon = couponList.get(position);
        User receiver = coupon.getTargetUser();
        if (receiver != null) {
            itemHolder.tvName.setText(receiver.getUsername());
            GlideLoadUtils.glideLoad(mContext, receiver.getAvatar(), itemHolder.ivAvatar, R.drawable.tx_default_avatar_1);
        } else {
            itemHolder.tvName.setText("");
            itemHolder.ivAvatar.setImageResource(R.drawable.tx_default_avatar_1);
        }
        itemHolder.tvTime.setText(coupon.getCreated() == null ? "" : DateUtils.getTimestampString(coupon.getCreated()));
        // Formatted through moneyFormat with the yuan sign added; a null time or amount leaves the
        // field empty.
        itemHolder.tvAmount.setText(coupon.getAmount() == null ? "" : Utils.moneyFormat(coupon.getAmount()) + "元");
    }

    @Override
    public int getItemCount() {
        // One row for the no-data or error view, whatever the list holds.
        if (noData || requestError) {
            return 1;
        }
        return couponList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // noData is checked first, though the show methods never set both flags.
        if (noData) {
            return TYPE_NO_DATA;
        }
        if (requestError) {
            return TYPE_ERROR;
        }
        return 0;
    }

    public void showNormalView() {
        noData = false;
        requestError = false;
        // A full redraw is needed because the count and the type of every row change with the
        // mode.
        notifyDataSetChanged();
    }

    public void showNoDataView() {
        noData = true;
        requestError = false;
        notifyDataSetChanged();
    }

    public void showErrorView() {
        noData = false;
        requestError = true;
        notifyDataSetChanged();
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivAvatar;
        final TextView tvName;
        final TextView tvTime;
        final TextView tvAmount;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_item_avatar_icon);
            tvName = itemView.findViewById(R.id.tv_money_to_user);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvAmount = itemView.findViewById(R.id.tv_item_money_amount);
        }
    }
}
