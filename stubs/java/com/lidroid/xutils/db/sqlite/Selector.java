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
    private final List<String> orderBy = new ArrayList<String>();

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

    /** Adds a condition with AND to the where clause (the first condition when there is none). */
    public Selector and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b();
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    /** Sorts by the column, descending when desc is true; later calls sort within earlier ones. */
    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(TableInfo.quote(columnName) + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT statement with "?" in place of the values. */
    public String getSql() {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TableInfo.quote(TableInfo.get(entityType).getName()));
        if (whereBuilder != null && whereBuilder.getSql().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder.getSql());
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        return sql.toString();
    }

    /** The values, in the order of their "?". */
    public List<Object> getArgs() {
        return whereBuilder == null ? new ArrayList<Object>() : whereBuilder.getArgs();
    }
}
