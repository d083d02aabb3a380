/*
 * Reads the car and the guest flag from the launching intent, picks what the time label shows, and
 * wires the setting, camera, floating-window and exit buttons. For a driver with a record, a
 * CountDownTimer runs the bought time down and calls timeUp, which ends the drive and finishes.
 * onDestroy also ends the drive when the activity is leaving, and the ended flag makes these two
 * paths send one request between them. The control settings live in one JSONObject that is loaded
 * from preferences at creation, edited through CarControlDialog and written back after each
 * change.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.CarService;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.widget.CarControlDialog;

import java.util.Locale;

/**
 * Remote control of one car. start opens it as the driver, guest as a watcher. A driver with a
 * record sees the bought time count down; the drive ends on the server when it runs out or the
 * driver leaves. The control settings are kept under CAR_CONTROL_SETTINGS.
 */
public class CarControlActivity extends BaseActivity {

    private static final String TAG = "CarControlActivity";
    /**
     * Preference key under which the whole settings object is stored as one JSON string.
     */
    private static final String SETTINGS = "CAR_CONTROL_SETTINGS";

    private Car car;
    private boolean guest;
    /**
     * Set by the first endDrive that sends a request, so timeUp followed by onDestroy does not end
     * the drive twice.
     */
    private boolean ended;
    private TextView tv_time;
    private CountDownTimer timer;
    /**
     * In-memory copy of the control settings; the dialog is filled from it and every change goes
     * back to preferences through saveSettings.
     */
    private JSONObject settings;

    public static void start(Context context, Car car) {
        context.startActivity(new Intent(context, CarControlActivity.class)
                .putExtra("car", car));
    }

