/** Stand-in for CainCamera's image utilities, which are not served here: writes a bitmap to a file. */
package com.cgfay.uitls.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** Compresses bitmap into the file at path (quality 100), creating missing parent folders. */
    public static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e("ImageUtils", "save " + path, e);
        }
    }
}
