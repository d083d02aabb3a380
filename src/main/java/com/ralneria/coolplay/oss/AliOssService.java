// PLACEHOLDER: owned by account
package com.ralneria.coolplay.oss;

import android.content.Context;

public class AliOssService {
    private static AliOssService instance;

    public static synchronized AliOssService getInstance() {
        if (instance == null) {
            instance = new AliOssService();
        }
        return instance;
    }

    public void initAliOSS(Context context) {
    }
}
