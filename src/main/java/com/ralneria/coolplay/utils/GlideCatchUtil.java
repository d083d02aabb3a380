/*
 * Reports and clears Glide's image cache through the application context kept by MyApplication.
 * getCacheSize walks the photo cache folder recursively, adds up file lengths and formats the
 * total in binary units with one decimal. clearImageAllCache empties memory on the main thread and
 * the disk on a new thread. The shared instance holds no state.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.ralneria.coolplay.MyApplication;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's image cache.
 */
public class GlideCatchUtil {

    private static GlideCatchUtil instance;

    public static synchronized GlideCatchUtil getInstance() {
        if (instance == null) {
            instance = new GlideCatchUtil();
        }
        return instance;
    }

    /** The size of the disk cache, e.g. "0B", "12.5KB", "3.2MB". */
    public String getCacheSize() {
        // A null folder is reported as "0B" instead of being walked.
        File dir = Glide.getPhotoCacheDir(MyApplication.applicationContext);
        return formatSize(dir == null ? 0 : folderSize(dir));
    }

    /** Clears the memory cache now and the disk cache on a background thread. */
    public void clearImageAllCache() {
        final Context context = MyApplication.applicationContext;
        Runnable clearMemory = () -> Glide.get(context).clearMemory();
        // Glide clears its memory cache only on the main thread and its disk cache only off it, so
        // calls from any thread are routed to fit both.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clearMemory.run();
        } else {
            new Handler(Looper.getMainLooper()).post(clearMemory);
        }
        new Thread(() -> Glide.get(context).clearDiskCache()).start();
    }

    /**
     * A path that is neither a file nor a listable folder, such as one that is missing, adds 0.
     */
    private static long folderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static String formatSize(long bytes) {
        // Example: 12800 bytes is not below 1024 but is below 1048576, so it gives 12800 / 1024 =
        // 12.5, "12.5KB"; Locale.US keeps the decimal point a dot.
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / 1024.0 / 1024.0);
        }
        return String.format(Locale.US, "%.1fGB", bytes / 1024.0 / 1024.0 / 1024.0);
    }
}
