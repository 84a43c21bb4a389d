package com.tf.xcom.ccformat.format;

import com.tf.xcom.format.FormatType;

import java.util.Locale;

/**
 * The number formats (FormatType) of a workbook, indexed by format index. A new table holds the
 * built-in formats of its locale at their built-in indexes; further formats are appended.
 */
public class FormatTable extends FormatList {

	public FormatTable() {
		this(FormatTypes.getDefault());
	}

	public FormatTable(Locale locale) {
		this(FormatTypes.getInstance(locale));
	}

	public FormatTable(FormatTypes builtIn) {
		for (int i = 0; i < builtIn.size(); i++) {
			String code = builtIn.getCode(i);
			append(create(code != null ? code : "General"));
		}
	}

	private static FormatType create(String pattern) {
		FormatType ft = new FormatType();
		try {
			ft.applyPattern(pattern, true);
		} catch (Exception e) {
			try {
				ft.applyPattern("General", true);
			} catch (Exception ignore) {
			}
		}
		return ft;
	}

	public FormatType getFormatType(int index) {
		Object f = get(index);
		return (FormatType) (f != null ? f : get(0));
	}

	/** The index of the format with this code, or -1. */
	public short findFormat(String pattern) {
		if (pattern == null) {
			return -1;
		}
		for (int i = 0; i < size(); i++) {
			FormatType ft = (FormatType) get(i);
			if (ft != null && pattern.equals(ft.toPattern(true))) {
				return (short) i;
			}
		}
		return -1;
	}

	/** Adds a format with this code unless one is held; returns its index. */
	public short addFormat(String pattern) {
		short index = findFormat(pattern);
		if (index >= 0) {
			addRef(index);
			return index;
		}
		FormatType ft = new FormatType();
		try {
			ft.applyPattern(pattern, true);
		} catch (Exception e) {
			throw new IllegalArgumentException(pattern, e);
		}
		return (short) append(ft);
	}

	/** The index of a format with the same code as ft, adding ft when none is held. */
	public int getIndex(FormatType ft) {
		short index = findFormat(ft.toPattern(true));
		if (index >= 0) {
			return index;
		}
		return append(ft);
	}
}
