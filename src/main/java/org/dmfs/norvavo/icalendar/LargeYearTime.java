package org.dmfs.norvavo.icalendar;

import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Time whose fields are computed with java.util.Calendar from 19 Jan 2038 on. Earlier dates use
 * Time itself.
 */
public class LargeYearTime extends Time {

	/**
	 * Create a time object in the given timezone that also handles dates after January 2038
	 */
	public LargeYearTime(String timezone) {
		super(timezone);
	}

	@Override
	public long normalize(boolean ignoreDst) {
		// Dates from 2038-01-19 on take the Calendar path. 2038-01-18 still goes to super.
		if (year >= 2038 && !(year == 2038 && month ==0 && monthDay < 19)) {
			long t;
			t = toMillis(false);
			// 2147483647000 ms (Integer.MAX_VALUE seconds) is 19 Jan 2038 03:14:07 UTC
			set(t);
			return t;
		}
		else return super.normalize(ignoreDst);
	}

	@Override
	public boolean parse(String s) {
		int p = s.indexOf('/');
		// Everything from the first '/' on is dropped: "20380119T000000/20380120T000000" parses as
		// "20380119T000000".
		return super.parse ((p >= 0) ? s.substring(0, p) : s);
	}

	@Override
	public void set(long millis) {
		// The boundary value itself still goes to super.
		if (millis <= 2147483647000l)
			super.set(millis);
		else {
			// TimeZone.getTimeZone falls back to GMT for an unknown ID.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone(this.timezone));
			c.setTimeInMillis(millis);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			monthDay = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			second = c.get(Calendar.SECOND);
			// Time counts week and year days from 0, Calendar from 1
			weekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
			yearDay = c.get(Calendar.DAY_OF_YEAR) - 1;
		}
	}

	@Override
	public void switchTimezone(String timezone) {
		if (year >= 2038 && !(year == 2038 && month ==0 && monthDay < 19)) {
			long t;
			t = toMillis(false);
			// 2147483647000 ms (Integer.MAX_VALUE seconds) is 19 Jan 2038 03:14:07 UTC
			this.timezone = timezone;
			set(t);
		}
		else super.switchTimezone(timezone);
	}

	@Override
	public long toMillis(boolean ignoreDaylightSavings) {
		if (year >= 2038 && !(year == 2038 && month ==0 && monthDay < 19)) {
			// 2147483647000 ms (Integer.MAX_VALUE seconds) is 19 Jan 2038 03:14:07 UTC
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone(this.timezone));
			// Lenient, so out-of-range fields roll over: minute 75 becomes the next hour plus 15.
			c.setLenient(true);
			c.set(year,month,monthDay,hour,minute, second);
			c.set(Calendar.MILLISECOND, 0);
			return c.getTimeInMillis();
		}
		else return super.toMillis(ignoreDaylightSavings);
	}
}
