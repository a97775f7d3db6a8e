/*
 * Static text checks for numeric formats and for whitespace blankness.
 */
package com.pridanor.together.api.internal.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StringUtil {
	
	public static boolean isNumber(Object arg) {
		if (arg == null) {
			return false;
		}
		String param = arg.toString().trim();  

		// Accepts an optional minus, then digits, then an optional fractional part, so "-12.5" and
		// "7" match but "+3", ".5" and "1." do not.
		Pattern pat = Pattern.compile("-{0,1}\\d+(\\.\\d+){0,1}");  
		Matcher mat = pat.matcher(param);  
		return mat.matches();   
		
	}
	
	public static boolean isInteger(Object arg) {
		boolean isInt = false;
		if (arg != null) {
			// There is no trimming here, unlike isNumber, so " 7" is false; a lone "-" is also
			// false, because the sign is skipped only when more characters follow it.
			char[] all = arg.toString().toCharArray();
			int len = all.length;
			if (len >= 1) {
				int i = 0;
				if ((len > 1) && (all[0] == '-')) {
					i = 1;
				}
				for (; i < len; i++) {
					if (!Character.isDigit(all[i])) {
						return isInt;
					}
				}
				isInt = true; 
			}
		}
		return isInt;
	}
	
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		int len = str.length();
	    if (len == 0) {
	    	return true;
	    }		
		int i = 0;
		for (;i < len; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}  	
		return true;
	}
	
	public static boolean allNotBlank(String...argments) {
		if (argments == null || argments.length == 0) {
			return false;
		}
		boolean result = true;
		for (String arg : argments) {
			// &= evaluates every argument with no short-circuit, and any single blank argument
			// makes the result false.
			result &= !isBlank(arg);
		}
		return result;
	}

}
