package com.pridanor.together.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "tb_msg".
 */
public class MsgDao extends AbstractDao<Msg, String> {

    public static final String TABLENAME = "tb_msg";

    /**
     * Properties of entity Msg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property Msg = new Property(1, String.class, "msg", false, "msg");
        public final static Property Time = new Property(2, Long.class, "time", false, "time");
        public final static Property Type = new Property(3, Integer.class, "type", false, "type");
        public final static Property DeviceId = new Property(4, Integer.class, "deviceId", false, "device_id");
        public final static Property FriendId = new Property(5, Integer.class, "friendId", false, "friend_id");
        public final static Property OLonlat = new Property(6, String.class, "oLonlat", false, "o_lonlat");
        public final static Property Title = new Property(7, String.class, "title", false, "title");
        public final static Property Sender = new Property(8, String.class, "sender", false, "sender");
        public final static Property Status = new Property(9, Integer.class, "status", false, "status");
        public final static Property IsRead = new Property(10, Integer.class, "isRead", false, "is_read");
        public final static Property VoiceTime = new Property(11, Integer.class, "voiceTime", false, "voice_time");
    }


    public MsgDao(DaoConfig config) {
        super(config);
    }

    public MsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'tb_msg' (" +
                "'id' VARCHAR(32) PRIMARY KEY NOT NULL ," + // 0: id
                "'msg' TEXT," + // 1: msg
                "'time' INTEGER," + // 2: time
                "'type' INTEGER," + // 3: type
                "'device_id' INTEGER," + // 4: deviceId
                "'friend_id' INTEGER," + // 5: friendId
                "'o_lonlat' VARCHAR(64)," + // 6: oLonlat
                "'title' TEXT," + // 7: title
                "'sender' VARCHAR(32)," + // 8: sender
                "'status' INTEGER," + // 9: status
                "'is_read' INTEGER," + // 10: isRead
                "'voice_time' INTEGER);"); // 11: voiceTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tb_msg'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Msg entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(2, msg);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }
 
        Integer deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(5, deviceId);
        }
 
        Integer friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindLong(6, friendId);
        }
 
        String oLonlat = entity.getOLonlat();
        if (oLonlat != null) {
            stmt.bindString(7, oLonlat);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(9, sender);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
 
        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(11, isRead);
        }
 
        Integer voiceTime = entity.getVoiceTime();
        if (voiceTime != null) {
            stmt.bindLong(12, voiceTime);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Msg readEntity(Cursor cursor, int offset) {
        Msg entity = new Msg( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msg
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // time
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // deviceId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // friendId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // oLonlat
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sender
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // status
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // isRead
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // voiceTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Msg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMsg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDeviceId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setFriendId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setOLonlat(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSender(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIsRead(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setVoiceTime(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Msg entity, long rowId) {
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Msg entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
