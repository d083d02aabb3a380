package com.ralneria.coolplay.utils;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class IMThumbnailUtilsTest {

    /** Noise pictures whose search for a quality ends on one too large. */
    @Test
    public void compressedThumbnailStaysUnderTheLimit() {
        long limit = 32 * 1024L - 500;
        for (int side : new int[]{145, 190}) {
            Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            Random random = new Random(side);
            for (int x = 0; x < side; x++) {
                for (int y = 0; y < side; y++) {
                    bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
                }
            }
            ByteArrayOutputStream full = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, full);
            assertTrue(full.size() > limit);
            assertTrue(IMThumbnailUtils.compressByQuality(bitmap, limit, false).length <= limit);
        }
    }
}
