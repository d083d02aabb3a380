/*
 * Binds each Car to a row of my_car_item_layout, like the general car list but with total profit,
 * total drive time and buttons that depend on whether the signed-in user owns the car. Ownership
 * comes from comparing the car's user ID with the ID held by the UserProfileManager singleton:
 * owners get a visible share button and an unbind label, and others get the share button hidden
 * and a delete label. Status labels follow the same online-flag-then-status-code scheme as the
 * general list.
 */
package com.ralneria.coolplay.activity.ui.car.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

public class MyCarListAdapter extends BaseQuickAdapter<Car, BaseViewHolder> {
    public MyCarListAdapter(List<Car> data) {
        super(R.layout.my_car_item_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Car car) {

        ImageView imageView = helper.getView(R.id.iv_cover);
        TextView tv_title = helper.getView(R.id.tv_title);
        TextView tv_share = helper.getView(R.id.tv_share);
        TextView tv_delete = helper.getView(R.id.tv_unbind);

        // equals is called on the car's user ID, so that ID must be non-null. A null profile ID
        // simply makes the car count as not owned.
        if (car.getUserId().equals(UserProfileManager.getInstance().getUserID())) {
            tv_share.setVisibility(View.VISIBLE);
            tv_delete.setText("解绑");
        } else {
            tv_share.setVisibility(View.GONE);
            tv_delete.setText("删除");
        }

        tv_title.setText(car.getTitle());

        // Uses the first picture only, and clears the image when there is none so that a recycled
        // row does not show a stale cover.
        if (car.getPictures() != null && car.getPictures().size() != 0) {
            GlideLoadUtils.glideLoadRoundPicture(getContext(), car.getPictures().get(0), imageView, 15);
        } else {
            imageView.setImageDrawable(null);
        }

        TextView tv_drive_count = helper.getView(R.id.tv_drive_count);
        // Unlike the general list, the bare count is shown with no suffix.
        tv_drive_count.setText(car.getCount() + "");

        TextView tv_price = helper.getView(R.id.tv_price);
        // A zero price reads as free in blue. Otherwise it reads as price per time; for example,
        // price 5 and time 10 give "5金币/10分钟".
        if (car.getPrice() == 0) {
            tv_price.setText("免费");
            tv_price.setTextColor(getContext().getColor(R.color.deepskyblue));
        } else {
            tv_price.setText(car.getPrice() + "金币/" + car.getTime() + "分钟");
            tv_price.setVisibility(View.VISIBLE);
            tv_price.setTextColor(getContext().getColor(R.color.text_black));
        }

        TextView tv_comment_count = helper.getView(R.id.tv_comment_count);
        tv_comment_count.setText(car.getCommentSize() + "");

        TextView tv_status = helper.getView(R.id.tv_status);
        TextView btn_driver = helper.getView(R.id.btn_driver);


        TextView tv_total_profit = helper.getView(R.id.tv_total_profit);
        // intValue drops any fraction, so a profit of 12.7 shows as 12.
        tv_total_profit.setText(car.getProfit().intValue() + "");

        TextView tv_total_drive_time = helper.getView(R.id.tv_total_drive_time);
        tv_total_drive_time.setText(car.getTotalTime() + "");

        // When offline, only the label turns gray here. The driver button keeps the white text and
        // normal background, unlike in CarListAdapter.
        if (car.getOnLineStatus() == 0) {
            tv_status.setText("离线");
            tv_status.setTextColor(getContext().getColor(R.color.color999999));
            btn_driver.setText(R.string.driver);
            btn_driver.setTextColor(getContext().getColor(R.color.white));
            btn_driver.setBackground(getContext().getDrawable(R.drawable.tx_btn_bg_radis_5));
        } else {
            // Status 0 offers the driver action, and 1 and 2 show the watch string. Status 2
            // changes only the label and button text colors.
            if (car.getStatus() == 0) {
                tv_status.setText("空闲中");
                btn_driver.setText(R.string.driver);
                tv_status.setTextColor(getContext().getColor(R.color.deepskyblue));
                btn_driver.setTextColor(getContext().getColor(R.color.white));
                btn_driver.setBackground(getContext().getDrawable(R.drawable.tx_btn_bg_radis_5));
            } else if (car.getStatus() == 1) {
                tv_status.setText("驾驶中");
                btn_driver.setText(R.string.watch);
                tv_status.setTextColor(getContext().getColor(R.color.orange_1));
                btn_driver.setTextColor(getContext().getColor(R.color.white));
                btn_driver.setBackground(getContext().getDrawable(R.drawable.tx_btn_bg_radis_5));

            } else if (car.getStatus() == 2) {
                tv_status.setText("维修中");
                btn_driver.setText(R.string.watch);
                tv_status.setTextColor(getContext().getColor(R.color.text_gray));
                btn_driver.setTextColor(getContext().getColor(R.color.text_gray));

            }
        }
    }

}
