/*
 * Checks how ResponseCallback turns HTTP answers into success, business error or failure,
 * recording each outcome as a string through its listener. The first test executes real calls
 * against the stub server and passes the responses in. The second builds responses by hand with
 * empty, non-JSON and code-200 bodies and needs no server.
 */
package com.ralneria.coolplay.manager;

import static org.junit.Assert.assertEquals;

import com.manager.base.http.ResponseCallback;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {

    interface Api {
        @GET
        Call<ResponseBody> get(@Url String url);

        @POST
        Call<ResponseBody> post(@Url String url, @Body RequestBody body);
    }

    @Test
    public void answersBecomeSuccessBusinessErrorOrFailureByTheirCodes() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            // With no converter added, Retrofit's built-in converters still handle ResponseBody,
            // so raw bodies come back.
            Api api = new Retrofit.Builder().baseUrl(Constant.BASE_URL).build().create(Api.class);
            List<String> heard = new ArrayList<>();
            ResponseCallback callback = recording(heard);
            for (String path : new String[]{"user/customerService", "v1/posts/999999", "no/such/path"}) {
                Call<ResponseBody> call = api.get(path);
                // execute runs synchronously and its response goes straight to onResponse, so the
                // recorded outcomes keep the order of the paths.
                callback.onResponse(call, call.execute());
            }
            assertEquals(3, heard.size());
            // The customer service answer counts as success, and its data contains "10000".
            assertEquals(true, heard.get(0).startsWith("ok {") && heard.get(0).contains("10000"));
            // A post that doesn't exist gives a business error whose code is not 200, so 200 is
            // the only code taken as success here.
            assertEquals(true, heard.get(1).startsWith("error ") && !heard.get(1).equals("error 200"));
            // An unknown path gets a non-2xx response, for which Retrofit's body() is null, so the
            // callback reports a failure.
            assertEquals("failure responseBody is null", heard.get(2));
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyOrBrokenAnswersFailAndAPercentInAnUploadIsNoCrash() {
        Api api = new Retrofit.Builder().baseUrl(Constant.BASE_URL).build().create(Api.class);
        List<String> heard = new ArrayList<>();
        ResponseCallback callback = recording(heard);
        // The call is never executed and only travels with each response; its body includes a "%"
        // sign.
        Call<ResponseBody> upload = api.post("oss/a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), "100% jpeg"));
        for (String answer : new String[]{"", "<html>busy</html>", "{\"code\":200,\"data\":\"x\"}"}) {
            callback.onResponse(upload, Response.success(ResponseBody.create(MediaType.parse("application/json"), answer)));
        }
        // An empty body fails before any parsing.
        assertEquals("failure responseBody is empty", heard.get(0));
        // A body that isn't JSON also ends as a failure carrying the parse error's message.
        assertEquals(true, heard.get(1).startsWith("failure "));
        // The data field is handed on as JSON text, so the string x arrives with its quotes.
        assertEquals("ok \"x\"", heard.get(2));
    }

    /**
     * Prefixes each outcome with "ok", "error" or "failure" so a test can read every answer from
     * one list.
     */
    private static ResponseCallback recording(List<String> heard) {
        return new ResponseCallback(new ResponseCallback.ICallback() {
            @Override
            public void onSuccess(String data) {
                heard.add("ok " + data);
            }

            @Override
            public void onBusinessError(int code, String msg) {
                heard.add("error " + code);
            }

            @Override
            public void onFailure(Throwable t) {
                heard.add("failure " + t.getMessage());
            }
        });
    }
}
