/*
 * Converts server timestamps for display and parses dates to epoch millis, tolerating bad input.
 */
package app.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates of the server ("yyyy-MM-dd HH:mm:ss") in display form. */
public class DateFormatter {
    public static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public String formatDate(String date, String pattern) {
        try {
            // New formatters are built per call, since `SimpleDateFormat` is not thread-safe.
            // `Locale.US` keeps digits and month names independent of the device locale.
            return new SimpleDateFormat(pattern, Locale.US).format(new SimpleDateFormat(SERVER_PATTERN, Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            // Unparsable text is shown as it came in, and null becomes "".
            return date == null ? "" : date;
        }
    }

    public long toMillis(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            // A parse failure or null input gives 0.
            return 0;
        }
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
