package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bm.library.Info;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

/**
 * One page per picture URL of a post. It keeps the caller's list, so refill that list and call
 * notifyDataSetChanged. Tapping a page asks to show the pictures full screen.
 */
public class TopicPictureAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> pictures;
    private CallBack callBack;
    /** The page on screen. */
    private ImageView current;

    public TopicPictureAdapter(Context context, List<String> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /** The picture on screen (its placeholder until loaded), or null when no page shows. */
    public Bitmap getBitmap() {
        Drawable drawable = current == null ? null : current.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Where the picture on screen sits, for the full-screen viewer to open from. */
    public Info getImageRectInfo() {
        return new Info();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideLoadUtils.glideLoad(context, pictures.get(position), imageView);
        imageView.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onShowBigPicture(position, getImageRectInfo());
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        current = (ImageView) object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (object == current) {
            current = null;
        }
    }

    /** Pages are rebuilt on every change, so a refilled list shows at once. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public interface CallBack {
        void onShowBigPicture(int position, Info info);
    }
}
