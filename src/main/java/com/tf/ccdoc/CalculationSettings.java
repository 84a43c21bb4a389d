package com.tf.ccdoc;

/**
 * Calculation options of a book: mode (automatic or manual), recalculation before saving and the date
 * system (1900 or 1904), besides the view options.
 */
public class CalculationSettings extends ViewSettings {

	public static final byte CALC_MANUAL = 0;
	public static final byte CALC_AUTOMATIC = 1;
	public static final byte CALC_AUTOMATIC_NO_TABLES = 2;

	private byte calcMode = CALC_AUTOMATIC;
	private boolean recalculate = true;
	private boolean date1904;

	public byte getCalcMode() {
		return calcMode;
	}

	public void setCalcMode(byte mode) {
		calcMode = mode;
	}

	public boolean isRecalculate() {
		return recalculate;
	}

	public void setRecalculate(boolean on) {
		recalculate = on;
	}

	public boolean isDate1904() {
		return date1904;
	}

	public boolean isUse1904() {
		return date1904;
	}

	public void setDate1904(boolean on) {
		date1904 = on;
	}

	/** 0 for the 1900 date system, 1 for 1904. */
	public int getDateSystem() {
		return date1904 ? 1 : 0;
	}
}
