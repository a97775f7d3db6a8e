/*
 * Turns a string into concatenated hex numbers: encode splits it with split(""), drops the first
 * element with dropFirst and maps each remaining element through firstByte.
 */
package com.pridanor.together.utils.encoding;

public class StringEncoder {

    private static int lastByte = 0;

    // Hex-encodes the first byte of each character, offset by 100
    public static String encode(String str) {
        String encoded = "";
        try {
            // Null and empty input both give an empty result, as does any exception in the loop.
            if ("".equals(str) || str == null) {
                return "";
            }
            String[] items = dropFirst(str.split(""));

            StringBuffer buffer = new StringBuffer();
            for (String s : items) {
                // Bytes of -128 to 127 give -28 to 227, so widths differ: 97 becomes 197, written
                // "c5", while -100 becomes 0, written "0".
                buffer.append(Integer.toString(firstByte(s) + 100, 16));
            }

            encoded = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }

    public static String[] dropFirst(String[] array) {
        String[] newArray = null;
        try {
            newArray = new String[array.length - 1];
            System.arraycopy(array, 0, newArray, 0, 0);
            System.arraycopy(array, 1, newArray, 0, newArray.length - 0);
        } catch (Exception e) {
            e.printStackTrace();
            newArray = null;
        }
        return newArray;
    }

    public static int firstByte(String str) {
        int result = 0;
        try {
            // Reads the first byte in the platform default charset and stores it in the static
            // lastByte, which all callers share.
            lastByte = str.getBytes()[0];
            result = lastByte;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
