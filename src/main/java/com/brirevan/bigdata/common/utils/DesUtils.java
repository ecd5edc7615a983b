/*
 * Decrypts Base64 text with DES in ECB mode with PKCS5 padding, using a key built from the fixed
 * KEY string's UTF-8 bytes. It returns the plaintext as UTF-8.
 */
package com.brirevan.bigdata.common.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES解密（Base64密文）
 */
public class DesUtils {
    private static final String KEY = "brirevan";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Any decode, key or padding failure is thrown to the caller.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(UTF_8))));
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), UTF_8);
    }
}
