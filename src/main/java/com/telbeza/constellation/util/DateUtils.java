package com.telbeza.constellation.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps the app stores and backs up.
 */
public class DateUtils {

    /**
     * The current time in UTC as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentDateInUTC() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }
}
