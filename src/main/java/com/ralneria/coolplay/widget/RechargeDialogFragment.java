/*
 * Shows a bottom-anchored dialog where the user picks one recharge item from a grid and pays for
 * it through the Alipay SDK. Items come from a JSON list cached in preferences under
 * "RECHARGE_ITEM", and the first one starts selected. Pressing the button asks the server for the
 * string handed to PayTask, which runs on a worker thread. On status 9000 the response content and
 * signature are extracted and posted back for server-side validation. A validated amount reaches
 * the registered OnFragmentInteractionListener, while server code 8002 on the order request
 * instead reloads the item list from the config endpoint.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.BizContent;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.RechargeItem;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.PreferenceManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RechargeDialogFragment extends BaseFragment implements View.OnClickListener {

    private static String TAG = "RechargeDialogFragment";

    /**
     * Receives the validated recharge amount; while it is null a successful validation is only
     * logged.
     */
    private OnFragmentInteractionListener mListener;

    private Button mBtnPutMoney;
    private EditText mEtMoneyAmount;

    private String mMoneyAmount;

    private RecyclerView rl_recharge;

    private List<RechargeItem> rechargeItems;
    private BaseQuickAdapter rechargeAdapter;
    /**
     * The one item whose isCheck flag is true. It is null only when the cached list was empty, and
     * the pay button then does nothing.
     */
    private RechargeItem checkRechargeItem;


    public RechargeDialogFragment() {

    }

    public static RechargeDialogFragment newInstance() {
        return new RechargeDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RechargeDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recharge, container, false);
        initViewsAndEvents(rootView);
        return rootView;
    }

    protected void initViewsAndEvents(View rootView) {
        mBtnPutMoney = rootView.findViewById(R.id.btn_transfer);
        rl_recharge = rootView.findViewById(R.id.rl_recharge);
        mBtnPutMoney.setOnClickListener(this);

        mEtMoneyAmount = rootView.findViewById(R.id.et_transfer_money);
        // Checks typed amounts against the range 0.01 to 10000.0 and reports back through this
        // listener. Errors are shown on the field, the pay button is disabled while input is
        // pending and enabled once the input is valid.
        MoneyInputCheck inputCheck = new MoneyInputCheck(getActivity(), 0.01, 10000.0, new MoneyInputCheck.InteractionListener() {
            @Override
            public void showErrorMessage(String message) {
                mEtMoneyAmount.setError(message);
            }

            @Override
            public void waitInput() {
                enableButton(false);
            }

            @Override
            public void inputRight() {
                enableButton(true);
            }
        });
        // Both change callbacks are forwarded, so MoneyInputCheck sees the text during and after
        // each edit.
        mEtMoneyAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputCheck.afterTextChanged(s);
            }
        });

        // Reads whatever refreshConfig last saved; with nothing stored the grid starts empty and
        // no item is selected.
        String jsonStr = PreferenceManager.getInstance().getStringInfo("RECHARGE_ITEM");
        if (TextUtils.isEmpty(jsonStr)) {
            rechargeItems = new ArrayList<>();
        } else {
            rechargeItems = JSONObject.parseArray(jsonStr, RechargeItem.class);
            // Preselects the first entry so a purchase can start without a tap; the stored JSON
            // array must therefore be non-empty here.
            checkRechargeItem = rechargeItems.get(0);
            checkRechargeItem.setCheck(true);
        }

        // A cell's look depends only on item.isCheck(): checked cells get the orange filled
        // background with white text, others the blue outline with the normal text color.
        rechargeAdapter = new BaseQuickAdapter<RechargeItem, BaseViewHolder>(R.layout.recharge_item, rechargeItems) {
            @Override
            protected void convert(BaseViewHolder helper, RechargeItem item) {
                TextView tv_title = helper.getView(R.id.tv_text);
                tv_title.setText(item.getContent());
                if (item.isCheck()) {
                    tv_title.setBackground(mContext.getDrawable(R.drawable.bg_rect_solide_orange_radius_5));
                    tv_title.setTextColor(mContext.getColor(R.color.white));
                } else {
                    tv_title.setBackground(mContext.getDrawable(R.drawable.tx_edit_text_bg_rectangle_blue));
                    tv_title.setTextColor(mContext.getColor(R.color.text_color));
                }
            }
        };

        // Keeps a single checked item. Tapping the current selection returns early; otherwise the
        // old item is cleared, the new one flagged, and the whole grid rebound so both cells
        // redraw.
        rechargeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                RechargeItem item = rechargeItems.get(position);
                if (checkRechargeItem != null) {
                    // Items count as the same when their ids are equal, not only when they are the
                    // same object.
                    if (checkRechargeItem.getId().equals(item.getId())) {
                        return;
                    }
                    checkRechargeItem.setCheck(false);
                }
                item.setCheck(true);
                checkRechargeItem = item;
                rechargeAdapter.notifyDataSetChanged();
            }
        });

        // Three items per row.
        rl_recharge.setLayoutManager(new GridLayoutManager(mContext, 3));
        rl_recharge.setAdapter(rechargeAdapter);
    }

    @Override
    public void onClick(View v) {
        // Guards run in order: network, fast-click filter, then selection, so an offline tap still
        // shows the network toast.
        if (v.getId() == R.id.btn_transfer) {
            if (!Helper.getInstance().isNetworkConnected()) {
                showToast_v1(getString(R.string.network_anomalies));
                return;
            }
            if (ClickUtil.isFastClick()) return;
            if (checkRechargeItem == null) return;
            // Kept disabled until the order request answers; onResponse and onFailure both
            // re-enable it, so a second tap cannot start another order while this one is pending.
            enableButton(false);

            // 构造BizContent对象
            BizContent bizContent = new BizContent();
            bizContent.setSubject("酷玩金币充值");
            // The charged amount is the selected item's money converted to an int and back to
            // double, e.g. 30 becomes 30.0.
            bizContent.setTotalAmount((double) checkRechargeItem.getMoney().intValue());
            bizContent.setBody("酷玩金币充值");
            bizContent.setProductCode("QUICK_MSECURITY_PAY");
            bizContent.setTimeoutExpress("30m"); // 过期时间

            // The server gets both the order parameters and the chosen item, and returns in
            // getData() the string passed to payV2.
            Map<String, Object> map = new HashMap<>();
            map.put("bizContent", bizContent);
            map.put("rechargeItem", checkRechargeItem);

            RetrofitManager.getInstance().createRequest(AliService.class).getAlipayUrl(map).enqueue(new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    // Re-enabled before the result is inspected, so every response, error or not,
                    // leaves the button usable.
                    enableButton(true);
                    CommonResult result = response.body();
                    if (response.isSuccessful() && result != null) {
                        if (result.isError()) {
                            Log.e(TAG, "支付出错 " + result.getMsg());
                            // 1004 shows the login-expired message, 8002 reloads the item list via
                            // refreshConfig, and any other error code is only logged.
                            if (result.getCode() == 1004) {
                                showToast(getString(R.string.login_expire));
                            }else if (result.getCode() == 8002) {//更新充值项目配置
                                refreshConfig();
                            }
                            return;
                        }
                        String alipayUrl = (String) result.getData(); // 获取支付宝支付链接
                        Log.d(TAG, "支付链接：" + alipayUrl); // 打印支付链接
                        recharge(alipayUrl);
                    } else {
                        // An HTTP error status or an empty body shows the system-busy toast.
                        Log.e(TAG, "支付出错 " + response.message());
                        showToast(getString(R.string.system_busy));
                    }
                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {
                    // A transport failure only re-enables the button and logs; no toast is shown.
                    enableButton(true);
                    t.printStackTrace();
                    Log.e(TAG, "支付出错 " + t.getMessage());
                }
            });

        }
    }

    /**
     * Fetches the config, caches its recharge_item JSON under the same key initViewsAndEvents
     * reads, and refills rechargeItems in place before rebinding the grid. The first new item
     * becomes the selection, and the previously selected object goes with the old contents.
     * onError is empty, so a failed fetch leaves the current list as it was.
     */
    private void refreshConfig() {
        RetrofitManager.getInstance().createRequest(UserService.class).getConfig().enqueue(new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String jsonStr = jsonObject.getString("recharge_item");
                PreferenceManager.getInstance().saveStringInfo("RECHARGE_ITEM", jsonStr);
                rechargeItems.clear();
                rechargeItems.addAll(JSONObject.parseArray(jsonStr, RechargeItem.class));
                // The new list must be non-empty, or this get throws.
                checkRechargeItem = rechargeItems.get(0);
                checkRechargeItem.setCheck(true);
                rechargeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Runs the Alipay payment UI and maps its resultStatus to a local step, then logs each
     * outcome. Only STEP_PAY_FINISH, from status 9000, goes further, by extracting content and
     * signature and calling validateSign from the worker thread.
     */
    private void recharge(String alipayUrl) {
        // 必须异步调用
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity()); //支付宝支付任务
                // payV2 blocks until the user is done with the payment UI, which is why this whole
                // runnable is on its own thread.
                Map<String, String> result = alipay.payV2(alipayUrl, true);
                String resultStatus = result.get("resultStatus");
                String resultInfo = result.get("result");
                Log.d(TAG, "支付结果：" + resultInfo); // 打印支付结果
                // Step numbers are local codes, e.g. status 4000 maps to STEP_PAY_PARSE_ERROR (0);
                // a status outside the seven listed becomes -1 and falls to the default log.
                int step = 1;
                final int STEP_PAY_PARSE_ERROR = 0, STEP_REPEAT_PAY = 1, STEP_PAY_USER_CANCEL = 2, STEP_PAY_NETWORK_ERROR = 3, STEP_PAY_UNKNOWN_STATUS = 4, STEP_PAY_PROCESSING = 5, STEP_PAY_FINISH = 6;
                switch (resultStatus) {
                    // 支付成功
                    case "9000":
                        step = STEP_PAY_FINISH;
                        break;
                    // 正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
                    case "8000":
                        step = STEP_PAY_PROCESSING;
                        break;
                    // 支付失败
                    case "4000":
                        step = STEP_PAY_PARSE_ERROR;
                        break;
                    // 重复请求
                    case "5000":
                        step = STEP_REPEAT_PAY;
                        break;
                    // 用户中途取消
                    case "6001":
                        step = STEP_PAY_USER_CANCEL;
                        break;
                    // 网络连接出错
                    case "6002":
                        step = STEP_PAY_NETWORK_ERROR;
                        break;
                    // 支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
                    case "6004":
                        step = STEP_PAY_UNKNOWN_STATUS;
                        break;
                    // 其他支付错误
                    default:
                        step = -1;
                }
                switch (step) {
                    // 订单支付失败
                    case STEP_PAY_PARSE_ERROR:
                        Log.e(TAG, "支付宝：订单支付失败");
                        break;
                    // 用户中途取消
                    case STEP_PAY_USER_CANCEL:
                        Log.e(TAG, "支付宝：用户中途取消");
                        break;
                    // 订单支付完成
                    case STEP_PAY_FINISH:
                        Log.i(TAG, "支付宝：订单支付完成");
                        String content = "";
                        String sign = "";
                        // （原始内容）、（签名）通过正则表达式匹配出来
                        Matcher contentMatcher = Pattern.compile("(?<=\"alipay_trade_app_pay_response\":).*?(?=,\"sign\":)").matcher(resultInfo);
                        if (contentMatcher.find()) {
                            content = contentMatcher.group();
                        }
                        // Takes the first "sign" string value, up to its closing quote.
                        Matcher signMatcher = Pattern.compile("(?<=\"sign\":\").*?(?=\")").matcher(resultInfo);
                        if (signMatcher.find()) {
                            sign = signMatcher.group();
                        }
                        Log.d(TAG, "CONTENT:" + content);
                        Log.d(TAG, "SIGN:" + sign);
                        Map<String, String> ct = new HashMap<>();
                        ct.put("content", content);
                        ct.put("sign", sign);

                        // Still on the payment thread; validateSign only enqueues a request, so
                        // the thread ends soon after.
                        validateSign(ct, result);

                        break;
                    // 重复请求
                    case STEP_REPEAT_PAY:
                        Log.e(TAG, "支付宝：重复请求");
                        break;
                    // 网络连接出错
                    case STEP_PAY_NETWORK_ERROR:
                        Log.e(TAG, "支付宝：网络连接出错");
                        break;
                    // 支付结果未知
                    case STEP_PAY_UNKNOWN_STATUS:
                        Log.e(TAG, "支付宝：支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态");
                        break;
                    // 正处在交易中.... 支付结果未知（有可能已经支付成功）
                    case STEP_PAY_PROCESSING:
                        Log.e(TAG, "支付宝：正在处理中，支付结果未知（有可能已经支付成功）");
                        break;
                    // 当其它的错误警告
                    default:
                        Log.e(TAG, "支付宝：其他支付错误");
                }
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Sends the login token plus the extracted content and sign. On success the returned amount is
     * rounded to two decimals with HALF_DOWN, e.g. 12.345 becomes 12.34 and 12.346 becomes 12.35,
     * and handed to onRechargeSuccess. Code 1011 and HTTP failures show the verification-error
     * toast, while other error codes and transport failures are only logged.
     */
    private void validateSign(Map<String, String> ct, Map<String, String> ret) {
        // Checked again because this runs after the payment UI, when connectivity may have
        // changed.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        JSONObject postData = new JSONObject();
        // getLoginUserInfo() must return a user here, or this line throws.
        postData.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        postData.put("ct", ct);

        RetrofitManager.getInstance().createRequest(AliService.class).alipayValidateSign(postData).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "验证签名出错 " + result.getMsg());
                        if (result.getCode() == 1011) {
                            showToast("支付验证出错，请联系客服");
                        }
                        return;
                    }
                    Log.d(TAG, "验证签名成功 " + result.getMsg());
                    // The cast needs getData() to hold a BigDecimal.
                    BigDecimal decimal = (BigDecimal) result.getData();
                    Double money = decimal.setScale(2, RoundingMode.HALF_DOWN).doubleValue();
                    if (mListener != null) {
                        //充值成功
                        mListener.onRechargeSuccess(money);
                    }

                } else {
                    Log.e(TAG, "验证签名出错 " + response.message());
                    showToast("支付验证出错，请联系客服");
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "验证签名出错 " + t.getMessage());
            }
        });
    }


    /**
     * Every change to the pay button's state goes through here: the input check, the order request
     * and its callbacks.
     */
    private void enableButton(boolean enable) {
        mBtnPutMoney.setEnabled(enable);
    }

    @Override
    public void onResume() {
        // Reapplies the size onCreateDialog sets: full width and half of the inherited
        // screenHeight, e.g. 1920 px gives 960 px.
        super.onResume();
        // 防止重建时，dialog重新创建时出现全屏铺满的情况
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                screenHeight / 2);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Anchors the dialog to the bottom edge at full width and half screen height; a touch
        // outside dismisses it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = screenHeight / 2;
        window.setAttributes(wl);

        return dialog;
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Implemented by the host; onRechargeSuccess receives the amount after server validation and
     * rounding.
     */
    public interface OnFragmentInteractionListener {
        void showToast(String msg);

        void onRechargeSuccess(Double money);
    }
}
