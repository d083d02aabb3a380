/*
 * Binds a UserDetailsDialog's views by resource id into its fields and routes taps on the avatar,
 * message, follow and profile views to the dialog's matching handler methods. The constructor does
 * every lookup and wires every listener at once. unbind later nulls the dialog's fields and
 * detaches the four listeners, and can run only once per binding.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class UserDetailsDialog_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private UserDetailsDialog target;

  /**
   * The four clickable views are kept only so unbind can remove their listeners; the message,
   * follow and profile views have no field on the dialog.
   */
  private View ivAvatarView;

  private View rlMessageView;

  private View llFollowView;

  private View rlUserProfileView;

  @UiThread
  public UserDetailsDialog_ViewBinding(UserDetailsDialog target) {
    // Searches the whole window decor view, so the dialog's content must already be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserDetailsDialog_ViewBinding(final UserDetailsDialog target, View source) {
    this.target = target;

    target.usernameView = Utils.findRequiredViewAsType(source, R.id.tv_anchor_nick, "field 'usernameView'", TextView.class);
    View view;
    // The avatar is both a bound field and a click target, so it is looked up once, cast to
    // ImageView, and that same view gets the listener. A missing id or wrong type fails here with
    // an exception that names the field or method from the description string.
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar' and method 'onAvatarBtnClick'");
    target.iv_avatar = Utils.castView(view, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    ivAvatarView = view;
    // Debounced listener, so rapid repeat taps don't call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarBtnClick();
      }
    });
    target.tv_follow = Utils.findRequiredViewAsType(source, R.id.tx_follow, "field 'tv_follow'", TextView.class);
    target.tv_fans_num = Utils.findRequiredViewAsType(source, R.id.tv_fans_num, "field 'tv_fans_num'", TextView.class);
    target.tv_follow_num = Utils.findRequiredViewAsType(source, R.id.tv_follow_num, "field 'tv_follow_num'", TextView.class);
    target.tv_donationAmount = Utils.findRequiredViewAsType(source, R.id.tv_donation_amount, "field 'tv_donationAmount'", TextView.class);
    target.tv_gender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'tv_gender'", TextView.class);
    target.tv_area = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tv_area'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_message, "method 'onMessageBtnClick'");
    rlMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessageBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_follow, "method 'onFollowBtnClick'");
    llFollowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_to_user_profile, "method 'onUserHomePageClick'");
    rlUserProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserHomePageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDetailsDialog target = this.target;
    // target is cleared before the fields are nulled, so a second call always hits this check
    // instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameView = null;
    target.iv_avatar = null;
    target.tv_follow = null;
    target.tv_fans_num = null;
    target.tv_follow_num = null;
    target.tv_donationAmount = null;
    target.tv_gender = null;
    target.tv_area = null;

    ivAvatarView.setOnClickListener(null);
    ivAvatarView = null;
    rlMessageView.setOnClickListener(null);
    rlMessageView = null;
    llFollowView.setOnClickListener(null);
    llFollowView = null;
    rlUserProfileView.setOnClickListener(null);
    rlUserProfileView = null;
  }
}
