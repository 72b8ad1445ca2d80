/*
 * Generic SQLite data access for one entity type: subclasses supply the table name, a
 * ContentValues builder and the entity class, and may install clause strategies that turn an
 * object into WHERE clauses for update and delete. The insert, update, delete and getAll methods
 * each fetch the shared DatabaseHelper, call openDatabase, run the protected query helpers and
 * call releaseDatabase in finally, turning exceptions into a false or null result. The plain
 * insert and delete methods also queue a SynchronizeData entry keyed by the object's annotated
 * primary key and ask SyncManager to schedule a sync. The update methods and the *Sync variants
 * change only the local table.
 */
package com.tormerel.mywallet.db2;

import android.content.ContentValues;
import android.database.Cursor;

import com.tormerel.mywallet.db.SynchronizeDataDB;
import com.tormerel.mywallet.model.SynchronizeData;
import com.tormerel.mywallet.sync.SyncManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * T is the entity type; getClassType from EntityType gives CursorMapper the class to build each
 * row into.
 */
public abstract class BaseDao<T> implements EntityType<T> {
    public static String Proc_CheckSendToBackEndByTableName = "dbo.Proc_CheckSendToBackEndByTableName";
    public static String Proc_DeleteSyncDataByObjectId = "dbo.Proc_DeleteSyncDataByObjectId";
    /**
     * Yields the WHERE clause for updates; while it is null, queryUpdate never touches the table,
     * so insert always falls through to a plain insert.
     */
    protected ClauseStrategy<T> updateClauseStragory;
    /**
     * Yields the WHERE clause for deletes; queryDelete passes whatever it returns straight to
     * SQLiteDatabase.delete.
     */
    protected ClauseStrategy<T> deleteClauseStragory;

    /**
     * Table used in the SQL calls, set by subclasses. Sync entries do not use it; they take the
     * entity class's simple name instead.
     */
    protected String TB_Name = "";

    public void setUpdateClauseStragory(ClauseStrategy<T> clauseStragory) {
        this.updateClauseStragory = clauseStragory;
    }

    public void setDeleteClauseStragory(ClauseStrategy<T> clauseStragory) {
        this.deleteClauseStragory = clauseStragory;
    }

