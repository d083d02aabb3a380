package com.ralneria.coolplay.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IMThumbnailUtilsTest {

    @Test
    public void thumbnailsFitTheDisplayWithoutSizeGetTheDefaultAndRotationSwapsTheSides() {
        assertArrayEquals(new int[] {200, 200, 100, 100}, IMThumbnailUtils.getResizedDimensionOfThumbnail(100, 400, 200, 200));
        assertArrayEquals(new int[] {200, 200, 100, 100}, IMThumbnailUtils.getResizedDimensionOfThumbnail(400, 100, 200, 200));
        ImageMsgPacker packer = new ImageMsgPacker(RuntimeEnvironment.getApplication());
        assertArrayEquals(new int[] {packer.getDefaultWidth(), packer.getDefaultHeight(), packer.getDefaultWidth(), packer.getDefaultHeight()},
                IMThumbnailUtils.getResizedDimensionOfThumbnail(0, 300, 200, 200));

        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Bitmap rotated = IMThumbnailUtils.rotateBitmap(bitmap, 90);
        assertEquals(50, rotated.getWidth());
        assertEquals(100, rotated.getHeight());
        assertNull(IMThumbnailUtils.rotateBitmap(bitmap, 0));
    }
}
