package com.pridanor.together.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "tb_foot".
 */
public class FootDao extends AbstractDao<Foot, Void> {

    public static final String TABLENAME = "tb_foot";

    /**
     * Properties of entity Foot.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Tim = new Property(0, Long.class, "tim", true, "tim");
        public final static Property DeviceId = new Property(1, Integer.class, "deviceId", true, "device_id");
        public final static Property Dates = new Property(2, Long.class, "dates", false, "dates");
        public final static Property LocWay = new Property(3, Integer.class, "locWay", false, "loc_way");
        public final static Property Times = new Property(4, String.class, "times", false, "times");
        public final static Property Gps = new Property(5, String.class, "gps", false, "gps");
        public final static Property Accuracy = new Property(6, Integer.class, "accuracy", false, "accuracy");
    }


    public FootDao(DaoConfig config) {
        super(config);
    }

    public FootDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A footprint is one point of one device at one time, so footprints fetched again replace
        // the stored ones.
        db.execSQL("CREATE TABLE " + constraint + "'tb_foot' (" +
                "'tim' INTEGER NOT NULL," + // 0: tim
                "'device_id' INTEGER NOT NULL," + // 1: deviceId
                "'dates' INTEGER," + // 2: dates
                "'loc_way' INTEGER," + // 3: locWay
                "'times' VARCHAR(32)," + // 4: times
                "'gps' VARCHAR(128)," + // 5: gps
                "'accuracy' INTEGER," + // 6: accuracy
                "primary key (tim,device_id));");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tb_foot'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Foot entity) {
        stmt.clearBindings();
 
        Long tim = entity.getTim();
        if (tim != null) {
            stmt.bindLong(1, tim);
        }
 
        Integer deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(2, deviceId);
        }
 
        Long dates = entity.getDates();
        if (dates != null) {
            stmt.bindLong(3, dates);
        }
 
        Integer locWay = entity.getLocWay();
        if (locWay != null) {
            stmt.bindLong(4, locWay);
        }
 
        String times = entity.getTimes();
        if (times != null) {
            stmt.bindString(5, times);
        }
 
        String gps = entity.getGps();
        if (gps != null) {
            stmt.bindString(6, gps);
        }
 
        Integer accuracy = entity.getAccuracy();
        if (accuracy != null) {
            stmt.bindLong(7, accuracy);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Foot readEntity(Cursor cursor, int offset) {
        Foot entity = new Foot( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tim
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // dates
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // locWay
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // times
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gps
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // accuracy
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Foot entity, int offset) {
        entity.setTim(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDates(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLocWay(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTimes(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGps(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAccuracy(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Foot entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Foot entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
