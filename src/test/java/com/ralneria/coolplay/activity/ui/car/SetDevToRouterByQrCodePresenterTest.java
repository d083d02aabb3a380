/*
 * Tests the presenter that puts the phone's WiFi details into a QR code and then reports the
 * device it finds. The test shadows WifiManager with an SSID, a MAC, a DHCP address and, later, a
 * scan result, and logs every view callback as a string in call order. With no scan result the
 * presenter returns no code and reports failure. With one, the code's text is read back from the
 * bitmap by a small reader that handles only simple QR codes, such as this text needs. After the
 * main looper runs, two more callbacks arrive: a success with a device id and the add result.
 */
package com.ralneria.coolplay.activity.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.manager.db.XMDevInfo;
import com.utils.XMWifiManager;
import com.utils.XUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetDevToRouterByQrCodePresenterTest {

    @Test
    public void qrCodeCarriesThePhonesWiFiAndTheFoundCameraIsAdded() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the singleton so it is built again against this test's shadowed WifiManager, not
        // one cached by an earlier test.
        ReflectionHelpers.setStaticField(XMWifiManager.class, "instance", null);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte, so the hex reads back to front.
        dhcp.ipAddress = 0x1701A8C0; // 192.168.1.23
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Each callback is logged as text in call order, so the asserts check both what came and
        // in what order.
        List<String> heard = new ArrayList<>();
        SetDevToRouterByQrCodeContract.ISetDevToRouterByQrCodeView view = new SetDevToRouterByQrCodeContract.ISetDevToRouterByQrCodeView() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onSetDevToRouterResult(boolean success, XMDevInfo xmDevInfo) {
                // Logged as the success flag and the device id, with null when no device is given.
                heard.add(success + " " + (xmDevInfo == null ? null : xmDevInfo.getDevId()));
            }

            @Override
            public void onAddDevToAccountResult(String result) {
                heard.add(result);
            }
        };
        SetDevToRouterByQrCodePresenter presenter = new SetDevToRouterByQrCodePresenter(view);
        // Reads the connected network from the shadowed WifiManager; the SSID getter then returns
        // it.
        presenter.initWiFi();
        assertEquals("HomeWiFi", presenter.getConnectWiFiSsid());

        // The network is not in the scan results yet: no code.
        assertNull(presenter.startSetDevToRouterByQrCode("secret12"));
        assertEquals("false null", heard.get(0));

        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeWiFi", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", 2412, -40)));
        Bitmap code = presenter.startSetDevToRouterByQrCode("secret12");
        // The code's text holds the auth type derived from the scan result's capabilities, the
        // SSID, the password, the MAC without colons and the phone's IP, in that order.
        assertEquals("WIFI:T:" + XUtils.getEncrypPasswordType("[WPA2-PSK-CCMP][ESS]") + ";S:HomeWiFi;P:secret12;M:aabbccddeeff;I:192.168.1.23;;",
                decode(code));
        // The device search ends on the main looper; after it, a success with a non-null device id
        // and then the add result have been logged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, heard.size());
        assertEquals(true, heard.get(1).startsWith("true ") && !heard.get(1).equals("true null"));
        assertEquals("添加摄像头成功", heard.get(2));
        // Ends the search the presenter started.
        presenter.stopSetDevToRouterByQrCode();
    }

    /** Reads a one-block, mask-0, byte-mode QR code (level L, up to version 5) back into its text. */
    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int origin = 0;
        // The quiet zone is white, so walking down the diagonal first meets the top-left corner of
        // the top-left finder.
        while (bitmap.getPixel(origin, origin) != Color.BLACK) {
            origin++;
        }
        int run = 0;
        while (bitmap.getPixel(origin + run, origin) == Color.BLACK) {
            run++;
        }
        // A finder's top edge is a run of 7 black modules, so its length in pixels over 7 gives
        // pixels per module.
        int scale = run / 7;
        // Takes the right margin to equal the left one, measured as origin.
        int size = (width - 2 * origin) / scale;
        // A code is 17 + 4 × version modules wide: 21 gives version 1, 29 gives version 3.
        int version = (size - 17) / 4;
        boolean[][] function = new boolean[size][size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Finders with their separators and format bits fill 9×9 at the top left, 9×8 at
                // the top right and 8×9 at the bottom left; the dark module falls inside the
                // bottom-left block.
                boolean finder = (y < 9 && x < 9) || (y < 9 && x >= size - 8) || (y >= size - 8 && x < 9);
                // Versions 2 to 6 have one 5×5 alignment pattern centred at 4 × version + 10; for
                // version 2 that is 18 in a 25-module code.
                boolean align = version > 1 && Math.abs(y - (4 * version + 10)) <= 2 && Math.abs(x - (4 * version + 10)) <= 2;
                // Row and column 6 carry the timing patterns.
                function[y][x] = finder || align || x == 6 || y == 6;
            }
        }
        List<Integer> bits = new ArrayList<>();
        // Data runs in two-column strips from the right edge leftwards; the strip that would hold
        // column 6 moves left by one so the timing column is skipped.
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    // Strips alternate direction, the first going up: for size 21 and right 20,
                    // (21 & 2) is 0, so y starts at 20; the next strip, right 18, gives (19 & 2) =
                    // 2 and goes down.
                    int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
                    if (!function[y][x]) {
                        // Samples each module at its top-left pixel.
                        boolean dark = bitmap.getPixel(origin + x * scale, origin + y * scale) == Color.BLACK;
                        // Mask 0 darkens modules where x + y is even, so comparing against that
                        // parity undoes it.
                        bits.add(dark != ((x + y) % 2 == 0) ? 1 : 0);
                    }
                }
            }
        }
        // Mode indicator 0100 is byte mode.
        assertEquals(4, read(bits, 0, 4));
        // In versions 1 to 9, byte mode has an 8-bit character count.
        int length = read(bits, 4, 8);
        byte[] text = new byte[length];
        // With a single block, data codewords come out in order, so each byte follows the last.
        for (int i = 0; i < length; i++) {
            text[i] = (byte) read(bits, 12 + i * 8, 8);
        }
        return new String(text, StandardCharsets.UTF_8);
    }

    /**
     * Reads count bits starting at from as a big-endian unsigned number; the bits 0,1,0,0 give 4.
     */
    private static int read(List<Integer> bits, int from, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = value << 1 | bits.get(from + i);
        }
        return value;
    }
}
