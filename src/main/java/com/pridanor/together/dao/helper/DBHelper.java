/*
 * Holds one process-wide greenDAO DaoSession for the current user's database and offers generic
 * query and insert shortcuts over it, plus static checks against sqlite_master. getInstance opens
 * a database file named after the user id on first use and caches it; resetInstance drops the
 * cache so the next call opens the file of whichever user is current then. The instance methods
 * look up the DAO for an entity class through the session, so each class passed in must be one the
 * session knows. clearData goes through getInstance, so it acts on the current user's database.
 */
package com.pridanor.together.dao.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.dao.DaoMaster;
import com.pridanor.together.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;

import java.util.Arrays;
import java.util.List;

public class DBHelper {

    /**
     * Shared singleton; null until the first getInstance call and again after resetInstance.
     */
    private static DBHelper instance;

    private DaoSession daoSession;


    /**
     * Looks up the table's row in sqlite_master and tests its CREATE text with LIKE '%column%', so
     * any occurrence of the column name's text in that statement counts as a match; any SQL error
     * is logged and reported as false.
     */
    public static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName){
        boolean result = false;
        Cursor cursor = null;
        try{
            String sql = "select * from sqlite_master where name = ? and sql like ?";

            cursor = db.rawQuery(sql, new String[]{tableName, "%" + columnName + "%"});
            result = null != cursor && cursor.moveToFirst();
        }catch (Exception e){
            Log.e("DBHelper", "checkColumnExists..." + e.getMessage());
        }finally{
            // Closing in finally releases the cursor whether the query succeeded or threw.
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result;
    }

    //清空数据
    public static void clearData(Context context,String id){
        // Removes messages in both directions for the given id, whether it appears as the friend
        // or as the device.
        String msgDelete = "DELETE FROM tb_msg WHERE friend_id = ? or device_id = ?";
        getInstance(context).getDatabase().execSQL(msgDelete, new Object[]{id, id});

        // This statement matches rows by the two bound ids only.
        String sysMsgDelete = "DELETE FROM tb_sys_msg WHERE friend_id = ? or device_id = ?";
        getInstance(context).getDatabase().execSQL(sysMsgDelete, new Object[]{id, id});

    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Returns true when sqlite_master has at least one entry of type table with exactly that name.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        boolean flag = false;
        String string = "select * from sqlite_master where name=? and type='table'";
        Cursor cursor = db.rawQuery(string, new String[]{String.valueOf(tableName)});
        int count = cursor.getCount();
        if (count != 0) {
            flag = true;
        }
        return flag;

    }

    /**
     * Lazily creates the singleton with no synchronization; the user key is read only on first
     * creation, so switching users needs resetInstance first.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper();
            // The file name embeds the current user id, so user 42 opens together.42.db;
            // DevOpenHelper opens or creates it.
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(context,
                    "together." + ToroApplication.userContext.getUserId() + ".db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            instance.setDaoSession(master.newSession());

        }
        return instance;
    }
    /**
     * Converts bind arguments to rawQuery's String[] form, keeping null entries as null rather
     * than the text "null".
     */
    private String[] toStringArray(Object[] paramsObject) {
        String[] array = new String[paramsObject.length];
        for (int i = 0, len = array.length; i < len; i++) {
            Object obj = paramsObject[i];
            if (obj != null) {
                array[i] = obj.toString();
            } else {
                array[i] = null;
            }
        }
        return array;
    }
    /**
     * Returns the first matching entity or null when none match; LIMIT 1 is appended to the
     * caller's clause, so a blank clause becomes just "LIMIT 1", the first row of the table.
     */
    public <T> T  first(Class<T> clazz, String where, Object... paramsObject) {
        if (StringUtil.isBlank(where)) {
            where = "LIMIT 1";
        } else {
            where = where + " LIMIT 1";
        }
        // queryRawCreate places the clause after the DAO's own select over the entity's table, so
        // a non-blank where must be text that can follow it, such as a WHERE or ORDER BY clause.
        List<T> list = (List<T>) daoSession.getDao(clazz).queryRawCreate(where, paramsObject).list();
        T record = null;
        if (list != null && list.size() > 0) {
            record = list.get(0);
        }
        return  record;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDatabase(){
        return daoSession.getDatabase();
    }

    /**
     * Unlike first, the clause is passed unchanged and every matching row is returned.
     */
    public <T> List<T> getList(Class<T> clazz, String where, Object... paramsObject) {
        return (List<T>) daoSession.getDao(clazz).queryRawCreate(where, paramsObject).list();

    }

    /**
     * Returns the row id of the inserted entity as reported by the DAO.
     */
    public <T> long   insert(T t, Class clazz){
        return ((AbstractDao) daoSession.getDao(clazz)).insert(t);
    }
    public <T> void  insertInTx(Iterable<T> t, Class<?> clazz){
        ((AbstractDao) daoSession.getDao(clazz)).insertInTx(t);

    }

    public <T> void insertOrReplaceInTx(Iterable<T> t, Class<?> clazz){
        ((AbstractDao) daoSession.getDao(clazz)).insertOrReplaceInTx(t);
    }

    /**
     * Runs raw SQL and returns the first column of the first row as a long, as for a COUNT(*)
     * query; 0 is returned when the query yields no rows.
     */
    public long queryByOneResult(String sql, Object... paramsObject){
        String[] arrayString = toStringArray(Arrays.asList(paramsObject).toArray());
        Cursor cursor = daoSession.getDatabase().rawQuery(sql, arrayString);
        long  i = 0L;
        if (cursor.moveToNext()) {
            i = cursor.getLong(0);
        }
        cursor.close();
        return i;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
