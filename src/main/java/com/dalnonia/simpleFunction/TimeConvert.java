/*
 * Converts between millisecond timestamps and text: a GMT string in yyyy-MM-dd HH:mm:ss.SSS form
 * and a yyyy-MM-dd date. The GMT conversions use a default-zone SimpleDateFormat together with
 * dateTransformBetweenTimeZone, which shifts the instant by the difference between zone offsets.
 * That shift makes the formatter print or read UTC wall-clock time, and failures yield an empty
 * string or 0.
 */
package com.dalnonia.simpleFunction;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeConvert {
	
	/**
	 * 
	 * @return 返回长整型的系统时间戳
	 */
	public static long getCurrentStamp(){
		return System.currentTimeMillis();
	}

    public static String getGmtFromTimeStamp(Long timeStamp) {
        String gmt = "";

        try {
            // A null stamp returns the empty string instead of failing when it is unboxed.
            if (timeStamp == null) {
                return gmt;
            }
            Date date = new Date(timeStamp);
            // The shifted instant makes the default-zone formatter print the UTC wall-clock time.
            date = dateTransformBetweenTimeZone(date, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));

            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS 'GMT'");
            gmt = sdf.format(date);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TimeConvert", "getGmtFromTimeStamp error", e);
        }
        return gmt;
    }

    public static String getDateFromTimeStamp(Long timeStamp) {
        // This method has no null check, so a null stamp throws on unboxing; the date is in the
        // default zone.
        Date date = new Date(timeStamp);
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dt = sdf.format(date);
        return dt;
    }

    public static long getStampFromTimeGmt(String timeGmt) {
        long timeStamp = 0;
        try {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS 'GMT'");
            Date date = sdf.parse(timeGmt);
            // Parsing read the text as local time, so shifting from UTC to the default zone
            // recovers the real instant.
            date = dateTransformBetweenTimeZone(date, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
            timeStamp = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TimeConvert", "getStampFromTimeGmt error", e);
        }
        return timeStamp;
    }

    /**
     * The shift uses each zone's offset at that instant, daylight saving included, as the
     * formatter does. For example, going from UTC+8 to UTC subtracts 28,800,000 ms.
     */
    public static Date dateTransformBetweenTimeZone(Date sourceDate, TimeZone sourceTimeZone, TimeZone destTimeZone) {
        Long source = sourceDate.getTime();
        Long dest = source - sourceTimeZone.getOffset(source) + destTimeZone.getOffset(source);
        Date destDate = new Date(dest);
        return destDate;
    }
	

}
