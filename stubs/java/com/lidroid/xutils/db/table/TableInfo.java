/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of a bean class, read from its annotations: the name from @Table (default: the class
 * name with "." replaced by "_"), the id from @Id (or a field named "id" or "_id"), and a column
 * for every @Column and @Foreign field and every other non-static, non-transient field of a
 * stored type (named after the field). Fields of superclasses count too.
 */
public class TableInfo {
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final Class<?> type;
    private final String name;
    private final String execAfterTableCreated;
    private ColumnInfo id;
    private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

    private TableInfo(Class<?> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        if (table != null && table.name().length() > 0) {
            name = table.name();
        } else {
            name = type.getName().replace('.', '_');
        }
        execAfterTableCreated = table == null ? "" : table.execAfterTableCreated();

        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        ColumnInfo namedId = null;
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isAnnotationPresent(Transient.class) || field.isSynthetic()) {
                    continue;
                }
                Id idAnnotation = field.getAnnotation(Id.class);
                Column column = field.getAnnotation(Column.class);
                Foreign foreign = field.getAnnotation(Foreign.class);
                if (idAnnotation != null) {
                    id = new ColumnInfo(field, columnName(idAnnotation.column(), field));
                } else if (foreign != null) {
                    columns.add(new ColumnInfo(field, columnName(foreign.column(), field)));
                } else if (column != null || ColumnInfo.isSupported(field.getType())) {
                    ColumnInfo info = new ColumnInfo(field, columnName(column == null ? "" : column.column(), field));
                    if (namedId == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
                        namedId = info;
                    } else {
                        columns.add(info);
                    }
                }
            }
        }
        if (id == null) {
            id = namedId;
        } else if (namedId != null) {
            columns.add(namedId);
        }
    }

    private static String columnName(String annotated, Field field) {
        return annotated.length() > 0 ? annotated : field.getName();
    }

    public static synchronized TableInfo get(Class<?> type) {
        TableInfo table = TABLES.get(type);
        if (table == null) {
            table = new TableInfo(type);
            TABLES.put(type, table);
        }
        return table;
    }

    public Class<?> getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getExecAfterTableCreated() {
        return execAfterTableCreated;
    }

    /** The id column; a bean without one cannot be stored. */
    public ColumnInfo getId() throws DbException {
        if (id == null) {
            throw new DbException("no id column in " + type.getName());
        }
        return id;
    }

    /** The columns other than the id. */
    public List<ColumnInfo> getColumns() {
        return columns;
    }

    /** The id or column with this name (case ignored, as SQLite does), or null. */
    public ColumnInfo findColumn(String columnName) {
        if (id != null && id.getName().equalsIgnoreCase(columnName)) {
            return id;
        }
        for (ColumnInfo column : columns) {
            if (column.getName().equalsIgnoreCase(columnName)) {
                return column;
            }
        }
        return null;
    }

    /** CREATE TABLE statement with the id as primary key (numbered when it is an int or long). */
    public String getCreateSql() throws DbException {
        ColumnInfo idColumn = getId();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        sql.append(quote(idColumn.getName()));
        if (idColumn.isAutoIncrement()) {
            sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        } else {
            sql.append(' ').append(idColumn.getSqlType()).append(" PRIMARY KEY");
        }
        for (ColumnInfo column : columns) {
            sql.append(", ").append(quote(column.getName())).append(' ').append(column.getSqlType());
        }
        return sql.append(')').toString();
    }

    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
