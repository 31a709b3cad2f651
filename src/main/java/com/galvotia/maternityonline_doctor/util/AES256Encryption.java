/*
 * Encrypts a string with AES/CBC/PKCS5Padding and returns the ciphertext as single-line Base64
 * (NO_WRAP adds no line breaks).
 */
package com.galvotia.maternityonline_doctor.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*密码加密：AES-256/CBC，固定密钥与向量，同一密码得到同一密文*/
public class AES256Encryption {

    /**
     * KEY's UTF-8 bytes set the AES key size and must number 16, 24 or 32; IV's must number
     * exactly 16, the AES block size.
     */
    private static final String KEY = "MaternityOnlineDoctorAES256Key!!";
    private static final String IV = "MaternityOnline!";

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
