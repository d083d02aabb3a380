package com.ralneria.coolplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the replacement server on the app's port, fresh preferences, a logged-in
 * user, and waiting on the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static StubServer startServer() throws IOException {
        return StubServer.start(URI.create(Constant.BASE_URL).getPort());
    }

    /** PreferenceManager keeps its first context for the whole JVM: each test gets its own. */
    public static void freshPreferences() throws Exception {
        Field field = PreferenceManager.class.getDeclaredField("mPreferenceManager");
        field.setAccessible(true);
        field.set(null, null);
        PreferenceManager.init(RuntimeEnvironment.getApplication());
    }

    /** Logs in by SMS code against the server and stores the user, as a login does. */
    public static User logIn(StubServer server, String phone) throws IOException {
        UserService users = RetrofitManager.getInstance().createRequest(UserService.class);
        users.sendMobileCode(phone).execute();
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("mobileCode", server.smsCode(phone));
        body.put("platform", "android");
        CommonResult result = users.mobileCodeLogin(body).execute().body();
        User user = ((JSONObject) result.getData()).getObject("userInfo", User.class);
        user.setType(0);
        PreferenceManager.getInstance().setType(0);
        UserProfileManager.getInstance().saveLoginUserInfo(user);
        return user;
    }

    /** Runs the main looper, in steps of 50 ms of real and looper time, until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }
}
