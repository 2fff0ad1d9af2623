/*
 * Static checks for the member number format and for a path's file extension.
 */
package app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ValidationUtils {
	public static boolean isValidMemberNumber(String memberNumber) {
		boolean result = false;

		try {

			// Matches exactly eight digits starting with 6; 61234567 passes, while 51234567 and
			// 6123456 fail.
			final String MEMBER_NUMBER_REGEX = "^6[0-9]{7}$";

			Pattern pattern = Pattern.compile(MEMBER_NUMBER_REGEX);
			Matcher matcher = pattern.matcher(memberNumber);

			return matcher.matches();
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * Returns the text after the last dot: a.tar.gz gives gz, and a path with no dot gives an
	 * empty string.
	 */
	public static String getFileExtension(String path) {

		// +1是為了去除 .
		int dex = path.lastIndexOf('.');
		if (dex != -1) {
			return path.substring(dex + 1, path.length());
		}
		return "";
	}; 
}
