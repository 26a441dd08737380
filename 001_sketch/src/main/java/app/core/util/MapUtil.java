/*
 * Reads strings, ints and booleans from a loosely typed map, converting between numbers and text.
 */
package app.core.util;

import java.util.Map;

/** Typed reads from a map of server data; a null map or a missing key gives "", 0 or the default. */
public class MapUtil {
    public static String getString(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        // Whole doubles print without a fraction, so 3.0 gives "3", while 2.5 stays "2.5".
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : value.toString();
    }

    public static int getInt(Map<String, Object> map, String key) {
        return getIntOrDefault(map, key, 0);
    }

    public static int getIntOrDefault(Map<String, Object> map, String key, int defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            // Numbers are truncated, so 7.9 gives 7.
            return ((Number) value).intValue();
        }
        try {
            // Text is parsed as a decimal and truncated, so " 12.7 " gives 12; unparseable text
            // gives the default.
            return value == null ? defaultValue : (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value == null ? "" : value.toString();
        // Only a Boolean or "true" or "Y" in any case count as true; everything else, null
        // included, is false.
        return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("Y");
    }
}
