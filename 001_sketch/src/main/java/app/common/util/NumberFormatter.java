/*
 * Turns counts into short labels and builds random 12-character strings from letters and digits.
 */
package app.common.util;

import java.security.SecureRandom;

public class NumberFormatter {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** A count in short form: 999, 1.2K, 3.4M. */
    public static String format(int count) {
        // Negative counts also take this branch and are printed as they are.
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // The US locale makes the decimal separator always a dot. For example, 1234 divided by
            // 1000.0 is 1.234, which prints as "1.2K".
            return String.format(java.util.Locale.US, "%.1fK", count / 1000.0);
        }
        return String.format(java.util.Locale.US, "%.1fM", count / 1000000.0);
    }

    public static String createRandomString() {
        // Each of the 12 characters is drawn uniformly from the 62 in CHARS.
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
