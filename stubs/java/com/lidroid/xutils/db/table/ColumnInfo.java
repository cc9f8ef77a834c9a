/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * One column of a bean's table: the field it maps, its name and how its value is stored.
 * A foreign column stores the value of the referenced bean's foreign column.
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

    /** A type that is stored in a column of its own. */
    static boolean isSupported(Class<?> type) {
        return type == String.class || type == int.class || type == Integer.class || type == long.class
                || type == Long.class || type == short.class || type == Short.class || type == double.class
                || type == Double.class || type == float.class || type == Float.class || type == boolean.class
                || type == Boolean.class || Date.class.isAssignableFrom(type);
    }

    /** An int or long id is numbered by the database when it is 0. */
    public boolean isAutoIncrement() {
        Class<?> type = field.getType();
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    /** SQLite type of the column. */
    public String getSqlType() {
        Class<?> type = field.getType();
        if (foreignType != null) {
            ColumnInfo target = TableInfo.get(foreignType).findColumn(foreignColumn);
            return target == null ? "TEXT" : target.getSqlType();
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /** The field's value as it is bound into SQL (foreign beans give their foreign column value). */
    public Object getDbValue(Object entity) throws DbException {
        Object value = getFieldValue(entity);
        if (foreignType != null) {
            if (value == null) {
                return null;
            }
            ColumnInfo target = TableInfo.get(foreignType).findColumn(foreignColumn);
            if (target == null) {
                throw new DbException("no column " + foreignColumn + " in " + foreignType.getName());
            }
            return target.getDbValue(value);
        }
        return toDbValue(value);
    }

    /** The id is unset when it is null, or 0 for a numbered id. */
    public boolean isUnsetId(Object entity) throws DbException {
        Object value = getFieldValue(entity);
        if (value == null) {
            return true;
        }
        return isAutoIncrement() && ((Number) value).longValue() == 0;
    }

    public Object getFieldValue(Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Sets the id given by the database after an insert. */
    public void setId(Object entity, long rowId) throws DbException {
        Class<?> type = field.getType();
        try {
            if (type == int.class || type == Integer.class) {
                field.set(entity, (int) rowId);
            } else {
                field.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * Reads the column at index into the field. A null column leaves a primitive field as it is.
     * A foreign field gets the referenced bean read back by its foreign column, or null.
     */
    public void setFromCursor(Object entity, Cursor cursor, int index, DbUtils db) throws DbException {
        Class<?> type = field.getType();
        boolean isNull = cursor.isNull(index);
        Object value;
        if (foreignType != null) {
            value = isNull ? null
                    : db.findFirst(Selector.from(foreignType).where(foreignColumn, "=", cursor.getString(index)));
        } else if (isNull) {
            if (type.isPrimitive()) {
                return;
            }
            value = null;
        } else if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) == 1;
        } else if (type == java.sql.Date.class) {
            value = new java.sql.Date(cursor.getLong(index));
        } else {
            value = new Date(cursor.getLong(index));
        }
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Booleans are stored as 1/0 and dates as milliseconds; other values as they are. */
    public static Object toDbValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }
}
