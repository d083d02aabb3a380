/*
 * Shows a bottom-styled dialog for editing car-control settings. The constructor seeds a working
 * copy of the settings in fields, and `init` (run from `onCreate`) pushes those values into the
 * seek bars, switches and radio buttons, then attaches listeners that write each user change back
 * into the fields and refresh the matching tip text. Confirm hands the current fields to
 * `ConfirmListener.confirm` and dismisses. Cancel dismisses without reporting anything. The
 * direction offset works differently: every slider change goes straight to `onDirectionOffset`,
 * and it is neither stored back nor included in `confirm`.
 */
package com.ralneria.coolplay.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.ralneria.coolplay.R;

public class CarControlDialog extends AlertDialog {

    /**
     * Optional receiver of results; every call site checks for null, so a dialog without a
     * listener still works but reports nothing.
     */
    private ConfirmListener listener;

    /**
     * The settings fields from here through directionReverse are the dialog's working state:
     * seeded by the constructor, overwritten by the widget listeners, and read only when confirm
     * is pressed.
     */
    private boolean wifiModel;
    private boolean angleModel;
    private boolean leftSpeedModel;
    private boolean singleControl;
    private boolean debugModel;
    private int speedMin;
    private int speedMax;
    private int directionMin;
    private int directionMax;
    private boolean speedReverse;
    private boolean directionReverse;

    RadioButton rb_connect_net;
    RadioButton rb_connect_ble;
    RadioButton rb_direction_angle;
    RadioButton rb_direction_simple;
    RadioButton rb_speed_left;
    RadioButton rb_speed_right;
    RadioButton rb_control_single;
    RadioButton rb_control_double;
    RadioButton rb_debug_on;
    RadioButton rb_debug_off;

    TextView tv_tips_1;
    TextView tv_tips_2;
    TextView tv_tips_3;
    TextView tv_tips_4;
    TextView tv_tips_5;

    /**
     * Used only as the offset slider's starting position; slider changes are forwarded to the
     * listener but never written back here.
     */
    private int directionOffset;
    private float reductionFactor;

    /**
     * Leaves every setting at its Java default (false, 0, 0f) and uses the default dialog theme
     * rather than BottomDialog.
     */
    public CarControlDialog(Context context) {
        super(context);
    }

    public CarControlDialog(Context context, boolean wifiModel, boolean angleModel, boolean leftSpeedModel, boolean singleControl, boolean debugModel, int speedMin, int speedMax,int directionMin, int directionMax, int directionOffset, float reductionFactor, boolean speedReverse, boolean directionReverse) {
        super(context, R.style.BottomDialog);
        this.wifiModel = wifiModel;
        this.angleModel = angleModel;
        this.leftSpeedModel = leftSpeedModel;
        this.singleControl = singleControl;
        this.debugModel = debugModel;
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.directionMin = directionMin;
        this.directionMax = directionMax;
        this.directionOffset = directionOffset;
        this.reductionFactor = reductionFactor;
        this.speedReverse = speedReverse;
        this.directionReverse = directionReverse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Builds the UI from the layout and wires every control. The listeners are registered before
     * the initial checked states are applied further down, so those setChecked calls also run the
     * listeners and sync the fields and tips.
     */
    void init() {
        setContentView(R.layout.car_control_dialog);

        rb_connect_net = findViewById(R.id.rb_connect_net);
        rb_connect_ble = findViewById(R.id.rb_connect_ble);
        rb_direction_angle = findViewById(R.id.rb_direction_angle);
        rb_direction_simple = findViewById(R.id.rb_direction_simple);
        rb_speed_left = findViewById(R.id.rb_speed_left);
        rb_speed_right = findViewById(R.id.rb_speed_right);
        rb_control_single = findViewById(R.id.rb_control_single);
        rb_control_double = findViewById(R.id.rb_control_double);
        rb_debug_on = findViewById(R.id.rb_debug_on);
        rb_debug_off = findViewById(R.id.rb_debug_off);

        tv_tips_1 = findViewById(R.id.tv_tips_1);
        tv_tips_2 = findViewById(R.id.tv_tips_2);
        tv_tips_3 = findViewById(R.id.tv_tips_3);
        tv_tips_4 = findViewById(R.id.tv_tips_4);
        tv_tips_5 = findViewById(R.id.tv_tips_5);

        RangeSeekBar speedSb = findViewById(R.id.range_seek_bar);
        RangeSeekBar directionSb = findViewById(R.id.range_direction);

        SwitchButton sbSpeedReverse = findViewById(R.id.sb_speed_reverse);
        sbSpeedReverse.setChecked(speedReverse);

        SwitchButton sbDirectionReverse = findViewById(R.id.sb_direction_reverse);
        sbDirectionReverse.setChecked(directionReverse);

        RangeSeekBar directionOffsetSb = findViewById(R.id.direction_seek_bar);
        RangeSeekBar reductionFactorSb = findViewById(R.id.reduction_factor_seek_bar);

        // Speed limits span 0 to 99, and the thumbs start at the stored speedMin and speedMax.
        speedSb.setRange(0, 99);
        speedSb.setProgress(speedMin, speedMax);
        speedSb.setIndicatorTextDecimalFormat("0");
        speedSb.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The float thumb values are truncated by the int cast, for example 42.7 becomes
                // 42.
                speedMin = (int) leftValue;
                speedMax = (int) rightValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });

