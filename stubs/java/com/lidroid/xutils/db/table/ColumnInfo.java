/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;

/**
 * One column of a bean's table: the field it maps (String, int, double or boolean), its name and
 * how its value is stored. A foreign column stores the value of the referenced bean's foreign column.
 */
public class ColumnInfo {
    private final Field field;
    private final String name;
    private final Class<?> foreignType;
    private final String foreignColumn;

    ColumnInfo(Field field, String name) {
        this.field = field;
        this.name = name;
        this.field.setAccessible(true);
        Foreign foreign = field.getAnnotation(Foreign.class);
        if (foreign != null) {
            // Only a field typed as the bean is handled here; xUtils also takes List and
            // ForeignLazyLoader fields.
            foreignType = field.getType();
            foreignColumn = foreign.foreign();
        } else {
            foreignType = null;
            foreignColumn = null;
        }
    }

    public String getName() {
        return name;
    }

    /** An int id is numbered by the database when it is 0. */
    public boolean isAutoIncrement() {
        // Only int counts here; xUtils numbers Integer, long and Long ids too.
        return field.getType() == int.class;
    }

    /** SQLite type of the column. */
    String getSqlType() {
        if (foreignType != null) {
            return TableInfo.get(foreignType).findColumn(foreignColumn).getSqlType();
        }
        Class<?> type = field.getType();
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class) {
            return "REAL";
        }
        // Every other field type, long included, maps to INTEGER here and is read back as a
        // boolean; xUtils converts each type with its own column converter.
        return "INTEGER";
    }

    /** The field's value as it is bound into SQL (foreign beans give their foreign column value). */
    public Object getDbValue(Object entity) throws DbException {
        Object value = getFieldValue(entity);
        if (foreignType != null) {
            return value == null ? null : TableInfo.get(foreignType).findColumn(foreignColumn).getDbValue(value);
        }
        return toDbValue(value);
    }

    /** A numbered id is unset when it is 0. */
    public boolean isUnsetId(Object entity) throws DbException {
        return ((Integer) getFieldValue(entity)) == 0;
    }

    private Object getFieldValue(Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Sets the id given by the database after an insert. */
    public void setId(Object entity, long rowId) throws DbException {
        try {
            field.setInt(entity, (int) rowId);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * Reads the column at index into the field. A foreign field gets the referenced bean read back
     * by its foreign column, or null.
     */
    public void setFromCursor(Object entity, Cursor cursor, int index, DbUtils db) throws DbException {
        Class<?> type = field.getType();
        Object value;
        if (cursor.isNull(index)) {
            value = null;
        } else if (foreignType != null) {
            value = db.findFirst(Selector.from(foreignType).where(foreignColumn, "=", cursor.getString(index)));
        } else if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == int.class) {
            value = cursor.getInt(index);
        } else if (type == double.class) {
            value = cursor.getDouble(index);
        } else {
            value = cursor.getInt(index) == 1;
        }
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Booleans are stored as 1/0; other values as they are. */
    public static Object toDbValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        return value;
    }
}
