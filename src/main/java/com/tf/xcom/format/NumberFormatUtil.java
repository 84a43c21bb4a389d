package com.tf.xcom.format;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Serial date arithmetic. A serial is a day count with the time of day as the fraction. In the
 * 1900 date system serial 1 is 1900-01-01 and, as in other spreadsheets, 1900 is treated as a
 * leap year: serial 60 is the non-existent 1900-02-29 and from serial 61 (1900-03-01) on the count
 * runs from 1899-12-30. Serial 0 is shown as 1900-01-00. In the 1904 date system serial 0 is
 * 1904-01-01. Valid serials lie from 0 up to the end of 9999-12-31.
 */
public final class NumberFormatUtil {

	public static final long MS_PER_DAY = 86400000L;

	/** Last valid day of the 1900 system (9999-12-31). */
	public static final int MAX_SERIAL_1900 = 2958465;

	/** Last valid day of the 1904 system (9999-12-31). */
	public static final int MAX_SERIAL_1904 = 2957003;

	// Epoch days (1970-01-01 = 0) of the day before serial 1 and of 1904-01-01.
	private static final long EPOCH_1899_12_30 = epochDay(1899, 12, 30);
	private static final long EPOCH_1904_01_01 = epochDay(1904, 1, 1);

	private NumberFormatUtil() {
	}

	// ---------------------------------------------------------------- calendar arithmetic

	/** Days from 1970-01-01 to the given proleptic Gregorian date; month 1..12, day from 1. */
	static long epochDay(long year, int month, int day) {
		return LocalDate.of((int) year, month, 1).toEpochDay() + (day - 1);
	}

	/** {year, month, day} of an epoch day. */
	static int[] fromEpochDay(long epochDay) {
		LocalDate d = LocalDate.ofEpochDay(epochDay);
		return new int[] { d.getYear(), d.getMonthValue(), d.getDayOfMonth() };
	}

	static boolean isLeapYear(long year) {
		return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
	}

