package com.tf.calc.func.extended.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;

/**
 * WORKDAY(start_date, days, holidays): the date the given number of working days before or after
 * the start date. Saturdays, Sundays and the holidays are not working days. The result is a date
 * serial number and takes a date format.
 */
public class WORKDAY extends AbstractSubtypedFunction {

	/** Serial numbers of the 1904 date system are this much smaller than those of the 1900 one. */
	private static final double OFFSET_1904 = 1462;

	public WORKDAY() {
		defaultParamType = 0;
		setFunctionId((byte) 0);
		setTableIndex((byte) 1);
		setSubTypeCode((byte) 14);
	}

	public int[] getParamClasses() {
		return new int[] { 1, 1, 2 };
	}

	public int getArity() {
		return 1;
	}

	public boolean isVolatile() {
		return true;
	}

	protected final Object compute(CalcDocument doc, Object[] args, int sheet, int row, int col) {
		double start = ((Number) args[0]).doubleValue();
		double days = ((Number) args[1]).doubleValue();
		double[] holidays = args.length > 2 ? (double[]) args[2] : null;
		boolean date1904 = doc.getSettings().isDate1904();
		return new Double(compute(date1904, start, days, holidays));
	}

	/**
	 * Moves from the start date (its whole days) over the given number of working days (its whole
	 * part); a start date that is not a working day counts from there. #NUM! for a negative start or
	 * a result before the first date.
	 */
	public static double compute(boolean date1904, double start, double days, double[] holidays) throws CalcErrorValue {
		if (start < 0 || Double.isNaN(start) || Double.isInfinite(days)) {
			throw new CalcErrorValue((byte) 5);
		}
		long day = (long) Math.floor(start);
		long count = (long) (days < 0 ? Math.ceil(days) : Math.floor(days));
		int step = count < 0 ? -1 : 1;
		long remaining = Math.abs(count);
		while (remaining > 0) {
			day += step;
			if (day < (date1904 ? 0 : 1)) {
				throw new CalcErrorValue((byte) 5);
			}
			if (isWorkday(date1904, day, holidays)) {
				remaining--;
			}
		}
		return day;
	}

	/** Monday to Friday and not a holiday. */
	public static boolean isWorkday(boolean date1904, long serial, double[] holidays) {
		int weekday = weekday(date1904, serial);
		if (weekday == 1 || weekday == 7) {
			return false;
		}
		if (holidays != null) {
			for (int i = 0; i < holidays.length; i++) {
				if ((long) Math.floor(holidays[i]) == serial) {
					return false;
				}
			}
		}
		return true;
	}

	/** 1 for Sunday to 7 for Saturday. */
	public static int weekday(boolean date1904, long serial) {
		long s = date1904 ? serial + (long) OFFSET_1904 : serial;
		int w = (int) (((s - 1) % 7 + 7) % 7);
		return w + 1;
	}
}
