/*
 * Configures a toy car's Wi-Fi over Bluetooth Low Energy and then routes the user to the next bind
 * screen. Tapping the config area checks the SSID, password and permissions, then initBle either
 * writes the credentials over a GATT connection kept from an earlier tap or starts a filtered
 * scan. A matching scan result stops the scan, opens a GATT connection and fills the car id from
 * the advertisement. The GATT callbacks run in a fixed chain: connect, MTU request, service
 * discovery, write of "ssid|password", read-back, and a result dialog posted through the
 * main-thread handler. nextStep uses the shared car to decide whether a server check is needed
 * before starting CarBindActivity2 or CarBindActivity3.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.event.TopicPublishSuccessEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.ralneria.coolplay.activity.ScanActivity;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CarService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.easeui.widget.MyTitleBar;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Implements IPermissionsResult so the PermissionsUtils check made in onStart reports back through
 * onGranted or onDenied.
 */
public class CarBindFragment extends BaseFragment implements PermissionsUtils.IPermissionsResult {

    private static final String TAG = "CarBindFragment";
    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    private CarPublishViewModel mViewModel;
    private boolean hasNotch;
    private User loginUserInfo;
    private ProgressDialog progressDialog;
    @BindView(R.id.et_wifi_pwd)
    EditText et_wifiPwd;
    @BindView(R.id.tv_wifi_ssid)
    EditText et_wifi_ssid;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    private ActivityResultLauncher<Intent> launcher;
    @BindView(R.id.tv_car_id)
    EditText et_carId;
    @BindView(R.id.status_bar)
    View statusBar;
    private ActivityResultLauncher<Intent> intentActivityResultLauncher;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket bluetoothSocket;
    private BluetoothDevice targetDevice; // 目标设备
    private static final String MAC = "dsakuhdushdhioioawd";
    private PermissionsUtils permissionsUtils;
    @BindView(R.id.btn_qr_scan)
    View btn_scan;
    @BindView(R.id.cl_task_config)
    RelativeLayout cl_task_config;
    @BindView(R.id.btn_publish)
    TextView btn_publish;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * GATT handle and Wi-Fi characteristic are kept across taps so initBle can write again without
     * a new scan; the service and characteristic are filled in onServicesDiscovered.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattService bluetoothGattService;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;

    /**
     * Used as the scan filter's service UUID, so scanCallback only sees devices that advertise
     * this service; UUID.fromString ignores case, so the upper-casing does not change the value.
     */
    private final UUID ADV_UUID = UUID.fromString("d859751f-97fd-c4b8-afc9-11e28716a2c4".toUpperCase());
    /**
     * Looked up on the connected device after service discovery; the Wi-Fi characteristic receives
     * the "ssid|password" bytes and is read back for the car's reply.
     */
    private final UUID SERVICE_UUID = UUID.fromString("27D5C8DD-75B6-B7CF-8BF4-318F1F67CB14");
    private final UUID CHARACTERISTIC_WIFI_CONNECT_UUID = UUID.fromString("A690BA22-C743-5A12-E6B1-51364BB066C2");
    private final UUID CHARACTERISTIC_UPDATE_UUID = UUID.fromString("3087330b-c6bb-4608-820a-5e1d69511498".toUpperCase());
    private final int MANUFACTURER_SPECIFIC_DATA = 0xFF;

    public static CarBindFragment newInstance() {
        return new CarBindFragment();
    }

    /**
     * Starts as an empty Car and is replaced by the view model's car or by the server response;
     * nextStep reads its bind status, owner and camera id.
     */
    private Car car = new Car();

