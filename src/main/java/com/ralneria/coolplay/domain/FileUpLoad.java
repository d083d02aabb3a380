// PLACEHOLDER: owned by account
package com.ralneria.coolplay.domain;

import android.app.Activity;

import java.util.ArrayList;

public class FileUpLoad {

    public FileUpLoad(Activity activity, ArrayList<MyFile> files, InteractionListener listener) {
    }

    public void start() {
    }

    public interface InteractionListener {
        void onShowToast(String msg);

        void onShowProgressBar(String msg);

        void onProgressChange(int progress);

        void onHideProgressBar();

        void onUploadComplete();

        void onUploadFail();
    }
}
