/*
 * Maps Message entities to rows of the MESSAGE table, whose text ID is the primary key, so
 * insertOrReplace of a message with a known id overwrites the earlier row. Writes go through
 * values, which lists the ten columns in table order, and bindValues binds them as 1-based
 * parameters. Reads go through readEntity, which walks the same column order from a cursor offset.
 * The created date is stored as epoch milliseconds.
 */
package com.ralneria.coolplay.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralneria.coolplay.domain.Message;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * Keeps chat and notice messages in table MESSAGE, keyed by id.
 */
public class MessageDao extends AbstractDao<Message, String> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Each property's ordinal equals its column position, and both values and readEntity rely on
     * that order.
     */
    public static class Properties {
        public static final Property Id = new Property(0, String.class, "id", true, "ID");
        public static final Property CId = new Property(1, String.class, "cId", false, "C_ID");
        public static final Property FromId = new Property(2, String.class, "fromId", false, "FROM_ID");
        public static final Property ToId = new Property(3, String.class, "toId", false, "TO_ID");
        /**
         * TYPE, SUB_TYPE and VISIBLE are primitive ints stored NOT NULL; every other column may be
         * NULL.
         */
        public static final Property Type = new Property(4, int.class, "type", false, "TYPE");
        public static final Property SubType = new Property(5, int.class, "subType", false, "SUB_TYPE");
        public static final Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public static final Property Extra = new Property(7, String.class, "extra", false, "EXTRA");
        public static final Property Visible = new Property(8, int.class, "visible", false, "VISIBLE");
        public static final Property Created = new Property(9, Date.class, "created", false, "CREATED");
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"MESSAGE\" (\"ID\" TEXT PRIMARY KEY NOT NULL, \"C_ID\" TEXT, "
                + "\"FROM_ID\" TEXT, \"TO_ID\" TEXT, \"TYPE\" INTEGER NOT NULL, \"SUB_TYPE\" INTEGER NOT NULL, "
                + "\"CONTENT\" TEXT, \"EXTRA\" TEXT, \"VISIBLE\" INTEGER NOT NULL, \"CREATED\" INTEGER)");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Message entity) {
        // Clearing first means a null value, which the loop skips, leaves its parameter unbound
        // and so stored as SQL NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            // Only String and Long need branches, because values widens the ints and the date to
            // long, so every non-null entry falls into one of the two.
            if (values[i] instanceof String) {
                stmt.bindString(i + 1, (String) values[i]);
            } else if (values[i] instanceof Long) {
                stmt.bindLong(i + 1, (Long) values[i]);
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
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

    /** The columns' values in table order; null where the message has none. */
    private static Object[] values(Message entity) {
        // For a message with type 1 and no created date, the array holds 1L at index 4 and null at
        // index 9, so CREATED stays NULL.
        return new Object[]{entity.getId(), entity.getcId(), entity.getFromId(), entity.getToId(),
                (long) entity.getType(), (long) entity.getSubType(), entity.getContent(), entity.getExtra(),
                (long) entity.getVisible(), entity.getCreated() == null ? null : entity.getCreated().getTime()};
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the ID column at the cursor's offset.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        Message entity = new Message();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setcId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFromId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // These columns are NOT NULL, so they are read without an isNull check.
        entity.setType(cursor.getInt(offset + 4));
        entity.setSubType(cursor.getInt(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExtra(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVisible(cursor.getInt(offset + 8));
        // CREATED holds milliseconds, so a stored 1000 reads back as one second after the epoch;
        // only a NULL column gives a null date.
        entity.setCreated(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
    }

    @Override
    protected String updateKeyAfterInsert(Message entity, long rowId) {
        // The key is the message's own id, so the SQLite row id is not used.
        return entity.getId();
    }

    @Override
    public String getKey(Message entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    public boolean hasKey(Message entity) {
        // A message with a null id carries no key, so it cannot be updated or deleted by key.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows existing rows to be updated in place by key.
        return true;
    }
}
