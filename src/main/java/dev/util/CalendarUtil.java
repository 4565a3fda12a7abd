package dev.util;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtil
{
	/**
	 * Returns the date that lies aDays days after aDate (before it for a negative number).
	 */
	public static Date incDay(Date aDate, int aDays)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(aDate);
		// Adding to DAY_OF_MONTH rolls over into later or earlier months and years, in the default
		// time zone.
		calendar.add(Calendar.DAY_OF_MONTH, aDays);
		return calendar.getTime();
	}
}
