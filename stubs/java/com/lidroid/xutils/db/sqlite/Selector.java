/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on the table of one bean class: SELECT * FROM table [WHERE ...] [ORDER BY ...].
 */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    /** Adds a condition with AND to the where clause. */
    public Selector and(String columnName, String op, Object value) {
        whereBuilder.and(columnName, op, value);
        return this;
    }

    /** Sorts by the column, descending when desc is true. */
    public Selector orderBy(String columnName, boolean desc) {
        // A second call replaces the first, where xUtils keeps each one and sorts by them in turn.
        orderBy = TableInfo.quote(columnName) + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT statement with "?" in place of the values. */
    public String getSql() {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TableInfo.quote(TableInfo.get(entityType).getName()));
        if (whereBuilder != null) {
            sql.append(" WHERE ").append(whereBuilder.getSql());
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return sql.toString();
    }

    /** The values, in the order of their "?". */
    public List<Object> getArgs() {
        return whereBuilder == null ? new ArrayList<Object>() : whereBuilder.getArgs();
    }
}
