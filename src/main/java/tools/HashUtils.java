/*
 * Hashes text into a string of hex digits.
 */
package tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * The MD5 of the text, in lowercase hex.
     */
    public static String hash(String s) {
        try {
            // Hashes the UTF-8 bytes, so the same text gives the same digest on every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps a leading zero, so byte 0x0a becomes "0a". Each of the 16 bytes gives
                // two characters, and the result is always 32 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
