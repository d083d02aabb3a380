package com.ralneria.coolplay.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes the IM layer's image files.
 */
public class IMFileTools {

    /** Writes bitmap as a JPEG of the given quality (0-100), making the folder when needed. */
    public static void writeBitmap(String path, Bitmap bitmap, int quality) {
        if (path == null || bitmap == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The picture in the file, or null when there is none. */
    public static Bitmap readBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
