/*
 * Picks each character uniformly from 62 letters and digits with one shared SecureRandom. A length
 * of 0 gives an empty string, and a negative length throws from the StringBuilder constructor.
 */
package app.adid;

import java.security.SecureRandom;

public abstract class RandomUtil {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Letters and digits, length characters long; used as one-off AES keys.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
