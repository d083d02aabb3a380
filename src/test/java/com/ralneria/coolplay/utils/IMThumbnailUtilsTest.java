/*
 * Robolectric tests for IMThumbnailUtils. One test fills square bitmaps with seeded random noise
 * so that a full-quality JPEG is larger than a byte limit, then checks that compressByQuality
 * brings the result under that limit. The other test checks the four numbers
 * getResizedDimensionOfThumbnail returns: for both orientations of one source, and the
 * ImageMsgPacker defaults when a side is zero. It also checks that rotateBitmap swaps the sides
 * for 90 degrees and returns null for zero degrees.
 */
package com.ralneria.coolplay.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class IMThumbnailUtilsTest {

    /** Noise pictures whose search for a quality ends on one too large. */
    @Test
    public void compressedThumbnailStaysUnderTheLimit() {
        // The limit is 32 KiB less 500 bytes, so 32768 - 500 = 32268 bytes.
        long limit = 32 * 1024L - 500;
        for (int side : new int[]{145, 190}) {
            Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            // Seeding with the side gives the same noise, and so the same JPEG sizes, on every
            // run.
            Random random = new Random(side);
            for (int x = 0; x < side; x++) {
                for (int y = 0; y < side; y++) {
                    // The alpha byte is forced to opaque, and nextInt(0xFFFFFF) picks the RGB
                    // bits.
                    bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
                }
            }
            ByteArrayOutputStream full = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, full);
            // This asserts the premise: if the full-quality JPEG already fit, compressByQuality
            // would have nothing to shrink.
            assertTrue(full.size() > limit);
            assertTrue(IMThumbnailUtils.compressByQuality(bitmap, limit, false).length <= limit);
        }
    }

    @Test
    public void thumbnailsFitTheDisplayWithoutSizeGetTheDefaultAndRotationSwapsTheSides() {
        // A 100 by 400 source and its 400 by 100 transpose, on a 200 by 200 display, give the same
        // array.
        assertArrayEquals(new int[] {200, 200, 100, 100}, IMThumbnailUtils.getResizedDimensionOfThumbnail(100, 400, 200, 200));
        assertArrayEquals(new int[] {200, 200, 100, 100}, IMThumbnailUtils.getResizedDimensionOfThumbnail(400, 100, 200, 200));
        ImageMsgPacker packer = new ImageMsgPacker(RuntimeEnvironment.getApplication());
        assertArrayEquals(new int[] {packer.getDefaultWidth(), packer.getDefaultHeight(), packer.getDefaultWidth(), packer.getDefaultHeight()},
                IMThumbnailUtils.getResizedDimensionOfThumbnail(0, 300, 200, 200));

        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Bitmap rotated = IMThumbnailUtils.rotateBitmap(bitmap, 90);
        assertEquals(50, rotated.getWidth());
        assertEquals(100, rotated.getHeight());
        // A zero angle returns null, not the same bitmap.
        assertNull(IMThumbnailUtils.rotateBitmap(bitmap, 0));
    }
}
