/*
 * Maps Step objects to and from the tb_step table for the greenDAO AbstractDao base class.
 * createTable builds the table with a composite primary key on (tim, device_id) plus a separate
 * index on each of those columns. bindValues writes the three fields in column order, and the
 * readEntity methods rebuild a Step from a cursor starting at a given offset. The DAO's key type
 * is Void, so each key hook returns null even though the schema has a two-column key.
 */
package com.pridanor.together.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "tb_step".
 */
public class StepDao extends AbstractDao<Step, Void> {

    public static final String TABLENAME = "tb_step";

    /**
     * Properties of entity Step.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Tim and DeviceId are flagged true as key columns, matching the composite primary key;
         * ordinals must equal the column positions used in binding and reading.
         */
        public final static Property Tim = new Property(0, Long.class, "tim", true, "tim");
        public final static Property Step = new Property(1, Integer.class, "step", false, "step");
        public final static Property DeviceId = new Property(2, Integer.class, "deviceId", true, "device_id");
    }


    public StepDao(DaoConfig config) {
        super(config);
    }

    public StepDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All three columns are NOT NULL, so inserting a Step with any null field leaves that
        // parameter NULL and SQLite rejects the row; the composite key also rejects a second row
        // with the same tim and device_id.
        db.execSQL("CREATE TABLE " + constraint + "'tb_step' (" +
                "'tim' INTEGER NOT NULL," + // 0: tim
                "'step' INTEGER NOT NULL," + // 1: step
                "'device_id' INTEGER NOT NULL," + // 2: deviceId
                "primary key (tim,device_id));");
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tb_step_tim ON tb_step" +
                " (tim);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_tb_step_device_id ON tb_step" +
                " (device_id);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tb_step'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Step entity) {
        // Clearing resets every parameter to NULL before binding, so nothing from a previously
        // bound Step carries over.
        stmt.clearBindings();
 
        Long tim = entity.getTim();
        if (tim != null) {
            stmt.bindLong(1, tim);
        }
 
        Integer step = entity.getStep();
        if (step != null) {
            stmt.bindLong(2, step);
        }
 
        Integer deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(3, deviceId);
        }
    }

    /** @inheritdoc */
    @Override
    public Void getKey(Step entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    public Step readEntity(Cursor cursor, int offset) {
        Step entity = new Step(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tim
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // step
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // deviceId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Step entity, int offset) {
        // Overwrites all three fields of an existing Step in place, using the same offset layout
        // as the constructor form above.
        entity.setTim(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStep(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Step entity, long rowId) {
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
