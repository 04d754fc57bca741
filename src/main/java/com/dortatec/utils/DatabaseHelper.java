/*
 * Wraps the app's DbUtils with static calls that catch DbException, print it and fall back:
 * findAll to an empty list, findByKeyValue to null, and saveOrUpdate and delete to doing nothing.
 * Callers therefore never see a database error and cannot tell a failure from an empty result.
 */
package com.dortatec.utils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dortatec.App;

import java.util.ArrayList;
import java.util.List;

/**
 * The app database (App.getDatabase()). A failing operation is logged and otherwise ignored.
 */
public class DatabaseHelper {

    /**
     * Looked up on each call, so every method uses whatever database App holds at that moment.
     */
    private static DbUtils db() {
        return App.getInstance().getDatabase();
    }

    /** Every row of cls; an empty list when there is none or the table does not exist yet. */
    public static <T> List<T> findAll(Class<T> cls) {
        try {
            List<T> list = db().findAll(cls);
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    /** The first row of cls whose column equals value, or null. */
    public static <T> T findByKeyValue(Class<T> cls, String column, Object value) {
        try {
            // Only the first match is read, and no order is set on the query, so with duplicate
            // values it is not fixed here which row comes back.
            return db().findFirst(Selector.from(cls).where(column, "=", value));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveOrUpdate(Object entity) {
        try {
            db().saveOrUpdate(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void delete(Object entity) {
        try {
            db().delete(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
