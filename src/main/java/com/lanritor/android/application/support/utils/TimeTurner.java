/*
 * Formats the current time or a millisecond value as text with four fixed patterns, adds calendar
 * offsets to now, and parses text back to milliseconds. All formats use the default locale and
 * time zone. Each pattern is one shared SimpleDateFormat used by every method that needs it.
 */
package com.lanritor.android.application.support.utils;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeTurner {
    private static SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());  
    private static SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("yyyy-MM", Locale.getDefault());  
    private static SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());  
    private static SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());  

    private TimeTurner(){
    }
    /**
     * Current time as yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String getCreateTime(){
        // The imported java.sql.Date still holds the full millisecond value, so the time part
        // formats as it does for java.util.Date.
        return simpleDateFormatTime.format(new Date(System.currentTimeMillis()));
    }
    
    /**
     * Current date as yyyy-MM-dd
     * @return
     */
    public static String getCreateDate(){
        return simpleDateFormatDate.format(new java.util.Date(System.currentTimeMillis()));
    }
    
    /**
     * Current month as yyyy-MM
     * @return
     */
    public static String getCreateMonth(){
        return simpleDateFormatMonth.format(new java.util.Date(System.currentTimeMillis()));
    }
    
    /**
     * Current year as yyyy
     * @return
     */
    public static String getCreateYear(){
        return simpleDateFormatYear.format(new java.util.Date(System.currentTimeMillis()));
    }

    /**
     * 
     * @param field
     *             Calendar field, e.g. DAY, MONTH, YEAR
     * @param space
     *             amount to add to the current time
     * @return
     */
    public static long add(int field, int space) {
        // For example, add(Calendar.MONTH, -1) gives the epoch milliseconds of this moment one
        // month earlier; Calendar carries overflow into larger fields.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        c.add(field, space);
        return c.getTimeInMillis();
    }
    
    public static String longPaseTime(long time){
        return simpleDateFormatTime.format(new java.util.Date(time));
    }
    
    public static String longPaseDate(long time){
        return simpleDateFormatDate.format(new java.util.Date(time));
    }
    
    /**
     * Returns 0 when the text does not start with a yyyy-MM-dd match, so 0 means either failure or
     * the epoch. Text after a valid date is ignored.
     */
    public static long dateParseLong(String time){
        long result = 0;
        try {
            result = simpleDateFormatDate.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Same as dateParseLong for the yyyy-MM-dd HH:mm:ss pattern; unparseable text gives 0.
     */
    public static long timeParseLong(String time){
        long result = 0;
        try {
            result = simpleDateFormatTime.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
