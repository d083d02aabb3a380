package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
    }

    @Test
    public void ownHomePageShowsAvatarAndName() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
            Bitmap blue = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            blue.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(png)) {
                blue.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String[] stored = new String[1];
            AliOssService.getInstance().uploadUserAvatar("10001.png", png.getPath(), new AliOssService.OssListener() {
                public void onSuccess(String url) {
                    stored[0] = url;
                }

                public void onProgressChange(int progress) {
                }

                public void onFailure(String clientException, String serviceException) {
                }
            });
            waitFor(() -> stored[0] != null);
            UserProfileManager.getInstance().setUserAvatar(stored[0]);

            // What the "Me" tab's user row starts.
            UserProfileActivity home = Robolectric.buildActivity(UserProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    UserProfileActivity.class).putExtra("chatTargetInfo", UserProfileManager.getInstance().getLoginUserInfo())).setup().get();
            assertEquals("车主小王", ((TextView) home.findViewById(R.id.tv_user_nick)).getText().toString());
            ImageView avatar = home.findViewById(R.id.img_icon);
            waitFor(() -> {
                Drawable d = avatar.getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(
                        ((BitmapDrawable) d).getBitmap().getWidth() / 2, ((BitmapDrawable) d).getBitmap().getHeight() / 2) == Color.BLUE;
            });
        } finally {
            server.stop();
        }
    }
}
