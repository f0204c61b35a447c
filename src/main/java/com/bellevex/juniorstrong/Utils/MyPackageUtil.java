/*
 * Interprets seconds-based Unix timestamp strings: ifOpenning reports whether that moment is
 * already past, and exchangTimeData formats it as yyyy-MM-dd in the default time zone.
 */
package com.bellevex.juniorstrong.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPackageUtil {
	public boolean ifOpenning(String time){
		Date nowdate = new Date();
		Date date = new Date(Long.valueOf(time)*1000);

		return date.before(nowdate);
	}
	public String exchangTimeData(String time){
		Date date = new Date(Long.valueOf(time)*1000);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String datef = dateFormat.format(date);
		return datef;
	}
}
