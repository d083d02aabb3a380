/*
 * Hosts MyCarListFragment and a title-bar "添加" (add) action that binds a device by id. The action
 * opens a StringInputDialog, wraps the typed id in a Car and sends it through
 * CarService.guestBindCar. On success it shows the server's text and posts
 * TopicPublishSuccessEvent on EventBus; on error it shows the error message. The static
 * startActivity launches the screen from any Context.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.car.MyCarListFragment;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.event.TopicPublishSuccessEvent;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.CarService;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.widget.StringInputDialog;
import com.ralneria.easeui.widget.MyTitleBar;

import org.greenrobot.eventbus.EventBus;

public class PublishRecordActivity extends BaseActivity {

    private TabLayout tab_bar;
    private Fragment vp_container;

    /**
     * Launches this screen with no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PublishRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_record);
        MyTitleBar titleBar = findViewById(R.id.title_bar);

        tab_bar = findViewById(R.id.tab_bar);


        titleBar.setTitle(getString(R.string.my_publish_topic));
        titleBar.setRightTitle("添加");
        titleBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringInputDialog dialog = new StringInputDialog(PublishRecordActivity.this, "请输入设备id");
                dialog.setConfirmListener(new StringInputDialog.ConfirmListener() {
                    @Override
                    public void confirm(String inputStr) {
                        // The typed string becomes the Car id exactly as entered and is the only
                        // field set before the request.
                        Car car = new Car();
                        car.setId(inputStr);
                        RetrofitManager.getInstance().createRequest(CarService.class).guestBindCar(car).enqueue(new HttpCallBack<String>() {
                            @Override
                            public void onSuccess(String result) {
                                ToastUtil.show(result);
                                // Posting the event lets EventBus subscribers react to a
                                // successful bind.
                                EventBus.getDefault().post(new TopicPublishSuccessEvent());
                            }

                            @Override
                            public void onError(int code, String msg) {
                                ToastUtil.show(msg);
                            }
                        });
                    }
                });
                dialog.show();
                Window window = dialog.getWindow();
                // Clearing both flags lets the dialog's input field take focus and receive the
                // soft keyboard.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // The keyboard is not opened automatically, and the window resizes to stay above
                // it once it appears.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        // The left title bar action simply closes the screen.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // commitNow attaches the fragment at once during onCreate and replaces whatever
        // R.id.container already holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyCarListFragment()).commitNow();
    }

}
