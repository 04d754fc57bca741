/*
 * Stand-in for xUtils 2's Selector (xUtils is not served by any registry): a query on one bean
 * class for DbUtils.findFirst, e.g. Selector.from(Bean.class).where("mgameid", "=", 5).
 * Column names are checked, operators come from a fixed list and values are bound as parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Selector {

    /**
     * Only these comparison operators are accepted, and any other throws IllegalArgumentException,
     * whereas xUtils 2's WhereBuilder also takes IN, NOT IN, BETWEEN and NOT BETWEEN.
     */
    private static final List<String> OPERATORS = Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE");

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Adds the condition "column op value"; a second call joins it with AND. */
    public Selector where(String column, String op, Object value) {
        String o = op == null ? "" : op.trim().toUpperCase(Locale.US);
        if (!OPERATORS.contains(o)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(quote(column));
        if (value == null) {
            boolean not = o.equals("!=") || o.equals("<>") || o.equals("NOT LIKE");
            where.append(not ? " IS NOT NULL" : " IS NULL");
            return this;
        }
        where.append(' ').append(o).append(" ?");
        if (value instanceof Boolean) {
            args.add(((Boolean) value) ? "1" : "0");
        } else {
            args.add(String.valueOf(value));
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT for this query on tableName; its values are getArgs(). */
    public String toSql(String tableName) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(tableName));
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    static String quote(String name) {
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("bad column or table name: " + name);
        }
        return "\"" + name + "\"";
    }
}
