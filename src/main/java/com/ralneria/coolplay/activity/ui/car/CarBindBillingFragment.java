/*
 * Lets the user set a car's price, play time, public or private use and steering type, then binds
 * the car or saves the edits. The Car is taken from the activity-scoped CarPublishViewModel, so
 * this screen edits the same object the rest of the flow uses, and the radio listeners write
 * straight into it. On publish, saveCar copies price and time into the car. When files are
 * selected, FileUpLoad runs first and its completion callback calls saveToService; otherwise
 * saveToService is called directly. saveToService sends an edit or a bind request depending on
 * bindStatus. On success it posts TopicPublishSuccessEvent and closes the activity.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.domain.FileUpLoad;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.TopicPublishSuccessEvent;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CarService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.easeui.widget.MyTitleBar;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CarBindBillingFragment extends BaseFragment {
    private static final String TAG = "CarBindBillingFragment";
    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.btn_publish)
    TextView btn_publish;
    @BindView(R.id.status_bar)
    View statusBar;
    @BindView(R.id.tv_change_tips)
    TextView tv_change_tips;
    @BindView(R.id.rb_private)
    RadioButton rb_private;
    @BindView(R.id.rb_public)
    RadioButton rb_public;
    @BindView(R.id.rb_steering_servo)
    RadioButton rb_steering_servo;
    @BindView(R.id.rb_steering_differential)
    RadioButton rb_steering_differential;
    @BindView(R.id.et_price)
    EditText et_price;
    @BindView(R.id.et_time)
    EditText et_time;
    private Car car;
    private ProgressDialog progressDialog;
    /**
     * 总的文件是本地和网络上下来的结合体,
     * 本地上传成功之后再加入到链接中*/
    private ArrayList<MyFile> totalSelectFile = new ArrayList<MyFile>();
    /**
     * Set by the notch callback in onActivityCreated; it decides whether the status bar spacer is
     * hidden or sized.
     */
    private boolean hasNotch;
    private User loginUserInfo;
    private CarPublishViewModel mViewModel;

    public static CarBindBillingFragment newInstance() {
        return new CarBindBillingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_bind_billing_fragment, container, false);
        ButterKnife.bind(this,view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AliOssService.getInstance().initAliOSS(getContext());
        // Scoped to the activity rather than the fragment, so every fragment of that activity gets
        // the same CarPublishViewModel instance.
        mViewModel = ViewModelProviders.of(getActivity()).get(CarPublishViewModel.class);
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        density = getResources().getDisplayMetrics().density;

        // Not a copy: every setter called here changes mViewModel.car itself.
        car = mViewModel.car;

        // The car's files are copied into the local list, so the list keeps them after
        // saveToService sets myFiles to null.
        if (car.myFiles !=null){
            totalSelectFile.clear();
            totalSelectFile.addAll(car.myFiles);
        }
        // Concatenating with an empty string turns the number into text. An int passed to setText
        // would be read as a string resource id.
        if (car.getPrice()!=null){
            et_price.setText(car.getPrice()+"");
        }
        if (car.getTime()!=null){
            et_time.setText(car.getTime()+"");
        }
        // On a notched screen the spacer view is removed. Otherwise the full-screen keyboard fix
        // runs and the spacer is sized to the status bar height. A reported height of 0 leaves the
        // layout's own height.
        NotchScreenManager.getInstance().getNotchInfo(getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch=notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                if (hasNotch){
                    statusBar.setVisibility(View.GONE);
                }else {
                    SoftKeyboardFixerForFullscreen.assistActivity(getActivity());
                    setupStartBar();
                    int statusBarHeight = Utils.getStatusBarHeight(getActivity());
                    if (statusBarHeight != 0) {
                        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                        layoutParams.height = statusBarHeight;
                        statusBar.setLayoutParams(layoutParams);
                    }
                }
            }
        });

        et_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied or zero time is replaced with "1". That setText fires this watcher
                // again, and the second pass reaches showTips with "1". For example, clearing the
                // field shows the tip for 1 minute.
                if (TextUtils.isEmpty(s.toString().trim()) || Integer.parseInt(s.toString().trim())==0){
                    et_time.setText("1");

                }
                showTips(et_time.getText().toString().trim(),et_price.getText().toString().trim());
            }
        });

        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Price is not forced like time; an empty price is treated as free in both
                // showTips and saveCar.
                showTips(et_time.getText().toString().trim(),et_price.getText().toString().trim());
            }
        });

        // A car not yet bound starts as public, type 0 and charge type 0; a bound car keeps its own.
        if (car.getBindStatus() == null || car.getBindStatus() != 1) {
            car.setIsPublic(1);
            car.setType(0);
            car.setChargeType(0);
        }
        (car.getIsPublic() == 1 ? rb_public : rb_private).setChecked(true);
        (car.getType() == 1 ? rb_steering_differential : rb_steering_servo).setChecked(true);
        // Each listener acts only when its own button becomes checked. The partner button that
        // loses its check fires with false and writes nothing.
        rb_private.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked)
                car.setIsPublic(0);
        });
        rb_public.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked)
                car.setIsPublic(1);
        });
        rb_steering_servo.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked){

                car.setType(0);
            }

        });
        rb_steering_differential.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked){

                car.setType(1);
            }
        });

    }

    /**
     * A price that is empty or parses to 0 shows the free-play message with the time limit. Any
     * other price shows the charge per time block. For example, time "10" and price "5" tell the
     * player to pay 5 coins every 10 minutes.
     */
    private void showTips(String time, String price){
        if (TextUtils.isEmpty(price) || Integer.parseInt(price)==0){
            tv_change_tips.setText("表示玩家每次最长可以免费操控此车"+time+"分钟");
        }else {
            tv_change_tips.setText("表示玩家操控此车需要每"+time+"分钟支付"+price+"金币给您");
        }

    }


    @OnClick(R.id.btn_publish)
    void saveCar() {
        // Rapid repeat taps return here before any state changes.
        if (ClickUtil.isFastClick()) {
            return;
        }

        hideSoftKeyboard();
        // Without a login, the login screen opens and the car is left unchanged.
        if (!Helper.getInstance().isLoggedIn()) {
            LoginActivity.startActivity(mContext, false);
            return;
        }
        String priceText = et_price.getText().toString().trim();
        // An empty price is saved as 0, which showTips also treats as free.
        int price = 0;
        if (!TextUtils.isEmpty(priceText)){
            price = Integer.parseInt(priceText);
        }
        car.setPrice(price);
        // Time gets no empty check here; the et_time watcher rewrites an emptied field to 1.
        car.setTime(Integer.parseInt(et_time.getText().toString().trim()));
        // Offline, price and time are already written into the car, but no request is sent and
        // only a toast is shown.
        if (Helper.getInstance().isNetworkConnected()) {
            car.setUserId(loginUserInfo.getuId());
            publish();
        } else {
            showToast_v1(getString(R.string.network_anomalies));
        }
    }

    /***
     * 开始上传文件和上传车
     */
    private void publish(){
        // Decides whether the upload step runs before saving.
        if (totalSelectFile.size()>0){
            fileUpload();
        }else {
            saveToService();
        }

    }

    /***
     * 上传多个文件
     */
    private void fileUpload() {
        // The upload's progress and messages go to this fragment's dialog and toasts. Only
        // onUploadComplete moves on to saveToService. A failure takes no action here, so nothing
        // is saved and the publish button stays enabled.
        FileUpLoad fileUpLoad = new FileUpLoad(getActivity(), totalSelectFile, new FileUpLoad.InteractionListener() {
            @Override
            public void onShowToast(String msg) {
                showToast(btn_publish,msg);
            }

            @Override
            public void onShowProgressBar(String msg) {
                showProgressDialog(msg);
            }

            @Override
            public void onProgressChange(int msg) {
            }

            @Override
            public void onHideProgressBar() {
                hideProgressDialog();
            }

            @Override
            public void onUploadComplete() {
                saveToService();
            }

            @Override
            public void onUploadFail() {
            }
        });
        fileUpLoad.start();
    }

    /***
     * 车的数据上传处理
     */
    private void saveToService(){
        // Checked again because this also runs after an upload completes, which may be some time
        // after saveCar's check.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // Disabled until the request ends. Errors re-enable it; on success the activity finishes
        // instead.
        btn_publish.setEnabled(false);
        showProgressDialog("正在保存...");
        // Every file whose status is not 3 adds its url to the car's pictures. With no selected
        // files, pictures keeps whatever the car already had.
        if (totalSelectFile.size()>0){
            List<String> pictures = new ArrayList<>();
            for (MyFile file:totalSelectFile) {
                if (file.getStatus() != 3){
                    pictures.add(file.getUrl());
                }
            }
            car.setPictures(pictures);
        }
        // myFiles is cleared on the shared car before the request goes out; totalSelectFile still
        // holds the files.
        car.setMyFiles(null);
        bindOrEditCar(car);
    }

    private void bindOrEditCar(Car car) {
        // bindStatus 1 sends editCar; any other value sends bindCar. Both paths handle success and
        // error the same way and differ only in the success toast.
        if (car.getBindStatus()==1){
            RetrofitManager.getInstance().createRequest(CarService.class)
                    .editCar(car)
                    .enqueue(new HttpCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            hideProgressDialog();
                            showToast("编辑更新完成");
                            // Sent before finish so subscribers elsewhere can react to the saved
                            // car.
                            EventBus.getDefault().post(new TopicPublishSuccessEvent());
                            getActivity().finish();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // Re-enables publishing so the user can retry after the server's
                            // message is shown.
                            btn_publish.setEnabled(true);
                            hideProgressDialog();
                            ToastUtil.show(msg);
                        }
                    });
        }else {
            RetrofitManager.getInstance().createRequest(CarService.class)
                    .bindCar(car)
                    .enqueue(new HttpCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            hideProgressDialog();
                            showToast("绑定成功，在我的->小车页面可以查看");
                            EventBus.getDefault().post(new TopicPublishSuccessEvent());
                            getActivity().finish();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            btn_publish.setEnabled(true);
                            hideProgressDialog();
                            ToastUtil.show(msg);
                        }
                    });
        }
    }

    /**
     * Creates one dialog on first use and reuses it afterwards. If it is already showing, only the
     * message changes, so the upload step and the save step share a single dialog.
     */
    @Override
    protected void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    @Override
    protected void hideProgressDialog() {
        // Does nothing until a dialog has been created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
