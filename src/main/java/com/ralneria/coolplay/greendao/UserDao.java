/*
 * Maps seven User fields to the USER table, keyed by the U_ID text column. Other User fields, such
 * as balance, token or pay limit, are not stored, so they come back null from a load. values and
 * bindValues write the row, and readEntity fills a new User through its setters in the same column
 * order.
 */
package com.ralneria.coolplay.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralneria.coolplay.domain.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * Keeps users (contacts and the people the user talks to) in table USER, keyed by uId.
 */
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "USER";

    public static class Properties {
        /**
         * The ordinals are the column positions that values writes in and readEntity's offsets
         * read from.
         */
        public static final Property UId = new Property(0, String.class, "uId", true, "U_ID");
        public static final Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public static final Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public static final Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public static final Property Phone = new Property(4, String.class, "phone", false, "PHONE");
        /**
         * Unlike MessageDao's int columns, type is a boxed Integer here, so the TYPE column is
         * nullable.
         */
        public static final Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public static final Property CreatedAt = new Property(6, Date.class, "createdAt", false, "CREATED_AT");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"USER\" (\"U_ID\" TEXT PRIMARY KEY NOT NULL, \"USERNAME\" TEXT, "
                + "\"NICKNAME\" TEXT, \"AVATAR\" TEXT, \"PHONE\" TEXT, \"TYPE\" INTEGER, \"CREATED_AT\" INTEGER)");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, User entity) {
        // Clearing first makes a skipped null entry end up as SQL NULL rather than as the previous
        // user's value.
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            // values converts type and createdAt to Long, so every non-null entry is either a
            // String or a Long.
            if (values[i] instanceof String) {
                stmt.bindString(i + 1, (String) values[i]);
            } else if (values[i] instanceof Long) {
                stmt.bindLong(i + 1, (Long) values[i]);
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof String) {
                stmt.bindString(i + 1, (String) values[i]);
            } else if (values[i] instanceof Long) {
                stmt.bindLong(i + 1, (Long) values[i]);
            }
        }
    }

    /** The columns' values in table order; null where the user has none. */
    private static Object[] values(User entity) {
        // A type of 0 becomes 0L, while a null type stays null, is left unbound, and so stores
        // NULL in TYPE.
        return new Object[]{entity.getuId(), entity.getUsername(), entity.getNickname(), entity.getAvatar(), entity.getPhone(),
                entity.getType() == null ? null : (long) entity.getType(),
                entity.getCreatedAt() == null ? null : entity.getCreatedAt().getTime()};
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is U_ID, the first column at the given offset.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setuId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // The isNull check keeps a NULL TYPE as null; getInt alone would turn it into 0, which is
        // the normal-user value. It also overrides the -1 that a new User starts with.
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // CREATED_AT holds milliseconds and is turned back into a Date; a NULL column gives a null
        // date.
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
    }

    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        // The key is the user's own uId, so the SQLite row id is not used.
        return entity.getuId();
    }

    @Override
    public String getKey(User entity) {
        return entity == null ? null : entity.getuId();
    }

    @Override
    public boolean hasKey(User entity) {
        // A user made with new User(id) has a key, and one with a null uId has none.
        return entity.getuId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
