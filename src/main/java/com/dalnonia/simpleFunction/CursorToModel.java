package com.dalnonia.simpleFunction;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CursorToModel {
	/**
	 * One object per row: each column goes into the declared field of the same name (letter case
	 * aside), read as the field's type the way ORMLite stores it. Columns without a field and null
	 * values are skipped. The cursor is always closed.
	 */
	public static <T> List<T> toModelList(Cursor cursor, Class<T> clazz) throws Exception {
		List<T> list = new ArrayList<T>();
		try {
			Map<String, Field> fields = new HashMap<String, Field>();
			for (Field field : clazz.getDeclaredFields()) {
				field.setAccessible(true);
				fields.put(field.getName().toLowerCase(), field);
			}
			while (cursor.moveToNext()) {
				T model = clazz.newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					Field field = fields.get(cursor.getColumnName(i).toLowerCase());
					if (field == null || cursor.isNull(i)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == String.class) {
						field.set(model, cursor.getString(i));
					} else if (type == Integer.class || type == int.class) {
						field.set(model, cursor.getInt(i));
					} else if (type == Long.class || type == long.class) {
						field.set(model, cursor.getLong(i));
					} else if (type == Boolean.class || type == boolean.class) {
						field.set(model, cursor.getInt(i) != 0);
					} else if (type == Double.class || type == double.class) {
						field.set(model, cursor.getDouble(i));
					} else if (type == Float.class || type == float.class) {
						field.set(model, cursor.getFloat(i));
					}
				}
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
