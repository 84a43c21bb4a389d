package com.tf.xcom.format;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in number formats by index (0 General .. 49 @; 23-36 are not defined) and the date
 * and time codes offered for dates.
 */
public class FormatList {

	private static final String[] BUILTIN = new String[50];

	static {
		String[] b = BUILTIN;
		b[0] = "General";
		b[1] = "0";
		b[2] = "0.00";
		b[3] = "#,##0";
		b[4] = "#,##0.00";
		b[5] = "$#,##0_);($#,##0)";
		b[6] = "$#,##0_);[Red]($#,##0)";
		b[7] = "$#,##0.00_);($#,##0.00)";
		b[8] = "$#,##0.00_);[Red]($#,##0.00)";
		b[9] = "0%";
		b[10] = "0.00%";
		b[11] = "0.00E+00";
		b[12] = "# ?/?";
		b[13] = "# ??/??";
		b[14] = "m/d/yyyy";
		b[15] = "d-mmm-yy";
		b[16] = "d-mmm";
		b[17] = "mmm-yy";
		b[18] = "h:mm AM/PM";
		b[19] = "h:mm:ss AM/PM";
		b[20] = "h:mm";
		b[21] = "h:mm:ss";
		b[22] = "m/d/yyyy h:mm";
		b[37] = "#,##0_);(#,##0)";
		b[38] = "#,##0_);[Red](#,##0)";
		b[39] = "#,##0.00_);(#,##0.00)";
		b[40] = "#,##0.00_);[Red](#,##0.00)";
		b[41] = "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)";
		b[42] = "_($* #,##0_);_($* (#,##0);_($* \"-\"_);_(@_)";
		b[43] = "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)";
		b[44] = "_($* #,##0.00_);_($* (#,##0.00);_($* \"-\"??_);_(@_)";
		b[45] = "mm:ss";
		b[46] = "[h]:mm:ss";
		b[47] = "mm:ss.0";
		b[48] = "##0.0E+0";
		b[49] = "@";
	}

	private static final String[] DATE_FORMATS = { "m/d/yyyy", "d-mmm-yy", "d-mmm", "mmm-yy", "m/d/yyyy h:mm",
			"m/d/yy", "mm/dd/yy", "dddd, mmmm d, yyyy", "mmmm d, yyyy", "d-mmm-yyyy", "mmmm-yy", "mmmmm",
			"mmmmm-yy", "yyyy-mm-dd", "m/d/yy h:mm AM/PM", "m/d/yy h:mm" };

	private static final String[] TIME_FORMATS = { "h:mm AM/PM", "h:mm:ss AM/PM", "h:mm", "h:mm:ss", "mm:ss",
			"[h]:mm:ss", "mm:ss.0" };

	public FormatList() {
	}

	/** Date (and date-time) codes, standard form. */
	public String[] getDateFormats() {
		return DATE_FORMATS.clone();
	}

	/** Time codes, standard form. */
	public String[] getTimeFormats() {
		return TIME_FORMATS.clone();
	}

	/** Number of built-in indices (0..49). */
	public int getBuiltinCount() {
		return BUILTIN.length;
	}

	/** The code of a built-in index, or null where none is defined. */
	public String getBuiltinFormat(int index) {
		return index >= 0 && index < BUILTIN.length ? BUILTIN[index] : null;
	}

	/** The built-in index of a code, or -1. */
	public int indexOfBuiltin(String code) {
		for (int i = 0; i < BUILTIN.length; i++) {
			if (BUILTIN[i] != null && BUILTIN[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/** All defined built-in codes in index order. */
	public String[] getBuiltinFormats() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < BUILTIN.length; i++) {
			if (BUILTIN[i] != null) {
				out.add(BUILTIN[i]);
			}
		}
		return out.toArray(new String[out.size()]);
	}
}
