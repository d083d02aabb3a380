package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bm.library.Info;
import com.bumptech.glide.Glide;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.MyFile;

import java.util.List;

/**
 * Shows pictures full screen over the page, one per swipe, with an "i/n" counter. Hidden until
 * showBigPictures; a tap closes it. A video shows its cover. It keeps the caller's list, so call
 * refresh after changing it.
 */
public class FullScreenShowFilePageView extends FrameLayout {

    private final ViewPager viewPager;
    private final TextView tv_index;
    private final FilePagerAdapter pagerAdapter = new FilePagerAdapter();
    private List<MyFile> files;
    private GetPhotoViewInfoListener infoListener;
    private CallBack callBack;

    public FullScreenShowFilePageView(Context context) {
        this(context, null);
    }

    public FullScreenShowFilePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setClickable(true);
        setVisibility(GONE);
        viewPager = new ViewPager(context);
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tv_index = new TextView(context);
        tv_index.setTextColor(Color.WHITE);
        tv_index.setTextSize(16);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tv_index.setPadding(padding, padding, padding, padding);
        addView(tv_index, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
                if (callBack != null) {
                    callBack.onPageChange(position);
                }
            }
        });
    }

    /**
     * files: what to show; listener: where each picture sits on the page; hasNotch: keep the
     * counter clear of the screen's notch.
     */
    public void init(List<MyFile> files, GetPhotoViewInfoListener listener, boolean hasNotch) {
        this.files = files;
        this.infoListener = listener;
        int top = 0;
        if (hasNotch) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        tv_index.setTranslationY(top);
        viewPager.setAdapter(pagerAdapter);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /** Shows the list again after the caller changed it. */
    public void refresh() {
        pagerAdapter.notifyDataSetChanged();
        if (getVisibility() == VISIBLE) {
            showIndex(viewPager.getCurrentItem());
        }
    }

    /** Opens the viewer at position; info is where that picture sits on the page. */
    public void showBigPictures(int position, Info info) {
        if (files == null || position < 0 || position >= files.size()) {
            return;
        }
        viewPager.setCurrentItem(position, false);
        showIndex(position);
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(200).setListener(null).start();
    }

    /** Closes the viewer, fading back towards where the current picture sits on the page. */
    public void hide() {
        if (infoListener != null) {
            // The stand-in Info carries no position, so the viewer only fades.
            infoListener.onGetPhotoViewInfo(viewPager.getCurrentItem());
        }
        animate().alpha(0f).setDuration(200).withEndAction(() -> setVisibility(GONE)).start();
    }

    private void showIndex(int position) {
        tv_index.setText((position + 1) + "/" + (files == null ? 0 : files.size()));
    }

    private class FilePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return files == null ? 0 : files.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MyFile file = files.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = file.getType() == 1 && file.getVideoCover() != null ? file.getVideoCover() : file.getUrl();
            Glide.with(imageView).load(url).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(imageView);
            imageView.setOnClickListener(v -> hide());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    public interface GetPhotoViewInfoListener {
        /** Where the picture at currentPosition sits on the page. */
        Info onGetPhotoViewInfo(int currentPosition);
    }

    public interface CallBack {
        void onPageChange(Integer currentPicturePosition);
    }
}
