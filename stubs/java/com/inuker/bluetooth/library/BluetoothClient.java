/**
 * Stand-in for BluetoothKit's client, which is not served here: BLE scanning through
 * BluetoothLeScanner and one BluetoothGatt per device address for connect, MTU, write and notify.
 * Every callback arrives on the main thread; code 0 is success and -1 failure. GATT operations are
 * not queued: one started while another on the same device is pending fails at once.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient {
    private static final int SUCCESS = 0;
    /**
     * Every failure here reports -1, timeouts and a device that is not ready included;
     * BluetoothKit's constants also hold separate negative codes for cases such as a timed-out
     * request.
     */
    private static final int FAILED = -1;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private ScanCallback scanCallback;
    private SearchResponse searchResponse;
    private final Runnable scanTimeout = () -> endSearch(false);

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            response.onSearchCanceled();
            return;
        }
        searchResponse = response;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (searchResponse != null) {
                    searchResponse.onDeviceFounded(toSearchResult(result));
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                endSearch(true);
            }
        };
        response.onSearchStarted();
        try {
            scanner.startScan(scanCallback);
        } catch (SecurityException e) {
            endSearch(true);
            return;
        }
        main.postDelayed(scanTimeout, request.duration);
    }

    private static SearchResult toSearchResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        String name = record == null ? null : record.getDeviceName();
        if (name == null) {
            try {
                name = result.getDevice().getName();
            } catch (SecurityException e) {
                // Without the connect permission the name stays unknown.
            }
        }
        // This result holds only the name, the address and the scan record; BluetoothKit's
        // SearchResult also carries the device and its RSSI, which are dropped here.
        return new SearchResult(name, result.getDevice().getAddress(), record == null ? new byte[0] : record.getBytes());
    }

    public void stopSearch() {
        endSearch(true);
    }

    private void endSearch(boolean canceled) {
        if (scanCallback == null) {
            return;
        }
        main.removeCallbacks(scanTimeout);
        BluetoothAdapter adapter = adapter();
        try {
            BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        } catch (SecurityException | IllegalStateException e) {
            // The scan is already gone with the adapter or the permission.
        }
        SearchResponse response = searchResponse;
        scanCallback = null;
        searchResponse = null;
        if (canceled) {
            response.onSearchCanceled();
        } else {
            response.onSearchStopped();
        }
    }

    public void connect(String mac, BleConnectOptions options, final BleConnectResponse response) {
        disconnect(mac);
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            main.post(() -> response.onResponse(FAILED, null));
            return;
        }
        Connection connection = new Connection(mac, adapter.getRemoteDevice(mac), options, response);
        connections.put(mac, connection);
        connection.open();
    }

    public void disconnect(String mac) {
        Connection connection = connections.remove(mac);
        if (connection != null) {
            connection.close();
        }
    }

    /** The connection to mac once its services are known, else null. */
    private Connection ready(String mac) {
        Connection c = connections.get(mac);
        return c != null && c.gatt != null && c.connectResponse == null ? c : null;
    }

    private static BluetoothGattCharacteristic find(Connection c, UUID service, UUID character) {
        BluetoothGattService s = c == null ? null : c.gatt.getService(service);
        return s == null ? null : s.getCharacteristic(character);
    }

    public void requestMtu(String mac, int mtu, final BleMtuResponse response) {
        Connection c = ready(mac);
        if (c == null || c.mtuResponse != null || !c.gatt.requestMtu(mtu)) {
            main.post(() -> response.onResponse(FAILED, null));
            return;
        }
        c.mtuResponse = response;
    }

    public void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        Connection c = ready(mac);
        BluetoothGattCharacteristic ch = find(c, service, character);
        // A second write on a device fails at once while one is pending; BluetoothKit instead
        // queues requests per device and runs them in turn.
        if (ch == null || c.writeResponse != null) {
            main.post(() -> response.onResponse(FAILED));
            return;
        }
        ch.setValue(value);
        if (!c.gatt.writeCharacteristic(ch)) {
            main.post(() -> response.onResponse(FAILED));
            return;
        }
        c.writeResponse = response;
    }

    /** Enables notifications on the characteristic and writes its client configuration descriptor. */
    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        Connection c = ready(mac);
        BluetoothGattCharacteristic ch = find(c, service, character);
        if (ch == null || c.notifyResponse != null || !c.gatt.setCharacteristicNotification(ch, true)) {
            main.post(() -> response.onResponse(FAILED));
            return;
        }
        c.notifyListeners.put(character, response);
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            main.post(() -> response.onResponse(SUCCESS));
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!c.gatt.writeDescriptor(descriptor)) {
            c.notifyListeners.remove(character);
            main.post(() -> response.onResponse(FAILED));
            return;
        }
        c.notifyResponse = response;
    }

    /** One device's GATT session. State is only touched on the main thread; GATT callbacks are posted there. */
    private class Connection extends BluetoothGattCallback {
        final String mac;
        final BluetoothDevice device;
        final BleConnectOptions options;
        BleConnectResponse connectResponse;
        BluetoothGatt gatt;
        int connectTries;
        int discoverTries;
        final Runnable connectTimeout = this::retryConnect;
        final Runnable discoverTimeout = this::retryDiscover;
        BleMtuResponse mtuResponse;
        BleWriteResponse writeResponse;
        BleNotifyResponse notifyResponse;
        final Map<UUID, BleNotifyResponse> notifyListeners = new HashMap<>();

        Connection(String mac, BluetoothDevice device, BleConnectOptions options, BleConnectResponse response) {
            this.mac = mac;
            this.device = device;
            this.options = options;
            this.connectResponse = response;
        }

        void open() {
            connectTries++;
            try {
                gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            } catch (SecurityException e) {
                gatt = null;
            }
            if (gatt == null) {
                finishConnect(FAILED);
                return;
            }
            main.postDelayed(connectTimeout, options.connectTimeout);
        }

        void retryConnect() {
            main.removeCallbacks(connectTimeout);
            closeGatt();
            if (connectTries <= options.connectRetry) {
                open();
            } else {
                finishConnect(FAILED);
            }
        }

        void discover() {
            discoverTries++;
            main.postDelayed(discoverTimeout, options.serviceDiscoverTimeout);
            if (!gatt.discoverServices()) {
                retryDiscover();
            }
        }

        void retryDiscover() {
            main.removeCallbacks(discoverTimeout);
            if (discoverTries <= options.serviceDiscoverRetry) {
                discover();
            } else {
                closeGatt();
                finishConnect(FAILED);
            }
        }

        void finishConnect(int code) {
            BleConnectResponse response = connectResponse;
            connectResponse = null;
            BleGattProfile profile = null;
            if (code == SUCCESS) {
                List<BleGattService> services = new ArrayList<>();
                for (BluetoothGattService s : gatt.getServices()) {
                    services.add(new BleGattService(s.getUuid()));
                }
                profile = new BleGattProfile(services);
            } else if (connections.get(mac) == this) {
                connections.remove(mac);
            }
            response.onResponse(code, profile);
        }

        void closeGatt() {
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }

        void close() {
            main.removeCallbacks(connectTimeout);
            main.removeCallbacks(discoverTimeout);
            closeGatt();
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            main.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (connectResponse != null) {
                        main.removeCallbacks(connectTimeout);
                        discover();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connectResponse != null) {
                        retryConnect();
                    } else {
                        connections.remove(mac, this);
                        close();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            main.post(() -> {
                if (g != gatt || connectResponse == null) {
                    return;
                }
                main.removeCallbacks(discoverTimeout);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    finishConnect(SUCCESS);
                } else {
                    retryDiscover();
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, final int mtu, final int status) {
            main.post(() -> {
                BleMtuResponse response = mtuResponse;
                mtuResponse = null;
                if (response != null) {
                    response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? SUCCESS : FAILED, mtu);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, final int status) {
            main.post(() -> {
                BleWriteResponse response = writeResponse;
                writeResponse = null;
                if (response != null) {
                    response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? SUCCESS : FAILED);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            main.post(() -> {
                BleNotifyResponse response = notifyResponse;
                notifyResponse = null;
                if (response == null) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    notifyListeners.remove(descriptor.getCharacteristic().getUuid());
                }
                response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? SUCCESS : FAILED);
            });
        }

        /** Android 13 and later. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            final UUID service = ch.getService().getUuid();
            final UUID character = ch.getUuid();
            final byte[] copy = value.clone();
            main.post(() -> {
                BleNotifyResponse listener = notifyListeners.get(character);
                if (listener != null) {
                    listener.onNotify(service, character, copy);
                }
            });
        }

        /** Before Android 13. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }
    }
}
