/*
 * Persists plain objects in SQLite by reflection. getCreateTableSql builds a table for a class,
 * values turns an object's annotated fields into ContentValues for insert and replace, and the
 * private query reads cursor rows back into new instances column by column. The table name is
 * always the class's simple name and each column name comes from column(), so creating, writing
 * and reading all agree on names.
 */
package com.midaza.abc.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps classes to tables: the table is the class's simple name, with a column for each non-static
 * declared field annotated with {@link Property}.
 */
public abstract class BaseSqliteOpenHelper extends SQLiteOpenHelper {

    public BaseSqliteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * A declared type of TEXT is swapped for INTEGER on int, long, short, byte and boolean fields
     * and for REAL on float and double; any other declared type is written as given. For example,
     * a String field id marked primaryKey and an int field sex, both declared TEXT, give CREATE
     * TABLE User (id TEXT PRIMARY KEY, sex INTEGER).
     */
    public String getCreateTableSql(Class<?> clazz) {
        StringBuilder sb = new StringBuilder("CREATE TABLE " + clazz.getSimpleName() + " (");
        for (Field field : fields(clazz)) {
            Property p = field.getAnnotation(Property.class);
            String type = p.type();
            if ("TEXT".equals(type)) {
                Class<?> t = field.getType();
                if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class) {
                    type = "INTEGER";
                } else if (t == float.class || t == double.class) {
                    type = "REAL";
                }
            }
            // The last character is '(' only before the first column, so commas go between columns
            // and never right after the opening bracket.
            if (sb.charAt(sb.length() - 1) != '(') {
                sb.append(", ");
            }
            sb.append(column(field)).append(' ').append(type);
            // A declared type that already carries PRIMARY KEY is not given it twice.
            if (p.primaryKey() && !type.contains("PRIMARY KEY")) {
                sb.append(" PRIMARY KEY");
            }
        }
        return sb.append(")").toString();
    }

    public boolean insert(Object obj) {
        // SQLiteDatabase.insert reports a failed insert as -1, which becomes false here.
        return getWritableDatabase().insert(obj.getClass().getSimpleName(), null, values(obj)) != -1;
    }

    /**
     * Without a condition, inserts or replaces by primary key. With one, updates the matching rows,
     * or inserts when none matched.
     */
    public boolean replace(Object obj, Condition condition) {
        String table = obj.getClass().getSimpleName();
        if (condition == null) {
            return getWritableDatabase().replace(table, null, values(obj)) != -1;
        }
        // A Condition with no comparisons has a null where, and then every row of the table is
        // updated.
        if (getWritableDatabase().update(table, values(obj), condition.getWhere(), condition.getArgs()) > 0) {
            return true;
        }
        // Reached only when the update changed no row.
        return insert(obj);
    }

    /**
     * First row, or null.
     */
    public <T> T query(Class<T> clazz, Condition condition) {
        List<T> list = query(clazz, condition, true);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Never null; without a condition, all rows.
     */
    public <T> List<T> queryList(Class<T> clazz, Condition condition) {
        return query(clazz, condition, false);
    }

    /**
     * Returns the number of rows removed; without a condition, all rows are removed.
     */
    public int delete(Class<?> clazz, Condition condition) {
        String where = condition == null ? null : condition.getWhere();
        // The where "1" matches every row while still letting SQLiteDatabase.delete report how
        // many rows it removed; arguments are passed only together with a where text.
        return getWritableDatabase().delete(clazz.getSimpleName(), where == null ? "1" : where,
                where == null ? null : condition.getArgs());
    }

    private <T> List<T> query(Class<T> clazz, Condition condition, boolean first) {
        // Where and order text go into the SQL as they are; only the compared values are bound
        // through args.
        String sql = "SELECT * FROM " + clazz.getSimpleName();
        String[] args = null;
        if (condition != null) {
            if (condition.getWhere() != null) {
                sql += " WHERE " + condition.getWhere();
                args = condition.getArgs();
            }
            if (condition.getOrderBy() != null) {
                sql += " ORDER BY " + condition.getOrderBy();
            }
        }
        List<T> list = new ArrayList<T>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            List<Field> fields = fields(clazz);
            while (c.moveToNext()) {
                // Needs a no-argument constructor that reflection can call; its failure, like any
                // other here, is rethrown unchecked after the cursor is closed.
                T obj = clazz.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(column(f));
                    // Columns the row lacks leave the field at what the constructor gave it;
                    // fields of types not listed below, such as boxed numbers, are never set.
                    if (i == -1) continue;
                    Class<?> t = f.getType();
                    // Each Java type uses the matching Cursor getter; bytes go through getInt, and
                    // any non-zero integer reads back as true for a boolean.
                    if (t == String.class) f.set(obj, c.getString(i));
                    else if (t == int.class) f.setInt(obj, c.getInt(i));
                    else if (t == long.class) f.setLong(obj, c.getLong(i));
                    else if (t == float.class) f.setFloat(obj, c.getFloat(i));
                    else if (t == double.class) f.setDouble(obj, c.getDouble(i));
                    else if (t == short.class) f.setShort(obj, c.getShort(i));
                    else if (t == byte.class) f.setByte(obj, (byte) c.getInt(i));
                    else if (t == boolean.class) f.setBoolean(obj, c.getInt(i) != 0);
                }
                list.add(obj);
                if (first) break;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Every field but an autoincrement id, by its Java type.
     */
    private ContentValues values(Object obj) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(obj.getClass())) {
                // Left out of every insert and update, so the object's value for this field is
                // never written.
                if (Property.TYPE_FOR_ID.equals(f.getAnnotation(Property.class).type())) continue;
                String name = column(f);
                Object v = f.get(obj);
                // Floats and doubles are stored as double and every other Number as long, so a
                // float 172.5 goes in as 172.5 and a short 7 as 7L; anything else, such as a
                // String, is stored through toString.
                if (v == null) cv.putNull(name);
                else if (v instanceof Boolean) cv.put(name, (Boolean) v);
                else if (v instanceof Float || v instanceof Double) cv.put(name, ((Number) v).doubleValue());
                else if (v instanceof Number) cv.put(name, ((Number) v).longValue());
                else cv.put(name, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        // Only the class's own declared fields are seen, not inherited ones, and getDeclaredFields
        // gives no fixed order, so the column order in CREATE TABLE is not fixed either.
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(Property.class) && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String column(Field field) {
        String name = field.getAnnotation(Property.class).name();
        // An empty annotation name falls back to the Java field name.
        return name.length() == 0 ? field.getName() : name;
    }
}
