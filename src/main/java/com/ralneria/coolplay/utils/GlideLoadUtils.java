/*
 * Wraps Glide loads behind a liveness check on the context, so a request for a finishing or
 * destroyed activity is dropped instead of started. The overloads differ only in source,
 * placeholder and transform (circle crop or rounded corners).
 */
package com.ralneria.coolplay.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ralneria.coolplay.R;

/**
 * Loads pictures into image views, skipping contexts whose activity is gone.
 */
public class GlideLoadUtils {

    public static void glideLoad(Context context, String url, ImageView imageView) {
        glideLoad(context, url, imageView, R.drawable.default_image);
    }

    /**
     * The same drawable is shown while loading and when the load fails.
     */
    public static void glideLoad(Context context, String url, ImageView imageView, int placeholder) {
        if (isAlive(context)) {
            Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
        }
    }

    public static void glideLoad(Context context, int resId, ImageView imageView) {
        if (isAlive(context)) {
            Glide.with(context).load(resId).into(imageView);
        }
    }

    public static void glideLoadCirclePicture(Context context, String url, ImageView imageView) {
        if (isAlive(context)) {
            Glide.with(context).load(url).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
                    .transform(new CircleCrop()).into(imageView);
        }
    }

    /**
     * radius is in pixels, handed to RoundedCorners unchanged.
     */
    public static void glideLoadRoundPicture(Context context, String url, ImageView imageView, int radius) {
        if (isAlive(context)) {
            Glide.with(context).load(url).placeholder(R.drawable.default_image).error(R.drawable.default_image)
                    .transform(new RoundedCorners(radius)).into(imageView);
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static boolean isAlive(Context context) {
        // A context that is not an Activity, such as the application, always counts as alive; only
        // a null context is refused.
        return context != null && (!(context instanceof Activity) || isActivityAlive((Activity) context));
    }
}
