/*
 * Shows a grid of 24 hourly cells for the hours following now, in four rows of six. Each cell has
 * an hour label and a price. maxPriceRecord maps "yyyy-MM-dd HH" keys to BigDecimal or Integer
 * prices, and a missing or other-typed entry shows the 0.1 default. init() or init(map) supplies
 * the record. generateMaxRecord colours the cells against a chosen start/end range and offer
 * amount, then tells the listener whether the button may be enabled. refreshMaxPriceRecord writes
 * the offer into the record for the hours in range. Every redraw clears all four rows first.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：未来24小时每个整点的最高价格情况
 */
public class MaxPriceRecordView extends LinearLayout {

    private Context context;

    /**
     * startDate, endDate and offerAmount stay null until the generateMaxRecord overloads set them.
     * Until all three are set, generateMaxRecord() returns without drawing.
     */
    private Date startDate;
    private Date endDate;
    private BigDecimal offerAmount;
    private Map<String, Object> maxPriceRecord = new HashMap<>();

    /**
     * Kept as a string so that new BigDecimal gives exactly 0.1.
     */
    private final String commonPrice = "0.1";

    /**
     * Rows receive cell indexes 0–5, 6–11, 12–17 and 18–23 in turn (see addHourTextView).
     */
    @BindView(R.id.ll_hour_1) LinearLayout ll_hour1;
    @BindView(R.id.ll_hour_2) LinearLayout ll_hour2;
    @BindView(R.id.ll_hour_3) LinearLayout ll_hour3;
    @BindView(R.id.ll_hour_4) LinearLayout ll_hour4;

    private InteractionListener listener;

    public interface InteractionListener {
        void btnEnable(boolean status);
    }

