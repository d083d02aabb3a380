/*
 * Lets the user rebind their account to a new mobile number, using their login password and an SMS
 * code. The send-code button validates the number, then asks the server to text a code to it; on
 * success a Timer counts down and posts each tick to the main-thread Handler, which updates the
 * button. The save button validates password, number and code, posts them to the server as a map,
 * and maps any server error code to a field highlight or message. A successful save updates the
 * locally stored profile, returns the new number as the activity result and closes the screen
 * after 1.5 seconds. Fields shown in red by a failed check turn back to black as soon as the user
 * edits them.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener{

	MyTitleBar titleBar;
	EditText et_password, et_phoneNumber, et_SMSCode;
	RelativeLayout rl_SMSCode;
	Button btn_save, btn_sendSMSCode;
	TextView tv_forgetPassWord;
	/**
	 * oldPhoneNumber is the currently bound number, passed in under the PHONE_NUMBER extra; both
	 * submit paths refuse a new number equal to it.
	 */
	private String oldPhoneNumber, str_phoneNumber;
	/**
	 * Seconds left before the send-code button re-enables. The first countdown starts at 120;
	 * startCount's task resets it to 60 when it ends, so later countdowns on the same screen run
	 * 60 seconds.
	 */
	int count = 120;
	/**
	 * Only the most recent timer is kept here, and onDestroy cancels that one.
	 */
	Timer timer;
	TimerTask task;
	/**
	 * Intent extra key under which the caller passes the currently bound number.
	 */
	public static final String PHONE_NUMBER = "phoneNumber";
	private static final String TAG = ModifyPhoneNumberActivity.class.getSimpleName();
	private ImageView iv_hide, iv_show;
	/**
	 * Message codes read by the handler; the timer task sends TIME_COUNTING and STOP_COUNT.
	 */
	private static final int TIME_COUNTING = 3;
	private static final int STOP_COUNT = 4;
	private static final int PHONE_NUMBER_IN_USE = 5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone_number);
		titleBar  = findViewById(R.id.title_bar);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView(){
		btn_save = findViewById(R.id.btn_save);
		btn_sendSMSCode = findViewById(R.id.btn_send_mobile_code);
		et_password = findViewById(R.id.et_password);
		et_phoneNumber = findViewById(R.id.et_phone_number);
		et_SMSCode = findViewById(R.id.et_mobile_code);
		rl_SMSCode = findViewById(R.id.rl_sms_code);
		oldPhoneNumber = getIntent().getStringExtra(PHONE_NUMBER);
		tv_forgetPassWord = findViewById(R.id.tv_forget_pass_word);
		iv_hide = findViewById(R.id.iv_hide);
		iv_show = findViewById(R.id.iv_show);
		initTextChangeListener();

		iv_hide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_hide.setVisibility(View.INVISIBLE);
				iv_show.setVisibility(View.VISIBLE);
				//设置为可见
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				// Changing the transformation method moves the caret, so it is put back after the
				// last character; the same step runs when hiding the password again.
				CharSequence charSequence = et_password.getText();
				if (charSequence instanceof Spannable){
					Spannable spanText = (Spannable)charSequence;
					Selection.setSelection(spanText,charSequence.length());
				}
			}
		});
		iv_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_show.setVisibility(View.INVISIBLE);
				iv_hide.setVisibility(View.VISIBLE);
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				CharSequence charSequence = et_password.getText();
				if (charSequence instanceof Spannable){
					Spannable spanText = (Spannable)charSequence;
					Selection.setSelection(spanText,charSequence.length());
				}
			}
		});
		// The SMS code row is made visible in code, whatever its layout default.
		rl_SMSCode.setVisibility(View.VISIBLE);
		// The activity itself handles these three clicks and dispatches on the view id in onClick.
		btn_sendSMSCode.setOnClickListener(this);
		tv_forgetPassWord.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	/**
	 * Each of the three watchers undoes the red error colour that validation or a server reply
	 * applied, as soon as that field's text changes; fields in any other colour are left alone.
	 */
	private void initTextChangeListener(){
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_password.getCurrentTextColor() == Color.RED){
					et_password.setTextColor(getResources().getColor(R.color.text_black));
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		et_phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_phoneNumber.getCurrentTextColor() == Color.RED){
					et_phoneNumber.setTextColor(getResources().getColor(R.color.text_black));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_SMSCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_SMSCode.getCurrentTextColor() == Color.RED){
					et_SMSCode.setTextColor(getResources().getColor(R.color.text_black));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	/**
	 * Created when the activity is constructed, so it uses the main thread's looper; that lets the
	 * Timer's background thread change the send-code button through messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TIME_COUNTING:
					// Shows the current value of count as the button label, one message per timer
					// tick.
					btn_sendSMSCode.setText(count + "");
					break;
				case STOP_COUNT:
					// End of the countdown: the button gets a retry label and is clickable again.
					btn_sendSMSCode.setText("重新获取");
					btn_sendSMSCode.setEnabled(true);
					break;

				case PHONE_NUMBER_IN_USE:
					tv_forgetPassWord.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_send_mobile_code:
				sendSMSCode(); //发送验证码
				break;
			case R.id.btn_save:
				replacePhoneNumber(); //开始更换手机号
				break;
			case R.id.tv_forget_pass_word:
				//点击忘记密码
				Intent intent = new Intent(ModifyPhoneNumberActivity.this,ReplacePassWordActivity.class);
				startActivity(intent);
				break;
		}
	}

	private void sendSMSCode(){
		// When ClickUtil reports a fast click, the request is not sent and the button state is not
		// touched.
		if (ClickUtil.isFastClick()) {
			return;
		}
		//判断网络情况
		if (!Helper.getInstance().isNetworkConnected()) {
			showToast_v1(getString(R.string.network_unavailable));
			return;
		}
		//发送前校验号码格式是否正确
		//将软键盘隐藏
		hideSoftKeyboard();
		//禁用发送验证码按钮
		btn_sendSMSCode.setEnabled(false);
		// Stored in the field; replacePhoneNumber reads the input again and does not use this
		// value.
		str_phoneNumber = et_phoneNumber.getText().toString().trim();
		// Each validation failure re-enables the button before returning, since it was disabled
		// above; a left padding of 90dp is applied to the field after the error animation.
		if (TextUtils.isEmpty(str_phoneNumber)) {
			btn_sendSMSCode.setEnabled(true);
			et_phoneNumber.setHint("手机号码不能为空");
			Utils.editViewValueErrorAnimate(et_phoneNumber, this);
			et_phoneNumber.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		}

		if (!Utils.checkMobileNum(str_phoneNumber)) {
			//手机号格式不正确
			btn_sendSMSCode.setEnabled(true);
			et_phoneNumber.setTextColor(Color.RED);
			showToast(btn_sendSMSCode, "手机号格式有误，请重新输入");
			Utils.editViewValueErrorAnimate(et_phoneNumber, this);
			et_phoneNumber.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		}
		//如果该手机号就是当前绑定的手机号,则不需要更换
		if (str_phoneNumber.equals(oldPhoneNumber)) {
			btn_sendSMSCode.setEnabled(true);
			showToast(btn_sendSMSCode, "当前就是绑定的该号码,无须更换");
			Utils.editViewValueErrorAnimate(et_phoneNumber, this);
			et_phoneNumber.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		}

		//弹出progress提示用户正在查询手机号是否被使用
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在查询手机号是否被使用...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		UserService userService = RetrofitManager.getInstance().createRequest(UserService.class);
		// The server both checks whether the number is already in use and sends the code, so one
		// call covers both; the progress dialog cannot be dismissed by touching outside it.
		final Call<CommonResult> sendSMSCodeCall = userService.sendMobileCode(str_phoneNumber);
		sendSMSCodeCall.enqueue(new Callback<CommonResult>() {
			@Override
			public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
				// The dialog is dismissed first on every path, including HTTP errors and empty
				// bodies.
				progressDialog.dismiss();
				CommonResult commonResult = response.body();
				if (response.isSuccessful() && commonResult != null) {

					if (commonResult.isError()) {
						Log.e(TAG, "发送信息出错" + commonResult.getMsg());
						int errorCode = commonResult.getCode();
						// Code 0 means codes are requested too often; the data field is formatted
						// into the remaining-time message. Code 2 means the number is taken and
						// reveals the forgot-password link. Code 10010 marks the number red. Every
						// error branch re-enables the button.
						switch (errorCode) {
							//发送手机短信太频繁
							case 0:
								showToast(btn_save,
										String.format(getString(R.string.send_mobile_code_remain_time), commonResult.getData().toString()));
								btn_sendSMSCode.setEnabled(true);
								break;
							//手机号已被使用
							case 2:
								showToast(btn_save, getString(R.string.phone_number_engaged));

								tv_forgetPassWord.setVisibility(View.VISIBLE);
								btn_sendSMSCode.setEnabled(true);
								et_phoneNumber.setTextColor(Color.RED);
								break;
							//手机号格式错误
							case 10010:
								showToast("手机号格式错误");
								btn_sendSMSCode.setEnabled(true);
								et_phoneNumber.setTextColor(Color.RED);
								break;
							default:
								btn_sendSMSCode.setEnabled(true);
								break;
						}
						return;
					}
					//短信发送成功进行倒计时
					startCount();
					// On success the button stays disabled; only the countdown's STOP_COUNT
					// message enables it again.
					showToast(btn_save, getString(R.string.SMScode_sended));
				} else {
					// Non-2xx responses and empty bodies are treated alike as a busy server.
					showToast(btn_save, getString(R.string.system_busy));
					btn_sendSMSCode.setEnabled(true);
				}
			}

			@Override
			public void onFailure(Call<CommonResult> call, Throwable t) {
				progressDialog.dismiss();
				// A network or conversion failure re-enables the button, so the user can retry at
				// once.
				btn_sendSMSCode.setEnabled(true);
				showToast(btn_save, getString(R.string.system_busy));
				Log.e(TAG, "发送信息出错" + t.getMessage());
			}
		});


	}


	/**
	 * Checks run in a fixed order (password, then number, then SMS code) and stop at the first
	 * failure, re-enabling save before returning. The number is read afresh from the input, so an
	 * edit after sending the code is what gets submitted.
	 */
	private void replacePhoneNumber(){
		//将软键盘隐藏
		hideSoftKeyboard();
		//禁用保存按钮
		btn_save.setEnabled(false);

		// All three inputs are trimmed, so a password such as " 12345 " counts as 5 characters and
		// fails the 6-character minimum.
		String str_password = et_password.getText().toString().trim();
		String str_SMSCode = et_SMSCode.getText().toString().trim();
		final String str_phoneNumber = et_phoneNumber.getText().toString().trim();

		//检测密码,检查号码,检测验证码
		//检查密码
		if (TextUtils.isEmpty(str_password)){
			btn_save.setEnabled(true);
			et_password.setHint("登录密码不能为空");
			Utils.editViewValueErrorAnimate(et_password, this);
			et_password.setPadding(Utils.dpToPx(90,this),0,0,0);
			return;
		}else if (str_password.length() < 6){
			et_password.setTextColor(Color.RED);
			btn_save.setEnabled(true);
			showToast(btn_save,"密码不足6位");
			Utils.editViewValueErrorAnimate(et_password, this);
			et_password.setPadding(Utils.dpToPx(90,this),0,0,0);
			return;
		}


		//检查号码
		if (TextUtils.isEmpty(str_phoneNumber)) {
			btn_save.setEnabled(true);
			et_phoneNumber.setHint("手机号码不能为空");
			Utils.editViewValueErrorAnimate(et_phoneNumber, this);
			et_phoneNumber.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		}
		if (!Utils.checkMobileNum(str_phoneNumber)) {
			//手机号格式不正确
			btn_save.setEnabled(true);
			et_phoneNumber.setTextColor(Color.RED);
			showToast(btn_save, "手机号格式有误，请重新输入");
			Utils.editViewValueErrorAnimate(et_phoneNumber, this);
			et_phoneNumber.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		}
		//如果该手机号就是当前绑定的手机号,则不需要更换
		if (str_phoneNumber.equals(oldPhoneNumber)) {
			btn_save.setEnabled(true);
			showToast(btn_save, "当前就是绑定的该号码,无须更换");
			Utils.editViewValueErrorAnimate(et_phoneNumber, this);
			et_phoneNumber.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		}


		//检查验证码
		if (TextUtils.isEmpty(str_SMSCode)) {
			btn_save.setEnabled(true);
			et_SMSCode.setHint("验证码不能为空");
			Utils.editViewValueErrorAnimate(et_SMSCode, this);
			et_SMSCode.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		}


			// Reached only when all checks pass; the save button stays disabled until the server
			// replies.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("正在更新信息...");
			pd.setCanceledOnTouchOutside(false);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			// The request body carries the new number and password inside a User under "userInfo",
			// with the SMS code beside it under "mobileCode".
			User user = new User();
			user.setPhone(str_phoneNumber);
			user.setPassword(str_password);

			Map<String,Object> params = new HashMap<>();
			params.put("userInfo", user);
			params.put("mobileCode", str_SMSCode);

			final UserService userService = RetrofitManager.getInstance().createRequest(UserService.class);
			final Call<CommonResult> modifyPhoneNumberCall = userService.modifyPhoneNumber(params);
			modifyPhoneNumberCall.enqueue(new Callback<CommonResult>() {
				@Override
				public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
					// Save is re-enabled on every response, success or error, before the body is
					// examined.
					btn_save.setEnabled(true);
					pd.dismiss();
					CommonResult commonResult = response.body();
					if (response.isSuccessful() && commonResult != null) {
						if (commonResult.isError()) {
							Log.e(TAG, "更新信息出错" + commonResult.getMsg());
							int errorCode = commonResult.getCode();
							// 1002 is a wrong password and reveals the forgot-password link; 1000,
							// 1008 and 10009 are expired, used and wrong codes and mark the code
							// red; 1026 shows a blocking dialog because the password changed
							// within 24 hours. Other codes only log.
							switch (errorCode) {
								//登录密码错误
								case 1002:
									showToast(btn_save, "登录密码错误");
									et_password.setTextColor(Color.RED);
									tv_forgetPassWord.setVisibility(View.VISIBLE);
									break;
								//验证码过期
								case 1000:
									showToast(btn_save, getString(R.string.mobile_code_expire));
									et_SMSCode.setTextColor(Color.RED);
									break;
								//验证码已使用
								case 1008:
									showToast(btn_save, getString(R.string.mobile_code_used));
									et_SMSCode.setTextColor(Color.RED);
									break;
								//24小时内修改过登录密码
								case 1026:
									new ConfirmDialog(ModifyPhoneNumberActivity.this,"禁止","该账户24小时内修改过登录密码，为保护账户安全，禁止更换手机号").show();
									break;
								//验证码错误
								case 10009:
									showToast(btn_save, getString(R.string.mobile_code_error));
									et_SMSCode.setTextColor(Color.RED);

									break;
								default:
									break;
							}
							return;
						}

						// The local profile is updated before the result is set, so it already
						// holds the new number when the caller resumes.
						showToast(btn_save, "更换手机号完成");
						//更换成功后,将原手机号更新
						UserProfileManager.getInstance().setUserPhoneNumber(str_phoneNumber);
						//返回调用此Activity的Activity
						setResult(RESULT_OK, new Intent().putExtra("value", str_phoneNumber));
						// The 1500 ms delay keeps the confirmation toast visible before the screen
						// closes.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						},1500);
					}else {
						showToast(btn_save, getString(R.string.system_busy));
					}
				}

				@Override
				public void onFailure(Call<CommonResult> call, Throwable t) {
					btn_save.setEnabled(true);
					pd.dismiss();
					showToast(btn_save, getString(R.string.system_busy));
				}
			});

	}
	/**
	 * Ticks every 1000 ms from now. With count at 120 the task sends 120 TIME_COUNTING messages,
	 * then on the next tick cancels the timer, resets count to 60 and sends STOP_COUNT, about 120
	 * seconds after the start.
	 */
	public void startCount(){

		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// count is changed on the timer thread and read by the handler on the main thread.
				if (count > 0) {
					handler.sendEmptyMessage(TIME_COUNTING);
					--count;
				} else {
					timer.cancel();

					count = 60;
					handler.sendEmptyMessage(STOP_COUNT);

				}
			}
		};
		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks, so the handler is not sent countdown messages after the
		// screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
}
