/*
 * Binds the views of a CarInfoSetFragment layout to the fragment's fields and wires two click
 * handlers, in the form ButterKnife generates. The constructor looks up each view by id in the
 * given root and writes it straight into the target's fields. The location row and the publish
 * button also get debounced listeners that call pickLocation and nextStep on the fragment. unbind
 * undoes all of this once: it nulls every bound field and detaches both listeners, so the fragment
 * no longer holds views once its layout is gone.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.ralneria.easeui.widget.MyTitleBar;

public class CarInfoSetFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound. unbind sets it to null, which is how a second unbind call is detected.
     */
    private CarInfoSetFragment target;

    /**
     * The two clickable views are kept so that unbind can remove their listeners.
     */
    private View rl_locationView;
    private View btn_publishView;

    public CarInfoSetFragment_ViewBinding(final CarInfoSetFragment target, View source) {
        this.target = target;

        // Each findRequired lookup throws if the id is missing from the layout, naming the field
        // in the message, so a layout change fails at bind time rather than as a later null.
        target.picturesListView = Utils.findRequiredViewAsType(source, R.id.rv_add_picture, "field 'picturesListView'", PickPicturesListView.class);
        target.et_content = Utils.findRequiredViewAsType(source, R.id.et_goods_description, "field 'et_content'", EditText.class);
        target.et_title = Utils.findRequiredViewAsType(source, R.id.et_goods_title, "field 'et_title'", EditText.class);
        target.fl_bigPicture = Utils.findRequiredView(source, R.id.fl_bigPicture, "field 'fl_bigPicture'");
        target.iv_background = Utils.findRequiredViewAsType(source, R.id.img_bg_black, "field 'iv_background'", ImageView.class);
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
        target.sv_container = Utils.findRequiredViewAsType(source, R.id.sv_container, "field 'sv_container'", NestedScrollView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.fullScreenShowFilePageView = Utils.findRequiredViewAsType(source, R.id.big_picture_page_view, "field 'fullScreenShowFilePageView'", FullScreenShowFilePageView.class);

        //点击地址选择：
        View rl_locationView = Utils.findRequiredView(source, R.id.rl_location, "field 'rl_location' and method 'pickLocation'");
        // This view serves as both a field and a click source, so it is found once and then cast
        // to RelativeLayout for the field.
        target.rl_location = Utils.castView(rl_locationView, R.id.rl_location, "field 'rl_location'", RelativeLayout.class);
        this.rl_locationView = rl_locationView;
        // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a
        // quick double tap does not call pickLocation twice.
        rl_locationView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pickLocation();
            }
        });
        target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
        //点击发布：
        View btn_publishView = Utils.findRequiredView(source, R.id.btn_publish, "field 'btn_publish' and method 'nextStep'");
        target.btn_publish = Utils.castView(btn_publishView, R.id.btn_publish, "field 'btn_publish'", TextView.class);
        this.btn_publishView = btn_publishView;
        btn_publishView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextStep();
            }
        });
        target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    }

    @Override
    public void unbind() {
        CarInfoSetFragment target = this.target;
        // Calling unbind a second time is an error, not a no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.picturesListView = null;
        target.et_content = null;
        target.et_title = null;
        target.fl_bigPicture = null;
        target.iv_background = null;
        target.titleBar = null;
        target.sv_container = null;
        target.progressBar = null;
        target.fullScreenShowFilePageView = null;

        target.rl_location = null;
        target.tv_address = null;

        target.btn_publish = null;
        target.statusBar = null;

        // Removing the listeners means the closures that capture target are no longer reachable
        // from these views.
        rl_locationView.setOnClickListener(null);
        rl_locationView = null;
        btn_publishView.setOnClickListener(null);
        btn_publishView = null;
    }
}
