package com.welsarel.survey;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by survey and satisfy.
 */
public class SurveyUtil {

	/**
	 * The current time in the given SimpleDateFormat pattern, e.g. "yyyyMMdd".
	 */
	public static String getCurDateByPattern(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
