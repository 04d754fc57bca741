/*
 * Stand-in for xUtils 2's DbUtils (xUtils is not served by any registry): stores plain bean
 * objects in the app's SQLite database "xUtils.db" (android.database.sqlite).
 * One table per bean class, named after the class with '.' as '_'. Its columns are the bean's
 * non-static, non-transient fields of simple types (numbers, boolean, char, String), superclass
 * fields included. The key is the @Id field, else a field named "id" or "_id"; an int or long key
 * is numbered by SQLite, and 0 means "not saved yet".
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase db;
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** The database of this app, opened (and made) on first use; later calls share it. */
    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String path = app.getDatabasePath(DB_NAME).getPath();
        DbUtils dbUtils = INSTANCES.get(path);
        if (dbUtils == null || !dbUtils.db.isOpen()) {
            dbUtils = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, dbUtils);
        }
        return dbUtils;
    }

    /** Inserts entity when it has no row yet, else writes it over its row. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            Table t = createTableIfNotExist(entity.getClass());
            if (t.autoId && t.isUnsaved(entity)) {
                insert(t, entity);
            } else if (!t.autoId) {
                db.insertWithOnConflict(t.quoted, null, t.values(entity, true),
                        SQLiteDatabase.CONFLICT_REPLACE);
            } else if (db.update(t.quoted, t.values(entity, false), t.idWhere(), t.idArgs(entity)) == 0) {
                insert(t, entity);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Object entity) throws DbException {
        try {
            Table t = table(entity.getClass());
            if (!tableExists(t)) {
                return;
            }
            db.delete(t.quoted, t.idWhere(), t.idArgs(entity));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** The first row the selector matches, or null (also when nothing was ever saved). */
    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        Table t = table(selector.getEntityType());
        List<Object> found = query(t, selector.toSql(t.name) + " LIMIT 1", selector.getArgs());
        return found.isEmpty() ? null : (T) found.get(0);
    }

    /** Every row of the class's table, in saving order; an empty list when there is none. */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        Table t = table(entityType);
        return query(t, "SELECT * FROM " + t.quoted, null);
    }

    private <T> List<T> query(Table t, String sql, String[] args) throws DbException {
        List<T> result = new ArrayList<T>();
        if (!tableExists(t)) {
            return result;
        }
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                result.add(t.<T>read(c));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    private void insert(Table t, Object entity) throws DbException {
        boolean withId = !(t.autoId && t.isUnsaved(entity));
        long rowId = db.insertOrThrow(t.quoted, null, t.values(entity, withId));
        if (t.autoId && !withId) {
            t.setId(entity, rowId);
        }
    }

    private Table table(Class<?> type) throws DbException {
        Table t = tables.get(type);
        if (t == null) {
            t = new Table(type);
            tables.put(type, t);
        }
        return t;
    }

    private boolean tableExists(Table t) throws DbException {
        if (t.created) {
            return true;
        }
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{t.name});
            t.created = c.moveToFirst() && c.getInt(0) > 0;
            return t.created;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private Table createTableIfNotExist(Class<?> type) throws DbException {
        Table t = table(type);
        if (!tableExists(t)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(t.quoted)
                    .append(" (\"").append(t.id.getName()).append("\" ")
                    .append(t.autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(t.id.getType()) + " PRIMARY KEY");
            for (Field f : t.columns.values()) {
                sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
            t.created = true;
        }
        return t;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return "INTEGER";
    }

    private static boolean isColumnType(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Integer.class
                || type == Long.class || type == Short.class || type == Byte.class
                || type == Boolean.class || type == Float.class || type == Double.class
                || type == Character.class;
    }

    /** How one bean class maps onto its table. */
    private static class Table {
        final Class<?> type;
        final String name;
        final String quoted;
        final Field id;
        final boolean autoId;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        boolean created;

        Table(Class<?> type) throws DbException {
            this.type = type;
            // The table name comes from the class name alone, with '$' also turned into '_'. In
            // xUtils 2 the name given by a @Table annotation on the class is used when present.
            this.name = type.getName().replace('.', '_').replace('$', '_');
            this.quoted = "\"" + name + "\"";
            Field idField = null;
            Field namedId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    // Only the Java transient modifier leaves a field out here. xUtils 2 also
                    // leaves out fields marked with its own @Transient annotation.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || !isColumnType(f.getType()) || columns.containsKey(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    if (f.isAnnotationPresent(Id.class) && idField == null) {
                        idField = f;
                    } else if ((f.getName().equals("id") || f.getName().equals("_id")) && namedId == null) {
                        namedId = f;
                    }
                    columns.put(f.getName(), f);
                }
            }
            if (idField == null) {
                idField = namedId;
            }
            if (idField == null) {
                throw new DbException(type.getName() + " has no id field (@Id, id or _id)");
            }
            columns.remove(idField.getName());
            this.id = idField;
            Class<?> it = idField.getType();
            this.autoId = it == int.class || it == Integer.class || it == long.class || it == Long.class;
        }

        String idWhere() {
            return "\"" + id.getName() + "\" = ?";
        }

        Object idValue(Object entity) throws DbException {
            try {
                return id.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        String[] idArgs(Object entity) throws DbException {
            return new String[]{String.valueOf(idValue(entity))};
        }

        boolean isUnsaved(Object entity) throws DbException {
            Object v = idValue(entity);
            return v == null || ((Number) v).longValue() == 0;
        }

        void setId(Object entity, long rowId) throws DbException {
            try {
                Class<?> it = id.getType();
                id.set(entity, it == int.class || it == Integer.class ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        ContentValues values(Object entity, boolean withId) throws DbException {
            ContentValues cv = new ContentValues();
            try {
                if (withId) {
                    put(cv, id.getName(), id.get(entity));
                }
                for (Field f : columns.values()) {
                    put(cv, f.getName(), f.get(entity));
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
            return cv;
        }

        private static void put(ContentValues cv, String key, Object v) {
            if (v == null) {
                cv.putNull(key);
            } else if (v instanceof Float || v instanceof Double) {
                cv.put(key, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                cv.put(key, ((Number) v).longValue());
            } else if (v instanceof Boolean) {
                cv.put(key, ((Boolean) v) ? 1L : 0L);
            } else {
                cv.put(key, v.toString());
            }
        }

        @SuppressWarnings("unchecked")
        <T> T read(Cursor c) throws DbException {
            try {
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                Object entity = ctor.newInstance();
                readField(c, entity, id);
                for (Field f : columns.values()) {
                    readField(c, entity, f);
                }
                return (T) entity;
            } catch (ReflectiveOperationException e) {
                throw new DbException(e);
            }
        }

        private static void readField(Cursor c, Object entity, Field f) throws IllegalAccessException {
            int i = c.getColumnIndex(f.getName());
            if (i < 0 || c.isNull(i)) {
                if (i >= 0 && !f.getType().isPrimitive()) {
                    f.set(entity, null);
                }
                return;
            }
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) {
                f.set(entity, c.getInt(i));
            } else if (t == long.class || t == Long.class) {
                f.set(entity, c.getLong(i));
            } else if (t == short.class || t == Short.class) {
                f.set(entity, c.getShort(i));
            } else if (t == byte.class || t == Byte.class) {
                f.set(entity, (byte) c.getInt(i));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(entity, c.getInt(i) != 0);
            } else if (t == float.class || t == Float.class) {
                f.set(entity, c.getFloat(i));
            } else if (t == double.class || t == Double.class) {
                f.set(entity, c.getDouble(i));
            } else if (t == char.class || t == Character.class) {
                String s = c.getString(i);
                if (s.length() > 0) {
                    f.set(entity, s.charAt(0));
                }
            } else {
                f.set(entity, c.getString(i));
            }
        }
    }
}
