/*
 * Formats Date values to fixed patterns with SimpleDateFormat in the default locale and time zone;
 * only the ISO form uses UTC. A null date or a formatting failure gives an empty string. toDate
 * treats timestamp 0 as no date.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.log.AppLogger;

public final class DateUtils {

	/**
	 * A new formatter is built on every call, so no formatter state is shared between threads. An
	 * invalid pattern throws, is logged at debug level and yields "".
	 */
	public static String format(Date date, String format) {
		if (date == null) {
			return "";
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(date);
		} catch (Exception e) {
			AppLogger.debug("formatDate", "format:"+format+" date:"+date.toLocaleString()+" e:"+e.getMessage());
		}

		return "";
	}
	public static String formatDate(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * 简短化的显示
	 *
	 * 1. 和当前时间是同一年的，显示 MM-dd HH:mm
	 * 2. 如果不是同一年的 显示 yyyy-MM-dd HH:mm
	 */
	public static String formatShort(Date date) {
		// A null date skips the year check and falls through to format, which returns "".
		if (date != null) {
			Date now = new Date();
			// getYear counts years since 1900 in the default time zone, and comparing two such
			// values detects the same calendar year.
			if (date.getYear() == now.getYear()) {
				return DateUtils.format(date, "MM-dd HH:mm");
			}
		}
		return DateUtils.format(date, "yyyy-MM-dd HH:mm");
	}

	public static String formatDateTime(Date date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	public static Date toDate(long timestamp) {
		// A timestamp of 0 means the epoch instant, but it is returned as null, so callers cannot
		// tell it apart from a missing value.
		if (timestamp == 0) {
			return null;
		}
		try {
			return new Date(timestamp);
		} catch (Exception e) {
			//ignore
		}
		return null;
	}

	public static String formatIso8601(Date date) {
		if (date == null) {
			return "";
		}
		try {
			// The literal 'Z' is correct only because the zone is set to UTC below; for example,
			// new Date(1500) formats as "1970-01-01T00:00:01.500Z".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf.format(date);
		} catch (Exception e) {
			//ignore
		}
		return "";
	}


}
