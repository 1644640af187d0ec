package hash;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the bytes as URL-safe, single-line Base64 (24 characters, no '/'), so the digest can
 * stand in a file name.
 */
public abstract class ByteDigest {

    public static String digest(byte[] bytes) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(bytes),
                    Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
