/*
 * Shares database plumbing for the service classes: the constructor keeps the open helper and
 * fetches its writable database once, and subclasses reuse that handle for raw SQL and
 * transactions. daoUpdateById builds a partial update by reflecting over a model's @DatabaseField
 * fields. It uses the id fields as the WHERE condition and sets every other non-null simple value,
 * and the two private type helpers decide which fields count as simple. getSelectColumns lists a
 * class's field names by reflection, and getSingleValueFromSql hands a query straight to the
 * helper.
 */
package com.dalnonia.flashmemo.conservice;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base for the services. The constructor opens the helper's writable database, and subclasses use this handle for raw SQL and transactions.
 */
class BaseService {
	/**
	 * Taken from the runtime class, so each subclass logs under its own class name rather than
	 * this base class.
	 */
	protected final String TAG = getClass().getName();
    protected DatabaseOpenHelper helper;
    protected SQLiteDatabase db;
    /**
     * 基本类型和包装类的映射集合
     */
    private static Map<Class, Class> basicMap = new HashMap<Class, Class>();

    static {
        // Primitive types map to their wrapper classes so a primitive field's type can be checked
        // against the wrapper list in isBasicType; char is not mapped, so char fields are always
        // skipped by daoUpdateById.
        basicMap.put(int.class, Integer.class);
        basicMap.put(long.class, Long.class);
        basicMap.put(float.class, Float.class);
        basicMap.put(double.class, Double.class);
        basicMap.put(boolean.class, Boolean.class);
        basicMap.put(byte.class, Byte.class);
        basicMap.put(short.class, Short.class);
    }

    public BaseService(DatabaseOpenHelper dbHelper) {
        helper = dbHelper;
        // Fetched once here; every later raw SQL call and transaction in the subclasses runs on
        // this same handle.
        db = helper.getWritableDatabase();
    }

    /**
     * 根据sql语句，返回第一条语句的第一个字段的字符串值
     */
    protected String getSingleValueFromSql(String cmdText, String[] selectionArgs) {
        return helper.getSingleValueFromSql(cmdText, selectionArgs);
    }

    /**
     * 通过dao根据主键ID更新所有可更新的值（忽略值为null的字段）
     */
    protected <Tmodel> int daoUpdateById(Dao<Tmodel, Object> dao, Tmodel model) {
        // Stays 0 on null arguments, when no id value is found, and on any exception, which is
        // logged rather than thrown.
        int ret = 0;
        try {
            if (dao == null || model == null) {
                return ret;
            }

            // 创建更新生成器对象
            UpdateBuilder<Tmodel, Object> ub = dao.updateBuilder();
            boolean hasId = false;
            // 获得传入的实体类的字段
            Field[] fields = model.getClass().getDeclaredFields();
            for (Field field : fields) {
                // 判断是否是数据库对应字段
                DatabaseField annotation = field.getAnnotation(DatabaseField.class);
                if (annotation == null) {
                    continue;
                }
                //判断是否是基本类型，不是则忽略更新
                Class<? extends Object> cls = field.getType();   //获得指定对象字段的类型
                //获得指定对象的基本类型
                cls = getBasicClass(cls);
                // After mapping, an int field becomes Integer and passes this check; types such as
                // dates or nested objects are skipped and never updated here.
                boolean flag = isBasicType(cls);
                if (!flag) {
                    continue;
                }

                field.setAccessible(true); //设置可以访问控制属性的值

                // Primitive fields come back boxed and are never null, so a primitive holding its
                // default 0 or false is still written to the row.
                Object objVal = field.get(model);
                if (objVal == null) {
                    continue;
                }

                // 查看字段是否是id本省属性，如果是则设置where条件
                if (annotation.id() || annotation.generatedId()) {
                    ub.where().eq(field.getName(), objVal);
                    hasId = true;
                    continue;
                }

                // String values have each single quote doubled before they are set as the column
                // value.
                if (cls.equals(String.class)) {
                    ub.updateColumnValue(field.getName(), String.valueOf(objVal)
                            .replaceAll("'", "''"));
                    continue;
                }

                ub.updateColumnValue(field.getName(), objVal);
            }

            // Without an id value no row is updated, rather than every row.
            ret = hasId ? ub.update() : 0;
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "daoUpdateById error", e);
        }

        return ret;
    }


    /**
     * 获得实体类中所有的属性名(排除 exclusionColumns 指定的列)
     */
    protected List<String> getSelectColumns(Class clazz, List<String> exclusionColumns) {
        // Stays null when the class declares no fields; after an exception, the names gathered so
        // far are returned.
        List<String> columns = null;

        try {
            Field[] fields = clazz.getDeclaredFields();
            if (fields == null || fields.length == 0) {
                return columns;
            }

            columns = new ArrayList<String>();

            String colName;
            // A null or empty exclusion list returns every declared field name, including fields
            // that carry no database annotation.
            if (exclusionColumns == null || exclusionColumns.size() <= 0) {
                for (Field field : fields) {
                    colName = field.getName();
                    columns.add(colName);
                }
                return columns;
            }

            for (Field field : fields) {
                colName = field.getName();
                if (exclusionColumns.contains(colName)) {
                    continue;
                }

                columns.add(colName);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "getSelectColumns error", e);
        }

        return columns;
    }

    /**
     * 判断该类型是否是基本类型或包装类
     */
    private static boolean isBasicType(Class cls) {
        return (cls.equals(Integer.class) ||
                cls.equals(Long.class) ||
                cls.equals(Float.class) ||
                cls.equals(Double.class) ||
                cls.equals(Boolean.class) ||
                cls.equals(Byte.class) ||
                cls.equals(Short.class) ||
                cls.equals(String.class));
    }

    /**
     * 获取基本类型或包装类的包装类型
     */
    private static Class<? extends Object> getBasicClass(Class cls) {
        // Non-primitive classes, including the wrappers and String, are returned unchanged.
        Class res = basicMap.get(cls);
        if (res == null) {
            return cls;
        }

        return res;
    }
}
