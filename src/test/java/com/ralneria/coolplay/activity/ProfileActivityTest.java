/*
 * Edits gender, nickname and avatar from the profile screen and checks each change on screen and
 * on the server, which is read back through serverUser. The avatar goes through a content picker,
 * a uCrop crop screen and an upload. The test writes a solid blue 300x200 PNG, returns it as the
 * picked file, runs the crop, and feeds each result back by hand. It then compares the uploaded
 * object's bytes with the cropped file and samples the centre pixel of the shown avatar. Native
 * graphics mode makes bitmap encoding, cropping and pixel reads work on real pixel data.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.stub.StubServer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
    }

    /** The user as the server holds it. */
    static JSONObject serverUser() throws Exception {
        // Sends an empty map, casts getData to a fastjson JSONObject, and takes the user from its
        // userInfo key.
        CommonResult result = RetrofitManager.getInstance().createRequest(UserService.class)
                .syncUserInfo(Collections.emptyMap()).execute().body();
        return ((JSONObject) result.getData()).getJSONObject("userInfo");
    }

    @Test
    public void changesGenderNicknameAndAvatar() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

            profile.findViewById(R.id.re_sex).performClick();
            AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
            // Item 1 of the gender list shows as 女 on screen and is stored as 1 on the server.
            shadowOf(sex.getListView()).performItemClick(1);
            TextView gender = profile.findViewById(R.id.tv_gender);
            waitFor(() -> "女".contentEquals(gender.getText()));
            assertEquals(1, (int) serverUser().getInteger("gender"));

            profile.findViewById(R.id.re_name).performClick();
            ModifyUserNickActivity nick = Robolectric.buildActivity(ModifyUserNickActivity.class,
                    shadowOf(profile).getNextStartedActivity()).setup().get();
            // The nickname screen's field uses the id et_phone_number, and it opens holding the
            // current name.
            EditText name = nick.findViewById(R.id.et_phone_number);
            assertEquals("车主小王", name.getText().toString());
            name.setText("小王2号");
            nick.findViewById(R.id.btn_save).performClick();
            waitFor(nick::isFinishing);
            assertEquals("小王2号", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
            assertEquals("小王2号", serverUser().getString("username"));

            // The storage permissions are granted before the tap so that the avatar row goes on to
            // the picker.
            shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            profile.findViewById(R.id.re_avatar).performClick();
            ShadowActivity shadow = shadowOf(profile);
            Intent pick = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            File photo = new File(profile.getCacheDir(), "photo.png");
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Returns the file URI as the picker's result. Idling then lets the profile start the
            // crop screen.
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            shadowOf(Looper.getMainLooper()).idle();

            ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
            // The crop is expected under request code 9528, and handing back crop.intent below
            // ties the result to that request.
            assertEquals(9528, crop.requestCode);
            ActivityController<UCropActivity> cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup();
            // Waits half a second and runs the main looper so the crop screen has its image ready
            // before the crop action fires.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // Fires the crop through the options-item handler instead of a toolbar tap.
            cropper.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_crop));
            waitFor(() -> cropper.get().isFinishing());
            shadow.receiveResult(crop.intent, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());

            String objectUrl = com.ralneria.coolplay.Constant.BASE_URL + "oss/avatar/10001.png";
            // The stored avatar is the object URL plus a ?t= query. Matching on the prefix accepts
            // any value after it.
            waitFor(() -> String.valueOf(UserProfileManager.getInstance().getUserAvatar()).startsWith(objectUrl + "?t="));
            assertEquals(UserProfileManager.getInstance().getUserAvatar(), serverUser().getString("avatar"));
            // UCrop.getOutput reads the cropped file's location from the crop screen's result
            // intent.
            File saved = new File(UCrop.getOutput(shadowOf(cropper.get()).getResultIntent()).getPath());
            try (Response stored = new OkHttpClient().newCall(new Request.Builder().url(objectUrl).build()).execute()) {
                // Equal bytes show the cropped file reached the server unchanged.
                assertArrayEquals(Files.readAllBytes(saved.toPath()), stored.body().bytes());
            }
            Bitmap shown = ((android.graphics.drawable.BitmapDrawable) profile.<android.widget.ImageView>findViewById(R.id.iv_avatar)
                    .getDrawable()).getBitmap();
            // The centre of a solid blue image should stay close to pure blue after cropping and
            // scaling. The bounds leave room for small colour shifts.
            int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            assertTrue(Color.blue(centre) > 240 && Color.red(centre) < 16 && Color.green(centre) < 16);
        } finally {
            server.stop();
        }
    }
}
