package com.tf.calcview.util;

/**
 * The set of file types a Save As dialog offers, as the flags of the file dialog, and the mapping
 * between those flags and the export filter ids (0 binary workbook, 1 XML spreadsheet, 2 comma
 * separated text, 3 tab separated text, 4 HTML, 5 template, 6 PDF).
 */
public class ExportFlags {

	public static final int XLS_FLAG = 0x01;
	public static final int CSV_FLAG = 0x02;
	public static final int XLT_FLAG = 0x04;
	public static final int TXT_FLAG = 0x08;
	public static final int XML_FLAG = 0x10;
	public static final int HTML_FLAG = 0x20;
	public static final int PDF_FLAG = 0x40;

	/** The flags in the order the dialog lists them. */
	private static final int[] ORDER = { XLS_FLAG, CSV_FLAG, XLT_FLAG, TXT_FLAG, XML_FLAG, HTML_FLAG, PDF_FLAG };

	private int flags;

	public ExportFlags() {
	}

	public void addFlag(int flag) {
		flags |= flag;
	}

	public void removeFlag(int flag) {
		flags &= ~flag;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	/** All flags of the set, or-ed together. */
	public int getFlags() {
		return flags;
	}

	/** code when it is in the set, else the first flag of the set (0 for an empty set). */
	public int getFlagsFor(int code) {
		if ((flags & code) != 0) {
			return code;
		}
		return firstFlag();
	}

	/** The flag chosen in the dialog when it is in the set, else the first flag of the set. */
	public int getFilterForType(int selectedFlag) {
		return getFlagsFor(selectedFlag);
	}

	private int firstFlag() {
		for (int i = 0; i < ORDER.length; i++) {
			if ((flags & ORDER[i]) != 0) {
				return ORDER[i];
			}
		}
		return 0;
	}

	/** The dialog flag of an export filter id; unknown ids give the binary workbook flag. */
	public static int getExportCode(int filterId) {
		switch (filterId) {
		case 1:
			return XML_FLAG;
		case 2:
			return CSV_FLAG;
		case 3:
			return TXT_FLAG;
		case 4:
			return HTML_FLAG;
		case 5:
			return XLT_FLAG;
		case 6:
			return PDF_FLAG;
		default:
			return XLS_FLAG;
		}
	}

	/** The export filter id of a dialog flag; unknown flags give the binary workbook id 0. */
	public static int getFormatType(int flag) {
		switch (flag) {
		case XML_FLAG:
			return 1;
		case CSV_FLAG:
			return 2;
		case TXT_FLAG:
			return 3;
		case HTML_FLAG:
			return 4;
		case XLT_FLAG:
			return 5;
		case PDF_FLAG:
			return 6;
		default:
			return 0;
		}
	}
}
