/*
 * Holds one greenDAO DaoSession over coolplay.db, which is opened writable when the manager is
 * built and handed out by getDaoSession. getInstance keeps a single manager for each
 * MyApplication.applicationContext.
 */
package com.ralneria.coolplay.dao;

import android.content.Context;

import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.greendao.DaoMaster;
import com.ralneria.coolplay.greendao.DaoSession;

/**
 * The app's local database.
 */
public class DBManager {

    private static final String DB_NAME = "coolplay.db";
    private static DBManager instance;
    private final DaoSession daoSession;
    private final Context context;

    private DBManager() {
        context = MyApplication.applicationContext;
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DB_NAME);
        // Opening the writable database here means the first getInstance call does disk work on
        // its caller's thread.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized DBManager getInstance() {
        // A new application (each Robolectric test has its own) gets its own database.
        if (instance == null || instance.context != MyApplication.applicationContext) {
            instance = new DBManager();
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
