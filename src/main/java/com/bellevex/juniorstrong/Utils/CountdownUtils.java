/*
 * Drives a per-second countdown in a TextView toward a target time given as a seconds-based Unix
 * timestamp. Each start call splits the remaining time into days, hours, minutes and seconds via
 * calculateWithin. It then schedules a TimerTask on one shared Timer that fires every 1000 ms and
 * posts the decrement and the text update to the Activity's UI thread, so the Context passed in
 * must be an Activity. stopCountdown cancels that shared Timer, ending every countdown started on
 * this instance at once.
 */
package com.bellevex.juniorstrong.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bellevex.juniorstrong.bean.TimeSortByDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CountdownUtils {

    /**
     * One Timer per instance, created on the first start and reused, so several countdowns tick on
     * the same background thread until stopCountdown.
     */
    private Timer timer;
    /**
     * Holds only the most recently scheduled task; reassigning it does not cancel earlier tasks,
     * which keep running on the timer.
     */
    private TimerTask task;
    private Context context;

    /**
     * Fixed millisecond spans that calculateWithin uses to split a difference into whole days,
     * hours, minutes and seconds.
     */
    private static final long hourk=1000*60*60;
    private static final long minutek=1000*60;
    private static final long year=1000L*60*60*24*31*12;
    private static final long monthk=1000L*60*60*24*31;
    private static final long dayk=1000*60*60*24;
    //启动倒计时，需要传入10位的秒级时间戳
    public void startCountdown(final Context context, final TextView textView, String time, final String description, final String endString) {
        this.context = context;
        // Worked split: 90061000 ms remaining gives 1 day, 1 hour, 1 minute and 1 second.
        final TimeSortByDay timeSortByDay = calculateWithin(time);
        if (timer == null) timer = new Timer();
        task = new TimerTask(){
            // The counters live in the task, so each countdown keeps its own state; they are read
            // and changed only inside runOnUiThread, on the main thread.
            int dayInner = timeSortByDay.getDay();
            int hourInner = timeSortByDay.getHour();
            int minuteInner = timeSortByDay.getMinute();
            int secondInner = timeSortByDay.getSecond();

            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Borrowing works like written subtraction: at 0 seconds a minute is
                        // borrowed, at 0 minutes an hour, and at 0 hours a day. Setting 60 or 24
                        // before the decrement leaves 59 or 23, so 1 day 0:00:00 becomes 0 days
                        // 23:59:59 on one tick.
                        if (secondInner == 0) {
                            if (minuteInner == 0) {
                                if (hourInner == 0) {
                                    if (dayInner == 0) {
                                        textView.setText(endString);
                                        // Resolves to the enclosing TimerTask's cancel, since
                                        // Runnable has none; the Timer keeps running for any other
                                        // tasks.
                                        cancel();
                                        return;
                                    } else {
                                        dayInner--;
                                        hourInner = 24;
                                    }
                                }
                                hourInner--;
                                minuteInner = 60;
                            }
                            minuteInner--;
                            secondInner = 60;
                        }
                        secondInner--;
                        textView.setText(dayInner + "天" + hourInner + "小时" + minuteInner + "分" + secondInner+"秒"+description);
                        // Reached only with negative fields, which calculateWithin gives for a
                        // timestamp already past. Example: 5 s past yields second -5, the
                        // decrement makes it -6, and the first tick shows that text, then cancels
                        // and hides the view.
                        if(secondInner < 0) {
                            cancel();
                            textView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        // With a delay of 0 the first tick runs immediately, so the first value shown is already
        // one second below the calculated one.
        timer.schedule(task,0,1000);
    }

    //启动倒计时，需要传入10位的秒级时间戳
    public void startCountdownOnlyDay(final Context context, final TextView textView, String time, final String description, final String endString) {
        // Uses the same countdown arithmetic as startCountdown and ticks every second, but its
        // text shows only the day count plus the description, so the visible value changes once
        // per day.
        this.context = context;
        final TimeSortByDay timeSortByDay = calculateWithin(time);
        if (timer == null) timer = new Timer();
        task = new TimerTask(){
            int dayInner = timeSortByDay.getDay();
            int hourInner = timeSortByDay.getHour();
            int minuteInner = timeSortByDay.getMinute();
            int secondInner = timeSortByDay.getSecond();

            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (secondInner == 0) {
                            if (minuteInner == 0) {
                                if (hourInner == 0) {
                                    if (dayInner == 0) {
                                        textView.setText(endString);
                                        cancel();
                                        return;
                                    } else {
                                        dayInner--;
                                        hourInner = 24;
                                    }
                                }
                                hourInner--;
                                minuteInner = 60;
                            }
                            minuteInner--;
                            secondInner = 60;
                        }
                        secondInner--;
                        // Whole days only, truncated: 1 day 23 hours shows as 1.
                        textView.setText(dayInner +"天"+ description);
                        if(secondInner < 0) {
                            cancel();
                            textView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        timer.schedule(task,0,1000);
    }

    //离开页面时停止全部倒计时
    public void stopCountdown() {
        // Cancels every task on the shared Timer and drops the Timer, so a later start creates a
        // fresh one; a cancelled Timer cannot take new tasks, which is why the field is set to
        // null.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private TimeSortByDay calculateWithin(String unixTime) {
        // The timestamp is in seconds, hence the multiply by 1000; a non-numeric string throws
        // NumberFormatException. diff is negative when the target is already past.
        long diff = new Date(Long.valueOf(unixTime)*1000).getTime() - new Date().getTime();
        // Division and remainder peel off one unit at a time; Java's remainder keeps the sign of
        // diff, so a past target gives zero or negative fields.
        TimeSortByDay timeSortByDay = new TimeSortByDay((int)(diff / dayk), (int)((diff % dayk) / hourk), (int)((diff % hourk) / minutek), (int)((diff % minutek) / 1000));
        return timeSortByDay;
    }

    /**
     * Parses a date written in the pattern below and returns midnight of that day, in the default
     * time zone, as seconds since the epoch. If parsing fails, date keeps the current time, so the
     * result is "now".
     */
    public static String getTime(String user_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date();
        try {
            date = sdf.parse(user_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Dividing by 1000 turns milliseconds into the seconds form that the countdown methods
        // expect.
        return date.getTime()/1000+"";
    }
}
