/*
 * Maps JSON text onto Java objects by reflection. parse makes a JSONObject and hands it to toBean,
 * which constructs the class and calls convert for each of its own or inherited fields that has a
 * key. convert turns a JSON value into the field's type and calls toBean again for nested objects
 * and list items, passing the holding bean so that non-static inner classes get an enclosing
 * instance. plain handles fields typed Object.
 */
package com.dortatec.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists, maps, and JSON read into the beans. A bean field takes the value of the JSON key of the
 * same name; nested beans and lists follow the field's type, numbers and strings are converted
 * into each other, and keys without a field are ignored.
 */
public class New {

    public static <T> List<T> list() {
        return new ArrayList<T>();
    }

    public static <K, V> Map<K, V> map() {
        return new HashMap<K, V>();
    }

    /** The JSON object in json read into a new cls, or null if json is not a JSON object. */
    public static <T> T parse(String json, Class<T> cls) {
        // Null, empty or blank text gives null without logging.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            // Any failure, such as text that is not a JSON object, a class without a usable
            // constructor, or a reflection error, is logged and gives null rather than a partly
            // filled bean.
            return cls.cast(toBean(new JSONObject(json), cls, null));
        } catch (Exception e) {
            L.e("New.parse " + cls.getSimpleName() + ": " + e);
            return null;
        }
    }

    /** The same as parse; used for error bodies. */
    public static <T> T parseInfo(String json, Class<T> cls) {
        return parse(json, cls);
    }

    /**
     * Builds cls from jo. A non-static inner class gets outer as its enclosing instance when
     * outer is one of its enclosing class, and null otherwise.
     */
    private static Object toBean(JSONObject jo, Class<?> cls, Object outer) throws Exception {
        Object bean;
        Class<?> enclosing = cls.getEnclosingClass();
        // Non-static member classes are built through the constructor that takes their enclosing
        // instance; all others need a no-argument constructor, which may be private thanks to
        // setAccessible.
        if (enclosing != null && cls.isMemberClass() && !Modifier.isStatic(cls.getModifiers())) {
            Constructor<?> c = cls.getDeclaredConstructor(enclosing);
            c.setAccessible(true);
            bean = c.newInstance(enclosing.isInstance(outer) ? outer : null);
        } else {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            bean = c.newInstance();
        }
        // Walks up the superclasses so that inherited fields are filled too, each one on its own
        // declaring class.
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Static, transient and synthetic fields are never set, and a field whose name is
                // missing from jo keeps the value its constructor gave it.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || !jo.has(f.getName())) {
                    continue;
                }
                Object v = convert(jo.opt(f.getName()), f.getType(), f.getGenericType(), bean);
                // A null result, from JSON null or an unconvertible value, is not written into a
                // primitive field, where set would throw, so that field keeps its default.
                if (v != null || !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(bean, v);
                }
            }
        }
        return bean;
    }

    /** value as type; null when it cannot be one. */
    private static Object convert(Object value, Class<?> type, Type generic, Object holder)
            throws Exception {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // String is checked first, so any value becomes text in a String field: 12 becomes "12",
        // and a nested object becomes its JSON text.
        if (type == String.class) {
            return String.valueOf(value);
        }
        if (type == int.class || type == Integer.class) {
            // Numbers may arrive as numbers or as strings: "12.7" parses to 12.7 and intValue
            // truncates it to 12; text that does not parse gives null.
            Number n = toNumber(value);
            return n == null ? null : n.intValue();
        }
        if (type == long.class || type == Long.class) {
            Number n = toNumber(value);
            return n == null ? null : n.longValue();
        }
        if (type == float.class || type == Float.class) {
            Number n = toNumber(value);
            return n == null ? null : n.floatValue();
        }
        if (type == double.class || type == Double.class) {
            Number n = toNumber(value);
            return n == null ? null : n.doubleValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only true (in any case) and 1 give true; false, 0, 2 and "yes" all give false, never
            // null.
            String s = String.valueOf(value);
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        if (List.class.isAssignableFrom(type)) {
            if (!(value instanceof JSONArray)) {
                return null;
            }
            Class<?> itemType = Object.class;
            Type itemGeneric = Object.class;
            // List<Item> converts each element as Item, and List<List<Item>> uses the raw List
            // while keeping the inner parameter for the next level; a raw list or a wildcard falls
            // back to Object, which goes to plain.
            if (generic instanceof ParameterizedType) {
                itemGeneric = ((ParameterizedType) generic).getActualTypeArguments()[0];
                if (itemGeneric instanceof Class) {
                    itemType = (Class<?>) itemGeneric;
                } else if (itemGeneric instanceof ParameterizedType) {
                    itemType = (Class<?>) ((ParameterizedType) itemGeneric).getRawType();
                }
            }
            JSONArray arr = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(convert(arr.opt(i), itemType, itemGeneric, holder));
            }
            return list;
        }
        if (type == Object.class) {
            return plain(value);
        }
        // Any other JSONObject becomes a bean only for a concrete type outside java.*; other java
        // types and mismatches, such as an array for a bean field, give null.
        if (value instanceof JSONObject && !type.isPrimitive() && !type.isInterface()
                && !type.getName().startsWith("java.")) {
            return toBean((JSONObject) value, type, holder);
        }
        return null;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            // Numeric text goes through Double, so a long beyond 2^53 sent as a string loses
            // precision.
            return Double.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** JSON as plain Java: objects as maps, arrays as lists. */
    private static Object plain(Object value) {
        // Works recursively: nested objects become HashMaps and arrays become ArrayLists, JSON
        // null becomes null, and strings, numbers and booleans pass through unchanged.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject jo = (JSONObject) value;
            Map<String, Object> m = new HashMap<String, Object>();
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                m.put(k, plain(jo.opt(k)));
            }
            return m;
        }
        if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            List<Object> l = new ArrayList<Object>();
            for (int i = 0; i < arr.length(); i++) {
                l.add(plain(arr.opt(i)));
            }
            return l;
        }
        return value;
    }
}
