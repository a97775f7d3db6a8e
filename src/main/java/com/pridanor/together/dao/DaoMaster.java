package com.pridanor.together.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ActiveDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        CommunicationDao.createTable(db, ifNotExists);
        DateListDao.createTable(db, ifNotExists);
        FootDao.createTable(db, ifNotExists);
        MsgDao.createTable(db, ifNotExists);
        PowerDao.createTable(db, ifNotExists);
        StepDao.createTable(db, ifNotExists);
        SysMsgDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ActiveDao.dropTable(db, ifExists);
        CommentDao.dropTable(db, ifExists);
        CommunicationDao.dropTable(db, ifExists);
        DateListDao.dropTable(db, ifExists);
        FootDao.dropTable(db, ifExists);
        MsgDao.dropTable(db, ifExists);
        PowerDao.dropTable(db, ifExists);
        StepDao.dropTable(db, ifExists);
        SysMsgDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ActiveDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(CommunicationDao.class);
        registerDaoClass(DateListDao.class);
        registerDaoClass(FootDao.class);
        registerDaoClass(MsgDao.class);
        registerDaoClass(PowerDao.class);
        registerDaoClass(StepDao.class);
        registerDaoClass(SysMsgDao.class);
    }
    
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
