package com.ralneria.coolplay.dao;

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

    private DBManager() {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(MyApplication.applicationContext, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
