/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.ColumnInfo;
import com.lidroid.xutils.db.table.TableInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A WHERE clause built from (column, operator, value) conditions joined by AND / OR. Values are
 * bound as parameters. Operators: =, !=, <>, <, >, <=, >=, LIKE, NOT LIKE, IN, NOT IN (a
 * collection or array). A null value with = or != gives IS NULL / IS NOT NULL.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    /** An empty clause. */
    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    /** A clause with one condition. */
    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    private WhereBuilder append(String conjunction, String columnName, String op, Object value) {
        if (sql.length() > 0 && conjunction != null) {
            sql.append(' ').append(conjunction).append(' ');
        }
        String operator = op.trim().toUpperCase();
        sql.append(TableInfo.quote(columnName)).append(' ');
        if (value == null) {
            if (operator.equals("=") || operator.equals("==") || operator.equals("IS")) {
                sql.append("IS NULL");
            } else if (operator.equals("!=") || operator.equals("<>") || operator.equals("IS NOT")) {
                sql.append("IS NOT NULL");
            } else {
                sql.append(operator).append(" NULL");
            }
        } else if (operator.equals("IN") || operator.equals("NOT IN")) {
            List<Object> items = new ArrayList<Object>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else if (value.getClass().isArray()) {
                int length = java.lang.reflect.Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    items.add(java.lang.reflect.Array.get(value, i));
                }
            } else {
                items.add(value);
            }
            sql.append(operator).append(" (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(ColumnInfo.toDbValue(items.get(i)));
            }
            sql.append(')');
        } else {
            sql.append(operator).append(" ?");
            args.add(ColumnInfo.toDbValue(value));
        }
        return this;
    }

    /** The clause with "?" in place of the values. */
    public String getSql() {
        return sql.toString();
    }

    /** The values, in the order of their "?". */
    public List<Object> getArgs() {
        return args;
    }
}