	/**
	 * Days in the month; month 1..12. In the 1900 system February 1900 has 29 days.
	 */
	public static int daysInMonth(int year, int month, boolean date1904) {
		switch (month) {
		case 2:
			if (isLeapYear(year) || (!date1904 && year == 1900)) {
				return 29;
			}
			return 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	// ---------------------------------------------------------------- fields -> serial

	/** Day serial of the first day of the month; year and month are normalised first. */
	private static long monthStartSerial(boolean date1904, int year, int month) {
		long y = year + Math.floorDiv(month - 1, 12);
		int m = Math.floorMod(month - 1, 12) + 1;
		long epoch = epochDay(y, m, 1);
		if (date1904) {
			return epoch - EPOCH_1904_01_01;
		}
		long serial = epoch - EPOCH_1899_12_30;
		// Before 1900-03-01 the count runs one day later, because of the 1900-02-29 day.
		if (serial < 61) {
			serial--;
		}
		return serial;
	}

	private static long daySerial(boolean date1904, int year, int month, int day) {
		return monthStartSerial(date1904, year, month) + (day - 1);
	}

	/**
	 * The serial of a date. Months outside 1..12 and days past the month's end carry over. Throws
	 * when the date lies outside the date system.
	 */
	public static double dateToSerial(boolean date1904, int year, int month, int day) throws SerialNumberException {
		long serial = daySerial(date1904, year, month, day);
		if (serial < 0 || serial > maxSerial(date1904)) {
			throw new SerialNumberException("date out of range: " + year + "-" + month + "-" + day);
		}
		return serial;
	}

	/** The serial of a date and time; see {@link #dateToSerial(boolean, int, int, int)}. */
	public static double toSerial(boolean date1904, int year, int month, int day, int hour, int minute, int second,
			int millis) throws SerialNumberException {
		double date = dateToSerial(date1904, year, month, day);
		double serial = date + timeToSerial(hour, minute, second, millis);
		if (serial < 0 || serial >= maxSerial(date1904) + 1) {
			throw new SerialNumberException("date out of range");
		}
		return serial;
	}

	/** The serial of the calendar's date and time fields. */
	public static double calendarToSerial(boolean date1904, Calendar calendar) throws SerialNumberException {
		return toSerial(date1904, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND));
	}

	/** Fraction of a day; components are not limited, so 25 hours give 1.0416... */
	public static double timeToSerial(int hour, int minute, int second, int millis) {
		long ms = hour * 3600000L + minute * 60000L + second * 1000L + millis;
		return ms / (double) MS_PER_DAY;
	}

	/** Time of day as a fraction in [0, 1); whole days are dropped, so 25:00 gives 1:00. */
	public static double toTimeSerial(int hour, int minute, int second) {
		long secs = hour * 3600L + minute * 60L + second;
		secs = Math.floorMod(secs, 86400L);
		return secs / 86400.0;
	}

	/** Same as {@link #toTimeSerial(int, int, int)}. */
	public static double toTimeValue(int hour, int minute, int second) {
		return toTimeSerial(hour, minute, second);
	}

	// ---------------------------------------------------------------- serial -> fields

	public static int maxSerial(boolean date1904) {
		return date1904 ? MAX_SERIAL_1904 : MAX_SERIAL_1900;
	}

	/** True when the value is a serial of the date system: from 0 to the end of 9999-12-31. */
	public static boolean isValidSerial(boolean date1904, double serial) {
		return !Double.isNaN(serial) && serial >= 0 && serial < maxSerial(date1904) + 1;
	}

	/** Same as {@link #isValidSerial(boolean, double)}. */
	public static boolean isValidDate(boolean date1904, double serial) {
		return isValidSerial(date1904, serial);
	}

	/** Same as isValidDate, with the date system as 0 (1900) or 1 (1904). */
	public static boolean isValidDate(int dateSystem, double serial) {
		return isValidSerial(dateSystem == 1, serial);
	}

	/** Serial rounded to whole milliseconds. */
	private static long totalMillis(double serial) {
		return Math.round(serial * MS_PER_DAY);
	}

	/** Whole day of the serial, after rounding the time to milliseconds. */
	static long dayOf(double serial) {
		return Math.floorDiv(totalMillis(serial), MS_PER_DAY);
	}

	/** {year, month, day} of a day serial; 1900 system day 0 is 1900-01-00 and 60 is 1900-02-29. */
	static int[] ymd(boolean date1904, long day) {
		if (date1904) {
			return fromEpochDay(EPOCH_1904_01_01 + day);
		}
		if (day == 0) {
			return new int[] { 1900, 1, 0 };
		}
		if (day == 60) {
			return new int[] { 1900, 2, 29 };
		}
		if (day < 60) {
			return fromEpochDay(EPOCH_1899_12_30 + day + 1);
		}
		return fromEpochDay(EPOCH_1899_12_30 + day);
	}

	/**
	 * {day of week (0 Sunday .. 6 Saturday), year, month, day} of the serial. The serial is not
	 * range-checked.
	 */
	public static int[] toDateFields(boolean date1904, double serial) {
		long day = dayOf(serial);
		int[] f = ymd(date1904, day);
		return new int[] { dayOfWeek(date1904, day), f[0], f[1], f[2] };
	}

	/** {hour, minute, second, millisecond} of the serial's time of day. */
	public static int[] toTimeFields(double serial) {
		long ms = Math.floorMod(totalMillis(serial), MS_PER_DAY);
		int millis = (int) (ms % 1000);
		long secs = ms / 1000;
		return new int[] { (int) (secs / 3600), (int) ((secs / 60) % 60), (int) (secs % 60), millis };
	}

	private static int dayOfWeek(boolean date1904, long day) {
		// 1900 system: serial 1 counts as a Sunday; 1904 system: serial 0 (1904-01-01) is a Friday.
		return (int) Math.floorMod(day + (date1904 ? 5 : 6), 7L);
	}

	private static void check(boolean date1904, double serial) throws SerialNumberException {
		if (!isValidSerial(date1904, serial)) {
			throw new SerialNumberException("invalid serial: " + serial);
		}
	}

	/** 0 Sunday .. 6 Saturday. The serial is not checked; see isValidSerial. */
	public static int getDayOfWeek(boolean date1904, double serial) {
		return dayOfWeek(date1904, dayOf(serial));
	}

	public static int getYear(boolean date1904, double serial) throws SerialNumberException {
		check(date1904, serial);
		return ymd(date1904, dayOf(serial))[0];
	}

	/** 1..12. */
	public static int getMonth(boolean date1904, double serial) throws SerialNumberException {
		check(date1904, serial);
		return ymd(date1904, dayOf(serial))[1];
	}

	public static int getDayOfMonth(boolean date1904, double serial) throws SerialNumberException {
		check(date1904, serial);
		return ymd(date1904, dayOf(serial))[2];
	}

	/**
	 * A calendar in the default time zone set to the serial's date and time. 1900-01-00 becomes
	 * 1899-12-31 and 1900-02-29 becomes 1900-03-01.
	 */
	public static Calendar toCalendar(boolean date1904, double serial) throws FormatException {
		check(date1904, serial);
		long day = dayOf(serial);
		int[] d = ymd(date1904, day);
		int[] t = toTimeFields(serial);
		GregorianCalendar cal = new GregorianCalendar();
		cal.clear();
		cal.setLenient(true);
		cal.set(d[0], d[1] - 1, d[2], t[0], t[1], t[2]);
		cal.set(Calendar.MILLISECOND, t[3]);
		cal.getTimeInMillis();
		return cal;
	}
}
