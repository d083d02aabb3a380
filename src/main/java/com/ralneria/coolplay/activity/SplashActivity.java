/*
 * Shows the logo with a fade-in and fetches server config, then either opens MainActivity or, on
 * first launch, reveals a swipeable introduction. onCreate reads the first-open flag once into
 * isFirstOpenApp and builds the introduction only in that case. onStart re-reads the stored flag
 * and either shows the privacy dialog or starts the countdown; confirming the dialog clears that
 * flag and starts a shorter countdown. startCount's timer ticks once per second on a background
 * thread and, at zero, either swaps the logo for the pages on the UI thread or opens MainActivity.
 */
package com.ralneria.coolplay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.PictureAdapter;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.PrivacyPolicyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示Logo界面， 判断是否展示介绍页面
 */

public class SplashActivity extends BaseActivity {

    private TextView versionText;
    private LinearLayout ll_logoContainer, ll_dotContainer;
    private RecyclerView rv_introduce;
    private PictureAdapter pictureAdapter;
    private int lastSelectItemPosition;
    /**
     * Seconds left on the countdown; it is static, so its value carries over between runs in the
     * same process, and only the consent path resets it (to 1).
     */
    private static int sleepTime = 2;
    private TimerTask timerTask;
    private Timer countTimer;
    private Button btnContinue;
    private RelativeLayout rootLayout;
    /**
     * Captured once in onCreate, so it keeps the first-launch value after consent clears the
     * stored flag; startCount uses it to show the introduction rather than leave.
     */
    private boolean isFirstOpenApp;
    List<String> picturesUrl = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_splash);
        rootLayout = findViewById(R.id.splash_root);
        versionText = findViewById(R.id.tv_version);
        rv_introduce = findViewById(R.id.rv_introduce);
        ll_logoContainer = findViewById(R.id.ll_logo_container);
        ll_dotContainer = findViewById(R.id.ll_dot_container);
        btnContinue = findViewById(R.id.btn_continue);
        isFirstOpenApp = PreferenceManager.getInstance().isFirstOpenApp();
        if(isFirstOpenApp){
            initRecyclerView();
        }
        // The logo fades from 30% to full opacity over 1.5 s while the countdown runs.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(1500);
        ll_logoContainer.startAnimation(alphaAnimation);
        // On success the recharge_item string is stored in preferences under RECHARGE_ITEM; errors
        // are ignored and the splash flow never waits on this request.
        RetrofitManager.getInstance().createRequest(UserService.class).getConfig().enqueue(new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String recharge_item = data.getString("recharge_item");
                PreferenceManager.getInstance().saveStringInfo("RECHARGE_ITEM",recharge_item);
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    private void showPrivacyPolicyDialog() {
        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(SplashActivity.this);
        // Outside taps cannot dismiss the dialog; a cancel moves the task to the background
        // instead of proceeding, and moveTaskToBack(false) does that only when this activity is
        // the task root.
        privacyPolicyDialog.setCanceledOnTouchOutside(false);
        privacyPolicyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SplashActivity.this.moveTaskToBack(false);
            }
        });
        privacyPolicyDialog.setConfirmListener(new PrivacyPolicyDialog.ConfirmListener() {

            @Override
            public void onConfirmListener() {
                // With sleepTime 1, the tick at 0 ms drops it to 0 and the tick at 1000 ms reveals
                // the introduction.
                PreferenceManager.getInstance().setIsFirstOpenApp(false);
                sleepTime = 1;
                SplashActivity.this.startCount();
            }
        });
        privacyPolicyDialog.show();
    }
    private void initRecyclerView(){
        int dp15 = Utils.dpToPx(15,this);
        // PagerSnapHelper asks this for the page a fling settles on; the parent's choice is
        // returned unchanged and only drives the dots and the Continue button.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper(){
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int snapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                // Out-of-range results such as NO_POSITION (-1) leave the dots untouched.
                if(snapPosition >=0 && snapPosition <= picturesUrl.size() - 1){
                    //修改上一个dot 的背景成圆形
                    View lastSelectItem = ll_dotContainer.getChildAt(lastSelectItemPosition);
                    lastSelectItem.setBackgroundResource(R.drawable.circle_gray_shape);
                    // The previous dot goes back to gray at dp15 width; setLayoutParams is called
                    // again so the width change is laid out.
                    lastSelectItem.getLayoutParams().width = dp15;
                    lastSelectItem.setLayoutParams(lastSelectItem.getLayoutParams());
                    lastSelectItemPosition = snapPosition;
                    //把当前 snapPosition 的dot 设为选中背景
                    View curSelectItem = ll_dotContainer.getChildAt(lastSelectItemPosition);
                    if(curSelectItem == null){
                        return snapPosition;
                    }
                    curSelectItem.setBackgroundResource(R.drawable.circle_write_shape);
                    // With four pictures the last index is 3, so Continue appears only when a
                    // fling lands on the fourth page.
                    if(snapPosition == picturesUrl.size() - 1){
                        btnContinue.setVisibility(View.VISIBLE);
                    }else{
                        btnContinue.setVisibility(View.GONE);
                    }
                }
                return snapPosition;
            }
        };
        pagerSnapHelper.attachToRecyclerView(rv_introduce);
        picturesUrl.add("https://cdn.example/intro_01.png");
        picturesUrl.add("https://cdn.example/intro_02.png");
        picturesUrl.add("https://cdn.example/intro_03.png");
        picturesUrl.add("https://cdn.example/intro_04.png");

        // One 15 dp dot per picture, so dot index matches adapter position; dot 0 starts white
        // because the list opens on page 0.
        for (int i = 0; i < picturesUrl.size(); i++) {
                View dotView = new View(this);
                if(i == 0){
                    dotView.setBackgroundResource(R.drawable.circle_write_shape);
                }else{
                    dotView.setBackgroundResource(R.drawable.circle_gray_shape);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp15,dp15);
                dotView.setLayoutParams(layoutParams);
                ll_dotContainer.addView(dotView);
        }
        pictureAdapter = new PictureAdapter(this,picturesUrl);
        rv_introduce.setAdapter(pictureAdapter);
        rv_introduce.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        btnContinue.setOnClickListener(view -> {
            startActivity(new Intent(this,MainActivity.class));
            finish();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The stored flag is read, not the cached field, so once consent is given a later start
        // goes straight to the countdown.
        if(PreferenceManager.getInstance().isFirstOpenApp()){
            showPrivacyPolicyDialog();
        }else {
            startCount();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Ticks start at once, every 1000 ms; with sleepTime 2, ticks at 0 s and 1 s bring it to 0 and
     * the tick at 2 s acts once and cancels the timer.
     */
    private void startCount(){
        // A countdown left from an earlier onStart stops with its thread, so one runs at a time.
        if(countTimer != null){
            countTimer.cancel();
        }
        // The local copy lets the task cancel its own timer even after countTimer is replaced.
        Timer timer = countTimer = new Timer();
         timer.schedule(timerTask = new TimerTask() {
            @Override
            public void run() {
                if(sleepTime > 0){
                    sleepTime -=1;
                }else {
                    timer.cancel();
                    if(isFirstOpenApp){
                        // View changes are posted to the UI thread; INVISIBLE keeps the logo's
                        // space while the pages show.
                        SplashActivity.this.runOnUiThread(()->{
                            ll_logoContainer.setVisibility(View.INVISIBLE);
                            rv_introduce.setVisibility(View.VISIBLE);
                        });
                    }else{
                        // 跳转到主页面
                        startActivity(new Intent(SplashActivity.this,MainActivity.class));
                        finish();

                    }
                }
            }
        },0,1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The running countdown's timer is held, so its thread stops here with its task.
        if(countTimer != null){
            countTimer.cancel();
            countTimer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }
}
