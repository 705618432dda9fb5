package org.pelnolia.app.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密。key 的 UTF-8 位元組直接作為 AES 金鑰，所以長度必須是 16、24 或 32 位元組
 * (CheckVersionActivity 設定的是 16 字元的 key，即 AES-128)。
 * 密文格式: Base64(NO_WRAP) 編碼的「16 位元組 IV + 密文」。
 * SharedPreferencesUtils.encryptByAES/decryptByAES 會接住這裡丟出的任何例外並回傳 null。
 */
public final class AESCrypt {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private AESCrypt() {
    }

    /**
     * IV 取自 key 的前 16 位元組，所以同一明文每次得到同一密文 (LocalDBHelper 以加密後的值在 SQL 裡比對 id)。
     */
    public static String encrypt(String key, String plain) throws GeneralSecurityException {
        byte[] iv = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), IV_LENGTH);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, toKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));

        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * 取出前 16 位元組當 IV，其餘解密。輸入不是 Base64 時 android.util.Base64 丟 IllegalArgumentException，
     * 長度不足或 padding 不符則丟 GeneralSecurityException。
     */
    public static String decrypt(String key, String cipherText) throws GeneralSecurityException {
        byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
        if (data.length <= IV_LENGTH) {
            throw new GeneralSecurityException("cipher text too short");
        }

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, toKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec toKey(String key) {
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
