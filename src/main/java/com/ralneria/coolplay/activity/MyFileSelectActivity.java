/*
 * Provides a launcher that starts the file picker for a result from a fragment, passing the video
 * and picture limits, a picture-only flag and the files already chosen as extras.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ralneria.coolplay.domain.MyFile;

import java.util.ArrayList;

/**
 * Picks files the user already uploaded. It has no content yet.
 */
public class MyFileSelectActivity extends BaseActivity {

    public static void startActivity(Fragment activity, int videoLimit, int pictureLimit, boolean onlyPicture,
                                     ArrayList<MyFile> selectedFiles, int requestCode) {
        // The result comes back to the given fragment under requestCode, and the chosen files
        // travel as a parcelable list.
        activity.startActivityForResult(new Intent(activity.getContext(), MyFileSelectActivity.class)
                .putExtra("videoLimit", videoLimit)
                .putExtra("pictureLimit", pictureLimit)
                .putExtra("onlyPicture", onlyPicture)
                .putParcelableArrayListExtra("selectedFiles", selectedFiles), requestCode);
    }
}
