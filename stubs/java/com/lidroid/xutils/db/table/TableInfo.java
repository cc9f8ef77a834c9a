/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of a bean class, read from its annotations: the name from @Table, the id from @Id,
 * and a column for every @Column and @Foreign field. Fields of superclasses count too; other
 * fields are not stored.
 */
public class TableInfo {
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final String name;
    private final String execAfterTableCreated;
    private ColumnInfo id;
    private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        name = table.name();
        execAfterTableCreated = table.execAfterTableCreated();

        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Id idAnnotation = field.getAnnotation(Id.class);
                Column column = field.getAnnotation(Column.class);
                Foreign foreign = field.getAnnotation(Foreign.class);
                if (idAnnotation != null) {
                    id = new ColumnInfo(field, idAnnotation.column());
                } else if (column != null) {
                    columns.add(new ColumnInfo(field, column.column()));
                } else if (foreign != null) {
                    columns.add(new ColumnInfo(field, foreign.column()));
                }
            }
        }
    }

    public static synchronized TableInfo get(Class<?> type) {
        TableInfo table = TABLES.get(type);
        if (table == null) {
            table = new TableInfo(type);
            TABLES.put(type, table);
        }
        return table;
    }

    public String getName() {
        return name;
    }

    public String getExecAfterTableCreated() {
        return execAfterTableCreated;
    }

    public ColumnInfo getId() {
        return id;
    }

    /** The columns other than the id. */
    public List<ColumnInfo> getColumns() {
        return columns;
    }

    /** The id or column with this name, or null. */
    public ColumnInfo findColumn(String columnName) {
        if (id.getName().equals(columnName)) {
            return id;
        }
        for (ColumnInfo column : columns) {
            if (column.getName().equals(columnName)) {
                return column;
            }
        }
        return null;
    }

    /** CREATE TABLE statement with the id as primary key (numbered when it is an int). */
    public String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        sql.append(quote(id.getName()));
        if (id.isAutoIncrement()) {
            sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        } else {
            sql.append(' ').append(id.getSqlType()).append(" PRIMARY KEY");
        }
        for (ColumnInfo column : columns) {
            sql.append(", ").append(quote(column.getName())).append(' ').append(column.getSqlType());
        }
        return sql.append(')').toString();
    }

    public static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }
}
