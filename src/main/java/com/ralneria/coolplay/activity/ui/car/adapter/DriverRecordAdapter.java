/*
 * Binds each CarRecord to a row of drive_record_item_layout, showing the driver's round avatar and
 * name, the earnings in coins, the minutes driven, the state, the start and end times, and a track
 * button whose background shows whether the record has a trid.
 */
package com.ralneria.coolplay.activity.ui.car.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CarRecord;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

public class DriverRecordAdapter extends BaseQuickAdapter<CarRecord, BaseViewHolder> {
    public DriverRecordAdapter(List<CarRecord> data) {
        super(R.layout.drive_record_item_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CarRecord driverRecord) {
        ImageView imageView = helper.getView(R.id.iv_avatar);
        GlideLoadUtils.glideLoadCirclePicture(getContext(), driverRecord.getAvatar(), imageView);

        TextView tv_user_name = helper.getView(R.id.tv_user_name);
        tv_user_name.setText(driverRecord.getUserName());

        TextView tv_total_profit = helper.getView(R.id.tv_total_profit);
        tv_total_profit.setText("收益：" + driverRecord.getPrice() + "金币");

        TextView tv_total_drive_time = helper.getView(R.id.tv_total_drive_time);
        tv_total_drive_time.setText("驾驶时间：" + driverRecord.getTime() + "分钟");

        TextView tv_status = helper.getView(R.id.tv_status);
        // A status of 0 reads as still driving; every other value reads as ended.
        tv_status.setText(driverRecord.getStatus() == 0 ? "状态：驾驶中" : "状态：已结束");

        TextView tv_start_time = helper.getView(R.id.tv_start_time);
        TextView tv_end_time = helper.getView(R.id.tv_end_time);
        TextView tv_track = helper.getView(R.id.tv_track);

        // Both times use the "MM-dd HH:mm" pattern, so no year is shown. A null end time leaves
        // the end label with only its prefix.
        String startTime = DateUtils.dateToString(driverRecord.getCreated(), "MM-dd HH:mm");
        String endTime = "";
        if (driverRecord.getEndTime() != null) {
            endTime = DateUtils.dateToString(driverRecord.getEndTime(), "MM-dd HH:mm");
        }
        tv_start_time.setText("开始时间：" + startTime);
        tv_end_time.setText("结束时间：" + endTime);

        // A null trid gets the gray background and any other value the normal one. Only the
        // background is set here.
        if (driverRecord.getTrid() == null) {
            tv_track.setBackgroundResource(R.drawable.tx_btn_bg_gray_radis_5);
        } else {
            tv_track.setBackgroundResource(R.drawable.tx_btn_bg_radis_5);
        }

    }
}
