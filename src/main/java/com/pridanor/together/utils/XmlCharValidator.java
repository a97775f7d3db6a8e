/*
 * Reports whether a string holds at least one character from the ranges tested in isValidXmlChar;
 * a null or empty string gives false.
 */
package com.pridanor.together.utils;

public class XmlCharValidator {

	private static boolean isValidXmlChar(char c) {
		return (c == 0x0
				|| c == 0x9
				|| c == 0xA
				|| c == 0xD
				|| (c >= 0x20 && c <= 0xD7FF)
				|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF))?true:false;
	}

	public static boolean containsValidChar(String string) {
		boolean result = false;
		// The scan stops at the first character that passes.
		if (null != string && !string.equals("")) {
			int count = string.length();
			for (int i = 0; i < count; i++) {
				if (isValidXmlChar(string.charAt(i))) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

}
