/*
 * Shows the end-of-live summary in a bottom sheet: the logged-in user's avatar and name, the
 * audience size, and the reward earned. When the live record has a profit, a slider and a text
 * field let the user give part of it away. The slider fills the field, and the field's text
 * watcher passes every edit to a MoneyInputCheck, whose callbacks show or hide an error row and
 * recompute the remaining reward. The commit button reads that error row and the field, sends a
 * settlement request built from the record's id and rId, and on success stores the returned
 * balance and closes the sheet.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.adapter.BottomDialogAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.LiveRecord;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.LiveService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.Utils;

import java.math.BigDecimal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StopLiveDialog extends BottomSheetDialog implements BottomDialogAdapter.OnItemClickListener {

    private static final String TAG = "StopLiveDialog";
    private ImageView iv_avatar;
    private TextView tv_username;
    private TextView tv_audienceSize;
    private TextView tv_rewardAmount;
    private SeekBar sb_donationRate;
    private EditText et_donationAmount;
    private ProgressBar progressBar;
    private TextView tv_error;
    /**
     * Error row whose visibility also acts as the flag the commit button checks before sending.
     */
    private RelativeLayout rl_error;
    private View rl_donation;

    public interface InteractionListener {
        void onDialogItemViewClick(int position, String msg);
    }

    /**
     * Record passed in at construction; its profit decides whether the donation controls appear
     * and what the commit button does.
     */
    private LiveRecord liveRecord;
    private Button btn_commit;



    public StopLiveDialog(final Context context, LiveRecord liveRecord) {
        super(context, R.style.BottomDialog);
        this.liveRecord = liveRecord;
        setContentView(R.layout.stop_live_dialog_layout);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_username = findViewById(R.id.tv_username);
        tv_audienceSize = findViewById(R.id.tv_audience_size);
        tv_rewardAmount = findViewById(R.id.tv_reward_amount);
        sb_donationRate = findViewById(R.id.sb_donation_rate);
        et_donationAmount = findViewById(R.id.et_donation_amount);
        btn_commit = findViewById(R.id.btn_commit);
        rl_donation = findViewById(R.id.rl_donation);
        progressBar = findViewById(R.id.progress_bar);
        rl_error = findViewById(R.id.rl_error);
        tv_error = findViewById(R.id.tv_error);

        //初始化数据
        User loginUser = UserProfileManager.getInstance().getLoginUserInfo();
        if (loginUser != null) {
            GlideLoadUtils.glideLoad(
                    context,
                    loginUser.getAvatar(),
                    iv_avatar
                    );

            tv_username.setText(loginUser.getUsername());
        }

        // Concatenating with an empty string hands TextView a String to display rather than a
        // number.
        tv_audienceSize.setText(liveRecord.getAudienceSize() + "");
        Double userProfit = liveRecord.getUserProfit();

        // With no profit there is nothing to split, so the slider and donation row are hidden; the
        // commit button then only dismisses the sheet.
        if (userProfit == null) {
            sb_donationRate.setVisibility(View.GONE);
            rl_donation.setVisibility(View.GONE);
        } else {
            tv_rewardAmount.setText(Utils.moneyFormat(userProfit));

            //初始化拖动滑块监听事件
            sb_donationRate.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // The slider position is read as a percentage of the profit. For
                            // example, a profit of 200 and progress 25 give a rate of 0.25, so the
                            // field shows the formatted 50 and the reward line shows the formatted
                            // 150.
                            double rate = (double) progress / 100;
                            Log.d(TAG, "progress: " + progress);
                            Log.d(TAG, "onProgressChanged: " + userProfit * rate);
                            String donationAmount = Utils.moneyFormat(userProfit * rate);
                            // Progress 0, or an amount that formats to "0.00", clears the field
                            // instead of showing a zero donation.
                            if (progress == 0) {
                                // Setting the field's text fires the text watcher below, so the
                                // input check also runs on slider moves.
                                et_donationAmount.setText("");
                            } else if (TextUtils.equals(donationAmount, "0.00")) {
                                et_donationAmount.setText("");
                            } else {
                                et_donationAmount.setText(donationAmount);
                            }
                            // Written after the field is updated, so this reward value replaces
                            // whatever the input check's callback set. It subtracts the formatted
                            // amount even when the field was cleared.
                            tv_rewardAmount.setText(Utils.moneyFormat(userProfit - Double.valueOf(donationAmount)));

                            // Moves the cursor to the end of the text the slider wrote, so further
                            // typing appends to it.
                            Editable etext = et_donationAmount.getText();
                            if (etext instanceof Spannable) {
                                Spannable spanText = etext;
                                Selection.setSelection(spanText, etext.length());
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {}

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {}
                    }
            );

            //捐助输入框输入监听事件
            MoneyInputCheck moneyInputCheck = new MoneyInputCheck(getContext(), -0.01, userProfit, new MoneyInputCheck.InteractionListener() {
                @Override
                public void showErrorMessage(String errorMessage) {
                    tv_error.setText(errorMessage);
                    rl_error.setVisibility(View.VISIBLE);
                }

                @Override
                public void waitInput() {
                    rl_error.setVisibility(View.INVISIBLE);
                    tv_rewardAmount.setText(Utils.moneyFormat(userProfit));

                }

                @Override
                public void inputRight() {
                    rl_error.setVisibility(View.INVISIBLE);
                    String donationAmount = et_donationAmount.getText().toString();
                    // An empty field leaves the reward line as it was, since Double.valueOf cannot
                    // parse an empty string.
                    if (!TextUtils.isEmpty(donationAmount)) {
                        tv_rewardAmount.setText(Utils.moneyFormat(userProfit - Double.valueOf(donationAmount)));
                    }

                }
            });

            // Forwards both text events to the input check, which needs the in-progress text as
            // well as the final Editable.
            et_donationAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    moneyInputCheck.onTextChanged(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    moneyInputCheck.afterTextChanged(s);
                }
            });
        }

        //提交收益录入请求
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A donation the check refused, still shown in error, is not sent.
                if (rl_error.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Without a network the request is not built at all; the toast requires the
                // context to be a BaseActivity, or the cast fails.
                if (Helper.getInstance().isNetworkConnected()) {
                    // Disabling the button keeps a second tap from sending the settlement again
                    // while the request is pending. Each failure path below turns it back on.
                    btn_commit.setEnabled(false);
                    if (liveRecord.getUserProfit() == null) {
                        dismiss();
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // Only the id, rId and optional donation are sent, not the whole record.
                        LiveRecord profitRecord = new LiveRecord();
                        profitRecord.setId(liveRecord.getId());
                        profitRecord.setrId(liveRecord.getrId());
                        String donationAmount = et_donationAmount.getText().toString();
                        // An empty field, or a lone point the check still waits on, leaves the
                        // donation unset rather than sending zero.
                        if (!TextUtils.isEmpty(donationAmount) && !".".equals(donationAmount)) {
                            profitRecord.setDonationAmount(Double.valueOf(donationAmount));
                        }
                        RetrofitManager.getInstance().createRequest(LiveService.class).handleLiveProfit(profitRecord).enqueue(
                                new Callback<CommonResult>() {
                                    @Override
                                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                                        progressBar.setVisibility(View.GONE);
                                        CommonResult commonResult = response.body();
                                        // A missing body is treated like an HTTP failure: the
                                        // button is re-enabled for a retry and a busy message is
                                        // shown.
                                        if (response.isSuccessful() && commonResult != null) {
                                            // A server-side error also allows a retry.
                                            if (commonResult.isError()) {
                                                Log.e(TAG, "onResponse: " + commonResult.getMsg());
                                                btn_commit.setEnabled(true);
                                                showToast(btn_commit, getContext().getString(R.string.system_busy));
                                            } else {
                                                // On success the button stays disabled. The sheet
                                                // closes after 2500 ms so the confirmation snackbar
                                                // can be seen first.
                                                btn_commit.setEnabled(false);
                                                Log.d(TAG, "onResponse: 直播结算完成");
                                                showToast(btn_commit, "直播结算完成,收益已入账至钱包余额");
                                                btn_commit.postDelayed(
                                                        () -> StopLiveDialog.this.dismiss(), 2500
                                                );

                                                // The returned data is taken as the new wallet
                                                // balance and cached in the user profile as a
                                                // double.
                                                if (commonResult.getData() != null) {
                                                    BigDecimal balance = (BigDecimal) commonResult.getData();
                                                    UserProfileManager.getInstance().setUserBalance(balance.doubleValue());
                                                }
                                            }
                                        } else {
                                            Log.e(TAG, "onResponse: " + response.message());
                                            btn_commit.setEnabled(true);
                                            showToast(btn_commit,getContext().getString(R.string.system_busy));
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<CommonResult> call, Throwable t) {
                                        Log.e(TAG, "onFailure: " + t.getMessage());
                                        progressBar.setVisibility(View.GONE);
                                        btn_commit.setEnabled(true);
                                    }
                                }
                        );
                    }
                } else {
                    ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
                }
            }
        });

    }

    /**
     * The snackbar is attached to the given view, so it appears within the sheet's own content.
     */
    private void showToast(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    @Override
    public void onClick(int position) {

    }


}
