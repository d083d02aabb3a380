package com.ralneria.coolplay.utils;

import android.content.Context;

/**
 * Sizes of image messages: an image whose size is unknown is shown at the default size,
 * 120 dp square.
 */
public class ImageMsgPacker {

    private static final int DEFAULT_SIZE_DP = 120;
    private final float density;

    public ImageMsgPacker(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public int getDefaultWidth() {
        return (int) (DEFAULT_SIZE_DP * density);
    }

    public int getDefaultHeight() {
        return (int) (DEFAULT_SIZE_DP * density);
    }
}
