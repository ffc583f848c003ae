package com.dalvatix.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // %032x puts back the leading zeros BigInteger drops: a digest starting 0x0a prints
            // "0a...", not "a...". Signum 1 keeps it positive.
            return String.format("%032x", new BigInteger(1, md.digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
