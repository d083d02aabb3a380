/*
 * Butter Knife binding for CameraWifiConfigFragment. The constructor looks up every annotated view
 * in source, casts it to its field type and sets the fragment's fields. It also wires the publish
 * and QR-code buttons to nextStep and startQuickSetWiFi through debouncing listeners, which filter
 * rapid repeat clicks. unbind reverses this by clearing the fields and the click listeners, and it
 * may be called only once.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.easeui.widget.MyTitleBar;

public class CameraWifiConfigFragment_ViewBinding implements Unbinder {
  private CameraWifiConfigFragment target;

  /**
   * Kept so unbind can remove the click listener this binding set.
   */
  private View btnPublishView;

  private View btnQrCodeView;

  public CameraWifiConfigFragment_ViewBinding(final CameraWifiConfigFragment target,
                                              View source) {
    this.target = target;

    // The required-view lookups throw when the id is absent from source; the description string
    // names the field or method in that error.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    View view;
    // One view serves both the btn_publish field and the nextStep click.
    view = Utils.findRequiredView(source, R.id.btn_publish, "field 'btn_publish' and method 'nextStep'");
    target.btn_publish = Utils.castView(view, R.id.btn_publish, "field 'btn_publish'", TextView.class);
    btnPublishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStep();
      }
    });
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.et_wifi_ssid = Utils.findRequiredViewAsType(source, R.id.tv_wifi_ssid, "field 'et_wifi_ssid'", EditText.class);
    target.et_wifiPwd = Utils.findRequiredViewAsType(source, R.id.et_wifi_pwd, "field 'et_wifiPwd'", EditText.class);
    target.et_camera_id = Utils.findRequiredViewAsType(source, R.id.et_camera_id, "field 'et_camera_id'", EditText.class);
    // The QR-code button has no field; the view is looked up only to attach the click.
    view = Utils.findRequiredView(source, R.id.btn_qr_code, "method 'startQuickSetWiFi'");
    btnQrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startQuickSetWiFi();
      }
    });
  }

  @Override
  public void unbind() {
    CameraWifiConfigFragment target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.progressBar = null;
    target.btn_publish = null;
    target.statusBar = null;
    target.et_wifi_ssid = null;
    target.et_wifiPwd = null;
    target.et_camera_id = null;

    // Removing the listeners drops their references to the fragment.
    btnPublishView.setOnClickListener(null);
    btnPublishView = null;
    btnQrCodeView.setOnClickListener(null);
    btnQrCodeView = null;
  }
}
