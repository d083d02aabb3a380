/*
 * Plays the car through Robolectric's Bluetooth shadows. advertise() hands a built scan record to
 * each active scan whose filters accept it. It then takes the newest GATT connection the app has
 * opened to this device, offers the service on it, wraps the app's callback and reports the
 * connection as made. The wrapper changes data only on a write: it swaps the written value for the
 * verdict before the app's callback runs. The app must open that connection before the scan
 * callbacks return, for instance inside onScanResult, or nothing is served.
 */
package com.ralneria.coolplay.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the car's Bluetooth LE side (a device): it advertises as "CoolPlay" with its id as
 * manufacturer data, and answers a Wi-Fi write "ssid|password" with "1" when that is the network it
 * knows, else "0", read back from the same characteristic.
 */
public final class CarBleDevice {
    private static final UUID ADV_UUID = UUID.fromString("D859751F-97FD-C4B8-AFC9-11E28716A2C4");
    private static final UUID SERVICE_UUID = UUID.fromString("27D5C8DD-75B6-B7CF-8BF4-318F1F67CB14");
    private static final UUID WIFI_UUID = UUID.fromString("A690BA22-C743-5A12-E6B1-51364BB066C2");

    private final String id;
    private final String ssid;
    private final String password;
    private final BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

    public CarBleDevice(String id, String ssid, String password) {
        this.id = id;
        this.ssid = ssid;
        this.password = password;
        shadowOf(device).setName("CoolPlay");
    }

    /** Shows the advert to every running scan whose filters take it; then serves whoever connected. */
    public void advertise() {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        ScanResult result = new ScanResult(device, advert(), -50, System.nanoTime());
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            if (matches(scan.scanFilters(), result)) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        if (!gatts.isEmpty()) {
            serve(gatts.get(gatts.size() - 1));
        }
    }

    private void serve(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WIFI_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                String sent = new String(c.getValue(), StandardCharsets.UTF_8);
                c.setValue((ssid + "|" + password).equals(sent) ? "1" : "0");
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }
        });
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** Flags, the advertised service, the id as manufacturer data, the name. */
    private ScanRecord advert() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] uuid = ByteBuffer.allocate(16).putLong(ADV_UUID.getMostSignificantBits())
                .putLong(ADV_UUID.getLeastSignificantBits()).array();
        out.write(17);
        out.write(0x07);
        for (int i = 15; i >= 0; i--) {
            out.write(uuid[i]);
        }
        byte[] idBytes = id.getBytes(StandardCharsets.US_ASCII);
        out.write(3 + idBytes.length);
        out.write(0xFF);
        out.write(0xFF);
        out.write(0xFF);
        out.write(idBytes, 0, idBytes.length);
        byte[] name = "CoolPlay".getBytes(StandardCharsets.US_ASCII);
        out.write(1 + name.length);
        out.write(0x09);
        out.write(name, 0, name.length);
        return ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, out.toByteArray()));
    }
}
