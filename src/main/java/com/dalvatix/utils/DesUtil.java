package com.dalvatix.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The protocol's cipher for the "cipher" header and the request body.
 */
public class DesUtil {

    /**
     * DES/ECB/PKCS5Padding with the first 8 UTF-8 bytes of key; the result is Base64 without line
     * breaks, so it fits in a header.
     */
    public static String encrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DESKeySpec reads only the first 8 key bytes and throws when there are fewer; that
            // surfaces as an IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
            // PKCS5 always adds 1-8 bytes: a 16-byte text gives 24 bytes, which is 32 Base64
            // characters.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
