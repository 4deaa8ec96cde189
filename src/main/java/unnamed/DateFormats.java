/*
 * Creates a SimpleDateFormat for a pattern in the default locale, silencing lint's warning about
 * it.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public final class DateFormats {
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat createFormat(String pattern) {
        return new SimpleDateFormat(pattern);
    }
}
