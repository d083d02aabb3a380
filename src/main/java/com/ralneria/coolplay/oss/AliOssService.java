/*
 * Uploads a file with one asynchronous PUT to BUCKET_URL plus the object key and reports the
 * result on the main thread. uploadUserAvatar sends a file path, and uploadFile streams from a
 * Uri. Both go through put, which owns the HTTP call and turns its result into listener calls. A
 * success reports progress 100, then the object's address; progress is never reported in between.
 */
package com.ralneria.coolplay.oss;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ralneria.coolplay.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Puts files into the app's object storage with an HTTP PUT of the file to the bucket address
 * plus the object key, and hands back the object's address. Listeners are called on the main
 * thread.
 */
public class AliOssService {

    /** The storage's base address; objects live at BUCKET_URL + key. */
    public static final String BUCKET_URL = Constant.BASE_URL + "oss/";
    /** Address prefixes of published videos and pictures; the login answer may replace them. */
    public static String TOPIC_VIDEO_PRE_URL = BUCKET_URL;
    public static String TOPIC_IMAGE_PRE_URL = BUCKET_URL;

    private static AliOssService instance;
    /**
     * One shared client; the 60-second write timeout gives large video bodies time to upload.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public static synchronized AliOssService getInstance() {
        if (instance == null) {
            instance = new AliOssService();
        }
        return instance;
    }

    public void initAliOSS(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Uploads the PNG at localPath as avatar/objectKey. */
    public void uploadUserAvatar(String objectKey, String localPath, OssListener listener) {
        // The key is prefixed, so "u1.png" becomes BUCKET_URL + "avatar/u1.png", the address that
        // onSuccess returns.
        put("avatar/" + objectKey, RequestBody.create(MediaType.parse("image/png"), new File(localPath)), listener);
    }

    /** Uploads a content:, file: or plain-path picture or video as objectKey. */
    public void uploadFile(Context context, String objectKey, final Uri uri, String mimeType, OssListener listener) {
        final Context appContext = context.getApplicationContext();
        final MediaType type = MediaType.parse(mimeType);
        put(objectKey, new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // A bare path such as "/sdcard/a.jpg" has no scheme and is read as a file;
                // content: and file: Uris go through the ContentResolver.
                InputStream in = uri.getScheme() == null
                        ? new FileInputStream(uri.getPath())
                        : appContext.getContentResolver().openInputStream(uri);
                // openInputStream can return null, and the IOException fails the call, which
                // reaches the listener through onFailure.
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                // Closing the Okio source also closes the stream, even when writing the body
                // fails.
                try (Source source = Okio.source(in)) {
                    sink.writeAll(source);
                }
            }
        }, listener);
    }

    private void put(String objectKey, RequestBody body, final OssListener listener) {
        final String url = BUCKET_URL + objectKey;
        client.newCall(new Request.Builder().url(url).put(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors fill only the first argument; HTTP errors fill only the second.
                mainHandler.post(() -> listener.onFailure(e.getMessage(), null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                // Only the status code is needed, so the response is closed here, off the main
                // thread, before posting.
                response.close();
                mainHandler.post(() -> {
                    // Any 2xx counts as success, for example 200 or 204; a 403 gives
                    // onFailure(null, "HTTP 403").
                    if (code >= 200 && code < 300) {
                        listener.onProgressChange(100);
                        listener.onSuccess(url);
                    } else {
                        listener.onFailure(null, "HTTP " + code);
                    }
                });
            }
        });
    }

    public interface OssListener {
        void onSuccess(String url);

        void onProgressChange(int progress);

        void onFailure(String clientException, String serviceException);
    }
}
