/*
 * Reports the present moment in the zone named by the EP_TIME_ZONE define when location is
 * LOC_CONF, and in the device's default zone for any other value.
 */
package com.norbera.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The current time in the conference's zone (define EP_TIME_ZONE). */
public class EPTime {
    public static final int LOC_CONF = 0;
    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public static TimeZone GetTimeZone(Context context, int location) {
        return location == LOC_CONF ? TimeZone.getTimeZone(ApplicationData.GetDefine(context, "EP_TIME_ZONE")) : TimeZone.getDefault();
    }

    public static int GetMinuteOfDay(Context context, int location) {
        Calendar now = Calendar.getInstance(GetTimeZone(context, location));
        // For example, 14:35 in that zone gives 14 * 60 + 35 = 875.
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    public static String GetDateTime(Context context, int location, String format) {
        // Locale.US keeps digits and field names in ASCII whatever the device language is.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        formatter.setTimeZone(GetTimeZone(context, location));
        return formatter.format(new Date());
    }
}