    private ArrayList<MyFile> totalSelectFile = new ArrayList<>();
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    private List<String> deviceNameList = new ArrayList<>();
    private BottomDialog dialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.car_publish_fragment_config_wifi, container, false);
        // Binds the @BindView fields and the @OnClick handler to the inflated layout, so they are
        // usable only after this call.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy; refresh finishes the host activity when a
        // TopicPublishSuccessEvent arrives.
        EventBus.getDefault().register(this);
        // The view model is scoped to the activity, so a car set by another screen of the same
        // activity is shared here and its id pre-fills the input.
        mViewModel = ViewModelProviders.of(getActivity()).get(CarPublishViewModel.class);
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        if (mViewModel.car != null) {
            car = mViewModel.car;
            et_carId.setText(car.getId());
        }
        density = getResources().getDisplayMetrics().density;
        permissionsUtils = new PermissionsUtils();

        // With a notch the spacer view is hidden; otherwise it is sized to the status bar height,
        // and a height of 0 leaves the layout's own height in place.
        NotchScreenManager.getInstance().getNotchInfo(getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                if (hasNotch) {
                    statusBar.setVisibility(View.GONE);
                } else {
                    SoftKeyboardFixerForFullscreen.assistActivity(getActivity());
                    setupStartBar();
                    int statusBarHeight = Utils.getStatusBarHeight(getActivity());
                    if (statusBarHeight != 0) {
                        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                        layoutParams.height = statusBarHeight;
                        statusBar.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Prepares the launcher initBle uses to ask the system to turn Bluetooth on.
        registerActivityResultLauncher();

        // 判断蓝牙定位权限是否打开
        cl_task_config.setOnClickListener(v -> {
            // Both fields must be non-empty before any Bluetooth work starts; they are trimmed
            // only later, when the message is built.
            if (TextUtils.isEmpty(et_wifi_ssid.getText().toString())) {
                ToastUtil.show("请输入wifi名");
                return;
            }
            if (TextUtils.isEmpty(et_wifiPwd.getText().toString())) {
                ToastUtil.show("请输入wifi密码");
                return;
            }

            // Fine location is always required; because && binds tighter than ||, the two
            // Bluetooth permissions are checked only on Android 12 and later, and below that the
            // short-circuit skips them.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    (!isAndroid12() || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)) {
                initBle();
            } else {
                ToastUtil.show("蓝牙扫描权限没打开");
            }

        });
        // The result of ScanActivity is handled by the launcher registered in onCreate, which
        // writes the scanned text into the car id field.
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ScanActivity.class);
                launcher.launch(intent);
            }
        });

    }


    /**
     * Settings and filter are built before the adapter check but used only on the scan branch;
     * low-power mode scans less often, so a match can take longer to arrive.
     */
    private void initBle() {
        // 创建扫描设置
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();

        // 创建扫描过滤器
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(ADV_UUID))
                .build();

        // 启动BLE扫描
        if (bluetoothAdapter == null) {
            ToastUtil.show("没有蓝牙");
            return;
        }
        // When Bluetooth is off, only the enable request is sent and no scan starts; the user must
        // tap again after enabling it.
        if (!bluetoothAdapter.isEnabled()) {
            try {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                intentActivityResultLauncher.launch(enableBtIntent);
            } catch (Exception e) {
                ToastUtil.show("请进入设置页面打开蓝牙");
            }
        } else {
            // A non-null characteristic means services were discovered on an earlier connection,
            // so the new credentials are written directly; for example, a retry after a wrong
            // password reuses the same link.
            if (bluetoothGatt != null && bluetoothGatt.connect() && bluetoothGattCharacteristic != null) {
                sendWifiMessage(bluetoothGatt, bluetoothGattCharacteristic);
            } else {
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                bluetoothLeScanner.startScan(Collections.singletonList(filter), settings, scanCallback);
            }
            // Shown for both the direct write and the scan; it is hidden by a disconnect, by a
            // characteristic callback or by disconnectBleDevice.
            progressBar.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because launchers must be registered before the fragment is
        // started; ScanActivity returns the scanned id in the "data" extra.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result == null)
                            return;
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            String scannedId = result.getData().getStringExtra("data");
                            et_carId.setText(scannedId);
                        }


                    }
                });


    }

    @OnClick(R.id.btn_publish)
    void nextStep() {
        // Ignores rapid repeat taps, so one tap cannot start two requests or two activities.
        if (ClickUtil.isFastClick()) return;
        hideSoftKeyboard();
        String id = this.et_carId.getText().toString();
        if (TextUtils.isEmpty(id)) {
            showToast_v1("请输入小车id");
            return;
        }
        // The server check is skipped only when bind status is 1 and the owner id equals the
        // logged-in user's id; any null value, another status or another owner goes to the server
        // first.
        car.setId(id);
        //1.判断car的绑定状态是否为1，且绑定者是不是自己
        if (car.getBindStatus() == null || car.getUserId() == null || car.getBindStatus() != 1 || !car.getUserId().equals(loginUserInfo.getuId())) {
            //2.判断car是否绑定了，接口判断，利用 car 的id
            RetrofitManager.getInstance().createRequest(CarService.class).checkCarId(id)
                    .enqueue(new HttpCallBack<Car>() {
                        // The server's car replaces the local one; an empty camera id leads to
                        // CarBindActivity3, otherwise CarBindActivity2, with the car passed under
                        // the "topic" extra.
                        @Override
                        public void onSuccess(Car data) {
                            car = data;
                            if (TextUtils.isEmpty(car.getCameraId())) {
                                startActivity(new Intent(mContext, CarBindActivity3.class).putExtra("topic", car));

                            } else {
                                // 跳转对应的界面
                                startActivity(new Intent(mContext, CarBindActivity2.class).putExtra("topic", car));
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // On failure the server message is shown and the user stays on this
                            // screen.
                            ToastUtil.show(msg);
                        }
                    });
        } else {
            //3.car绑定了，且绑定者是你自己，那么你可以随意跳转到任何你想要的界面进行【更新Car】
            if (TextUtils.isEmpty(car.getCameraId())) {
                // 跳转对应的界面
                startActivity(new Intent(mContext, CarBindActivity3.class).putExtra("topic", car));
            } else {
                // 跳转对应的界面
                startActivity(new Intent(mContext, CarBindActivity2.class).putExtra("topic", car));
            }

        }

    }

    @Override
    protected void showProgressDialog(final String msg) {
        // A single dialog is created lazily and reused; the message is updated on every call and
        // show is skipped while it is already visible, so dialogs do not stack.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in onActivityCreated, releases the permission
        // helper and stops any scan and GATT link.
        EventBus.getDefault().unregister(this);
        permissionsUtils.clear();
        disconnectBleDevice();
    }

    protected boolean checkLocationService() {
        // Above API 22 the result is whether the GPS provider is enabled; older versions always
        // report true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            return true;
        }
    }

    private void registerActivityResultLauncher() {
        // Registered on the host activity rather than the fragment; the result only shows a toast,
        // and no scan follows until the next tap.
        intentActivityResultLauncher = getActivity().registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            ToastUtil.show("蓝牙开启");
                        } else {
                            ToastUtil.show("未能开启");
                        }
                    }
                }
        );
    }

    /**
     * Classic Bluetooth path using the standard Serial Port Profile UUID; connect blocks until the
     * link is made or fails, then "ssid|password" is sent on the UI thread and replies are read
     * until the stream ends.
     */
    private void bluetoothConnect(BluetoothDevice bluetoothDevice) {
        try {
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            bluetoothSocket.connect();
            if (bluetoothSocket.isConnected()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("蓝牙连接成功,请等待小车连接wifi");
                        sendMsg(et_wifi_ssid.getText().toString().trim() + "|" + et_wifiPwd.getText().toString().trim());
                    }
                });
            }
            InputStream inputStream = bluetoothSocket.getInputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // Each read is decoded and trimmed on its own, so a reply is recognised only when
                // "0" or "1" arrives whole in one read.
                String message = new String(Arrays.copyOf(buffer, bytesRead)).trim();
                Log.e(TAG, message);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message.equals("0")) {
                            ToastUtil.show("wifi连接失败，请检查输入的wifi密码");
                            return;
                        }
                        if (message.equals("1")) {
                            ToastUtil.show("wifi连接成功");
                        }
                    }
                });


            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendMsg(String msg) {
        // Does nothing before a socket exists; the message is written as bytes in the platform's
        // default charset.
        if (bluetoothSocket != null) {
            try {
                OutputStream outputStream = bluetoothSocket.getOutputStream();
                outputStream.write(msg.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the BLE scan if a scanner was created, cancels classic discovery if running, and
     * disconnects and closes the GATT link, hiding the progress bar in each case.
     */
    private void disconnectBleDevice() {
        if (bluetoothLeScanner != null) bluetoothLeScanner.stopScan(scanCallback);
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
            progressBar.setVisibility(View.GONE);
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            progressBar.setVisibility(View.GONE);

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so permissions the user revoked in settings are requested again
        // on return; a denial leads to the onDenied dialog.
        String[] needPermission = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
        };

        permissionsUtils.checkPermissions(getActivity(), needPermission, this);

    }

    @Subscribe
    public void refresh(TopicPublishSuccessEvent event) {
        getActivity().finish();
    }

    private boolean isAndroid12() {
        // Android 12 is API 31, the first level with the BLUETOOTH_SCAN and BLUETOOTH_CONNECT
        // runtime permissions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionsUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onGranted() {
        Log.i(TAG, "onGranted: 权限已经获取");
    }

    /**
     * Maps denied permissions to labels; the location pair and the storage pair each give one
     * label, and Bluetooth permissions have no label, so if only they are denied the dialog names
     * no permission.
     */
    @Override
    public void onDenied(List<String> deniedPermissions) {
        StringBuilder permissionString = new StringBuilder();
        List<String> notAllowPermission = new ArrayList<>();
        for (String permission : deniedPermissions) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                if (!notAllowPermission.contains("[位置]")) {
                    notAllowPermission.add("[位置]");
                }
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if (!notAllowPermission.contains("[储存空间]")) {
                    notAllowPermission.add("[储存空间]");
                }
            } else if (Manifest.permission.CAMERA.equals(permission)) {
                notAllowPermission.add("[相机]");
            }
        }
        // Joins the labels with single spaces and no trailing space; for example, denied fine
        // location and write storage give the location label, a space, then the storage label.
        for (int i = 0; i < notAllowPermission.size(); i++) {
            if (i != notAllowPermission.size() - 1) {
                permissionString.append(notAllowPermission.get(i)).append(" ");
            } else {
                permissionString.append(notAllowPermission.get(i));
            }
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "提醒", "使用 " + permissionString + "的权限被禁止，去设置？", "去设置", "取消", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                // Opens this app's page in system settings so the user can grant the permissions
                // by hand.
                Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            }
        });
        confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {

            }
        });

        confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallows the first back press and blocks outside touches, so the dialog closes
                // only through its buttons.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;

                }
                return false;
            }

        });
        confirmDialog.setCanceledOnTouchOutside(false);

        confirmDialog.show();
    }


    private void stopBleScan() {
        // Relies on the scanner that initBle set before starting the scan; onScanResult, its only
        // caller, is reached only after that scan starts.
        bluetoothLeScanner.stopScan(scanCallback);
        Log.d(TAG, "BLE scan stopped");
    }

    /**
     * Each call creates a new callback bound to this device and replaces the stored GATT handle;
     * all later steps are driven by the callbacks below.
     */
    private void connectBleDevice(BluetoothDevice device) {
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.i(TAG, "onConnectionStateChange: status   =" + status);
                Log.i(TAG, "onConnectionStateChange: newState   =" + newState);

                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    Log.i(TAG, "Connected to BLE device: " + device.getName());
                    // 连接成功后，可以发现设备提供的服务
                    gatt.requestMtu(512);

                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    Log.i(TAG, "Disconnected from BLE device: " + device.getName());
                    // Closing on disconnect releases the client, so a later tap that calls connect
                    // on the stored handle does not reach the direct-write branch and falls back
                    // to a new scan.
                    gatt.close();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Stored in fields so a later tap in initBle can write again on the same
                    // connection, then the credentials are written right away.
                    bluetoothGattService = gatt.getService(SERVICE_UUID);
                    bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(CHARACTERISTIC_WIFI_CONNECT_UUID);
                    sendWifiMessage(gatt, bluetoothGattCharacteristic);

                } else {
                    Log.e(TAG, "Service discovery failed");
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // 这里处理收到的小车返回的消息，并使用Handler来处理UI更新
                byte[] value = characteristic.getValue();
                // Decoded with the default charset; a null value becomes an empty string and so
                // counts as failure.
                String message = value == null ? "" : new String(value);
                Log.i(TAG, "onCharacteristicChanged: " + message);
                // Exactly "1" posts code 1, the success dialog; any other text, including "1 " or
                // "ok", posts 0, the failure dialog.
                handler.sendEmptyMessage("1".equals(message) ? 1 : 0);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);

                // The read started after a successful write delivers the car's reply here; it is
                // mapped to dialog codes the same way as a notification.
                byte[] value = characteristic.getValue();
                String message = value == null ? "" : new String(value);
                Log.i(TAG, "onCharacteristicRead: " + message);
                handler.sendEmptyMessage("1".equals(message) ? 1 : 0);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });


            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                Log.i(TAG, "onCharacteristicWrite: " + status);
                // A successful write is followed by a read of the same characteristic, so the
                // result arrives in onCharacteristicRead; a failed write only logs and leaves the
                // progress bar showing.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(TAG, "Message sent successfully");
                    gatt.readCharacteristic(characteristic);

                } else {
                    Log.e(TAG, "Failed to send message");
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                Log.i(TAG, "onMtuChanged: mtu" + mtu);
                // Runs whether or not the MTU request succeeded, so discovery still happens with
                // the default MTU.
                gatt.discoverServices();
            }
        };

        // autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces LE on
        // dual-mode devices.
        bluetoothGatt = device.connectGatt(mContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    private void sendWifiMessage(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        // Credentials are trimmed and joined with "|"; for example, SSID "Home " and password
        // "abc123" give "Home|abc123".
        String message = et_wifi_ssid.getText().toString().trim() + "|" + et_wifiPwd.getText().toString().trim();
        bluetoothGattCharacteristic.setValue(message.getBytes());
        bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);

        // Can be called from a GATT binder thread via onServicesDiscovered, so the toast is posted
        // to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show("请稍后，配网中...");
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            String text = "";
            if (msg.what == 0) {
                text = "wifi连接失败，请检查输入的wifi密码是否正确，并重试";
            } else if (msg.what == 1) {
                text = "wifi连接成功,请继续下一步";
            }
            new ConfirmDialog(mContext, "设备配网", text).show();

            return false;
        }
    });

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            Log.i(TAG, "onScanResult: device.getName(): " + device.getName() + "   Address: " + device.getAddress());
            //TODO 注意小车名字
            if ((device.getName()!= null && device.getName().equals("CoolPlay"))){
                Log.i(TAG, "onScanResult: " + result.toString());
                if (device.getName().equals("CoolPlay")) {
                    // The scan stops on the first match, so only one device is connected even if
                    // several advertise the service.
                    stopBleScan();
                    connectBleDevice(device);
                    // The connection has already started, so a missing scan record only leaves the
                    // car id field unchanged.
                    ScanRecord scanRecord = result.getScanRecord();
                    if (scanRecord == null) {
                        Log.e(TAG, "onScanResult: scanRecord null");
                        return;
                    }
                    SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
                    if (manufacturerData != null){
                        // Each manufacturer data entry overwrites the car id field, so with
                        // several entries the last one wins; the manufacturer id key is ignored.
                        for (int i = 0; i < manufacturerData.size(); i++) {
                            byte[] carId = manufacturerData.valueAt(i);
                            StringBuilder carIdBuilder = new StringBuilder();

                            for (int j = 0; j < carId.length; j++) {
                                // Each byte becomes one char, so the id is expected as single-byte
                                // text; for example, bytes 0x41 and 0x31 give "A1".
                                carIdBuilder.append((char) carId[j]);
                            }
                            String carIdText = carIdBuilder.toString();

                            et_carId.setText(carIdText);
                            Log.i(TAG, "onScanResult: carId" + carIdText);
                        }

                    }else  Log.e(TAG, "onScanResult: manufacturerData null");

                }
            }
        }

        // The scan settings set no report delay, so matches arrive through onScanResult and this
        // batch callback only calls super.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };


}
