/*
 * Classifies image bytes by checking fixed positions near the start of the array, and copies maps
 * without their null values; getImageMimeType turns the name from detectImageType into a MIME
 * string.
 */
package com.pridanor.together.api.internal.util;

import java.util.HashMap;
import java.util.Map;

public abstract class ImageUtil {

	public static String detectImageType(byte[] data) {

		// Input shorter than 10 bytes returns null, which keeps the JPG test's read of index 9 in
		// bounds.
		if (data == null || data.length < 10) {
			return null;
		}

		// The tests run in order and the first match wins; if none matches, type stays null.
		String type = null;

		// gif file
		if (data[0] == 71 && data[1] == 73 && data[2] == 70) {
			type = "GIF";
		}
		// png file
		else if (data[1] == 80 && data[2] == 78 && data[3] == 71) {
			type = "PNG";
		}
		// jpg file
		else if (data[6] == 74 && data[7] == 70 && data[8] == 73 && data[9] == 70) {
			type = "JPG";
		}
		// bmp file
		else if (data[0] == 66 && data[1] == 77) {
			type = "BMP";
		}

		return type;
	}

	public static <V> Map<String, V> removeNullValues(Map<String, V> map) {
		// Null or empty input yields null rather than an empty map; otherwise a new map is built
		// and the input is left unchanged.
		if (map == null || map.isEmpty()) {
			return null;
		}

		Map<String, V> nonNullMap = new HashMap<String, V>(map.size());
		for (Map.Entry<String, V> item : map.entrySet()) {
			if (item.getValue() != null) {
				nonNullMap.put(item.getKey(), item.getValue());
			}
		}

		return nonNullMap;
	}
	
	public static String getImageMimeType(byte[] data) {
		String imgType = detectImageType(data);
		return "JPG".equals(imgType) ? "image/jpeg" :
				"GIF".equals(imgType) ? "image/gif" : 
					"PNG".equals(imgType) ? "image/png" :
						"BMP".equals(imgType) ? "image/bmp" : "application/octet-stream";
	}

}
