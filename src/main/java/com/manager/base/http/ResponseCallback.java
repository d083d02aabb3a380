/*
 * Turns a Retrofit call that returns a raw body into a three-way ICallback: decoded success data,
 * a business error code with message, or a failure. onResponse first logs the request through
 * printRequest and parseParams. It then URL-decodes the body text, reads it as BaseResp and routes
 * on its code. Transport failures arrive through onFailure and are forwarded unchanged.
 * parseParams is static and can render any request body as text on its own.
 */
package com.manager.base.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lib.sdk.bean.StringUtils;
import com.utils.LogUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback implements Callback<ResponseBody> {

    /**
     * Receives every outcome; each path calls it without a null check.
     */
    private final ICallback callback;

    public ResponseCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        printRequest(call.request());
        // Retrofit leaves body() null for non-2xx responses, so an HTTP error status ends in the
        // "responseBody is null" failure rather than a business error.
        ResponseBody body = response.body();
        try {
            if (body != null) {
                String jsonString = URLDecoder.decode(body.string(), "UTF-8");
                Gson gson = new Gson();
                // Gson yields null for empty text, which leads to the "responseBody is empty"
                // failure.
                BaseResp baseResp = gson.fromJson(jsonString, BaseResp.class);
                if (baseResp == null) {
                    callback.onFailure(new Throwable("responseBody is empty"));
                } else if (baseResp.code == 0 || baseResp.code == 200 || baseResp.code == 2000) {
                    // Codes 0, 200 and 2000 all count as success. data is serialized back to JSON
                    // text for the caller to parse into its own type, so a null data field arrives
                    // as the text "null".
                    callback.onSuccess(gson.toJson(baseResp.data));
                } else {
                    callback.onBusinessError(baseResp.getCode(), baseResp.getMsg());
                }
            } else {
                callback.onFailure(new Throwable("responseBody is null"));
            }
        } catch (IOException | JsonParseException | IllegalArgumentException e) {
            // Read errors, JSON that does not fit BaseResp, and malformed percent escapes rejected
            // by URLDecoder all become onFailure.
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.onFailure(t);
    }


    public interface ICallback {
        void onSuccess(String data);

        /**
         * Both defaults are empty, so an implementer that overrides only onSuccess gets no signal
         * for errors.
         */
        default void onBusinessError(int code, String msg) {
        }

        default void onFailure(Throwable t) {
        }
    }

    private void printRequest(Request request) {

        String result = parseParams(request.body());
        String url = request.url().toString();
        // The authorization marker and body are appended only when there is body text, so a
        // request without a body logs just its URL; an absent header shows as the text "null".
        if (!StringUtils.isStringNULL(result)){
            // 不输出授权信息本身，只标明是否存在
            url = url + "\nAuthorization----->" + (request.header("Authorization") != null ? "******" : null);
            url = url + "\nBody----->" + result;
        }
        LogUtils.debugInfo("Http-requestLog:", "Http-requestLog:" + url);
    }

    /**
     * Returns "" for a null body, and a JSON error text if the body cannot be written or decoded.
     */
    public static String parseParams(RequestBody body) {
        try {
            if (body == null) {
                return "";
            }
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Charset charset = StandardCharsets.UTF_8;
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            String params = buffer.readString(charset);
            if (contentType != null) {
                String contentTypeStr = contentType.subtype();
                // 如果 contentType 不是 json，则认为是表单提交
                if (!"json".equals(contentTypeStr)) {
                    // Form text is decoded with the body's own charset, e.g. "name=a%20b" becomes
                    // "name=a b"; JSON is kept raw.
                    params = URLDecoder.decode(params, convertCharset(charset));
                }
            }
            return params;
        } catch (IOException | IllegalArgumentException e) {
            return "{\"error\": \"" + e.getMessage() + "\"}";
        }
    }

    /**
     * If the charset text contains "[", this returns what lies between it and the final character,
     * e.g. "x[UTF-8]" gives "UTF-8"; otherwise it returns the text unchanged, because URLDecoder
     * takes a charset name.
     */
    private static String convertCharset(Charset charset) {
        String s = charset.toString();
        int i = s.indexOf("[");
        if (i == -1) {
            return s;
        }
        return s.substring(i + 1, s.length() - 1);
    }

}
