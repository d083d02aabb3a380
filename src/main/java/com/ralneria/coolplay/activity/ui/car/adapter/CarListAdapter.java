/*
 * Binds each Car in a list to one row of car_item_layout, filling in the title, cover picture,
 * drive count, price, comment count, address, a status label and a driver button. BaseQuickAdapter
 * inflates the row and calls convert for every item as rows are shown or recycled, so fields that
 * differ between cars are set again on each bind. The status label and button are picked first by
 * the online flag and then, for online cars only, by the status code.
 */
package com.ralneria.coolplay.activity.ui.car.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

public class CarListAdapter extends BaseQuickAdapter<Car, BaseViewHolder> {

    public CarListAdapter(List<Car> data) {
        super(R.layout.car_item_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Car car) {

        ImageView imageView = helper.getView(R.id.iv_cover);
        TextView tv_title = helper.getView(R.id.tv_title);
        tv_title.setText(car.getTitle());

        // Only the first picture is loaded, with rounded corners of radius 15. A null or empty
        // list clears the image so that a recycled row does not keep another car's cover.
        if (car.getPictures() != null && car.getPictures().size() != 0) {
            GlideLoadUtils.glideLoadRoundPicture(getContext(), car.getPictures().get(0), imageView, 15);
        } else {
            imageView.setImageDrawable(null);
        }

        TextView tv_drive_count = helper.getView(R.id.tv_drive_count);
        // Shows the number with a "people have driven" suffix; for example, a count of 3 gives
        // "3人驾驶过".
        tv_drive_count.setText(car.getCount() + "人驾驶过");

        TextView tv_price = helper.getView(R.id.tv_price);
        // A price of exactly 0 reads as free, in blue. Any other price reads as price per time in
        // black; for example, price 5 and time 10 give "5金币/10分钟".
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
        TextView tv_address = helper.getView(R.id.tv_address);

        // TextUtils.isEmpty treats null and "" alike, so a car without an address hides the whole
        // ll_2 group instead of showing a blank line.
        if (TextUtils.isEmpty(car.getAddress())) {
            helper.getView(R.id.ll_2).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.ll_2).setVisibility(View.VISIBLE);
            tv_address.setText(car.getAddress());
        }

        // An online status of 0 means offline, so the label and button turn gray whatever the
        // status code is.
        if (car.getOnLineStatus() == 0) {
            tv_status.setText("离线");
            tv_status.setTextColor(getContext().getColor(R.color.color999999));
            btn_driver.setText(getContext().getString(R.string.driver));
            btn_driver.setTextColor(getContext().getColor(R.color.color999999));
            btn_driver.setBackground(getContext().getDrawable(R.drawable.tx_btn_bg_gray_radis_5));
        } else {
            // Status 0 (idle) offers the driver action, and 1 (driving) and 2 (under repair)
            // switch the button to the watch string, with repair shown in gray. Other status
            // values change neither view.
            if (car.getStatus() == 0) {
                tv_status.setText("空闲中");
                btn_driver.setText(getContext().getString(R.string.driver));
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
                btn_driver.setTextColor(getContext().getColor(R.color.color999999));
                btn_driver.setBackground(getContext().getDrawable(R.drawable.tx_btn_bg_gray_radis_5));

            }
        }

    }

}
