package com.ralneria.coolplay.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Ids made on the device.
 */
public class IDUtils {

    private static final Random RANDOM = new Random();

    /** The time to the millisecond followed by four random digits, e.g. 202401311530001234567. */
    public static String genOrderItemId() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return time + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
    }
}
