/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.ColumnInfo;
import com.lidroid.xutils.db.table.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause built from (column, operator, value) conditions joined by AND, such as
 * ("museum_id", "=", id) or ("tar_id", "LIKE", "%MU%"). Values are bound as parameters.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    /** A clause with one condition. */
    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        // A null value is bound as it is here; xUtils writes "= null" as IS NULL and expands IN
        // and BETWEEN lists.
        sql.append(TableInfo.quote(columnName)).append(' ').append(op).append(" ?");
        args.add(ColumnInfo.toDbValue(value));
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
