package com.ralneria.coolplay.stub;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for a phone's shared storage, as a shadow of Environment that every run uses
 * (robolectric.properties): it is mounted, as on a phone, where Robolectric starts with it removed.
 */
@Implements(Environment.class)
public class SharedStorage extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
