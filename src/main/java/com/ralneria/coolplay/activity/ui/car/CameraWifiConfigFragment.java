/*
 * Lets the user send Wi-Fi credentials to a camera during car binding and then move on to the next
 * step. The car comes from the activity-scoped CarPublishViewModel filled by the host activity. A
 * DevQuickConnectPresenter runs the Wi-Fi setup and calls back onUpdateView to fill the current
 * SSID and onAddDevResult to close the progress dialog. The next button opens CarBindActivity3
 * with the car under the "topic" extra, and a posted TopicPublishSuccessEvent finishes the host
 * activity. EventBus registration in onActivityCreated is paired with unregistering in onDestroy,
 * where the presenter's setup is also stopped.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.sdk.bean.StringUtils;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.event.TopicPublishSuccessEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.easeui.widget.MyTitleBar;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

public class CameraWifiConfigFragment extends BaseFragment implements DevQuickConnectContract.IDevQuickConnectView {

    private static final String TAG = "CameraWifiConfigFragment";

    @BindView(R.id.title_bar)
    MyTitleBar titleBar;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.btn_publish)
    TextView btn_publish;

    @BindView(R.id.status_bar)
    View statusBar;

    @BindView(R.id.tv_wifi_ssid)
    EditText et_wifi_ssid;

    @BindView(R.id.et_wifi_pwd)
    EditText et_wifiPwd;

    @BindView(R.id.et_camera_id)
    EditText et_camera_id;


    private ProgressDialog progressDialog;

    private Car car;
    private DevQuickConnectPresenter presenter;

    private CarPublishViewModel mViewModel;

    private boolean hasNotch;

    public static CameraWifiConfigFragment newInstance() {
        return new CameraWifiConfigFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_publish_fragment_camera_wifi, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        // Scoped to the activity, not the fragment, so it returns the same view model whose car
        // the host activity set from its intent.
        mViewModel = ViewModelProviders.of(getActivity()).get(CarPublishViewModel.class);
        presenter = new DevQuickConnectPresenter(this);
        presenter.checkGetWiFiInfoOk();
        car = mViewModel.car;
        et_camera_id.setText(car.getCameraId());
        // With a notch the status-bar spacer view is hidden; otherwise the full-screen keyboard
        // fix is applied and the spacer is sized to the status bar height, keeping its layout
        // height when that height reads 0.
        NotchScreenManager.getInstance().getNotchInfo(getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                if (hasNotch) {
                    statusBar.setVisibility(View.GONE);
                } else {
                    SoftKeyboardFixerForFullscreen.assistActivity(getActivity());
                    setupStartBar();
                    int barHeight = Utils.getStatusBarHeight(getActivity());
                    if (barHeight != 0) {
                        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                        layoutParams.height = barHeight;
                        statusBar.setLayoutParams(layoutParams);
                    }
                }
            }
        });

    }


    @OnClick(R.id.btn_qr_code)
    void startQuickSetWiFi() {
        // Both fields are trimmed and must be non-empty; only the password is passed to the
        // presenter, while the SSID is checked but not sent from here.
        String ssid = et_wifi_ssid.getText().toString().trim();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.show("请输入wifi名");
            return;
        }

        String password = et_wifiPwd.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show("请输入wifi 密码");
            return;
        }

        // The dialog stays up until onAddDevResult hides it.
        showProgressDialog("配网中，请稍后...");
        presenter.startQuickSetWiFi(password);
    }

    @OnClick(R.id.btn_publish)
    void nextStep() {
        // Passes the car on under the "topic" key, which CarBindActivity3 copies into its own view
        // model.
        startActivity(new Intent(mContext, CarBindActivity3.class)
                .putExtra("topic", car));
    }

    @Override
    protected void showProgressDialog(String message) {
        // Created lazily and reused; a second call while it is showing only changes the message.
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
        // Does nothing if the dialog was never created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onUpdateView() {
        String ssid = presenter.getCurSSID();
        // Fills the SSID field only when the presenter reports a non-null SSID, so a missing value
        // leaves the user's input alone.
        if (!StringUtils.isStringNULL(ssid)) {
            et_wifi_ssid.setText(ssid);
        }
    }

    @Override
    public void onAddDevResult() {
        hideProgressDialog();
        ToastUtil.show("wifi设置成功");

    }

    /**
     * Closes the host activity when a publish success is posted on the default bus.
     */
    @Subscribe
    public void refresh(TopicPublishSuccessEvent event) {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register in onActivityCreated; stopping the presenter ends any
        // Wi-Fi setup still running.
        EventBus.getDefault().unregister(this);
        presenter.stopQuickSetWiFi();
    }
}
