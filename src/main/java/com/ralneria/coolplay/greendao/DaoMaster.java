/*
 * Defines schema version 1 with the USER and MESSAGE tables. The constructor registers both DAO
 * classes, so newSession can build a DaoSession from their configs. OpenHelper creates both tables
 * when the database file is first made.
 */
package com.ralneria.coolplay.greendao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * The database's schema: its tables and their DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * The same number is given to the master and to OpenHelper, which records it with the database
     * file.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(MessageDao.class);
    }

    /**
     * Because both statements use CREATE TABLE IF NOT EXISTS, calling this again leaves existing
     * tables and their rows unchanged.
     */
    public static void createAllTables(Database db) {
        UserDao.createTable(db);
        MessageDao.createTable(db);
    }

    @Override
    public DaoSession newSession() {
        // With the Session scope, loading the same key twice within one session returns the same
        // cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables when the database is new. */
    public static class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db);
        }
    }
}
