/*
 * Turns a past Date into a Chinese relative-time label. It subtracts the date from the current
 * time and picks the largest unit the difference exceeds, using a 31-day month and a 372-day year.
 * getTimeFormatText(String) rebuilds a yyyy-MM-dd date from month-and-day text, guesses the year,
 * and feeds the result to the day-level formatter through ConverToDate.
 */
package com.bellevex.juniorstrong.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GetTimeFormatText {
    private static final long minute = 1000*60;
    private static final long hour = 1000*60*60;
    private static final long day = 1000*60*60*24;
    private static final long month = 1000L*60*60*24*31;
    private static final long year = 1000L*60*60*24*31*12;
    /**
     * Day-level granularity: any difference up to one full day, including a future date, reads as
     * today. Example: 40 days exceeds 31 days, giving 1个月前, and 400 days exceeds 372 days, giving
     * 1年前.
     */
    public static String getTimeFormatText(Date date) {
        String daybefore = null;
        if (date == null) {
            return null;
        }
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        if (diff > year) {
            r = (diff / year);
            daybefore = (r +"年前");
        } else if (diff > month) {
            r = (diff / month);
            daybefore = (r +"个月前");
        } else if (diff > day) {
            r = (diff / day);
            daybefore = (r +"天前");
        } else {
            daybefore = "今天";
        }
        return daybefore;
    }

    /**
     * Finer variant that also reports hours and minutes; anything up to one minute, or in the
     * future, reads as 刚刚. Example: 90 minutes gives 1个小时前.
     */
    public static String getTimeFormatText2(Date date) {
        String daybefore = null;
        if (date == null) {
            return null;
        }
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        if (diff > year) {
            r = (diff / year);
            daybefore = (r +"年前");
        } else if (diff > month) {
            r = (diff / month);
            daybefore = (r +"个月前");
        } else if (diff > day) {
            r = (diff / day);
            daybefore = (r +"天前");
        }else if (diff > hour) {
            r = (diff / hour);
            daybefore = (r +"个小时前");
        }else if (diff > minute) {
            r = (diff / minute);
            daybefore = (r +"分钟前");
        } else {
            daybefore = "刚刚";
        }
        return daybefore;
    }

    /**
     * Expects text like 3月5日, with optional spaces: the spaces and the day mark are removed, then
     * splitting on the month mark yields the month and the day.
     */
    public static String getTimeFormatText(String dateString){
        String regex = dateString.replace(" ", "");
        regex = regex.replace("日", "");
        String[] strings = regex.split("月");
        String demoString = "";
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < strings.length; i++) {
            if (i == 0) {
                // A month later than the current month is assumed to belong to the previous year;
                // in March, for example, 11月 maps to last year.
                if (Integer.parseInt(strings[i]) <= now.get(Calendar.MONTH) + 1) {
                    demoString += now.get(Calendar.YEAR)+"-"+strings[i]+"-";
                } else {
                    demoString += (now.get(Calendar.YEAR) - 1)+"-"+strings[i]+"-";
                }
            } else if (i == 1) {
                demoString += strings[i];
            }
        }
        try {
            // A parse failure in ConverToDate is caught here and the method returns null; a
            // non-numeric month throws from parseInt above, which is outside this try.
            return getTimeFormatText(ConverToDate(demoString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats a Date as yyyy-MM-dd in the default time zone; unlike the other methods in this
     * class, it is an instance method.
     */
    public String ConverToString(Date date)
    {
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }

    public static Date ConverToDate(String strDate) throws Exception
    {
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        return df.parse(strDate);
    }
}
