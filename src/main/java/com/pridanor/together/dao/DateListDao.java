package com.pridanor.together.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "tb_date_list".
 */
public class DateListDao extends AbstractDao<DateList, Void> {

    public static final String TABLENAME = "tb_date_list";

    /**
     * Properties of entity DateList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Dates = new Property(0, Long.class, "dates", true, "dates");
        public final static Property DeviceId = new Property(1, Integer.class, "deviceId", true, "device_id");
    }


    public DateListDao(DaoConfig config) {
        super(config);
    }

    public DateListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // One row per day with footprints of one device.
        db.execSQL("CREATE TABLE " + constraint + "'tb_date_list' (" +
                "'dates' INTEGER NOT NULL," + // 0: dates
                "'device_id' INTEGER NOT NULL," + // 1: deviceId
                "primary key (dates,device_id));");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tb_date_list'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DateList entity) {
        stmt.clearBindings();
 
        Long dates = entity.getDates();
        if (dates != null) {
            stmt.bindLong(1, dates);
        }
 
        Integer deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(2, deviceId);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public DateList readEntity(Cursor cursor, int offset) {
        DateList entity = new DateList( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dates
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // deviceId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DateList entity, int offset) {
        entity.setDates(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(DateList entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(DateList entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
