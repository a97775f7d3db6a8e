/*
 * Declares how to convert a raw object to a target class or to a typed list, test whether an
 * object is accepted, and turn an object into a plain form.
 */
package com.pridanor.together.api.internal.parse;

import com.pridanor.together.api.ApiException;

import java.util.List;

public interface ObjectConverter {
    public Object convert(Object obj, Class<?> clazz) throws ApiException;

    public boolean accepts(Object obj);

    public Object toPlain(Object obj);

    public List<?> toList(Object obj, Class<?> clazz) throws ApiException;
}
