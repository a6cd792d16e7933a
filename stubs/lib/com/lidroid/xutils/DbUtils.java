/*
 * Stand-in for xUtils 2.x DbUtils: keeps plain Java objects as rows of an SQLite database, one table per class
 * (named after the class). The columns are the object's non-static, non-transient fields of simple types
 * (String, the primitives and their boxes), superclass fields included. The key is the field named "id" or "_id":
 * a String key is stored as given; an int/long key of 0 is given the next row id on save. Entities need a
 * no-argument constructor (any visibility) for reading back. Names are quoted (a field may be called "desc");
 * values always go to SQL as bound parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final Map<String, DbUtils> INSTANCES = new HashMap<>();

    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> createdTables = new HashSet<>();

    private DbUtils(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** One DbUtils per database name. */
    public static synchronized DbUtils create(Context context, String dbName) {
        DbUtils db = INSTANCES.get(dbName);
        if (db == null) {
            Context app = context.getApplicationContext();
            db = new DbUtils(app != null ? app : context, dbName);
            INSTANCES.put(dbName, db);
        }
        return db;
    }

    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        // This stub creates the table on first use, so a class never saved gives an empty list.
        // xUtils' findAll returns null while the table does not exist yet.
        SQLiteDatabase db = table(entityType);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(quote(tableName(entityType)), null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                result.add(read(entityType, cursor));
            }
        } catch (RuntimeException e) {
            throw new DbException("findAll " + entityType.getName(), e);
        }
        return result;
    }

    /** The row whose key equals id, or null. */
    public synchronized <T> T findById(Class<T> entityType, Object id) throws DbException {
        if (id == null) {
            return null;
        }
        SQLiteDatabase db = table(entityType);
        Field idField = idField(entityType);
        try (Cursor cursor = db.query(quote(tableName(entityType)), null, quote(idField.getName()) + "=?",
                new String[] {String.valueOf(id)}, null, null, null, "1")) {
            return cursor.moveToFirst() ? read(entityType, cursor) : null;
        } catch (RuntimeException e) {
            throw new DbException("findById " + entityType.getName(), e);
        }
    }

    /** Inserts the object as a new row; a row with the same key already there is an error. */
    public synchronized void save(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        SQLiteDatabase db = table(type);
        Field idField = idField(type);
        ContentValues values = new ContentValues();
        for (Field field : columns(type)) {
            Object value = get(field, entity);
            if (field.equals(idField) && isAutoId(field) && ((Number) value).longValue() == 0) {
                continue;
            }
            put(values, quote(field.getName()), value);
        }
        long rowId;
        try {
            rowId = db.insertOrThrow(quote(tableName(type)), null, values);
        } catch (RuntimeException e) {
            throw new DbException("save " + type.getName(), e);
        }
        // In this stub, save writes the new row id back into an int or long key. xUtils' save
        // leaves the entity unchanged; only its saveBindingId sets the id.
        if (isAutoId(idField) && !values.containsKey(quote(idField.getName()))) {
            Object id = rowId;
            if (idField.getType() == int.class || idField.getType() == Integer.class) {
                id = (int) rowId;
            }
            set(idField, entity, id);
        }
    }

    /** Deletes the row with the object's key. */
    public synchronized void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        SQLiteDatabase db = table(type);
        Field idField = idField(type);
        Object id = get(idField, entity);
        if (id == null) {
            throw new DbException("delete " + type.getName() + ": no id");
        }
        try {
            db.delete(quote(tableName(type)), quote(idField.getName()) + "=?", new String[] {String.valueOf(id)});
        } catch (RuntimeException e) {
            throw new DbException("delete " + type.getName(), e);
        }
    }

    // ---- mapping ----

    private SQLiteDatabase table(Class<?> type) throws DbException {
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (RuntimeException e) {
            throw new DbException("open database", e);
        }
        if (!createdTables.contains(type)) {
            Field idField = idField(type);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(type)))
                    .append(" (");
            String sep = "";
            for (Field field : columns(type)) {
                sql.append(sep).append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
                if (field.equals(idField)) {
                    sql.append(" PRIMARY KEY");
                }
                sep = ", ";
            }
            try {
                db.execSQL(sql.append(')').toString());
            } catch (RuntimeException e) {
                throw new DbException("create table for " + type.getName(), e);
            }
            createdTables.add(type);
        }
        return db;
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only Java's transient modifier drops a field here. The library's own
                // annotations, such as @Transient to skip a field and @Column to rename one, are
                // not read by this stub.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                        && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field field : columns(type)) {
            // xUtils also takes a field marked with its @Id annotation as the key. This stub goes
            // by the names id and _id alone.
            if (field.getName().equals("id") || field.getName().equals("_id")) {
                return field;
            }
        }
        throw new DbException(type.getName() + " has no field named id or _id");
    }

    private static boolean isAutoId(Field field) {
        Class<?> t = field.getType();
        return t == int.class || t == long.class || t == Integer.class || t == Long.class;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class
                || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == float.class || t == Double.class || t == Float.class) {
            return "REAL";
        }
        // xUtils also stores java.util.Date, java.sql.Date and byte[] fields through its column
        // converters. Here any such type gives null, so the field is left out of the table and
        // never saved or read.
        return null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static <T> T read(Class<T> type, Cursor cursor) {
        T entity;
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            entity = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
        for (Field field : columns(type)) {
            int i = cursor.getColumnIndex(field.getName());
            if (i < 0 || cursor.isNull(i)) {
                continue;
            }
            Class<?> t = field.getType();
            Object value;
            if (t == String.class) {
                value = cursor.getString(i);
            } else if (t == char.class || t == Character.class) {
                String s = cursor.getString(i);
                value = s.isEmpty() ? '\0' : s.charAt(0);
            } else if (t == boolean.class || t == Boolean.class) {
                value = cursor.getLong(i) != 0;
            } else if (t == int.class || t == Integer.class) {
                value = cursor.getInt(i);
            } else if (t == long.class || t == Long.class) {
                value = cursor.getLong(i);
            } else if (t == short.class || t == Short.class) {
                value = cursor.getShort(i);
            } else if (t == byte.class || t == Byte.class) {
                value = (byte) cursor.getInt(i);
            } else if (t == float.class || t == Float.class) {
                value = cursor.getFloat(i);
            } else {
                value = cursor.getDouble(i);
            }
            set(field, entity, value);
        }
        return entity;
    }

    private static Object get(Field field, Object entity) {
        try {
            field.setAccessible(true);
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object entity, Object value) {
        try {
            field.setAccessible(true);
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