    public static void guest(Context context, Car car) {
        context.startActivity(new Intent(context, CarControlActivity.class)
                .putExtra("car", car)
                .putExtra("guest", true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_control);
        car = getIntent().getParcelableExtra("car");
        // A missing extra means driver, which is what start sends.
        guest = getIntent().getBooleanExtra("guest", false);
        settings = loadSettings();

        ((TextView) findViewById(R.id.tv_title)).setText(car.getTitle());
        tv_time = findViewById(R.id.tv_time);
        // Guests see a fixed label, drivers without a record see the unlimited label, and only a
        // driver with a record gets the countdown.
        if (guest) {
            tv_time.setText(R.string.car_control_guest);
        } else if (car.getRecordId() == null) {
            tv_time.setText(R.string.car_control_unlimited);
        } else {
            startCountDown();
        }

        findViewById(R.id.btn_setting).setOnClickListener(v -> showSettings());
        View btn_camera = findViewById(R.id.btn_camera);
        // The camera button keeps its layout visibility unless the car has a camera id; a tap
        // opens DevActivity for this car.
        if (!TextUtils.isEmpty(car.getCameraId())) {
            btn_camera.setVisibility(View.VISIBLE);
            btn_camera.setOnClickListener(v -> DevActivity.start(this, car));
        }
        findViewById(R.id.btn_float).setOnClickListener(v -> {
            // Without overlay permission the tap opens the system permission page for this package
            // instead of the service, so the user has to tap again after granting it.
            if (Settings.canDrawOverlays(this)) {
                startService(new Intent(this, CarControlFloatingService.class));
            } else {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            }
        });
        findViewById(R.id.btn_exit).setOnClickListener(v -> finish());
    }

    private void startCountDown() {
        // With no time left the drive is ended and the screen finishes straight away, still inside
        // onCreate.
        if (car.driveTime <= 0) {
            timeUp();
            return;
        }
        // driveTime is in milliseconds and the timer ticks once a second. For example, 125400 ms
        // left gives 125 s, shown as 02:05; minutes are not wrapped into hours, so 3700 s shows as
        // 61:40.
        timer = new CountDownTimer(car.driveTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                tv_time.setText(getString(R.string.car_control_time_left,
                        String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)));
            }

            @Override
            public void onFinish() {
                timeUp();
            }
        };
        timer.start();
    }

    /**
     * Common end for a countdown that ran out or never had time: it tells the user, ends the
     * drive, then closes the screen, whose onDestroy then finds ended already set.
     */
    private void timeUp() {
        ToastUtil.show(getString(R.string.car_control_time_up));
        endDrive();
        finish();
    }

    /** Ends this driver's drive on the server once. */
    private void endDrive() {
        // Guests never own the drive, and a drive without a record has nothing to end on the
        // server; ended stops a second call from sending again.
        if (guest || ended || car.getRecordId() == null) {
            return;
        }
        // Set before the request goes out, so it stays set even when the request fails and the
        // error is only logged.
        ended = true;
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("car_id", car.getId());
        params.put("record_id", car.getRecordId());
        RetrofitManager.getInstance().createRequest(CarService.class).endDrive(params).enqueue(new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "endDrive: " + code + " " + msg);
            }
        });
    }

    private void showSettings() {
        // The dialog is filled from the stored values; fastjson's getBooleanValue and getIntValue
        // give false and 0 for any key a stored object lacks.
        CarControlDialog dialog = new CarControlDialog(this, settings.getBooleanValue("wifiModel"), settings.getBooleanValue("angelModel"),
                settings.getBooleanValue("leftSpeedModel"), settings.getBooleanValue("singleControl"), settings.getBooleanValue("debugModel"),
                settings.getIntValue("speedMin"), settings.getIntValue("speedMax"), settings.getIntValue("directionMin"),
                settings.getIntValue("directionMax"), settings.getIntValue("directionOffset"), settings.getFloatValue("reductionFactor"),
                settings.getBooleanValue("speedReverse"), settings.getBooleanValue("directionReverse"));
        dialog.setListener(new CarControlDialog.ConfirmListener() {
            @Override
            public void confirm(boolean wifiModel, boolean angleModel, boolean leftSpeedModel, boolean singleControl, boolean debugModel,
                                int speedMin, int speedMax, int directionMin, int directionMax, float reductionFactor, boolean speedReverse, boolean directionReverse) {
                // confirm carries every setting except directionOffset, which onDirectionOffset
                // writes on its own; the parameter angleModel is stored under the key angelModel,
                // the same key used to fill the dialog and in loadSettings.
                settings.fluentPut("wifiModel", wifiModel).fluentPut("angelModel", angleModel).fluentPut("leftSpeedModel", leftSpeedModel)
                        .fluentPut("singleControl", singleControl).fluentPut("debugModel", debugModel)
                        .fluentPut("speedMin", speedMin).fluentPut("speedMax", speedMax)
                        .fluentPut("directionMin", directionMin).fluentPut("directionMax", directionMax)
                        .fluentPut("reductionFactor", reductionFactor)
                        .fluentPut("speedReverse", speedReverse).fluentPut("directionReverse", directionReverse);
                // Each change is written at once, so it survives even if the screen is killed.
                saveSettings();
            }

            @Override
            public void onDirectionOffset(int offset) {
                settings.put("directionOffset", offset);
                saveSettings();
            }
        });
        dialog.show();
    }

    /**
     * Returns the stored settings parsed from JSON or, when nothing is stored, a default set:
     * Wi-Fi and angel modes on, speed and direction ranges 0 to 99, direction offset 50, reduction
     * factor 1.0, and the other flags off.
     */
    private JSONObject loadSettings() {
        String saved = PreferenceManager.getInstance().getStringInfo(SETTINGS);
        if (!TextUtils.isEmpty(saved)) {
            return JSONObject.parseObject(saved);
        }
        return new JSONObject().fluentPut("wifiModel", true).fluentPut("angelModel", true).fluentPut("leftSpeedModel", false)
                .fluentPut("singleControl", false).fluentPut("debugModel", false)
                .fluentPut("speedMin", 0).fluentPut("speedMax", 99).fluentPut("directionMin", 0).fluentPut("directionMax", 99)
                .fluentPut("directionOffset", 50).fluentPut("reductionFactor", 1.0f)
                .fluentPut("speedReverse", false).fluentPut("directionReverse", false);
    }

    private void saveSettings() {
        PreferenceManager.getInstance().saveStringInfo(SETTINGS, settings.toJSONString());
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps onFinish from calling timeUp on a destroyed screen; the
        // floating control service is stopped together with the screen.
        if (timer != null) {
            timer.cancel();
        }
        stopService(new Intent(this, CarControlFloatingService.class));
        // isFinishing is false when the activity is only being recreated, such as on rotation, so
        // only a real exit ends the drive.
        if (isFinishing()) {
            endDrive();
        }
        super.onDestroy();
    }
}
