/*
 * Shows a bottom-anchored dialog, half the screen tall, where the logged-in user enters a payout
 * account and an amount to withdraw. onCreate reads the user profile, and the account field is
 * prefilled from it. The submit button starts disabled and is toggled only by MoneyInputCheck's
 * callbacks as the amount text changes. A tap on submit reads both fields, checks the account and
 * the network, then posts the request through AliService. On success the registered listener
 * receives the returned value and the dialog closes.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class WithdrawDialogFragment extends BaseFragment implements View.OnClickListener {

  private static String TAG = WithdrawDialogFragment.class.getSimpleName();

  private OnFragmentInteractionListener mListener;
  private EditText mEtMoneyAmount;
  private Button mBtnPutMoney;
  /**
   * Set from the trimmed amount field in onClick just before withdraw runs; withdraw reads this
   * field, not the view.
   */
  private String mMoneyAmount;
  /**
   * Captured in onCreate, which runs before onCreateView, so it is available when the views are
   * initialised.
   */
  private User loginUserInfo;
  private EditText et_aliAccount;
  private ProgressBar progressBar;

  public static WithdrawDialogFragment newInstance() {
    return new WithdrawDialogFragment();
  }

  public WithdrawDialogFragment() {}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.RechargeDialogStyle);

    loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_withdraw, container, false);

    initViewsAndEvents(view);
    return view;
  }

  protected void initViewsAndEvents(View view) {

    progressBar = view.findViewById(R.id.progress_bar);

    et_aliAccount = view.findViewById(R.id.et_ali_account);
    if(loginUserInfo.getAliAccount() != null){
      et_aliAccount.setText(loginUserInfo.getAliAccount());
    }

    mBtnPutMoney = view.findViewById(R.id.btn_transfer);
    mBtnPutMoney.setOnClickListener(this);
    // Disabled until the input check reports a valid amount, so an empty amount can't be
    // submitted.
    enableButton(false);

    mEtMoneyAmount = view.findViewById(R.id.et_transfer_money);

    // The bounds passed are 1 and the user's balance as read in onCreate. Each callback maps the
    // check's verdict onto the button state, and an error is also shown on the amount field.
    final MoneyInputCheck inputCheck = new MoneyInputCheck(getActivity(), 1d, loginUserInfo.getBalance(), new MoneyInputCheck.InteractionListener() {
      @Override
      public void showErrorMessage(String message) {
        mEtMoneyAmount.setError(message);
        enableButton(false);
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
    mEtMoneyAmount.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both text callbacks are forwarded so the check sees every edit; beforeTextChanged is
        // left empty.
        inputCheck.onTextChanged(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
        inputCheck.afterTextChanged(s);
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_transfer:
        // Taps that ClickUtil reports as too fast are ignored, so a quick double press doesn't
        // submit twice.
        if (ClickUtil.isFastClick()) {
          return;
        }
        hideSoftKeyboard();
        String aliAccount = et_aliAccount.getText().toString();
        mMoneyAmount = mEtMoneyAmount.getText().toString().trim();
        // Only the account is checked for emptiness here; the amount's validity rests on the
        // button state kept by the input check.
        if (TextUtils.isEmpty(et_aliAccount.getText().toString())){
          Toast.makeText(getContext(), "请输入支付宝账户", Toast.LENGTH_LONG).show();
        }
        else {
          withdraw(aliAccount);
        }

        break;
    }
  }

  private void withdraw(String aliAccount) {
    // No request is made while offline. The loading indicator is shown only after this check, so
    // nothing needs hiding on this path.
    if (!Helper.getInstance().isNetworkConnected()) {
      Toast.makeText(getActivity(), getActivity().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
      return;
    }
    Map<String, String> params = new HashMap<>();
    params.put("amount", mMoneyAmount);
    params.put("aliAccount", aliAccount);
    showLoadingDialog();
    // Both outcomes hide the loading indicator first. On error the server message is toasted and
    // the dialog stays open for another try.
    RetrofitManager.getInstance().createRequest(AliService.class).withdraw(params).enqueue(new HttpCallBack<Double>() {
      @Override
      public void onSuccess(Double data) {
        hideLoadingDialog();
        showToast_v1("提现申请已提交");
        // The listener is optional, and the dialog is dismissed whether or not one is set.
        if (mListener != null) {
          mListener.onWithdrawSuccess(data);
        }
        dismiss();
      }

      @Override
      public void onError(int code, String message) {
        hideLoadingDialog();
        ToastUtil.show(message);
      }
    });
  }

  private void enableButton(boolean enable) {
    mBtnPutMoney.setEnabled(enable);
  }


  @Override
  public void onResume() {
    super.onResume();
    // Reapplies full width and half of the inherited screenHeight once the dialog is showing,
    // matching onCreateDialog; for example, a 1920-pixel screen gives a 960-pixel tall window.
    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 2);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Tapping outside cancels. The window is pinned to the bottom at full width and half the
    // screen height.
    dialog.setCanceledOnTouchOutside(true);
    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.gravity = Gravity.BOTTOM;
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = screenHeight / 2;
    window.setAttributes(lp);
    return dialog;
  }

  public interface OnFragmentInteractionListener {
    void onWithdrawSuccess(double amount);
  }

  public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
    mListener = listener;
  }
}
