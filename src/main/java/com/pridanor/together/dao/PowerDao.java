/*
 * Maps Power objects to and from the tb_power table for the greenDAO AbstractDao base class. The
 * static createTable and dropTable methods manage the schema, including an index on device_id.
 * bindValues fills statement parameters, and the two readEntity methods rebuild objects from
 * cursor rows. All of them rely on one column order (device_id, power_time, power_value), which
 * the ordinals in Properties share. The key type is Void: the table declares no primary key, and
 * every key hook here returns null.
 */
package com.pridanor.together.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "tb_power".
 */
public class PowerDao extends AbstractDao<Power, Void> {

    public static final String TABLENAME = "tb_power";

    /**
     * Properties of entity Power.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the column order in createTable, the bind indexes minus one
         * and the cursor offsets in readEntity; the false flag marks none of them as a key.
         */
        public final static Property DeviceId = new Property(0, Integer.class, "deviceId", false, "device_id");
        public final static Property PowerTime = new Property(1, Long.class, "powerTime", false, "power_time");
        public final static Property PowerValue = new Property(2, Integer.class, "powerValue", false, "power_value");
    }


    public PowerDao(DaoConfig config) {
        super(config);
    }

    public PowerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements get IF NOT EXISTS, so a
        // database that already has them is left unchanged instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'tb_power' (" +
                "'device_id' INTEGER," + // 0: deviceId
                "'power_time' INTEGER," + // 1: powerTime
                "'power_value' INTEGER);"); // 2: powerValue
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tb_power_device_id ON tb_power" +
                " (device_id);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tb_power'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Power entity) {
        // Clearing first matters because the statement can be reused: a null field skips its bind,
        // and without the clear it would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Integer deviceId = entity.getDeviceId();
        if (deviceId != null) {
            // SQLite bind indexes start at 1, so column ordinal 0 binds at index 1.
            stmt.bindLong(1, deviceId);
        }
 
        Long powerTime = entity.getPowerTime();
        if (powerTime != null) {
            stmt.bindLong(2, powerTime);
        }
 
        Integer powerValue = entity.getPowerValue();
        if (powerValue != null) {
            stmt.bindLong(3, powerValue);
        }
    }

    /** @inheritdoc */
    @Override
    public Void getKey(Power entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    public Power readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; with offset 4, the three
        // values come from columns 4, 5 and 6.
        Power entity = new Power(
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // deviceId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // powerTime
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // powerValue
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Power entity, int offset) {
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setPowerTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPowerValue(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Power entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
