package com.bellevex.juniorstrong.Utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;

public class GetTimeFormatTextTest {

    /** "M月d日" has no year: it is this year's date, or last year's when the month is still ahead. */
    @Test
    public void monthDayTextIsTakenAsTheLatestSuchDate() {
        String fortyDaysAgo = new SimpleDateFormat("M月d日").format(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        assertEquals("1个月前", GetTimeFormatText.getTimeFormatText(fortyDaysAgo));
    }
}
