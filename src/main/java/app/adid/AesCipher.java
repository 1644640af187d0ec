/*
 * Encrypts and decrypts strings with AES, using the UTF-8 bytes of the key as the key and the
 * UTF-8 bytes of the text as the plain text. The key must come to 16, 24 or 32 bytes or init
 * fails. Every checked crypto failure, such as a bad key length or bad padding on decrypt, comes
 * out as IllegalArgumentException, so callers need no checked try.
 */
package app.adid;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16-character key (AES-128, ECB, PKCS5 padding); cipher text travels as single-line
 * Base64.
 */
public abstract class AesCipher {

    private static final String TRANSFORM = "AES/ECB/PKCS5Padding";

    public static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORM);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String decrypt(String encrypted, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // Input that is not valid Base64 also ends in IllegalArgumentException, thrown by
            // Base64.decode itself.
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
