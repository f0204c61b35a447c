/*
 * Holds day, hour, minute and second ints set once by the constructor; no range is checked, so
 * passing hour 25 stores 25 as is.
 */
package com.bellevex.juniorstrong.bean;

public class TimeSortByDay {
    private int day;
    private int hour;
    private int minute;
    private int second;

    public TimeSortByDay(int day, int hour, int minute, int second) {
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getDay() { return day; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getSecond() { return second; }
}
