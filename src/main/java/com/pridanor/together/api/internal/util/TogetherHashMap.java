/*
 * A raw HashMap that stores only string entries whose key and value are both non-blank. put is
 * routed through putNonBlank, and putAsString first converts numbers, booleans and dates to text.
 */
package com.pridanor.together.api.internal.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TogetherHashMap extends HashMap {

	private static final long serialVersionUID = -1277791390393392630L;

	public TogetherHashMap() {
		super();
	}

	public TogetherHashMap(Map map) {
		super(map);
	}

	public String putAsString(String key, Object value) {
		String value2;
		if (value == null) {
			value2 = null;
		} else if (value instanceof String) {
			value2 = (String) value;
		} else if (value instanceof Integer) {
			value2 = ((Integer) value).toString();
		} else if (value instanceof Long) {
			value2 = ((Long) value).toString();
		} else if (value instanceof Float) {
			value2 = ((Float) value).toString();
		} else if (value instanceof Double) {
			value2 = ((Double) value).toString();
		} else if (value instanceof Boolean) {
			value2 = ((Boolean) value).toString();
		} else if (value instanceof Date) {
			// Dates are written as yyyy-MM-dd HH:mm:ss in GMT+8; for example, epoch 0 becomes
			// 1970-01-01 08:00:00.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			value2 = sdf.format((Date) value);
		} else {
			value2 = value.toString();
		}

		return putNonBlank(key, value2);
	}

	public String putNonBlank(String key, String value) {
		// A null or blank key or value is dropped and null is returned, and any existing entry
		// under that key is left in place.
		if (!StringUtil.allNotBlank(key, value)) {
			return null;
		}
		return (String)super.put(key, value);
	}

	@Override
	public Object put(Object key, Object value) {
		// Both arguments are cast to String, so a non-String key or value throws
		// ClassCastException.
		return putNonBlank((String)key, (String)value);
	}

}
