package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.TimeSelectorView;
import com.ralneria.easeui.widget.MyTitleBar;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

/**
 * Bidding for an advert slot. Its fields are bound by PutAdvertisementActivity_ViewBinding.
 */
public class PutAdvertisementActivity extends BaseActivity {

    AppBarLayout appBarLayout;
    TextView tv_liveRoomTitle;
    MaterialSmoothRefreshLayout refreshLayout;
    RecyclerView rv_offer;
    ProgressBar progressBar;
    EditText et_offerAmount;
    EditText et_deposit;
    Button btn_offer;
    TextView tv_startDate;
    TimeSelectorView time_selector;
    MyTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_advertisement);
        ButterKnife.bind(this);
    }

    void offer() {
    }
}