        // Direction limits use the same 0 to 99 scale and truncation as speed.
        directionSb.setRange(0, 99);
        directionSb.setProgress(directionMin, directionMax);
        directionSb.setIndicatorTextDecimalFormat("0");
        directionSb.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                directionMin = (int) leftValue;
                directionMax = (int) rightValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        // Offset range starts at 1, so an offset of 0 cannot be chosen. Only the left thumb
        // carries a value, and the right thumb is pinned at 99.
        directionOffsetSb.setRange(1, 99);
        directionOffsetSb.setProgress(directionOffset, 99);
        directionOffsetSb.setIndicatorTextDecimalFormat("0");
        directionOffsetSb.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The offset is pushed out immediately on every change, whether or not isFromUser
                // is set, and before any confirm. The listener was attached after setProgress, so
                // the initial position is not reported.
                if (listener != null) {
                    listener.onDirectionOffset((int) leftValue);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        sbSpeedReverse.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                speedReverse = isChecked;
            }
        });

        sbDirectionReverse.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                directionReverse = isChecked;
            }
        });

        // The reduction factor is a fraction from 0 to 1 shown with two decimals; the float is
        // kept as is, for example 0.35.
        reductionFactorSb.setRange(0, 1);
        reductionFactorSb.setProgress(reductionFactor, 1);
        reductionFactorSb.setIndicatorTextDecimalFormat("0.00");

        reductionFactorSb.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                reductionFactor = leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        // Only one button of each pair has a listener, so each flag mirrors whether that
        // particular button is checked.
        rb_connect_net.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                wifiModel = isChecked;
                if (wifiModel) {
                    tv_tips_1.setText("使用网络连接小车，确保小车已经设置了正确的id,并且配网成功");
                } else {
                    tv_tips_1.setText("使用蓝牙连接小车，注意蓝牙连接距离近，不能用于远程控制小车");
                }
            }
        });

        // Single-hand control is allowed only in angle mode.
        rb_direction_angle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                angleModel = isChecked;
                if (angleModel) {
                    tv_tips_2.setText("传递0-360的角度值");
                    rb_control_single.setEnabled(true);
                    rb_control_double.setEnabled(true);

                } else {
                    // Leaving angle mode disables both control buttons and forces double control.
                    // Unchecking the single button first makes its listener reset singleControl to
                    // false before double is checked.
                    rb_control_single.setEnabled(false);
                    rb_control_single.setChecked(false);
                    rb_control_double.setEnabled(false);
                    rb_control_double.setChecked(true);
                    tv_tips_2.setText("传递上下左右、左上、右上、左下、右下等方向值");
                }
            }
        });

        rb_speed_left.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                leftSpeedModel = isChecked;
                if (leftSpeedModel) {
                    tv_tips_3.setText("左手控制油门（速度）");
                } else {
                    tv_tips_3.setText("右手控制油门（速度）");
                }
            }
        });

        rb_control_single.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                singleControl = isChecked;
                if (singleControl) {
                    tv_tips_4.setText("单手控制，速度和方向在同一个控制器上，只有角度值模式下可选");
                } else {
                    tv_tips_4.setText("双手控制，速度和方向分别在两个控制器上");
                }
            }
        });

        rb_debug_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                debugModel = isChecked;
                tv_tips_5.setText(isChecked ? "打开调试模式，在页面会显示出更多输出信息，比如发出的控制命令消息" : "关闭调试模式，页面不显示额外的输出信息");
            }
        });

        // Applies the stored settings to the buttons. Because the listeners are already attached,
        // checking a listened button also sets its flag and tip; the explicit setText repeats that
        // tip.
        if (wifiModel) {
            rb_connect_net.setChecked(true);
            tv_tips_1.setText("使用网络连接小车，确保小车已经设置了正确的id,并且配网成功");
        } else {
            rb_connect_ble.setChecked(true);
        }

        if (angleModel) {
            rb_direction_angle.setChecked(true);
            tv_tips_2.setText("传递0-360的角度值");
        } else {
            rb_direction_simple.setChecked(true);
        }

        if (leftSpeedModel) {
            rb_speed_left.setChecked(true);
            tv_tips_3.setText("左手控制油门（速度）");
        } else {
            rb_speed_right.setChecked(true);
        }

        if (singleControl) {
            rb_control_single.setChecked(true);
            tv_tips_4.setText("单手控制，速度和方向在同一个控制器上，只有角度值模式下可选");
        } else {
            rb_control_double.setChecked(true);
        }

        if (debugModel) {
            rb_debug_on.setChecked(true);
            tv_tips_5.setText("打开调试模式，在页面会显示出更多输出信息，比如发出的控制命令消息");
        } else {
            rb_debug_off.setChecked(true);
        }


        // Closes without reporting; edits stay only in this instance's fields.
        findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Reports every setting except the direction offset, which was already sent live. The
        // dialog is dismissed even when no listener is set.
        findViewById(R.id.rl_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.confirm(wifiModel, angleModel, leftSpeedModel, singleControl, debugModel, speedMin, speedMax,directionMin, directionMax, reductionFactor, speedReverse, directionReverse);
                }
                dismiss();
            }
        });
    }

    /**
     * The listener is read when each event happens, so it may be attached before or after the
     * dialog is shown.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Receives the final settings on confirm and each offset change as it happens.
     */
    public interface ConfirmListener {
        void confirm(boolean wifiModel, boolean angleModel, boolean leftSpeedModel, boolean singleControl, boolean debugModel,
                     int speedMin, int speedMax,int directionMin, int directionMax, float reductionFactor, boolean speedReverse, boolean directionReverse);

        /**
         * Called with the offset slider's left value, truncated to an int in the range 1 to 99.
         */
        void onDirectionOffset(int offset);
    }
}
