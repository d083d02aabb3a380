/*
 * Binds a list of AdvertisementOffer to rows of item_advertisement_offer. The adapter keeps the
 * list the caller passed rather than a copy, so the caller changes that list and then notifies the
 * adapter.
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
import com.ralneria.coolplay.domain.AdvertisementOffer;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

/**
 * One row per advert offer: who bid, the hours, the hourly offer and the deposit.
 */
public class AdvertisementOfferAdapter extends RecyclerView.Adapter<AdvertisementOfferAdapter.ViewHolder> {

    private final Context context;
    private final List<AdvertisementOffer> offers;

    public AdvertisementOfferAdapter(Context context, List<AdvertisementOffer> offers) {
        this.context = context;
        this.offers = offers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_advertisement_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AdvertisementOffer offer = offers.get(position);
        holder.tv_name.setText(offer.getUsername());
        // Start and end are each formatted as month-day and 24-hour time, then joined with a dash
        // into one range.
        holder.tv_time.setText(DateUtils.dateToString(offer.getStartTime(), "MM-dd HH:mm") + " - "
                + DateUtils.dateToString(offer.getEndTime(), "MM-dd HH:mm"));
        // Both amounts go through Utils.moneyFormat and fill the two slots of one string resource,
        // offer first and deposit second.
        holder.tv_amount.setText(context.getString(R.string.put_advertisement_offer_item,
                Utils.moneyFormat(offer.getOfferAmount()), Utils.moneyFormat(offer.getDeposit())));
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * Looks up the three text views once for each inflated row, so binding does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_name;
        final TextView tv_time;
        final TextView tv_amount;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_amount = itemView.findViewById(R.id.tv_amount);
        }
    }
}