    /**
     * Maps the cursor's rows into T through CursorMapper; any mapping exception is printed and
     * null is returned, so callers of getAll can receive null as well as a list.
     */
    protected List<T> getFromCursor(Cursor cursor) {
        try {
            return CursorMapper.getInstance().mapCursorToList(cursor, this.getClassType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when the clause matched at least one row, so deleting an object that is
     * already gone yields false.
     */
    protected boolean queryDelete(DatabaseHelper databaseHelper, T dataObject, boolean isDeleteSync) {
        boolean success = false;
        int rowAffected = 0;
        // With no delete strategy the clause is null. SQLiteDatabase.delete then removes every row
        // of the table.
        rowAffected = databaseHelper.database.delete(TB_Name, whereClauseDelete(dataObject), null);
        if (rowAffected > 0) {
            success = true;
        }
        return success;
    }

    protected boolean queryUpdate(DatabaseHelper databaseHelper, T dataObject, boolean isSyncData) {
        boolean success = false;
        int rowAffected = 0;


        // A missing strategy or an empty clause returns false before any SQL runs, which the
        // upsert methods read as "not found" and answer with an insert.
        String clause = whereClauseUpdate(dataObject);
        if (clause == null || clause.equals("")) {
            return success;
        }
        // Every column that createContent puts into the values is overwritten; zero affected rows
        // means no row matched the clause.
        rowAffected = databaseHelper.database.update(TB_Name, createContent(dataObject), clause, null);

        if (rowAffected > 0) {
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    protected boolean queryInsert(DatabaseHelper databaseHelper, T dataObject, boolean isSyncData) {
        ContentValues contentValues = null;
        boolean success = false;
        long rowNewID = 0;
        contentValues = createContent(dataObject);
        // SQLiteDatabase.insert reports a failure, such as a constraint violation, by returning -1
        // instead of throwing.
        rowNewID = databaseHelper.database.insert(TB_Name, null, contentValues);
        if (rowNewID == -1) {
            success = false;
        } else {
            success = true;
        }
        return success;
    }

    /**
     * Runs the caller's SQL as given, with no bound arguments; the database must already be open.
     */
    protected List<T> queryGetAll(DatabaseHelper databaseHelper, String query) {
        Cursor cursor = databaseHelper.database.rawQuery(query, null);
        return getFromCursor(cursor);
    }

    public boolean update(T dataObject) {
        boolean success = false;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        try {
            databaseHelper.openDatabase();
            success = queryUpdate(databaseHelper, dataObject, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            databaseHelper.releaseDatabase();
        }
        return success;
    }

    /**
     * All objects share one open/release cycle. The result is that of the last object only: if the
     * first object matches and the second does not, the method returns false, and an empty list
     * also returns false.
     */
    public boolean update(List<T> dataObjects) {
        boolean success = false;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        try {
            databaseHelper.openDatabase();
            for (int i = 0; i < dataObjects.size(); i++) {
                T dataObject = dataObjects.get(i);
                success = queryUpdate(databaseHelper, dataObject, true);
            }
        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
        } finally {
            databaseHelper.releaseDatabase();
        }
        return success;
    }

    /**
     * Same loop and result rule as update(List), but it passes false as the sync flag to
     * queryUpdate.
     */
    public boolean updateSync(List<T> dataObjects) {
        boolean success = false;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        try {
            databaseHelper.openDatabase();
            for (int i = 0; i < dataObjects.size(); i++) {
                T dataObject = dataObjects.get(i);
                success = queryUpdate(databaseHelper, dataObject, false);
            }
        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
        } finally {
            databaseHelper.releaseDatabase();
        }
        return success;
    }

    /**
     * Deletes the row, then queues a sync entry only if the delete removed something and the
     * object has a String primary key.
     */
    public boolean delete(T dataObject) {
        boolean success = false;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        try {
            databaseHelper.openDatabase();
            success = queryDelete(databaseHelper, dataObject, true);
            if (!success) {
                return success;
            }

            // The sync table name is the runtime class's simple name, which may differ from
            // TB_Name.
            String tbName = dataObject.getClass().getSimpleName();
            String id = getPrimaryKeyOfObject(dataObject);
            if (id != null) {
                SynchronizeData synchronizeData = new SynchronizeData();
                // Action 2 is the value used for deletions in this class, while inserts use 1; the
                // payload is left empty.
                synchronizeData.setAction(2);
                synchronizeData.setData("");
                // Each queued entry gets a fresh random UUID as its own id, separate from the
                // object's id.
                synchronizeData.setID(UUID.randomUUID().toString());
                synchronizeData.setObjectID(id);
                synchronizeData.setTableName(tbName);
                List<SynchronizeData> synchronizeDatas = new ArrayList<>();
                synchronizeDatas.add(synchronizeData);
                try {
                    // The same one-entry list goes to deleteSync before insertSync; an exception
                    // from deleteSync is only printed, so the new entry is still inserted.
                    SynchronizeDataDB.getInstance().deleteSync(synchronizeDatas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SynchronizeDataDB.getInstance().insertSync(synchronizeDatas);
                SyncManager.getInstance().scheduleSync();
            }


        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
        } finally {
            databaseHelper.releaseDatabase();
        }
        return success;
    }

    /**
     * Unlike delete(T), this method queues a sync entry for every object that has a key, whether
     * or not its row was removed, and calls scheduleSync once after the loop. The returned value
     * reflects only the last object's delete.
     */
    public boolean delete(List<T> dataObjects) {
        boolean success = false;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        try {
            databaseHelper.openDatabase();
            for (T dataObject : dataObjects) {
                success = queryDelete(databaseHelper, dataObject, true);
                String tbName = dataObject.getClass().getSimpleName();
                String id = getPrimaryKeyOfObject(dataObject);
                if (id != null) {
                    SynchronizeData synchronizeData = new SynchronizeData();
                    synchronizeData.setAction(2);
                    synchronizeData.setData("");
                    synchronizeData.setID(UUID.randomUUID().toString());
                    synchronizeData.setObjectID(id);
                    synchronizeData.setTableName(tbName);
                    List<SynchronizeData> synchronizeDatas = new ArrayList<>();
                    synchronizeDatas.add(synchronizeData);
                    try {
                        SynchronizeDataDB.getInstance().deleteSync(synchronizeDatas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SynchronizeDataDB.getInstance().insertSync(synchronizeDatas);
                }
            }
            SyncManager.getInstance().scheduleSync();

        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
        } finally {
            databaseHelper.releaseDatabase();
        }
        return success;
    }

    /**
     * Removes rows only, with no sync entries and no scheduling; the result is that of the last
     * object, and an empty list gives false.
     */
    public boolean deleteSync(List<T> dataObjects) {
        boolean success = false;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        try {
            databaseHelper.openDatabase();
            for (T dataObject : dataObjects) {
                success = queryDelete(databaseHelper, dataObject, false);
            }
        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
        } finally {
            databaseHelper.releaseDatabase();
        }
        return success;
    }

    /**
     * Returns null when the query throws or when CursorMapper fails, so callers must handle null.
     */
    public List<T> getAll(String query) {
        List<T> dataObjects = null;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        try {
            databaseHelper.openDatabase();
            dataObjects = queryGetAll(databaseHelper, query);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            databaseHelper.releaseDatabase();
        }
        return dataObjects;
    }

    /**
     * Upsert: it first tries an update through the update strategy and inserts only when no row
     * matched or no clause exists. On success it queues an action-1 entry whose payload is the
     * object serialized by GsonHelper, so dates in that payload use GsonHelper's format.
     */
    public boolean insert(T dataObject) {
        boolean success = false;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        try {
            databaseHelper.openDatabase();
            success = queryUpdate(databaseHelper, dataObject, true);
            if (!success) {
                success = queryInsert(databaseHelper, dataObject, true);
            }
            if (success) {
                String tbName = dataObject.getClass().getSimpleName();
                String id = getPrimaryKeyOfObject(dataObject);
                if (id != null) {
                    SynchronizeData synchronizeData = new SynchronizeData();
                    synchronizeData.setAction(1);
                    synchronizeData.setData(GsonHelper.createGson().toJson(dataObject));
                    synchronizeData.setObjectID(id);
                    synchronizeData.setID(UUID.randomUUID().toString());
                    synchronizeData.setTableName(tbName);
                    List<SynchronizeData> synchronizeDatas = new ArrayList<>();
                    synchronizeDatas.add(synchronizeData);
                    SynchronizeDataDB.getInstance().insertSync(synchronizeDatas);
                    SyncManager.getInstance().scheduleSync();
                }

            }
        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
        } finally {
            databaseHelper.releaseDatabase();
        }
        return success;
    }

    /**
     * Runs the same upsert and queueing as insert(T) for each object and schedules a sync after
     * each queued entry. An exception on any object ends the loop, so the remaining objects are
     * not processed and the method returns false.
     */
    public boolean insert(List<T> dataObjects) {
        boolean success = false;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        try {
            databaseHelper.openDatabase();
            for (int i = 0; i < dataObjects.size(); i++) {
                T dataObject = dataObjects.get(i);
                success = queryUpdate(databaseHelper, dataObject, true);
                if (!success) {
                    success = queryInsert(databaseHelper, dataObject, true);
                }
                if (success) {
                    String tbName = dataObject.getClass().getSimpleName();
                    String id = getPrimaryKeyOfObject(dataObject);
                    if (id != null) {
                        SynchronizeData synchronizeData = new SynchronizeData();
                        synchronizeData.setAction(1);
                        synchronizeData.setData(GsonHelper.createGson().toJson(dataObject));
                        synchronizeData.setObjectID(id);
                        synchronizeData.setID(UUID.randomUUID().toString());
                        synchronizeData.setTableName(tbName);
                        List<SynchronizeData> synchronizeDatas = new ArrayList<>();
                        synchronizeDatas.add(synchronizeData);
                        SynchronizeDataDB.getInstance().insertSync(synchronizeDatas);
                        SyncManager.getInstance().scheduleSync();
                    }

                }
            }
        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
        } finally {
            databaseHelper.releaseDatabase();
        }
        return success;
    }

    /**
     * Upserts each object without queueing anything; the result is that of the last object.
     */
    public boolean insertSync(List<T> dataObjects) {
        boolean success = false;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        try {
            databaseHelper.openDatabase();
            for (int i = 0; i < dataObjects.size(); i++) {
                success = queryUpdate(databaseHelper, dataObjects.get(i), false);
                if (!success) {
                    success = queryInsert(databaseHelper, dataObjects.get(i), false);
                }
            }
        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
        } finally {
            databaseHelper.releaseDatabase();
        }
        return success;
    }

    /**
     * Subclasses build the column values for one object here, for example through
     * genericContentValues.
     */
    protected abstract ContentValues createContent(T obj);

    protected String whereClauseUpdate(T dataObject) {
        if (updateClauseStragory == null) {
            return null;
        }
        return updateClauseStragory.getClause(dataObject);
    }

    protected String whereClauseDelete(T dataObject) {
        if (deleteClauseStragory == null) {
            return null;
        }
        return deleteClauseStragory.getClause(dataObject);
    }


    /**
     * Builds ContentValues from the fields declared directly on the runtime class, keyed by field
     * name, so inherited fields are not included. Fields marked DbIgnore, serialVersionUID and
     * fields of types not listed below are left out. A boxed null is written as an SQL null, but a
     * Date field is written only when dateParser is given and the value is non-null. A null date
     * therefore omits the column rather than clearing it.
     */
    public ContentValues genericContentValues(T obj, DateParser dateParser) throws IllegalAccessException, IllegalArgumentException {
        ContentValues contentValues = new ContentValues();
        Class<?> cls = obj.getClass();
        Field[] fields = cls.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            DbIgnore dbIgnore = fields[i].getAnnotation(DbIgnore.class);
            if (dbIgnore != null) {
                continue;
            }
            Field field = fields[i];
            if (field.getName().equalsIgnoreCase("serialVersionUID")) {
                continue;
            }
            field.setAccessible(true);
            Class<?> typeCls = field.getType();
            // Each check accepts the primitive or its boxed type; field.get returns a boxed value
            // either way, so the cast works for both.
            if (typeCls.isAssignableFrom(Double.TYPE) || typeCls.isAssignableFrom(Double.class)) {
                contentValues.put(field.getName(), (Double) field.get(obj));
            } else if (typeCls.isAssignableFrom(Integer.TYPE) || typeCls.isAssignableFrom(Integer.class)) {
                contentValues.put(field.getName(), (Integer) field.get(obj));
            } else if (typeCls.isAssignableFrom(String.class)) {
                contentValues.put(field.getName(), (String) field.get(obj));
            } else if (typeCls.isAssignableFrom(Boolean.TYPE) || typeCls.isAssignableFrom(Boolean.class)) {
                contentValues.put(field.getName(), (Boolean) field.get(obj));
            } else if (typeCls.isAssignableFrom(Long.TYPE) || typeCls.isAssignableFrom(Long.class)) {
                contentValues.put(field.getName(), (Long) field.get(obj));
            } else if (typeCls.isAssignableFrom(Short.TYPE) || typeCls.isAssignableFrom(Short.class)) {
                contentValues.put(field.getName(), (Short) field.get(obj));
            } else if (typeCls.isAssignableFrom(Date.class)) {
                if (dateParser != null) {
                    Object value = field.get(obj);
                    if (value instanceof Date) {
                        // DbDateTime with dateTime true stores date and time; DbDateTime false, or
                        // no annotation, stores the date-only form.
                        DbDateTime dateTime = field.getAnnotation(DbDateTime.class);
                        if (dateTime != null) {
                            if (dateTime.dateTime()) {
                                contentValues.put(field.getName(), dateParser.parserStringToDateTime((Date) value));
                            } else {
                                contentValues.put(field.getName(), dateParser.parserStringToDate((Date) value));
                            }
                        } else {
                            contentValues.put(field.getName(), dateParser.parserStringToDate((Date) value));

                        }

                    }
                }
            }
        }
        return contentValues;
    }

    /**
     * Returns the name of the first declared field whose DbEnabled annotation is enabled, or null
     * if no field has one.
     */
    public String getPrimaryNameOfObject(T obj) {
        try {
            Field[] fields = obj.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                DbEnabled dbEnabled = field.getAnnotation(DbEnabled.class);
                if (dbEnabled != null && dbEnabled.enabled()) {
                    field.setAccessible(true);
                    return field.getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the same field that getPrimaryNameOfObject finds and returns its value. A non-String
     * value throws ClassCastException, which is caught, so null is returned and no sync entry is
     * queued. getDeclaredFields has no guaranteed order, so which field is used is fixed only when
     * the entity has a single enabled field.
     */
    public String getPrimaryKeyOfObject(T obj) {
        try {
            Field[] fields = obj.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                DbEnabled dbEnabled = field.getAnnotation(DbEnabled.class);
                if (dbEnabled != null && dbEnabled.enabled()) {
                    field.setAccessible(true);
                    return (String) field.get(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
