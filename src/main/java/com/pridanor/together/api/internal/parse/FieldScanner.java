package com.pridanor.together.api.internal.parse;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.mapping.converter.ApiConverter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers: the fields of a class with its superclasses, and beans filled by field name.
 */
public class FieldScanner {

    /**
     * Declared fields of the class and of each superclass up to Object, subclass first.
     */
    public static List<Field> getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Creates a bean and sets the named fields, in order, from the values; names without a
     * value are left unset.
     */
    public static <T> T createBean(String[] names, String[] values, Class<T> clazz) {
        try {
            T bean = clazz.newInstance();
            List<Field> fields = getFields(clazz);
            for (int i = 0; i < names.length && i < values.length; i++) {
                for (Field field : fields) {
                    if (field.getName().equals(names[i])) {
                        field.setAccessible(true);
                        field.set(bean, ApiConverter.toType(values[i], field.getType()));
                        break;
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as createBean with comma-separated names and values, e.g. ("deviceId,nickName",
     * "5,Tom").
     */
    public static <T> T parse(String names, String values, Class<T> clazz) throws ApiException {
        try {
            return createBean(names.split(","), values.split(","), clazz);
        } catch (RuntimeException e) {
            throw new ApiException(e);
        }
    }
}
