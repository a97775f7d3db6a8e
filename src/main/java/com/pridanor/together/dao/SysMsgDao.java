/*
 * Maps SysMsg objects to and from the tb_sys_msg table for the greenDAO AbstractDao base class,
 * keyed by the String id column. createTable and dropTable manage the schema, and bindValues
 * writes the fourteen fields into statement parameters 1 to 14. The readEntity overloads build or
 * refill an entity from a cursor, and getKey, readKey and updateKeyAfterInsert expose the id as
 * the entity key. All of these rely on the same column order, fixed by the ordinals in Properties.
 */
package com.pridanor.together.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "tb_sys_msg".
 */
public class SysMsgDao extends AbstractDao<SysMsg, String> {

    public static final String TABLENAME = "tb_sys_msg";

    /**
     * Properties of entity SysMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is flagged as a key (true); ordinals 0 to 13 give each column's position, which
         * equals the bind index minus one and the offset added in readEntity.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property Time = new Property(1, Long.class, "time", false, "time");
        public final static Property Type = new Property(2, Integer.class, "type", false, "type");
        public final static Property CateId = new Property(3, Integer.class, "cateId", false, "cate_id");
        public final static Property Action = new Property(4, Integer.class, "action", false, "action");
        /**
         * The column name here is objectId rather than an underscored form like cate_id, and it
         * must match the name used in createTable for queries built from this property.
         */
        public final static Property ObjectId = new Property(5, Integer.class, "objectId", false, "objectId");
        public final static Property Battery = new Property(6, Integer.class, "battery", false, "battery");
        public final static Property Operator = new Property(7, String.class, "operator", false, "operator");
        public final static Property DeviceId = new Property(8, Integer.class, "deviceId", false, "device_id");
        public final static Property FriendId = new Property(9, Integer.class, "friendId", false, "friend_id");
        public final static Property Friend = new Property(10, String.class, "friend", false, "friend");
        public final static Property Fence = new Property(11, String.class, "fence", false, "fence");
        public final static Property Target = new Property(12, String.class, "target", false, "target");
        public final static Property OLonlat = new Property(13, String.class, "oLonlat", false, "o_lonlat");
    }


    public SysMsgDao(DaoConfig config) {
        super(config);
    }

    public SysMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite does not enforce VARCHAR lengths, so declared sizes such as VARCHAR(32) neither
        // truncate nor reject longer strings; only the id's PRIMARY KEY NOT NULL constraint
        // restricts values.
        db.execSQL("CREATE TABLE " + constraint + "'tb_sys_msg' (" +
                "'id' VARCHAR(32) PRIMARY KEY NOT NULL ," + // 0: id
                "'time' INTEGER," + // 1: time
                "'type' INTEGER," + // 2: type
                "'cate_id' INTEGER," + // 3: cateId
                "'action' INTEGER," + // 4: action
                "'objectId' INTEGER," + // 5: objectId
                "'battery' INTEGER," + // 6: battery
                "'operator' TEXT," + // 7: operator
                "'device_id' INTEGER," + // 8: deviceId
                "'friend_id' INTEGER," + // 9: friendId
                "'friend' VARCHAR(32)," + // 10: friend
                "'fence' VARCHAR(48)," + // 11: fence
                "'target' VARCHAR(64)," + // 12: target
                "'o_lonlat' VARCHAR(64));"); // 13: oLonlat
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tb_sys_msg'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SysMsg entity) {
        // Clearing first makes every skipped field NULL; without it, a reused statement would
        // insert the previous SysMsg's value for any field that is null now.
        stmt.clearBindings();
 
        // Strings bind with bindString and numbers with bindLong; an Integer widens to long, so a
        // type of 3 binds as 3L at index 3.
        String id = entity.getId();
        if (id != null) {
            // A null id skips this bind and leaves parameter 1 NULL, which SQLite rejects on
            // insert because of the NOT NULL primary key.
            stmt.bindString(1, id);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(2, time);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        Integer cateId = entity.getCateId();
        if (cateId != null) {
            stmt.bindLong(4, cateId);
        }
 
        Integer action = entity.getAction();
        if (action != null) {
            stmt.bindLong(5, action);
        }
 
        Integer objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(6, objectId);
        }
 
        Integer battery = entity.getBattery();
        if (battery != null) {
            stmt.bindLong(7, battery);
        }
 
        String operator = entity.getOperator();
        if (operator != null) {
            stmt.bindString(8, operator);
        }
 
        Integer deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(9, deviceId);
        }
 
        Integer friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindLong(10, friendId);
        }
 
        String friend = entity.getFriend();
        if (friend != null) {
            stmt.bindString(11, friend);
        }
 
        String fence = entity.getFence();
        if (fence != null) {
            stmt.bindString(12, fence);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(13, target);
        }
 
        String oLonlat = entity.getOLonlat();
        if (oLonlat != null) {
            // Index 14 is the last parameter, matching ordinal 13; adding a column means extending
            // this sequence, createTable, Properties and both readEntity methods at the same
            // position.
            stmt.bindString(14, oLonlat);
        }
    }

    /** @inheritdoc */
    @Override
    public String getKey(SysMsg entity) {
        // Returns null for a null entity instead of throwing; otherwise it returns the id, which
        // may itself be null on an entity that has not been filled in yet.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    public SysMsg readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes null rather than a number
        // from getInt or getLong; with offset 0, the id comes from column 0 and oLonlat from
        // column 13.
        SysMsg entity = new SysMsg(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // cateId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // action
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // objectId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // battery
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // operator
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // deviceId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // friendId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // friend
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // fence
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // target
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // oLonlat
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SysMsg entity, int offset) {
        // Refills an existing instance field by field, including the id, using the same offsets as
        // the constructor path; every field is overwritten, so nulls in the row clear old values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCateId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setAction(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setObjectId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setBattery(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setOperator(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDeviceId(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setFriendId(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setFriend(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFence(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTarget(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOLonlat(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(SysMsg entity, long rowId) {
        // The key is the String id already set on the entity, so the SQLite rowId passed in is
        // ignored rather than copied into the entity.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the id at offset + 0, so, like readEntity, it expects a cursor row that holds
        // this entity's columns starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
