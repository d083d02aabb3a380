/*
 * Uploads a list's local files to storage through AliOssService, strictly one at a time. start
 * picks the files that still need an upload into pending and records their count in total. next
 * then sends the head of pending; its success callback updates the file, removes it from pending,
 * reports progress and calls next again, so the chain runs until pending is empty. A failure stops
 * the chain and reports it to the listener. Files are changed in place, so the caller's list holds
 * the new urls.
 */
package com.ralneria.coolplay.domain;

import android.app.Activity;
import android.net.Uri;

import com.ralneria.coolplay.oss.AliOssService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Uploads the local pictures and videos of a list one after another. Each uploaded file gets its
 * storage address as url and becomes remote (status 2); files already remote, or excluded
 * (status 3), are left alone.
 */
public class FileUpLoad {

    private final Activity activity;
    private final ArrayList<MyFile> files;
    private final InteractionListener listener;
    /**
     * Files not yet uploaded, in list order; the head is the one being uploaded.
     */
    private final List<MyFile> pending = new ArrayList<>();
    /**
     * The count at start, kept as the fixed divisor for the progress percentage.
     */
    private int total;

    public FileUpLoad(Activity activity, ArrayList<MyFile> files, InteractionListener listener) {
        this.activity = activity;
        this.files = files;
        this.listener = listener;
    }

    public void start() {
        pending.clear();
        for (MyFile file : files) {
            Integer status = file.getStatus();
            if (status != null && status != 2 && status != 3 && !isRemote(file.getUrl())) {
                pending.add(file);
            }
        }
        total = pending.size();
        // With nothing to upload, it completes at once and never shows the progress bar.
        if (total == 0) {
            listener.onUploadComplete();
            return;
        }
        listener.onShowProgressBar("正在上传...");
        next();
    }

    private void next() {
        if (pending.isEmpty()) {
            listener.onHideProgressBar();
            listener.onUploadComplete();
            return;
        }
        final MyFile file = pending.get(0);
        boolean video = file.getType() == 1;
        // Type 1 goes under video/ as .mp4 and any other type under picture/ as .jpg, with a
        // random UUID so each upload gets a fresh key.
        String key = (video ? "video/" : "picture/") + UUID.randomUUID() + (video ? ".mp4" : ".jpg");
        AliOssService.getInstance().uploadFile(activity, key, Uri.parse(file.getUrl()),
                video ? "video/mp4" : "image/jpeg", new AliOssService.OssListener() {
                    @Override
                    public void onSuccess(String url) {
                        file.setUrl(url);
                        file.setStatus(2);
                        // The file leaves pending only after it succeeds; with a total of 4 and 2
                        // files left, the progress is (4 - 2) * 100 / 4 = 50.
                        pending.remove(0);
                        listener.onProgressChange((total - pending.size()) * 100 / total);
                        next();
                    }

                    @Override
                    public void onProgressChange(int progress) {
                    }

                    @Override
                    public void onFailure(String clientException, String serviceException) {
                        listener.onHideProgressBar();
                        listener.onShowToast("文件上传失败");
                        listener.onUploadFail();
                    }
                });
    }

    private static boolean isRemote(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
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
