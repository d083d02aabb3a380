/*
 * Robolectric tests walk the four-step car-binding wizard against a stub server, logged in as one
 * fixed user. Every step gets its Car through the "topic" extra (see wizard), and check reads a
 * car's server state both to seed steps and to confirm saves. Clicks on btn_publish go through
 * next, and the intent each step starts is read back with started. Step 1 takes a car id from QR
 * scan or BLE provisioning and routes by ownership: to the camera step, to the info step, or a
 * refusal toast. Step 2 sets camera Wi-Fi, step 3 needs a title, pictures and a place, and step 4
 * saves billing settings. The stub server is started and logged into before each test and stopped
 * after it.
 */
package com.ralneria.coolplay.activity.ui.car;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.ArrayMap;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.activity.PickLocationActivity;
import com.ralneria.coolplay.activity.PublishRecordActivity;
import com.ralneria.coolplay.activity.ScanActivity;
import com.ralneria.coolplay.activity.ui.car.adapter.MyCarListAdapter;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.CarService;
import com.ralneria.coolplay.stub.CarBleDevice;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.ClickUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

/** The car-binding wizard: id and Wi-Fi over BLE, camera Wi-Fi, car info, billing and save. */
@RunWith(RobolectricTestRunner.class)
public class CarBindActivityTest {

    private StubServer server;
    private Application app;

