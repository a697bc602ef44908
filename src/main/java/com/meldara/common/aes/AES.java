/*
 * Encrypts and decrypts byte arrays with AES in CBC mode, using a key and IV taken from UTF-8
 * strings. The string wrappers carry ciphertext as Base64 text. The byte methods check their input
 * and build a fresh key and IV spec on each call. They log any failure and rethrow it as a
 * RuntimeException. Of the wrappers, encryption lets those exceptions through, while decryption
 * turns any failure into a fixed message string.
 */
package com.meldara.common.aes;

import com.meldara.common.base64.Base64;
import com.meldara.common.utils.CheckUtils;
import com.meldara.common.utils.log.LogUtil;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    /**
     * PKCS7 padding always rounds the ciphertext up to whole 16-byte blocks, so 20 plaintext bytes
     * encrypt to 32, and exactly 16 bytes still gain a full extra block.
     */
    public static final String AES_ALGORITHM = "AES/CBC/PKCS7PADDING";
    public static final String CHAR_ENCODING = "UTF-8";
    public static final String KEY = "YOUR_AES_KEY_16B";

    public static byte[] encrypt(byte[] data, String iv, String key) {
        CheckUtils.notEmpty(data, "data");
        CheckUtils.notEmpty(key, "key");
        // The check counts string characters, so a 16-character ASCII key gives the 16 bytes that
        // select AES-128.
        if (key.length() != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {
            byte[] byteIV = iv.getBytes(CHAR_ENCODING);
            byte[] byteKey =  key.getBytes(CHAR_ENCODING);
            // getEncoded returns the raw key bytes, so keySpec below wraps the same bytes as
            // byteKey.
            byte[] encodeFormat = new SecretKeySpec(byteKey, "AES").getEncoded();
            SecretKeySpec keySpec = new SecretKeySpec(encodeFormat, "AES");
            Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
            // CBC needs a 16-byte IV, and any other length makes init throw, which the catch
            // rethrows as encrypt fail.
            IvParameterSpec ivParams = new IvParameterSpec(byteIV);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParams);
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtil.d("Dragon", "error = "+e.getMessage());
            e.printStackTrace();
            throw new RuntimeException("encrypt fail!", e);
        }
    }

    public static byte[] decrypt(byte[] data, String iv, String key) {
        CheckUtils.notEmpty(data, "data");
        CheckUtils.notEmpty(key, "key");
        if (key.length() != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {
            byte[] byteIV = iv.getBytes(CHAR_ENCODING);
            byte[] byteKey =  key.getBytes(CHAR_ENCODING);
            byte[] encodeFormat = new SecretKeySpec(byteKey, "AES").getEncoded();
            SecretKeySpec keySpec = new SecretKeySpec(encodeFormat, "AES");
            Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
            IvParameterSpec ivParams = new IvParameterSpec(byteIV);
            // Decryption must use the key and IV that encryption used, or doFinal usually fails on
            // the padding check.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParams);
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtil.d("Dragon", "error = "+e.getMessage());
            e.printStackTrace();
            throw new RuntimeException("decrypt fail!", e);
        }
    }

    public static String encryptWithKeyBase64(String data, String iv, String key) {
        try {
            // Only the charset exception is caught here, so a RuntimeException from encrypt
            // reaches the caller.
            return Base64.encode(encrypt(data.getBytes("UTF-8"), iv, key));
        } catch (UnsupportedEncodingException e) {
            LogUtil.d("Dragon", "error = "+e.getMessage());
            e.printStackTrace();
            return "error decrypt fail!";
        }
    }

    public static String decryptWithKeyBase64(String data, String iv, String key) {
        try {
            // Any failure here, from malformed Base64 to a wrong key, returns the fixed message
            // instead of throwing.
            return new String(decrypt(Base64.decode(data), iv, key), "UTF-8");
        } catch (Exception ee) {
            LogUtil.d("Dragon", "error = "+ee.getMessage());
            ee.printStackTrace();
            return "error decrypt fail!";
        }
    }
}