    public MaxPriceRecordView(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.max_price_view_layout, this);
        // bind must come before init, because init clears the rows through the bound ll_hour
        // fields.
        ButterKnife.bind(this);
        init();
    }

    public MaxPriceRecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.max_price_view_layout, this);
        ButterKnife.bind(this);
        init();
    }

    public MaxPriceRecordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.max_price_view_layout, this);
        ButterKnife.bind(this);
        init();
    }

    /**
     * Example: at 22:30 the first cell has key "… 23" and label "23点". Two cells later the hour
     * "01" is shown as "1点", and "00" becomes "0点". Each key is seeded with the 0.1 default.
     */
    private void init() {
        maxPriceRecord.clear();
        removeAllHourTextView();
        Date date = new Date();
        BigDecimal common = new BigDecimal(commonPrice);
        // The hour is added before formatting, so the current hour never gets a cell and the last
        // cell is 24 hours ahead.
        for(int i = 0; i < 24; i++) {
            date = DateUtils.addHour(date, 1);
            String hour = DateUtils.dateToString(date, "HH");
            String key = DateUtils.dateToString(date, "yyyy-MM-dd HH");
            maxPriceRecord.put(key, common);
            if(hour.startsWith("0")) {
                hour = hour.substring(1);
            }
            addHourTextView(i,hour + "点", common, getResources().getColor(R.color.yancy_grey100));
        }
    }

    public void init(Map<String, Object> maxPriceRecord) {
        if(maxPriceRecord == null || maxPriceRecord.isEmpty()) {
            init();
        } else {
            // Keeps the caller's map object itself. refreshMaxPriceRecord later writes into that
            // same map.
            this.maxPriceRecord = maxPriceRecord;
            generateGreyOfferRecordView();
        }
    }

    public void generateGreyOfferRecordView() {
        removeAllHourTextView();
        Date date = new Date();
        for(int i = 0; i < 24; i++) {
            date = DateUtils.addHour(date, 1);
            String hour = DateUtils.dateToString(date, "HH");
            if(hour.startsWith("0")) {
                hour = hour.substring(1);
            }
            String key = DateUtils.dateToString(date, "yyyy-MM-dd HH");
            BigDecimal offerAmount = new BigDecimal(commonPrice);
            if(maxPriceRecord.containsKey(key)) {
                Object object = maxPriceRecord.get(key);
                // An Integer becomes an exact BigDecimal. A value of any other type, such as
                // Double or String, keeps the 0.1 default.
                if(object instanceof BigDecimal) {
                    offerAmount = (BigDecimal) object;
                } else {
                    if(object instanceof Integer) {
                        offerAmount = new BigDecimal((Integer)object);
                    }
                }
            }
            addHourTextView(i, hour + "点", offerAmount, getResources().getColor(R.color.yancy_grey100));
        }
    }

    public void generateMaxRecord(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        generateMaxRecord();
    }

    public void generateMaxRecord(BigDecimal offerAmount) {
        this.offerAmount = offerAmount;
        generateMaxRecord();
    }

    public void generateMaxRecord() {
        if(maxPriceRecord == null || offerAmount == null || startDate == null || endDate == null) {
            return;
        }
        removeAllHourTextView();
        Date currentDate = new Date();
        boolean hasOutOfRange = false;
        boolean hasMax = false;
        boolean hasWithin = false;
        // Cell times keep the current minutes: at 12:30 the cells are 13:30, 14:30 and so on.
        for(int i = 0; i < 24; i++) {
            currentDate = DateUtils.addHour(currentDate, 1);
            String hour = DateUtils.dateToString(currentDate, "HH");
            if(hour.startsWith("0")) {
                hour = hour.substring(1);
            }
            String key = DateUtils.dateToString(currentDate, "yyyy-MM-dd HH");
            BigDecimal maxOfferAmount = new BigDecimal(commonPrice);
            if(maxPriceRecord.containsKey(key)) {
                Object object = maxPriceRecord.get(key);
                if(object instanceof BigDecimal) {
                    maxOfferAmount = (BigDecimal) object;
                } else {
                    if(object instanceof Integer) {
                        maxOfferAmount = new BigDecimal((Integer)object);
                    }
                }
            }

            int backgroundColor;
            String showText = hour + "点";
            // Both bounds are inclusive. Example: with a start of 14:00, an end of 16:00 and the
            // time now 12:30, the 13:30 and 16:30 cells are grey and only 14:30 and 15:30 are
            // compared.
            if (startDate.after(currentDate) || endDate.before(currentDate)) {
                backgroundColor = getResources().getColor(R.color.yancy_grey100);
                hasOutOfRange = true;
            } else {
                // Only a strictly higher offer turns a cell green, and an equal offer is red.
                // compareTo ignores scale, so 0.10 counts as equal to 0.1.
                if(offerAmount.compareTo(maxOfferAmount) > 0) {
                    backgroundColor = getResources().getColor(R.color.green);
                    hasMax = true;
                } else {
                    backgroundColor = getResources().getColor(R.color.red);
                    hasWithin = true;
                }
            }
            addHourTextView(i, showText, maxOfferAmount, backgroundColor);
        }
        // 全部时段都在所选范围之外
        if(hasOutOfRange && !hasMax && !hasWithin) {
            // With every cell grey, no hour in the range is shown at all, and the button is
            // allowed.
            if(listener != null) {
                listener.btnEnable(true);
            }
            return;
        }
        // 有绿色的话,按钮可用
        if(hasMax) {
            if(listener != null) {
                listener.btnEnable(true);
            }
            return;
        }
        // 有红色且没有绿色,按钮不可用
        if(listener != null) {
            listener.btnEnable(false);
        }
    }

    /**
     * Width 0 with weight 1 splits each row evenly among its six cells, with a 1dp margin on each
     * side.
     */
    private void addHourTextView(int index, String showText, BigDecimal offerAmount, int backgroundColor) {
        TimeAndPriceView timeAndPriceView = new TimeAndPriceView(context);
        timeAndPriceView.init(showText, offerAmount);
        timeAndPriceView.setBackgroundColor(backgroundColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.leftMargin = params.rightMargin = Utils.dpToPx(1, context);
        timeAndPriceView.setLayoutParams(params);
        if(index < 6) {
            ll_hour1.addView(timeAndPriceView);
        } else {
            if(index < 12) {
                ll_hour2.addView(timeAndPriceView);
            } else {
                if(index < 18) {
                    ll_hour3.addView(timeAndPriceView);
                } else{
                    ll_hour4.addView(timeAndPriceView);
                }
            }
        }
    }

    public void removeAllHourTextView () {
        ll_hour1.removeAllViews();
        ll_hour2.removeAllViews();
        ll_hour3.removeAllViews();
        ll_hour4.removeAllViews();
    }

    /**
     * Greys every cell but keeps its price and does not call the listener.
     */
    public void resetBackground() {
        int grey = getResources().getColor(R.color.yancy_grey100);
        for(int i = 0; i < ll_hour1.getChildCount(); i++) {
            ll_hour1.getChildAt(i).setBackgroundColor(grey);
        }
        for(int i = 0; i < ll_hour2.getChildCount(); i++) {
            ll_hour2.getChildAt(i).setBackgroundColor(grey);
        }
        for(int i = 0; i < ll_hour3.getChildCount(); i++) {
            ll_hour3.getChildAt(i).setBackgroundColor(grey);
        }
        for(int i = 0; i < ll_hour4.getChildCount(); i++) {
            ll_hour4.getChildAt(i).setBackgroundColor(grey);
        }
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * startDate and endDate must already be set by generateMaxRecord(start, end), since both are
     * dereferenced. Only the record changes and nothing is redrawn.
     */
    public void refreshMaxPriceRecord(BigDecimal offerAmount) {
        this.offerAmount = offerAmount;
        Date currentDate = new Date();
        Date maxSectionDate = DateUtils.addDays(currentDate, 1);
        // endDate is capped at one day after now, so at most about 24 hourly keys are written.
        if(endDate.after(maxSectionDate)) {
            endDate = maxSectionDate;
        }
        // Moves the startDate field itself forward. Example: with a start of 14:30 and an end of
        // 16:00, keys "… 14" and "… 15" get the offer, and startDate ends at 16:30. A later
        // generateMaxRecord() therefore sees the moved start.
        while(true) {
            if(startDate.before(endDate)) {
                String key = DateUtils.dateToString(startDate, "yyyy-MM-dd HH");
                maxPriceRecord.put(key, offerAmount);
                startDate = DateUtils.addHour(startDate, 1);
            } else {
                break;
            }
        }
    }
}
