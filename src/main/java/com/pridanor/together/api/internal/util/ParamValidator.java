/*
 * Validates required values, throwing ApiRuleException with code 40 when one is missing;
 * requireFields reads each named field by reflection and passes its value to requireNotEmpty.
 */
package com.pridanor.together.api.internal.util;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.FieldScanner;

import java.lang.reflect.Field;
import java.util.List;

public class ParamValidator {
	
	public static void requireNotEmpty(Object value, String fieldName) throws ApiRuleException {
		// Only null and whitespace-only strings fail; a 0 or an empty list passes.
		if (value == null) {
			throw new ApiRuleException("40", "client-error:Missing Required Arguments:" + fieldName);
		} else if (value instanceof String) {
			if (((String)value).trim().length() == 0) {
				throw new ApiRuleException("40", "client-error:Missing Required Arguments:" + fieldName);
			}
		} 
	}
	
	public static <T> void requireFields(T requestModel, String[] fieldNames) throws ApiRuleException {
		try {
			List<Field> fields = FieldScanner.getFields(requestModel.getClass());
			
			// Names with no matching field are skipped silently, and break checks only the first
			// field with that name.
			for (String fieldName : fieldNames) {
				for (Field field : fields) {
					if (fieldName.equals(field.getName())) {
						if (!field.isAccessible()) {
				    		field.setAccessible(true);
				    	}
						
						requireNotEmpty(field.get(requestModel), fieldName);
						break;
					}				
				}
			}
		} catch (Exception e) {
			// Reflection failures from field.get are rethrown as code 41 after the stack trace is
			// printed.
			e.printStackTrace();
			throw new ApiRuleException("41", "client-error:" + e.getMessage());
		}
	}

}
