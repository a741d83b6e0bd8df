/*
 * Static date helpers: compareToDay orders two dates by calendar day only, and
 * convertMillisecondsToMinutes truncates toward zero.
 */
package com.galdelin.apps.learn.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper
{
	public static Date getCurrentDate()
	{
		return new Date();
	}
	
	/**
	 * Formats both dates as yyyyMMdd, dropping the time of day, and compares the strings; returns
	 * 0 for the same day or when either date is null.
	 */
	public static int compareToDay(Date date1,Date date2)
	{
		int res = 0;
		if(date1!=null && date2!=null)
		{
			SimpleDateFormat sdf =  new SimpleDateFormat("yyyyMMdd");
			String date1Str = sdf.format(date1);
			String date2Str = sdf.format(date2);
		
			res = date1Str.compareTo(date2Str);
		}
		return res;
	}
	
	public static int convertMillisecondsToMinutes(Long milliseconds)
	{
		// Integer division drops the remainder, so 119,999 ms gives 1 minute; a null argument
		// throws on unboxing.
		return (int) (milliseconds / (1000*60));
	}
}
