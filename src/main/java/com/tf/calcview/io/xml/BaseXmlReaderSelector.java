package com.tf.calcview.io.xml;

import java.io.UnsupportedEncodingException;

import com.tf.ccdoc.CalcBook;

/**
 * Chooses the reader of an XML spreadsheet from the start of the file: files that declare the
 * spreadsheet namespace (or the spreadsheet processing instruction) are the current format, all
 * others the legacy one.
 */
public abstract class BaseXmlReaderSelector {

	static final String NAMESPACE = "urn:schemas-microsoft-com:office:spreadsheet";

	private final CalcBook book;

	protected BaseXmlReaderSelector(CalcBook book) {
		this.book = book;
	}

	public CalcBook getBook() {
		return book;
	}

	/** The reader for a file that starts with head. */
	public BaseXmlReader select(byte[] head) {
		return createReader(isNewFormat(head), book);
	}

	/** Whether the first bytes of a file show the current format. */
	public static boolean isNewFormat(byte[] head) {
		int n = Math.min(head.length, 4096);
		String s;
		try {
			s = new String(head, 0, n, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			s = new String(head, 0, n);
		}
		return s.indexOf(NAMESPACE) >= 0 || s.indexOf("Excel.Sheet") >= 0;
	}

	protected abstract BaseXmlReader createReader(boolean isNewFormat, CalcBook book);
}
