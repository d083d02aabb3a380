/*
 * Binds AddressChooseDialog's three wheel fields by id and wires the confirm and cancel views to
 * its confirm and cancelClick methods with debounced listeners. unbind nulls the wheels, detaches
 * both listeners and can run only once; a second call throws.
 */
package com.ralneria.coolplay.widget.addressChoose;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jzxiang.pickerview.wheel.WheelView;
import com.ralneria.coolplay.R;

public class AddressChooseDialog_ViewBinding implements Unbinder {
  private AddressChooseDialog target;

  /**
   * Kept only so unbind can remove the listeners; the dialog has no field for these views.
   */
  private View tvConfirmView;

  private View tvCancelView;

  @UiThread
  public AddressChooseDialog_ViewBinding(AddressChooseDialog target) {
    // Looks up views under the window decor view, so the content view must be set first, as init
    // does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressChooseDialog_ViewBinding(final AddressChooseDialog target, View source) {
    this.target = target;

    target.wv_province = Utils.findRequiredViewAsType(source, R.id.wv_province, "field 'wv_province'", WheelView.class);
    target.wv_city = Utils.findRequiredViewAsType(source, R.id.wv_city, "field 'wv_city'", WheelView.class);
    target.wv_area = Utils.findRequiredViewAsType(source, R.id.wv_area, "field 'wv_area'", WheelView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'confirm'");
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'cancelClick'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressChooseDialog target = this.target;
    // target is cleared before the fields are nulled, so any repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wv_province = null;
    target.wv_city = null;
    target.wv_area = null;

    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
