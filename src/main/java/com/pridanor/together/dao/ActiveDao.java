/*
 * greenDAO mapping between Active objects and the SQLite table tb_active, keyed by the string id.
 * Column positions are fixed by the Properties ordinals 0–15: createTable declares columns in that
 * order, bindValues writes them to statement slots 1–16, and both readEntity methods read them at
 * cursor offset plus ordinal. The session-aware constructor keeps the DaoSession so attachEntity
 * can hand it to each entity. Changing a column therefore means editing Properties, createTable,
 * bindValues, both readEntity methods and the Active constructor in step.
 */
package com.pridanor.together.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tb_active".
*/
public class ActiveDao extends AbstractDao<Active, String> {

    public static final String TABLENAME = "tb_active";

    /**
     * Properties of entity Active.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, entity field name, primary-key flag and
         * column name; only Id is the key. Names differ where the column uses underscores, e.g.
         * deviceId maps to device_id.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        /**
         * Time is a Long column, bound with bindLong and read with getLong.
         */
        public final static Property Time = new Property(1, Long.class, "time", false, "time");
        public final static Property DeviceId = new Property(2, Integer.class, "deviceId", false, "device_id");
        public final static Property Type = new Property(3, String.class, "type", false, "type");
        public final static Property OLonLat = new Property(4, String.class, "oLonLat", false, "o_lonlat");
        public final static Property Content = new Property(5, String.class, "content", false, "content");
        public final static Property File = new Property(6, String.class, "file", false, "file");
        public final static Property Action = new Property(7, Integer.class, "action", false, "action");
        public final static Property Sign = new Property(8, Integer.class, "sign", false, "sign");
        public final static Property Friend = new Property(9, String.class, "friend", false, "friend");
        public final static Property Status = new Property(10, Integer.class, "status", false, "status");
        public final static Property Onoff = new Property(11, Integer.class, "onoff", false, "onoff");
        public final static Property Mobile = new Property(12, String.class, "mobile", false, "mobile");
        /**
         * From maps to the column 'from', which is an SQL keyword. createTable single-quotes every
         * column name, so it can serve as an identifier.
         */
        public final static Property From = new Property(13, Integer.class, "from", false, "from");
        public final static Property Inout = new Property(14, Integer.class, "inout", false, "inout");
        public final static Property Mode = new Property(15, Integer.class, "mode", false, "mode");
    };

    /**
     * Null when the config-only constructor was used. attachEntity then passes null, and entities
     * stay detached.
     */
    private DaoSession daoSession;


    public ActiveDao(DaoConfig config) {
        super(config);
    }
    
    public ActiveDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements get IF NOT EXISTS, so
        // running this on an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is a NOT NULL primary key, so every stored row needs an id set by the caller.
        db.execSQL("CREATE TABLE " + constraint + "'tb_active' (" + //
                "'id' VARCHAR(32) PRIMARY KEY NOT NULL ," + // 0: id
                "'time' INTEGER," + // 1: time
                "'device_id' INTEGER," + // 2: deviceId
                "'type' VARCHAR(6)," + // 3: type
                "'o_lonlat' VARCHAR(64)," + // 4: oLonLat
                "'content' TEXT," + // 5: content
                "'file' VARCHAR(128)," + // 6: file
                "'action' INTEGER," + // 7: action
                "'sign' INTEGER," + // 8: sign
                "'friend' TEXT," + // 9: friend
                "'status' INTEGER," + // 10: status
                "'onoff' INTEGER," + // 11: onoff
                "'mobile' VARCHAR(16)," + // 12: mobile
                "'from' INTEGER," + // 13: from
                "'inout' INTEGER," + // 14: inout
                "'mode' INTEGER);"); // 15: mode
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tb_active_id ON tb_active" +
                " (id);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Drops only the table; SQLite removes the table's indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tb_active'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Active entity) {
        // The statement is reused, and null fields are skipped below. Without this clear, a
        // skipped slot would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Slots are 1-based, one past the Properties ordinal: id at ordinal 0 goes to slot 1,
            // and mode at ordinal 15 goes to slot 16.
            stmt.bindString(1, id);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(2, time);
        }
 
        Integer deviceId = entity.getDeviceId();
        if (deviceId != null) {
            // Integer fields are widened and bound with bindLong; they read back with getInt.
            stmt.bindLong(3, deviceId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String oLonLat = entity.getOLonLat();
        if (oLonLat != null) {
            stmt.bindString(5, oLonLat);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(7, file);
        }
 
        Integer action = entity.getAction();
        if (action != null) {
            stmt.bindLong(8, action);
        }
 
        Integer sign = entity.getSign();
        if (sign != null) {
            stmt.bindLong(9, sign);
        }
 
        String friend = entity.getFriend();
        if (friend != null) {
            stmt.bindString(10, friend);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Integer onoff = entity.getOnoff();
        if (onoff != null) {
            stmt.bindLong(12, onoff);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(13, mobile);
        }
 
        Integer from = entity.getFrom();
        if (from != null) {
            stmt.bindLong(14, from);
        }
 
        Integer inout = entity.getInout();
        if (inout != null) {
            stmt.bindLong(15, inout);
        }
 
        Integer mode = entity.getMode();
        if (mode != null) {
            stmt.bindLong(16, mode);
        }
    }

    @Override
    protected void attachEntity(Active entity) {
        // Called by the AbstractDao base when it attaches an entity. It gives the entity this
        // DAO's session, which the entity's relationship and convenience methods require.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits in the first column at offset, matching Id's ordinal 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Active readEntity(Cursor cursor, int offset) {
        // offset lets the same code read an Active from a joined row where its columns start
        // later. For example, with offset 5 the id comes from column 5 and time from column 6.
        Active entity = new Active( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // deviceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // oLonLat
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // file
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // action
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // sign
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // friend
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // onoff
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // mobile
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // from
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // inout
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) // mode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Active entity, int offset) {
        // Overwrites every field of an existing instance, as when refreshing. A NULL column sets
        // the field to null rather than leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOLonLat(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAction(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSign(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setFriend(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setOnoff(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setMobile(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFrom(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setInout(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setMode(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Active entity, long rowId) {
        // rowId is ignored: the key is the string id the caller set before inserting.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Active entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True allows update calls on stored Active rows through this DAO.
        return true;
    }
    
}