    /**
     * The order matters: preferences are reset before logging in, so the login's stored state is
     * what the wizard reads.
     */
    @Before
    public void logIn() throws Exception {
        TestSupport.freshPreferences();
        server = TestSupport.startServer();
        TestSupport.logIn(server, "13800000001");
        app = RuntimeEnvironment.getApplication();
        // The fast-click guard keeps its last click across tests, on a clock that starts anew in each.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -10_000L);
        // Grants location, Bluetooth, camera and storage up front so the wizard's permission
        // checks find them granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void editFromMyCarsThenScanSendWifiOverBleAndCheckIdOnNext() throws Exception {
        ActivityController<PublishRecordActivity> myCars = Robolectric.buildActivity(PublishRecordActivity.class).setup();
        RecyclerView list = myCars.get().findViewById(R.id.rl_live_room_list);
        // Waits for the ten cars of the login user and for the first row to be attached, since its
        // view holder is used right after.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_edit).performClick();
        Intent edit = started();
        Activity step1 = Robolectric.buildActivity(CarBindActivity1.class, edit).setup().get();
        EditText carId = step1.findViewById(R.id.tv_car_id);
        // Editing an existing car opens step 1 with its id filled in. Because CAR1001 is already
        // the user's, next goes straight to the camera step with camera id CAM1001.
        assertEquals("CAR1001", carId.getText().toString());
        next(step1);
        Intent mine = started();
        assertEquals(CarBindActivity2.class.getName(), mine.getComponent().getClassName());
        assertEquals("CAM1001", ((Car) mine.getParcelableExtra("topic")).getCameraId());

        // A car not bound to me has its id checked by the server.
        step1 = Robolectric.buildActivity(CarBindActivity1.class, wizard(CarBindActivity1.class, new Car())).setup().get();
        carId = step1.findViewById(R.id.tv_car_id);
        step1.findViewById(R.id.btn_qr_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(step1).getNextStartedActivityForResult();
        ActivityController<ScanActivity> scanner = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup();
        // onScanText feeds the text as if the camera had decoded it and must return true. Its
        // result is then handed to step 1 as the scanner's activity result.
        assertTrue(((ZBarView) scanner.get().findViewById(R.id.zbarview)).onScanText("CAR3002"));
        shadowOf(step1).receiveResult(scan.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        assertEquals("CAR3002", carId.getText().toString());

        // The shadow Bluetooth adapter is enabled so the BLE configuration started by
        // cl_task_config is not stopped by a disabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ((EditText) step1.findViewById(R.id.tv_wifi_ssid)).setText("home");
        ((EditText) step1.findViewById(R.id.et_wifi_pwd)).setText("secret");
        step1.findViewById(R.id.cl_task_config).performClick();
        // The device advertises after the click and is found by the scan that click started.
        // Idling the looper then delivers the BLE callbacks, which replace the scanned id with the
        // device's CAR3001.
        new CarBleDevice("CAR3001", "home", "secret").advertise();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CAR3001", carId.getText().toString());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString().contains("wifi连接成功"));
        ShadowDialog.getLatestDialog().dismiss();

        next(step1);
        Intent camera = started();
        assertEquals(CarBindActivity2.class.getName(), camera.getComponent().getClassName());
        assertEquals("CAM3001", ((Car) camera.getParcelableExtra("topic")).getCameraId());
        // The same step is reused with other ids: CAR3002 leads to step 3 instead of the camera
        // step, and CAR2002 is refused.
        carId.setText("CAR3002");
        next(step1);
        assertEquals(CarBindActivity3.class.getName(), started().getComponent().getClassName());
        carId.setText("CAR2002");
        next(step1);
        // The refusal arrives after a server call, so the test polls for the "already bound by
        // someone else" toast.
        waitFor(() -> "设备已被他人绑定".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraStepSetsCameraWifiThenGoesToInfo() throws Exception {
        // The step is seeded with the server's record for CAR3001, which supplies camera id
        // CAM3001.
        Activity step2 = Robolectric.buildActivity(CarBindActivity2.class, wizard(CarBindActivity2.class, check("CAR3001"))).setup().get();
        assertEquals("CAM3001", ((EditText) step2.findViewById(R.id.et_camera_id)).getText().toString());
        ((EditText) step2.findViewById(R.id.tv_wifi_ssid)).setText("home");
        step2.findViewById(R.id.btn_qr_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With only the SSID filled in, the QR button refuses with a toast asking for the Wi-Fi
        // password.
        assertEquals("请输入wifi 密码", ShadowToast.getTextOfLatestToast());
        ((EditText) step2.findViewById(R.id.et_wifi_pwd)).setText("secret");
        step2.findViewById(R.id.btn_qr_code).performClick();
        // Once the password is set, success is reported asynchronously, so the test waits for the
        // toast.
        waitFor(() -> "wifi设置成功".equals(ShadowToast.getTextOfLatestToast()));
        step2.findViewById(R.id.btn_publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent info = started();
        assertEquals(CarBindActivity3.class.getName(), info.getComponent().getClassName());
        assertEquals("CAR3001", ((Car) info.getParcelableExtra("topic")).getId());
    }

    @Test
    public void infoStepNeedsTitleTakesAlbumPicturesAndPickedPlace() throws Exception {
        Activity step3 = Robolectric.buildActivity(CarBindActivity3.class, wizard(CarBindActivity3.class, check("CAR3002"))).setup().get();
        EditText title = step3.findViewById(R.id.et_goods_title);
        // The title is cleared first because the server's car may already have one; with an empty
        // title next must stop with a toast.
        title.setText("");
        next(step3);
        assertEquals("请设置标题", ShadowToast.getTextOfLatestToast());

        RecyclerView pictures = step3.findViewById(R.id.rv_add_picture);
        waitFor(() -> pictures.findViewHolderForAdapterPosition(0) != null);
        // Position 0 is the add-picture slot and opens the album for a result. Returning a file
        // Uri adds one picture, so the adapter counts 2: the picture and the slot, matching the
        // one entry in myFiles below.
        pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult album = shadowOf(step3).getNextStartedActivityForResult();
        shadowOf(step3).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/car.jpg")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pictures.getAdapter().getItemCount());

        step3.findViewById(R.id.rl_location).performClick();
        Intent pick = shadowOf(step3).getNextStartedActivityForResult().intent;
        ActivityController<PickLocationActivity> picker = Robolectric.buildActivity(PickLocationActivity.class, pick).setup();
        ((EditText) picker.get().findViewById(R.id.et_location_name)).setText("西湖文化广场");
        picker.get().findViewById(R.id.btn_confirm).performClick();
        // Confirming in the picker finishes it and its result is passed straight to step 3's
        // address field.
        assertTrue(picker.get().isFinishing());
        assertEquals("西湖文化广场", ((TextView) step3.findViewById(R.id.tv_address)).getText().toString());

        title.setText("我的新车");
        next(step3);
        Intent billing = started();
        assertEquals(CarBindActivity4.class.getName(), billing.getComponent().getClassName());
        Car car = billing.getParcelableExtra("topic");
        assertEquals("我的新车", car.getTitle());
        assertEquals("西湖文化广场", car.getLocate());
        // The Car sent to step 4 carries the new title, the picked place and exactly one file.
        assertEquals(1, car.myFiles.size());
    }

    @Test
    public void billingKeepsSettingsUploadsPicturesSavesClosesTheWizardAndMyCarsShowsIt() throws Exception {
        ActivityController<PublishRecordActivity> myCars = Robolectric.buildActivity(PublishRecordActivity.class).setup();
        // The My cars list stays open so the test can later see it refresh after the save.
        MyCarListAdapter list = (MyCarListAdapter) ((RecyclerView) myCars.get().findViewById(R.id.rl_live_room_list)).getAdapter();
        waitFor(() -> list.getItemCount() == 10);
        Car mine = check("CAR1001");
        mine.setTitle("红色越野车二号");
        mine.setIsPublic(0);
        mine.setType(1);
        // The car is edited locally (private, type 1, one content Uri picture) before step 4
        // opens, so the radio buttons must show these values.
        mine.myFiles.add(new com.ralneria.coolplay.domain.MyFile("content://media/car.jpg", 0, 0));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The content resolver serves this JPEG for the picture's Uri, so the upload can read real
        // bytes and the test can compare them with the stored file.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://media/car.jpg"), new ByteArrayInputStream(jpeg.toByteArray()));
        // Step 1 is built too, so the test can check that a finished save also closes the start of
        // the wizard.
        ActivityController<CarBindActivity1> step1 = Robolectric.buildActivity(CarBindActivity1.class, wizard(CarBindActivity1.class, mine)).setup();
        ActivityController<CarBindActivity4> step4 = Robolectric.buildActivity(CarBindActivity4.class, wizard(CarBindActivity4.class, mine)).setup();
        Activity billing = step4.get();
        assertTrue(((RadioButton) billing.findViewById(R.id.rb_private)).isChecked());
        assertTrue(((RadioButton) billing.findViewById(R.id.rb_steering_differential)).isChecked());
        ((EditText) billing.findViewById(R.id.et_price)).setText("3");
        ((EditText) billing.findViewById(R.id.et_time)).setText("15");
        // Price 3 and time 15 are entered and saved; the server record must then hold exactly
        // these values.
        next(billing);
        waitFor(() -> "编辑更新完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(billing.isFinishing());
        assertTrue(step1.get().isFinishing());

        Car saved = check("CAR1001");
        assertEquals(0, saved.getIsPublic());
        assertEquals(1, saved.getType());
        assertEquals(3, (int) saved.getPrice());
        assertEquals(15, (int) saved.getTime());
        String url = saved.getPictures().get(0);
        // Downloads the stored picture from its saved URL and compares it byte for byte with the
        // JPEG that was served for upload.
        try (Response stored = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(jpeg.toByteArray(), stored.body().bytes());
        }
        // The My cars list refreshes asynchronously after the save, so this polls until row 0
        // shows the new title.
        waitFor(() -> "红色越野车二号".equals(list.getItem(0).getTitle()));

        // A car nobody holds is bound, as public with servo steering.
        Activity bind = Robolectric.buildActivity(CarBindActivity4.class, wizard(CarBindActivity4.class, check("CAR3002"))).setup().get();
        next(bind);
        waitFor(() -> "绑定成功，在我的->小车页面可以查看".equals(ShadowToast.getTextOfLatestToast()));
        Car bound = check("CAR3002");
        assertEquals("10001", bound.getUserId());
        assertEquals(1, bound.getIsPublic());
        assertEquals(0, bound.getType());
        ArrayMap<String, Object> page = new ArrayMap<>();
        page.put("page", 1);
        page.put("size", 20);
        List<Car> home = RetrofitManager.getInstance().createRequest(CarService.class).queryCarList(page).execute().body().getData().getRecords();
        assertTrue(home.stream().anyMatch(car -> "CAR3002".equals(car.getId())));
    }

    /**
     * Advances the main looper clock one second so consecutive calls land a second apart. It then
     * clears intents left from earlier steps, so started returns only what this click started.
     */
    private static void next(Activity step) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        step.findViewById(R.id.btn_publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls because some steps start the next activity only after an asynchronous server reply. It
     * then consumes and returns that intent.
     */
    private Intent started() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * "topic" is the extra every wizard step reads its Car from.
     */
    private static Intent wizard(Class<?> step, Car car) {
        return new Intent(RuntimeEnvironment.getApplication(), step).putExtra("topic", car);
    }

    /**
     * Calls the id check synchronously on the test thread and returns the server's Car. The tests
     * use it to seed steps with server data and to read back saved state.
     */
    private static Car check(String id) throws Exception {
        return RetrofitManager.getInstance().createRequest(CarService.class).checkCarId(id).execute().body().getData();
    }
}
