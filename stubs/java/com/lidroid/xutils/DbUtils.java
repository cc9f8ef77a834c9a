/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.ColumnInfo;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores annotated beans in an SQLite database (android.database.sqlite). A bean's table is
 * created on the first write. Reads from a table that does not exist yet give null (findAll too),
 * and deletes by id or class on it do nothing.
 */
public class DbUtils {

    /** The type of create's last argument; the app passes null. */
    public interface DbUpgradeListener {
    }

    private final SQLiteDatabase database;
    private final Set<String> existingTables = Collections.synchronizedSet(new HashSet<String>());

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the database file dbDir + dbName. The app has a single database version,
     * so dbVersion and dbUpgradeListener are not used.
     */
    public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
            DbUpgradeListener dbUpgradeListener) {
        // context is unused and a null dbDir throws; xUtils opens dbName in the context's own
        // database folder when dbDir is empty.
        File dir = new File(dbDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each call opens a new connection, where xUtils hands back one DbUtils per database name.
        return new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null));
    }

    // ---------------------------------------------------------------- save

    /** Inserts every bean; a 0 int id is numbered and set on the bean. */
    public void saveAll(List<?> entities) throws DbException {
        // xUtils's saveAll leaves a 0 id unset on the beans and returns on a null list; here the
        // ids are set and a null list throws.
        insertAll(entities, SQLiteDatabase.CONFLICT_ABORT);
    }

    /**
     * Inserts the bean, or replaces the stored row with the same id. A 0 int id is
     * numbered and set on the bean.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        insertAll(Collections.singletonList(entity), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        insertAll(entities, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void insertAll(List<?> entities, int conflictAlgorithm) throws DbException {
        if (entities.isEmpty()) {
            return;
        }
        database.beginTransaction();
        try {
            createTableIfNotExist(entities.get(0).getClass());
            for (Object entity : entities) {
                insert(entity, conflictAlgorithm);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void insert(Object entity, int conflictAlgorithm) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        ColumnInfo id = table.getId();
        ContentValues values = new ContentValues();
        boolean numbered = id.isAutoIncrement() && id.isUnsetId(entity);
        if (!numbered) {
            put(values, id.getName(), id.getDbValue(entity));
        }
        for (ColumnInfo column : table.getColumns()) {
            put(values, column.getName(), column.getDbValue(entity));
        }
        long rowId;
        try {
            rowId = database.insertWithOnConflict(TableInfo.quote(table.getName()), null, values, conflictAlgorithm);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        if (numbered) {
            id.setId(entity, rowId);
        }
    }

    private static void put(ContentValues values, String column, Object value) {
        String key = TableInfo.quote(column);
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else {
            values.put(key, value.toString());
        }
    }

    // ---------------------------------------------------------------- update

    /** Writes the named columns of the bean into the rows the where clause selects. */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        // No table check here, so a missing table throws DbException, where xUtils returns; and no
        // column names give invalid SQL, where xUtils updates every column.
        TableInfo table = TableInfo.get(entity.getClass());
        StringBuilder sql = new StringBuilder("UPDATE ").append(TableInfo.quote(table.getName())).append(" SET ");
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i < updateColumnNames.length; i++) {
            ColumnInfo column = table.findColumn(updateColumnNames[i]);
            sql.append(i == 0 ? "" : ", ").append(TableInfo.quote(column.getName())).append(" = ?");
            args.add(column.getDbValue(entity));
        }
        sql.append(" WHERE ").append(whereBuilder.getSql());
        args.addAll(whereBuilder.getArgs());
        execNonQuery(sql.toString(), args);
    }

    // ---------------------------------------------------------------- delete

    /** Deletes the row with the bean's id. */
    public void delete(Object entity) throws DbException {
        // No table check here: on a missing table this throws DbException, where xUtils returns.
        TableInfo table = TableInfo.get(entity.getClass());
        deleteById(table, table.getId().getDbValue(entity));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        deleteById(TableInfo.get(entityType), idValue);
    }

    private void deleteById(TableInfo table, Object idValue) throws DbException {
        List<Object> args = new ArrayList<Object>();
        args.add(idValue);
        execNonQuery("DELETE FROM " + TableInfo.quote(table.getName()) + " WHERE "
                + TableInfo.quote(table.getId().getName()) + " = ?", args);
    }

    /** Deletes every row of the class's table. */
    public void deleteAll(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        execNonQuery("DELETE FROM " + TableInfo.quote(TableInfo.get(entityType).getName()), new ArrayList<Object>());
    }

    /** Deletes the rows of the given beans; a null or empty list does nothing. */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty() || !tableIsExist(entities.get(0).getClass())) {
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                TableInfo table = TableInfo.get(entity.getClass());
                deleteById(table, table.getId().getDbValue(entity));
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // ---------------------------------------------------------------- find

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) {
            return null;
        }
        TableInfo table = TableInfo.get(entityType);
        List<Object> args = new ArrayList<Object>();
        args.add(idValue);
        List<T> result = query(entityType, "SELECT * FROM " + TableInfo.quote(table.getName()) + " WHERE "
                + TableInfo.quote(table.getId().getName()) + " = ? LIMIT 1", args);
        return result.isEmpty() ? null : result.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        List<T> result = (List<T>) query(selector.getEntityType(), selector.getSql() + " LIMIT 1", selector.getArgs());
        return result.isEmpty() ? null : result.get(0);
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        return (List<T>) query(selector.getEntityType(), selector.getSql(), selector.getArgs());
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    private <T> List<T> query(Class<T> entityType, String sql, List<Object> args) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor;
        try {
            cursor = database.rawQuery(sql, selectionArgs);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        try {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            List<ColumnInfo> columns = new ArrayList<ColumnInfo>(table.getColumns());
            columns.add(0, table.getId());
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (ColumnInfo column : columns) {
                    column.setFromCursor(entity, cursor, cursor.getColumnIndex(column.getName()), this);
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- tables

    private boolean tableIsExist(Class<?> entityType) {
        String name = TableInfo.get(entityType).getName();
        if (existingTables.contains(name)) {
            return true;
        }
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] { name });
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                existingTables.add(name);
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /** Creates the table, then runs the @Table's execAfterTableCreated statement. */
    private void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            return;
        }
        TableInfo table = TableInfo.get(entityType);
        execNonQuery(table.getCreateSql(), new ArrayList<Object>());
        if (table.getExecAfterTableCreated().length() > 0) {
            execNonQuery(table.getExecAfterTableCreated(), new ArrayList<Object>());
        }
        existingTables.add(table.getName());
    }

    private void execNonQuery(String sql, List<Object> args) throws DbException {
        try {
            database.execSQL(sql, args.toArray());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }
}
