/*
 * Static helpers for hashing and formatting passwords and for AES/CBC encryption of strings into
 * Base64 text. EncryptData and the one-argument Decrypt share the same built-in key and IV, so
 * text written by one is read back by the other. The public helpers publish any exception to
 * ExceptionsManager and return an empty string rather than throwing.
 */
package core.general;

import android.util.Base64;

import core.exceptions.ExceptionsManager;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Security {

    /**
     * Hashes the UTF-16LE bytes of input with MD5 and renders the 16-byte digest as 32 lowercase
     * hex characters; a null input is caught and yields an empty string.
     */
    public static String md52(final String input) {
        final String MD5 = "MD5";
        StringBuffer md52String = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            byte[] md5Bytes = digest.digest(input.getBytes("UTF-16LE"));

            md52String = new StringBuffer(md5Bytes.length);
            for (int i = 0, len = md5Bytes.length; i < len; i++) {
                // Masking with 0xff turns the signed byte into 0 to 255, so -1 becomes ff instead
                // of a negative hex string.
                int iMd5Bytes = md5Bytes[i] & 0xff;
                // Bytes below 0x10 get a leading zero so every byte gives two characters, e.g.
                // 0x0a becomes "0a" rather than "a".
                if (iMd5Bytes < 0x10)
                    md52String.append("0").append(
                            Integer.toHexString(iMd5Bytes));
                else
                    md52String.append(Integer.toHexString(iMd5Bytes));
            }
        } catch (Exception e) {
            ExceptionsManager.Publish(e, "Security", "md52");
        }
        return md52String.toString();
    }

    /**
     * Inserts a dash after every odd-index character except within the last two; e.g. "abcdef"
     * gives "ab-cd-ef". An empty password gives "", and a null one is caught and also gives "".
     */
    public static String formatpwd(String pass) {
        String lc_pass = "";
        try {
            for (int i = 0; i < pass.length(); i++) {
                // The final two characters are copied as-is, so the result never ends with a dash;
                // "abc" stays "abc".
                if (i < pass.length() - 2) {
                    // caracteres impares de la clave
                    if ((i % 2) == 1)
                        lc_pass += pass.charAt(i) + "-";
                    else
                        lc_pass += pass.charAt(i);
                } else
                    lc_pass += pass.charAt(i);
            }
        } catch (Exception e) {
            ExceptionsManager.Publish(e, "Security", "formatpwd");
        }
        return (lc_pass);
    }


    /**
     * Encrypts the UTF-8 bytes of value with AES/CBC and PKCS7 padding using the built-in key and
     * IV, then returns Base64 text; Base64.DEFAULT wraps lines, so the result may contain
     * newlines. Returns "" if encryption fails.
     */
    public static String EncryptData(String value) {

        String encrypted = "";
        try {
            byte[] encval = value.getBytes("UTF8");
            // AES needs a 16-byte IV and a 16-, 24- or 32-byte key, so these strings must keep
            // valid byte lengths or cipher.init throws and "" is returned.
            byte[] iv = "YOUR_AES_IV_16BY".getBytes();
            byte[] encform = "YOUR_AES_KEY_16B".getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(encform, "CBC");
            IvParameterSpec text = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, text);
            encrypted = Base64.encodeToString(cipher.doFinal(encval), Base64.DEFAULT);
        } catch (Exception e) {
            ExceptionsManager.Publish(e, "Security", "EncryptData");
        }
        return encrypted;

    }

    /**
     * Counterpart of EncryptData, using the same built-in key and IV.
     */
    public static String Decrypt(String cipherText) throws Exception {
        return Decrypt("YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY" , cipherText);
    }

    /**
     * Base64-decodes cipherText and decrypts it with the given key and IV, whose string bytes in
     * the platform default charset become the raw key and IV. Any failure, such as a wrong key or
     * corrupt padding, is published and returns "" instead of propagating.
     */
    public static String Decrypt(String encryptionKey, String aesIv,  String cipherText) throws Exception {
        String clear = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKeySpec skeySpec = new SecretKeySpec(encryptionKey.getBytes(), "CBC");
            IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());
            byte[] encrypted = Base64.decode(cipherText, Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] decrypted = cipher.doFinal(encrypted);
            // Decodes with the platform default charset while EncryptData encodes with UTF-8; on
            // Android the default is UTF-8, so the two match.
            clear = new String(decrypted);
        } catch (Exception e) {
            ExceptionsManager.Publish(e, "Security", "Decrypt");
            clear="";
        }

        return clear;
    }

    private static byte[] getRawKey(byte[] seed) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(seed);
        byte[] raw = new SecretKeySpec(digest, "AES").getEncoded();
        return raw;
    }

}
