/*
 * Connects CarBindFragment's fields to views in its layout and sends taps on btn_publish to
 * nextStep through a debouncing listener that drops rapid repeats. Several ids differ from the
 * field names they fill, so the id, not the field name, decides which view is bound. unbind nulls
 * every field and detaches the click listener, and a second unbind throws.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.easeui.widget.MyTitleBar;

public class CarBindFragment_ViewBinding implements Unbinder {
  private CarBindFragment target;

  private View publishView;

  @UiThread
  public CarBindFragment_ViewBinding(final CarBindFragment target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_publish, "field 'btn_publish' and method 'nextStep'");
    target.btn_publish = Utils.castView(view, R.id.btn_publish, "field 'btn_publish'", TextView.class);
    publishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.nextStep();
      }
    });
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    // The view with id tv_wifi_ssid fills et_wifi_ssid and must be an EditText, or binding fails
    // with this description.
    target.et_wifi_ssid = Utils.findRequiredViewAsType(source, R.id.tv_wifi_ssid, "field 'et_wifi_ssid'", EditText.class);
    target.et_wifiPwd = Utils.findRequiredViewAsType(source, R.id.et_wifi_pwd, "field 'et_wifiPwd'", EditText.class);
    // The type check needs this view to be a RelativeLayout, whatever the field name suggests.
    target.cl_task_config = Utils.findRequiredViewAsType(source, R.id.cl_task_config, "field 'cl_task_config'", RelativeLayout.class);
    target.et_carId = Utils.findRequiredViewAsType(source, R.id.tv_car_id, "field 'et_carId'", EditText.class);
    // No type check: btn_scan is bound as a plain View.
    target.btn_scan = Utils.findRequiredView(source, R.id.btn_qr_scan, "field 'btn_scan'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CarBindFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.progressBar = null;
    target.btn_publish = null;
    target.statusBar = null;
    target.et_wifi_ssid = null;
    target.et_wifiPwd = null;
    target.cl_task_config = null;
    target.et_carId = null;
    target.btn_scan = null;

    publishView.setOnClickListener(null);
    publishView = null;
  }
}
