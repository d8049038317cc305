/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The IV is fixed in the
 * class and the key is read from the app's private SharedPreferences on every call. Encryption
 * returns "$" followed by the Base64 of the ciphertext. Decryption removes a leading "$" if
 * present, Base64-decodes, then decrypts. Any failure in either direction is rethrown as a
 * RuntimeException. Because the key is looked up each time, changing the stored key means values
 * encrypted before the change no longer decrypt.
 */
package cn.dradaria.cloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    private static final String CHAR_ENCODING="UTF-8";
    private static final String AES_ALGORITHM_CBC="AES/CBC/PKCS5Padding";
    private static final String AES_IV = "84qIhog8bk47026T";
    private static final String AES_KEY = "AES_KEY";
    private static final String AES_HEAD = "$";
    /**
     * Reads the entry named AES_KEY from the preference file of the same name, or returns the
     * default string when no entry exists. AES needs the key's bytes to be 16, 24 or 32 long,
     * otherwise cipher.init throws and the caller wraps that in its RuntimeException.
     */
    private static String getAesKey(Context context){
        SharedPreferences sp = context.getSharedPreferences(AES_KEY, Context.MODE_PRIVATE);
        return sp.getString(AES_KEY, "YOUR_AES_KEY_16B");
    }
    /**
     * aes加密
     */
    public static String encryptToByte(String str,Context context) {
        try {
            // CBC needs a 16-byte IV; the constant has 16 ASCII characters, so getBytes yields
            // exactly 16 bytes.
            byte[] raw = AES_IV.getBytes();
            IvParameterSpec iv = new IvParameterSpec(raw);
            String aes_key=getAesKey(context);
            SecretKeySpec skeySpec = new SecretKeySpec(aes_key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(AES_ALGORITHM_CBC);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // The plaintext is encoded as UTF-8 here, while decryption rebuilds the string with
            // the platform default charset, which is UTF-8 on Android, so the two directions
            // match.
            byte[] encrypted = cipher.doFinal(str.getBytes(CHAR_ENCODING));
            return AES_HEAD + Base64Utils.encode(encrypted);
        } catch (Exception e) {
            // Checked cipher and encoding exceptions are wrapped, so callers see only unchecked
            // failures.
            throw new RuntimeException("encrypt fail !", e);
        }
    }

    /**
     * aes解密
     */
    public static String decryptToByte(String str,Context context) {
        try {
            // The prefix is optional, so both "$"-prefixed output and bare Base64 are accepted.
            if (str.startsWith(AES_HEAD)) {
                str = str.substring(AES_HEAD.length());
            }
            byte[] raw = AES_IV.getBytes();
            IvParameterSpec iv = new IvParameterSpec(raw);
            String aes_key = getAesKey(context);
            SecretKeySpec skeySpec = new SecretKeySpec(aes_key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(AES_ALGORITHM_CBC);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] decrypted = cipher.doFinal(Base64Utils.decode(str));
            return new String(decrypted);
        } catch (Exception e) {
            throw new RuntimeException("decrypt fail !", e);
        }

    }
}
