/*
 * Shows a full-screen paged viewer over a chat screen for the files in a message list. `init`
 * stores the list and an `InteractionListener` and builds a fresh adapter. `showBigPictures`
 * optionally switches the window to fullscreen, jumps the pager to a page and fades in a black
 * background, and the adapter's enter animation starts when that fade starts. `hideBigPictures`
 * (triggered by a page tap or by back) runs the adapter's exit animation and a fade-out, and when
 * the fade ends the whole view is hidden. `init` must come before show, hide or refresh, since
 * those use the adapter it creates.
 */
package com.ralneria.coolplay.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bm.library.Info;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.ChatFileShowAdapter;
import com.ralneria.coolplay.domain.Message;

import java.util.ArrayList;
import java.util.List;

public class ChatFileShowPageView extends FrameLayout implements ChatFileShowAdapter.InteractionListener {

    /**
     * These views are bound by ButterKnife only in the two-argument constructor.
     */
    @BindView(R.id.pager_big_picture)
    ViewPager vp_bigPicture;
    @BindView(R.id.img_bg_black)
    ImageView iv_background;
    @BindView(R.id.fl_bigPicture)
    View fl_bigPicture;

    /**
     * Set by init and exposed through isInit.
     */
    private boolean hadInit;
    private boolean hasNotch;
    /**
     * True from the start of hideBigPictures until the fade-out finishes.
     */
    private boolean isShowAnimate;
    /**
     * True between showBigPictures and hideBigPictures; onBackPressed relies on it.
     */
    private boolean isShowing;

    private Context context;
    private Info info;

    private ChatFileShowAdapter bigPictureAdapter;
    private InteractionListener listener;
    /**
     * Both animations are reused for every show and hide; their 400 ms duration and listeners are
     * set in the constructor.
     */
    private AlphaAnimation in = new AlphaAnimation(0f, 1f);
    private AlphaAnimation out = new AlphaAnimation(1f, 0f);

    private List<Message> messageList = new ArrayList<>();
    private List<String> imagePathsCover = new ArrayList<>();


    /**
     * Does not inflate or bind anything, and context stays null.
     */
    public ChatFileShowPageView(Context context) {
        super(context);
    }

    public ChatFileShowPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.frame_layout_big_image, this);
        ButterKnife.bind(this);
        in.setDuration(400);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The background becomes visible as the fade begins, and the adapter animates from
                // the rectangle stored by showBigPictures.
                iv_background.setVisibility(VISIBLE);
                bigPictureAdapter.showAnimateIn(info);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        out.setDuration(400);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the fade ends, the background and this view are hidden and the animating
                // flag is cleared.
                iv_background.setVisibility(INVISIBLE);
                ChatFileShowPageView.this.setVisibility(GONE);
                isShowAnimate = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        initViewPage();

    }

    private void initViewPage() {
        vp_bigPicture.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                if (listener != null) {
                    // The page-change report is delayed 400 ms, the same length as the fades. The
                    // position is final so the runnable can capture it.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPageChange(position);
                        }
                    }, 400);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    /**
     * Each call builds a new adapter over the given list and replaces the previous one on the
     * pager.
     */
    public void init(List<Message> messageList, boolean hasNotch, InteractionListener listener) {
        hadInit = true;
        this.hasNotch = hasNotch;
        this.messageList = messageList;
        this.listener = listener;
        bigPictureAdapter = new ChatFileShowAdapter(context, messageList, this);
        vp_bigPicture.setAdapter(bigPictureAdapter);
    }

    /**
     * The adapter learns the animation position and rectangle and is refreshed before the pager
     * jumps there without smooth scrolling. After that the fade-in starts, and its listener
     * triggers the adapter's enter animation.
     */
    public void showBigPictures(int currentPosition, Info info) {
        // On devices without a notch, FLAG_FULLSCREEN hides the status bar; the cast requires the
        // context to be an Activity.
        if (!hasNotch) {
            ((Activity) context).getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        isShowing = true;
        this.info = info;
        bigPictureAdapter.setAnimationPosition(currentPosition, info);
        bigPictureAdapter.notifyDataSetChanged();
        vp_bigPicture.setCurrentItem(currentPosition, false);
        iv_background.startAnimation(in);
        setVisibility(VISIBLE);
    }

    public void hideBigPictures(Info info) {
        if (!hasNotch) {
            ((Activity) context).getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // isShowing drops to false at once, while isShowAnimate stays true until the fade-out's
        // end callback.
        isShowAnimate = true;
        this.info = info;
        bigPictureAdapter.showAnimateOut(info);
        iv_background.startAnimation(out);
        isShowing = false;
    }

    public void refresh() {
        bigPictureAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // Tapping a page closes the viewer toward the rectangle the listener returns for that
        // position; a listener must have been given to init.
        hideBigPictures(listener.onGetImageRectInfo(position));
    }

    @Override
    public void onItemRemove(int position) {

    }

    public int getCurrentItem() {
        return vp_bigPicture.getCurrentItem();
    }

    public boolean isShowAnimate() {
        return isShowAnimate;
    }

    /**
     * Returns false when it consumed the back press by starting to hide, and true when nothing is
     * showing so the caller handles back normally.
     */
    public boolean onBackPressed() {
        if (isShowing) {
            hideBigPictures(listener.onGetImageRectInfo(vp_bigPicture.getCurrentItem()));
            return false;
        }
        return true;
    }

    public boolean isInit() {
        return hadInit;
    }

    /**
     * Supplies the on-screen rectangle each page should animate out to, and receives the delayed
     * page-change reports.
     */
    public interface InteractionListener {
        Info onGetImageRectInfo(int position);

        void onPageChange(int position);
    }
}
