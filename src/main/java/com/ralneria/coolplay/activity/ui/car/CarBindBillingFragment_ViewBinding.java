/*
 * Connects CarBindBillingFragment's view fields to the views found by id in its inflated layout,
 * and routes taps on the publish button to saveCar. Each required lookup names the field in its
 * failure message, so a missing view or one of the wrong type fails at bind time rather than
 * later. unbind reverses everything: it nulls the fields and detaches the click listener.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.easeui.widget.MyTitleBar;

public class CarBindBillingFragment_ViewBinding implements Unbinder {
  private CarBindBillingFragment target;

  /**
   * Kept so unbind can remove the click listener after btn_publish itself has been nulled.
   */
  private View publishView;

  @UiThread
  public CarBindBillingFragment_ViewBinding(final CarBindBillingFragment target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // The description names both the field and the method, because this one view backs the field
    // and the click handler.
    view = Utils.findRequiredView(source, R.id.btn_publish, "field 'btn_publish' and method 'saveCar'");
    target.btn_publish = Utils.castView(view, R.id.btn_publish, "field 'btn_publish'", TextView.class);
    publishView = view;
    // The debouncing listener drops rapid repeat clicks before saveCar runs. saveCar
    // also has its own ClickUtil check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveCar();
      }
    });
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.tv_change_tips = Utils.findRequiredViewAsType(source, R.id.tv_change_tips, "field 'tv_change_tips'", TextView.class);
    target.rb_private = Utils.findRequiredViewAsType(source, R.id.rb_private, "field 'rb_private'", RadioButton.class);
    target.rb_public = Utils.findRequiredViewAsType(source, R.id.rb_public, "field 'rb_public'", RadioButton.class);
    target.rb_steering_servo = Utils.findRequiredViewAsType(source, R.id.rb_steering_servo, "field 'rb_steering_servo'", RadioButton.class);
    target.rb_steering_differential = Utils.findRequiredViewAsType(source, R.id.rb_steering_differential, "field 'rb_steering_differential'", RadioButton.class);
    target.et_price = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'et_price'", EditText.class);
    target.et_time = Utils.findRequiredViewAsType(source, R.id.et_time, "field 'et_time'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarBindBillingFragment target = this.target;
    // The target is cleared first, so a second unbind fails here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.progressBar = null;
    target.btn_publish = null;
    target.statusBar = null;
    target.tv_change_tips = null;
    target.rb_private = null;
    target.rb_public = null;
    target.rb_steering_servo = null;
    target.rb_steering_differential = null;
    target.et_price = null;
    target.et_time = null;

    // Detaching the listener stops the button from keeping a reference to the fragment through the
    // anonymous click handler.
    publishView.setOnClickListener(null);
    publishView = null;
  }
}
