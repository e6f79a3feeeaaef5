package GarnoRio;

import java.util.Date;

/** The date helper under the name CertificateValidator uses. */
class DateUtil extends DateHelper {
	static Date parse(String dateStr) {
		return parseDate(dateStr);
	}

	static String currentDate(String formatStr) {
		return formatNow(formatStr);
	}

	static String format(Date date, String formatStr) {
		return formatDate(date, formatStr);
	}
}
