/*
 * Holds the device country, read once at class load, and a null-safe string comparison.
 */
package app.common.util;

import java.util.Locale;

public class StringUtil {
    public static String countryCode = Locale.getDefault().getCountry();

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
