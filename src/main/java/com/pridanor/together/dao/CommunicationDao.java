package com.pridanor.together.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "tb_communication".
 */
public class CommunicationDao extends AbstractDao<Communication, String> {

    public static final String TABLENAME = "tb_communication";

    /**
     * Properties of entity Communication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property Time = new Property(1, Long.class, "time", false, "time");
        public final static Property DeviceId = new Property(2, Integer.class, "deviceId", false, "device_id");
        public final static Property Type = new Property(3, String.class, "type", false, "type");
        public final static Property O_lonlat = new Property(4, String.class, "o_lonlat", false, "o_lonlat");
        public final static Property Content = new Property(5, String.class, "content", false, "content");
        public final static Property Action = new Property(6, Integer.class, "action", false, "action");
        public final static Property Friend = new Property(7, String.class, "friend", false, "friend");
        public final static Property Status = new Property(8, Integer.class, "status", false, "status");
        public final static Property Mobile = new Property(9, String.class, "mobile", false, "mobile");
        public final static Property Inout = new Property(10, Integer.class, "inout", false, "inout");
        public final static Property Mode = new Property(11, Integer.class, "mode", false, "mode");
        public final static Property Msg = new Property(12, String.class, "msg", false, "msg");
        public final static Property Contact = new Property(13, String.class, "contact", false, "contact");
    }


    public CommunicationDao(DaoConfig config) {
        super(config);
    }

    public CommunicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'tb_communication' (" +
                "'id' VARCHAR(32) PRIMARY KEY NOT NULL ," + // 0: id
                "'time' INTEGER," + // 1: time
                "'device_id' INTEGER," + // 2: deviceId
                "'type' VARCHAR(6)," + // 3: type
                "'o_lonlat' VARCHAR(64)," + // 4: o_lonlat
                "'content' TEXT," + // 5: content
                "'action' INTEGER," + // 6: action
                "'friend' TEXT," + // 7: friend
                "'status' INTEGER," + // 8: status
                "'mobile' VARCHAR(16)," + // 9: mobile
                "'inout' INTEGER," + // 10: inout
                "'mode' INTEGER," + // 11: mode
                "'msg' TEXT," + // 12: msg
                "'contact' TEXT);"); // 13: contact
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tb_communication'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Communication entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(2, time);
        }
 
        Integer deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(3, deviceId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String o_lonlat = entity.getO_lonlat();
        if (o_lonlat != null) {
            stmt.bindString(5, o_lonlat);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
 
        Integer action = entity.getAction();
        if (action != null) {
            stmt.bindLong(7, action);
        }
 
        String friend = entity.getFriend();
        if (friend != null) {
            stmt.bindString(8, friend);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(10, mobile);
        }
 
        Integer inout = entity.getInout();
        if (inout != null) {
            stmt.bindLong(11, inout);
        }
 
        Integer mode = entity.getMode();
        if (mode != null) {
            stmt.bindLong(12, mode);
        }
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(13, msg);
        }
 
        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(14, contact);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Communication readEntity(Cursor cursor, int offset) {
        Communication entity = new Communication( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // deviceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // o_lonlat
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // action
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // friend
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mobile
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // inout
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // mode
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // msg
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // contact
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Communication entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setO_lonlat(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAction(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setFriend(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setMobile(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setInout(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setMode(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setMsg(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setContact(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Communication entity, long rowId) {
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Communication entity) {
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
