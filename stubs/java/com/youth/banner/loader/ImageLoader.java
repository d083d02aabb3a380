/** Stand-in for Banner 1.x's image loader, which is not served here: the app supplies how a path is shown in an ImageView. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
