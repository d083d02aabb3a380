/** Stand-in for EasyPhotos' image engine interface, which is not served here: the app hands one to the album; this album uses the system picker, which draws its own thumbnails, so it never calls it. */
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    /** Loads the photo at uri into imageView. */
    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
