/*
 * Drives the BLE manager singleton through Robolectric's Bluetooth shadows. The first test enables
 * the adapter and feeds two adverts, of which only the one with a product item counts as a camera.
 * It then connects to that camera over a simulated GATT service, writes WiFi details and compares
 * the bytes with BleDistributionUtil's encoding, then parses three config-result hex strings. The
 * second test checks that a connect answered after release still reaches the listener passed to
 * connect.
 */
package com.ralneria.coolplay.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import com.blankj.utilcode.util.ConvertUtils;
import com.lib.sdk.bean.bluetooth.XMBleInfo;
import com.manager.bluetooth.IXMBleManager;
import com.manager.bluetooth.IXMBleManagerListener;
import com.manager.bluetooth.XMBleManager;
import com.manager.db.XMDevInfo;
import com.utils.BleDistributionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class XMBleManagerTest {
    /**
     * The two addresses differ only in their last byte; OTHER is given the maker item alone.
     */
    private static final String CAMERA = "11:22:33:44:55:66";
    private static final String OTHER = "11:22:33:44:55:77";

    @Test
    public void scansConnectsWritesWiFiAndParsesTheResult() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Scanning and connecting below run against this enabled adapter.
        shadowOf(adapter).setEnabled(true);
        List<XMBleInfo> found = new ArrayList<>();
        List<String> results = new ArrayList<>();
        IXMBleManagerListener listener = new IXMBleManagerListener() {
            @Override
            public void onBleScanResult(XMBleInfo xmBleInfo) {
                found.add(xmBleInfo);
            }

            @Override
            public void onConnectBleResult(String mac, int code) {
                results.add("connect " + code);
            }

            @Override
            public void onConnectWiFiResult(String mac, int code) {
                results.add("wifi " + code);
            }
        };
        IXMBleManager manager = XMBleManager.getInstance();
        manager.startScan(context, listener);
        // The shadow scanner exposes the callback the manager registered, so the test can deliver
        // scan results itself.
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        // 0xFF is the BLE advertising type for manufacturer data, the first byte of this item.
        byte[] maker = {(byte) 0xFF, 0x01, 0x02, (byte) 0x8B, (byte) 0x8B, (byte) 0x8B, (byte) 0x8B};
        // A maker item without the 0x16 product item is no camera.
        callback.onScanResult(0, result(OTHER, advert(maker)));
        // 0x16 is the BLE type for 16-bit service data; 0x10 0x19 is the UUID 0x1910 in
        // little-endian order, the same service used below, followed by the product id "IU24".
        callback.onScanResult(0, result(CAMERA, advert(maker, new byte[]{0x16, 0x10, 0x19, 'I', 'U', '2', '4'})));
        // Scan results reach the listener through the main looper, so it is drained before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.size());
        assertEquals(CAMERA, found.get(0).getMac());
        assertEquals("IU24", found.get(0).getProductId());

        manager.connect(CAMERA, listener);
        BluetoothDevice device = adapter.getRemoteDevice(CAMERA);
        // connect opened a GATT on the device, which the shadow device lists.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        // Service 0x1910 with a writable characteristic 0x2b11 is made discoverable, so service
        // discovery after connect finds it.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("00001910-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(service);
        // A simulated connection reported through the main looper gives connect code 0.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connect 0", results.get(0));

        manager.connectWiFi(CAMERA, "HomeWiFi", "secret12", "[WPA2-PSK-CCMP][ESS]", listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wifi 0", results.get(results.size() - 1));
        // The expected bytes come from the same util with the same inputs and an empty last
        // argument, so this checks that the manager writes exactly that encoding.
        assertArrayEquals(ConvertUtils.hexString2Bytes(BleDistributionUtil.combineWiFiSSIDToHexStr("HomeWiFi", "secret12",
                BleDistributionUtil.getWifiEncrypt("[WPA2-PSK-CCMP][ESS]"), "")), shadowGatt.getLatestWrittenBytes());

        // result 0 | account "admin" | password "pw" | sn "SN0001" | ip | mac | token "tk"
        String answer = "00" + "05" + hex("admin") + "02" + hex("pw") + "06" + hex("SN0001") + "0A000107" + "A1B2C3D4E5F6" + "02" + hex("tk");
        // Each string is preceded by its byte length in hex: 05 for "admin", 02 for "pw", 06 for
        // "SN0001", 02 for "tk"; the ip takes 4 bytes and the mac 6.
        HashMap parsed = XMBleManager.parseBleWiFiConfigResult(answer);
        assertEquals(true, parsed.get("isSuccess"));
        XMDevInfo dev = (XMDevInfo) parsed.get("devInfo");
        assertEquals("SN0001", dev.getDevId());
        assertEquals("admin", dev.getDevUserName());
        assertEquals("pw", dev.getDevPassword());
        assertEquals("tk", dev.getDevToken());
        // A first byte other than 00 is a refusal, returned as errorId 3 without a devInfo.
        HashMap refused = XMBleManager.parseBleWiFiConfigResult("03");
        assertEquals(false, refused.get("isSuccess"));
        assertEquals(3, refused.get("errorId"));
        // The account length says 5 bytes but only one follows, and the parse returns isSuccess
        // false instead of throwing.
        assertFalse((Boolean) XMBleManager.parseBleWiFiConfigResult("0005ad").get("isSuccess"));
        manager.release();
    }

    @Test
    public void aConnectAnsweredAfterReleaseStillReachesItsListener() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        List<Integer> codes = new ArrayList<>();
        IXMBleManager manager = XMBleManager.getInstance();
        // A scan is started and stopped with no listener before connecting, so the only listener
        // is the one given to connect.
        manager.startScan(context, null);
        manager.stopScan();
        manager.connect(CAMERA, new IXMBleManagerListener() {
            @Override
            public void onConnectBleResult(String mac, int code) {
                codes.add(code);
            }
        });
        // The user leaves the screen while the camera is still connecting.
        manager.release();
        // The connection change comes after release, and the listener is still expected to get
        // exactly one code.
        shadowOf(adapter.getRemoteDevice(CAMERA)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, codes.size());
    }

    /**
     * Joins items into advertising data, each prefixed by its length byte; a 7-byte item becomes 8
     * bytes starting with 0x07.
     */
    private static byte[] advert(byte[]... items) {
        List<Byte> out = new ArrayList<>();
        for (byte[] item : items) {
            out.add((byte) item.length);
            for (byte b : item) {
                out.add(b);
            }
        }
        byte[] bytes = new byte[out.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = out.get(i);
        }
        return bytes;
    }

    private static ScanResult result(String mac, byte[] advert) {
        // parseFromBytes is not public, so it is called by reflection to turn the raw advert into
        // a ScanRecord.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, advert));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // The result uses RSSI −50 and timestamp 0.
        return new ScanResult(device, record, -50, 0);
    }

    private static String hex(String s) {
        // Hex of the UTF-8 bytes; "admin" is 5 bytes, so 10 hex characters.
        return ConvertUtils.bytes2HexString(s.getBytes(StandardCharsets.UTF_8));
    }
}
