/*
 * Turns the rows of an Android Cursor into objects by reflection. mapCursorToList walks each row,
 * builds an object with the no-argument constructor and passes every field declared on that class
 * to mapColumn. mapColumn picks the column name, reads it with the cursor getter matching the
 * field's type and stores it through setFieldValue. Date fields go through a DateParser, and
 * getInstance lazily creates the shared mapper with a default parser for the yyyy-MM-dd and
 * yyyy-MM-dd HH:mm:ss forms.
 */
package com.tormerel.mywallet.db2;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CursorMapper {

    private static CursorMapper instance;
    /**
     * Passed to mapColumn for every field by mapCursorToList; getInstance sets the default, and
     * setDateParser replaces it.
     */
    private DateParser dateParser;

    public static CursorMapper getInstance() {
        if (instance == null) {
            instance = new CursorMapper();
            instance.setDateParser(new DateParser() {
                @Override
                public Date parserStringToDate(String stringDate) {
                    return DateUtils.parseDate(stringDate, "yyyy-MM-dd");

                }

                @Override
                public Date parserStringToDateTime(String stringDateTime) {
                    Date d = null;
                    try {
                        d = DateUtils.parseDate(stringDateTime, "yyyy-MM-dd HH:mm:ss");
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                    // If parsing with seconds throws or returns null, the text is tried again
                    // without seconds, so a value with only hours and minutes still yields a date.
                    if(d == null){
                        d = DateUtils.parseDate(stringDateTime, "yyyy-MM-dd HH:mm");
                    }
                    return d;
                }

                @Override
                public String parserStringToDateTime(Date dateTime) {
                    return DateUtils.formatDate(dateTime, "yyyy-MM-dd HH:mm:ss");
                }

                @Override
                public String parserStringToDate(Date date) {
                    return DateUtils.formatDate(date, "yyyy-MM-dd");
                }
            });
        }
        return instance;
    }

    public void setDateParser(DateParser dateParser) {
        this.dateParser = dateParser;
    }

    public void mapColumn(Cursor cursor, Object entity, Field field, DateParser dateParser) {
        Class<?> fieldType = field.getType();
        String fieldName = field.getName();
        DbColumn dbColumn = field.getAnnotation(DbColumn.class);

        DbIgnore dbIgnore = field.getAnnotation(DbIgnore.class);
        // DbIgnore is checked before DbColumn, so an ignored field is never read; otherwise the
        // DbColumn value, or else the field name, must equal the column name.
        if (dbIgnore != null) {
            return;
        }
        if (dbColumn != null) {
            fieldName = dbColumn.value();
        }

        // A column missing from the result leaves the field at its constructed value, as does a
        // field whose type matches no branch below.
        if (cursor.getColumnIndex(fieldName) != -1) {
            // Branch order matters because isAssignableFrom accepts supertypes: a field declared
            // as Number or Object matches this first branch and gets a Double.
            if (fieldType.isAssignableFrom(Double.TYPE) || fieldType.isAssignableFrom(Double.class)) {
                Double value = cursor.getDouble(cursor.getColumnIndex(fieldName));
                setFieldValue(entity, field, value);
            } else if (fieldType.isAssignableFrom(Integer.TYPE) || fieldType.isAssignableFrom(Integer.class)) {
                Integer value = cursor.getInt(cursor.getColumnIndex(fieldName));
                setFieldValue(entity, field, value);
            } else if (fieldType.isAssignableFrom(String.class)) {
                String value = cursor.getString(cursor.getColumnIndex(fieldName));
                setFieldValue(entity, field, value);
            } else if (fieldType.isAssignableFrom(Boolean.TYPE) || fieldType.isAssignableFrom(Boolean.class)) {
                Integer value = cursor.getInt(cursor.getColumnIndex(fieldName));
                // Booleans are stored as integers: 1 or any positive value gives true, and 0 or a
                // negative value gives false.
                setFieldValue(entity, field, value > 0);
            } else if (fieldType.isAssignableFrom(Long.TYPE) || fieldType.isAssignableFrom(Long.class)) {
                Long value = cursor.getLong(cursor.getColumnIndex(fieldName));
                setFieldValue(entity, field, value);
            } else if (fieldType.isAssignableFrom(Short.TYPE) || fieldType.isAssignableFrom(Short.class)) {
                Short value = cursor.getShort(cursor.getColumnIndex(fieldName));
                setFieldValue(entity, field, value);
            } else if (fieldType.isAssignableFrom(Float.TYPE) || fieldType.isAssignableFrom(Float.class)) {
                Float value = cursor.getFloat(cursor.getColumnIndex(fieldName));
                setFieldValue(entity, field, value);
            } else if (fieldType.isAssignableFrom(Date.class)) {
                if (dateParser != null) {
                    DbDateTime dbDateTime = field.getAnnotation(DbDateTime.class);
                    Date value;
                    // Only a field marked DbDateTime with dateTime true is parsed with its time
                    // part; other Date fields use the date-only form. With no parser, Date fields
                    // are skipped.
                    if (dbDateTime != null && dbDateTime.dateTime()) {
                        value = dateParser.parserStringToDateTime(cursor.getString(cursor.getColumnIndex(fieldName)));
                    } else {
                        value = dateParser.parserStringToDate(cursor.getString(cursor.getColumnIndex(fieldName)));
                    }
                    setFieldValue(entity, field, value);
                }
            }
        }
    }

    private void setFieldValue(Object entity, Field field, Object value) {
        try {
            // setAccessible lets private fields be written; any failure, such as a type mismatch,
            // is printed and the field keeps its old value.
            field.setAccessible(true);
            field.set(entity, value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public <T> List<T> mapCursorToList(Cursor cursor, Class<T> type) throws InstantiationException, IllegalAccessException {
        List<T> results = null;
        try {
            results = new ArrayList<T>();
            while (cursor.moveToNext()) {
                T entity = type.newInstance();
                Field[] fields = type.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    mapColumn(cursor, entity, fields[i], dateParser);
                }
                results.add(entity);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // The cursor is always closed here, so callers cannot reuse it; a cursor with no rows
            // gives an empty list.
            cursor.close();
        }
        return results;
    }
}
