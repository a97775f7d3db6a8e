package com.pridanor.together.api.internal.mapping.converter;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.internal.parse.ApiListField;
import com.pridanor.together.api.internal.parse.FieldScanner;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts a parsed JSON object (Map) into an object whose fields carry @ApiField (single values
 * and nested objects), @ApiKey or @ApiListField (lists) with the JSON key.
 */
public class ApiConverter {

    public <T> T convert(Object obj, Class<T> clazz) throws ApiException {
        Map<?, ?> map = (Map<?, ?>) obj;
        try {
            T target = clazz.newInstance();
            for (Field field : FieldScanner.getFields(clazz)) {
                String key = null;
                boolean list = false;
                if (field.isAnnotationPresent(ApiField.class)) {
                    key = field.getAnnotation(ApiField.class).name();
                    list = List.class.isAssignableFrom(field.getType());
                } else if (field.isAnnotationPresent(ApiKey.class)) {
                    key = field.getAnnotation(ApiKey.class).name();
                    list = true;
                } else if (field.isAnnotationPresent(ApiListField.class)) {
                    key = field.getAnnotation(ApiListField.class).name();
                    list = true;
                }
                if (key == null || map.get(key) == null) {
                    continue;
                }
                Object value = map.get(key);
                field.setAccessible(true);
                if (list) {
                    Type type = field.getGenericType();
                    Class<?> item = type instanceof ParameterizedType
                            ? (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
                    field.set(target, toList(value, item));
                } else if (value instanceof Map) {
                    field.set(target, convert(value, field.getType()));
                } else {
                    field.set(target, toType(value, field.getType()));
                }
            }
            return target;
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    private List<?> toList(Object obj, Class<?> clazz) throws ApiException {
        List<Object> list = new ArrayList<Object>();
        if (!(obj instanceof List)) {
            return list;
        }
        for (Object item : (List<?>) obj) {
            list.add(item instanceof Map && clazz != Object.class ? convert(item, clazz) : toType(item, clazz));
        }
        return list;
    }

    /**
     * Turns a JSON scalar (string, number, boolean) into the field's type; an empty string gives
     * null for boxed types and 0 for primitives.
     */
    public static Object toType(Object value, Class<?> type) {
        String text = String.valueOf(value).trim();
        if (type == String.class || type == Object.class) {
            return String.valueOf(value);
        }
        boolean empty = value == null || text.length() == 0;
        if (type == int.class || type == Integer.class) {
            return empty ? (type.isPrimitive() ? 0 : null) : Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return empty ? (type.isPrimitive() ? 0L : null) : Long.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return empty ? (type.isPrimitive() ? 0d : null) : Double.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return empty ? (type.isPrimitive() ? 0f : null) : Float.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return empty ? (type.isPrimitive() ? false : null) : Boolean.valueOf("1".equals(text) || Boolean.valueOf(text));
        }
        return value;
    }
}
