package com.pridanor.together.utils;

import java.security.MessageDigest;

/**
 * MD5 digest of a request's signing string, as upper-case hex.
 */
public class HashUtil {

    private static HashUtil instance = null;

    public static HashUtil getInstance() {
        if (instance == null) {
            instance = new HashUtil();
        }
        return instance;
    }

    public String hash(String text) {
        StringBuffer buffer = new StringBuffer();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            for (byte b : digest) {
                buffer.append(String.format("%02X", b & 0xff));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
