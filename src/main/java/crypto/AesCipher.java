/*
 * Turns strings into Base64 ciphertext and back, with one AES setup shared by both directions.
 */
package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding the app shares with its web service for phone numbers and push ids:
 * AES/CBC/PKCS5Padding under one fixed key and IV, then Base64 (DEFAULT, so the text carries line
 * breaks, which the callers strip).
 */
public final class AesCipher {
    private static final byte[] KEY = "drabetia-mobile!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "drabetia-iv-0001".getBytes(StandardCharsets.UTF_8);

    private static Cipher cipher(int mode) throws Exception {
        // A fresh Cipher per call, since a Cipher keeps state between operations and is not meant
        // to be shared across threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public static String encrypt(String text) throws Exception {
        // Text is encoded as UTF-8 before encryption and decrypt decodes with UTF-8, so any
        // Unicode text round-trips.
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static String decrypt(String text) throws Exception {
        // Input not made by encrypt usually fails in Base64.decode or doFinal, and the exception
        // reaches the caller.
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
