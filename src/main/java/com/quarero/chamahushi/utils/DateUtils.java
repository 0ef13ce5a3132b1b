/*
 * Computes the first and last instants of the current week, month and quarter in the default time
 * zone, and compares two date strings. Each getter builds a fresh Calendar for the current moment,
 * moves it to the right day and then passes it to getDayStart or getDayEnd, which clamp the time
 * to 00:00:00.000 or 23:59:59.999. Weeks always run Monday to Sunday, whatever first day of week
 * the locale uses.
 */
package com.quarero.chamahushi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/** 本周一 00:00:00 */
	public static Date getBeginDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		// Example: Wednesday is 4, so MONDAY (2) - 4 = -2 steps back to Monday; Sunday is 1 and
		// would give +1, the next Monday, so it gets -6 instead.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// 周日算本周的最后一天
		cal.add(Calendar.DATE, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
		return getDayStart(cal);
	}

	/** 本周日 23:59:59 */
	public static Date getEndDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		// Counting from the computed Monday keeps the end in the same week as getBeginDayOfWeek.
		cal.setTime(getBeginDayOfWeek());
		cal.add(Calendar.DATE, 6);
		return getDayEnd(cal);
	}

	public static Date getBeginDayOfMonth() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return getDayStart(cal);
	}

	public static Date getEndDayOfMonth() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return getDayEnd(cal);
	}

	public static Date getCurrentQuarterStartTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Months are 0-based, so May (4) gives 4 / 3 * 3 = 3, which is April, the first month of
		// its quarter.
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
		return getDayStart(cal);
	}

	public static Date getCurrentQuarterEndTime() {
		Calendar cal = Calendar.getInstance();
		// The day is reset to 1 before the month moves; otherwise 31 May moved to June would roll
		// over into July.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3 + 2);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return getDayEnd(cal);
	}

	/**
	 * 日期格式 yyyy-M-d，end晚于start(不含同一天)时返回true
	 */
	public static boolean isDateOneBigger(String end, String start) {
		// The pattern also parses single-digit months and days such as 2-5, because
		// SimpleDateFormat reads numbers leniently.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// after is strict, so equal dates give false; an unparsable string also ends in false.
			return format.parse(end).after(format.parse(start));
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static Date getDayStart(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private static Date getDayEnd(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTime();
	}
}
