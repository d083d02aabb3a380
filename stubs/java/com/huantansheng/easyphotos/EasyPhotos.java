/** Stand-in for EasyPhotos' entry point, which is not served here: creates the album builder (see AlbumBuilder for how images are picked). */
package com.huantansheng.easyphotos;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.engine.ImageEngine;

public final class EasyPhotos {
    private EasyPhotos() {
    }

    /** showCamera and engine are accepted but unused: Android's picker has no camera entry and draws its own thumbnails. */
    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean showCamera, ImageEngine engine) {
        return new AlbumBuilder(activity.getSupportFragmentManager());
    }

    public static AlbumBuilder createAlbum(Fragment fragment, boolean showCamera, ImageEngine engine) {
        return new AlbumBuilder(fragment.getChildFragmentManager());
    }
}
