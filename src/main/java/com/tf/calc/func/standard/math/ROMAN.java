/*
 * Converts a number to Roman numerals as a spreadsheet function. compute rounds the first
 * parameter to an int and derives a notation form from the optional second parameter. It passes
 * both to the static toRoman and turns any CalcErrorValue into an ErrorValue with the same code.
 * toRoman walks the decimal digits from the highest power of ten down to the units, using the
 * numerals table for ordinary digits. For forms 1 to 4 it also emits fixed subtractive pairs at
 * the hundreds and tens digits.
 */
package com.tf.calc.func.standard.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccformula.ErrorValue;

public class ROMAN extends AbstractFunction {

	public int[] getParamClasses() {
		return new int[] { 3, 3 };
	}

	public int getArity() {
		return 3;
	}

	public boolean isVolatile() {
		return true;
	}

	public ROMAN() {
		defaultParamType = 1;
		super.setFunctionId((byte) 6);
		super.setTableIndex((byte) 1);
	}

	protected final Object compute(CalcDocument cDoc, Object[] paramQueue, int sheetIndex, int row, int col) {
		try {
			int roundInt = roundToInt((Number) paramQueue[0]);
			int format = 0;
			// With a single parameter the form stays 0. A boolean second parameter maps true to
			// form 0 and false to form 4, and a second parameter that is neither a number nor a
			// boolean gives code 4.
			if (paramQueue.length == 2) {
				if (paramQueue[1] instanceof Number) {
					format = roundToInt((Number) paramQueue[1]);
					if (format < -1 || format > 4)
						throw new CalcErrorValue((byte) 2);
				} else if (paramQueue[1] instanceof Boolean) {

					format = ((Boolean) paramQueue[1]).booleanValue() ? 0 : 4;
				} else {
					throw new CalcErrorValue((byte) 4);
				}
			}
			return new String(toRoman(roundInt, format));
		} catch (CalcErrorValue e) {
			return new ErrorValue(e.getErrorCode());
		}
	}

	// form 0 is the classic notation; higher forms allow wider subtractive pairs
	public static final synchronized String toRoman(int value, int form) throws CalcErrorValue {
		// The numerals table has no entry above 3999, because its thousands row stops at MMM, so
		// toRoman accepts only values 0 to 3999 and forms 0 to 4.
		if (value < 0 || value > 3999 || form < 0 || form > 4)
			throw new CalcErrorValue((byte) 2);
		int powOf10 = magnitudeIndex(value);
		StringBuffer buffer = new StringBuffer();
		// Worked example, 499 with form 1: the hundreds step writes LD and leaves 499 % 450 = 49.
		// The tens step writes VL and leaves 4, and the units step writes IV, giving LDVLIV. A
		// value of 0 appends nothing and returns an empty string.
		do {
			if (powOf10 == 2 && form > 0) {
				// The cases fall through from the given form down to case 1, so the widest pairs
				// are tried first. Value is at most 999 at this digit, so each modulo leaves only
				// the lower digits, for example 997 % 995 = 2.
				switch (form) {
				case 4:
					if (value == 999) {
						buffer.append("IM");
						// Setting the index to -1 ends the loop, because continue in a do-while
						// jumps straight to the loop condition.
						powOf10 = -1;
						continue;
					}
					if (value == 499) {
						buffer.append("ID");
						powOf10 = -1;
						continue;
					}
				case 3:
					if (value >= 995) {
						buffer.append("VM");
						value %= 995;
						--powOf10;
						continue;
					}
					if (value >= 495 && value < 500) {
						buffer.append("VD");
						value %= 495;
						--powOf10;
						continue;
					}
				case 2:
					if (value >= 990) {
						buffer.append("XM");
						value %= 990;
						--powOf10;
						continue;
					}
					if (value >= 490 && value < 500) {
						buffer.append("XD");
						value %= 490;
						--powOf10;
						continue;
					}
				case 1:
					if (value >= 950) {
						buffer.append("LM");
						value %= 950;
						--powOf10;
						continue;
					}
					if (value >= 450 && value < 500) {
						buffer.append("LD");
						value %= 450;
						--powOf10;
						continue;
					}
					break;
				}
				// An ordinary digit: the quotient by 10^powOf10 selects the numeral and the
				// remainder carries on. For example, 994 / 100 gives 9 and CM, leaving 94.
				int quots = (int) (value / Math.pow(10D, powOf10));
				value = (int) (value % Math.pow(10D, powOf10));
				if (quots > 0)
					buffer.append(numerals[powOf10][quots - 1]);
				--powOf10;
				continue;
			}
			if (powOf10 == 1 && form > 0) {
				switch (form) {
				case 2:
				case 3:
				case 4:
					if (value >= 99) {
						buffer.append("IC");
						value %= 99;
						--powOf10;
						continue;
					}
					if (value >= 49 && value < 50) {
						buffer.append("IL");
						value %= 49;
						--powOf10;
						continue;
					}
				case 1:
					if (value >= 95) {
						buffer.append("VC");
						value %= 95;
						--powOf10;
						continue;
					}
					if (value >= 45 && value < 50) {
						buffer.append("VL");
						value %= 45;
						--powOf10;
						continue;
					}
					break;
				}
				int quots = (int) (value / Math.pow(10D, powOf10));
				value = (int) (value % Math.pow(10D, powOf10));
				if (quots > 0)
					buffer.append(numerals[powOf10][quots - 1]);
				--powOf10;
				continue;
			}
			if (powOf10 == 0) {
				if (value > 0)
					buffer.append(numerals[powOf10][value - 1]);
				--powOf10;
				continue;
			}
			int quots = (int) (value / Math.pow(10D, powOf10));
			value = (int) (value % Math.pow(10D, powOf10));
			if (quots > 0)
				buffer.append(numerals[powOf10][quots - 1]);
			--powOf10;
		} while (powOf10 >= 0);
		return buffer.toString();
	}

	private static int magnitudeIndex(int num) {
		int powOf10 = 0;
		if (num > 999)
			powOf10 = 3;
		else if (num > 99)
			powOf10 = 2;
		else if (num > 9)
			powOf10 = 1;
		else
			powOf10 = 0;
		return powOf10;
	}

	/**
	 * The row index is the power of ten and the column is the digit minus one, so a zero digit is
	 * never looked up.
	 */
	private static String[][] numerals = { { "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX" },
			{ "X", "XX", "XXX", "XL", "L", "LX", "LXX", "LXXX", "XC" },
			{ "C", "CC", "CCC", "CD", "D", "DC", "DCC", "DCCC", "CM" }, { "M", "MM", "MMM" } };
}
