package rmt.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of DateManager.
 */
public class DateUtils {

	/** The last day of the month yyyymm (a longer text is read by its first six digits). */
	public static Date getEndDateOfMonth(String yyyymm) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(yyyymm.substring(0, 4)), Integer.parseInt(yyyymm.substring(4, 6)) - 1, 1);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return c.getTime();
	}

	public static String getDateTimeByPattern(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
