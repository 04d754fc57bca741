/*
 * Stores and reads values in one private preferences file, fetched through the application
 * instance on each call. putObject and getObject stack Java serialization, optional gzip and
 * Base64 on top of a string entry, and the compress flag must match between the two.
 */
package com.dortatec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dortatec.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's preferences, read and written through the App context.
 */
public class SPUtil {

    /**
     * Name of the preferences file; renaming it leaves values stored under the old file unread.
     */
    private static final String NAME = "dortatec";

    private static SharedPreferences sp() {
        return App.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // get that follows sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    /**
     * Stores a Serializable object as Base64 text of its Java serialization, gzipped when
     * compress is true.
     */
    public static void putObject(String key, Object obj, boolean compress) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStream out = compress ? new GZIPOutputStream(bos) : bos;
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(obj);
        // Closing flushes the object stream and, with compress, finishes the gzip trailer; reading
        // bos before this would give truncated data.
        oos.close();
        putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
    }

    /** Reads back what putObject stored with the same compress flag, or def if nothing is. */
    public static Object getObject(String key, Object def, boolean compress)
            throws IOException, ClassNotFoundException {
        String s = getString(key, null);
        if (s == null) {
            return def;
        }
        InputStream in = new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP));
        // Reading gzipped data without compress, or plain data with it, fails with an IOException;
        // a stored class that no longer exists gives ClassNotFoundException.
        ObjectInputStream ois = new ObjectInputStream(compress ? new GZIPInputStream(in) : in);
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
