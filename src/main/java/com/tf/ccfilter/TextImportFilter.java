/*
 * Reads a file whole, decodes it by its byte-order mark or the chosen encoding, and gives a
 * sheetless edit book one sheet before importText splits the text into fields for the subclass's
 * setCellValue. setSource must be called before doImport, which importFile runs between the
 * chained steps. rowCount and columnCount are reset by each importText and can be read afterwards.
 */
package com.tf.ccfilter;

import com.tf.calcedit.doc.CalcEditDocument;
import com.tf.ccdoc.CalcBook;
import com.tf.common.filter.FilterException;
import com.tf.common.i18n.CharCodes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Imports separated text (comma or tab separated values) into the active sheet of book. Fields
 * may be quoted with '"'; a doubled quote inside quotes is one quote, and quoted fields may span
 * lines. Each non-empty field is handed to setCellValue as typed input.
 */
public abstract class TextImportFilter implements ImportFilter {

	protected CalcBook book;
	protected String separator;
	protected String encoding;
	protected FileOutputTarget source;
	private int rowCount;
	private int columnCount;

	protected TextImportFilter(CalcBook book, String separator) {
		this.book = book;
		// A null or empty separator falls back to a comma; importText uses only its first
		// character.
		this.separator = separator == null || separator.length() == 0 ? FilterConstants.DEFAULT_SEPARATOR : separator;
	}

	/** Stores one field; r and c count from 0. */
	protected abstract void setCellValue(int r, int c, String value) throws IOException;

	public int getFormatId() {
		// A tab separator reports the text format and any other separator reports CSV.
		return "\t".equals(separator) ? FilterConstants.IMPORT_TEXT : FilterConstants.IMPORT_CSV;
	}

	public CalcBook getDocument() {
		return book;
	}

	public void setSource(FileOutputTarget source) throws IOException {
		this.source = source;
	}

	public FileOutputTarget getSourceTarget() {
		return source;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public ChainedFilter[] getPreFilters() {
		return null;
	}

	public ChainedFilter[] getPostFilters() {
		return null;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public boolean doImport() throws IOException {
		// Without a path there is nothing to read, so the import fails instead of returning false.
		if (source == null || source.getFilePath() == null) {
			throw new FilterException(FilterException.IO_ERROR);
		}
		String text = decode(readAll(source.getFilePath()));
		prepareBook();
		importText(text);
		return true;
	}

	/** A new book (no sheets yet) gets one sheet, named after the file, and is readied for use. */
	private void prepareBook() {
		// A book that already has sheets, or is not an edit document, is filled as it is.
		if (book.getSheetCount() > 0 || !(book instanceof CalcEditDocument)) {
			return;
		}
		CalcEditDocument doc = (CalcEditDocument) book;
		doc.createSheets(1);
		String name = new File(source.getFilePath()).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		// Characters that sheet names cannot hold become '_', and the name is cut to 31
		// characters.
		name = name.replaceAll("[\\[\\]:*?/\\\\]", "_");
		if (name.length() > 31) {
			name = name.substring(0, 31);
		}
		if (name.length() > 0) {
			doc.getSheet(0).setName(name);
		}
		doc.initialize();
	}

	/** Reads the fields of text into the sheet. */
	public void importText(String text) throws IOException {
		char sep = separator.charAt(0);
		int r = 0, c = 0;
		rowCount = 0;
		columnCount = 0;
		StringBuffer field = new StringBuffer();
		boolean quoted = false;
		boolean wasQuoted = false;
		int n = text.length();
		int i = 0;
		// A byte-order mark left at the start (e.g. by the default decoding) is skipped so it does
		// not land in the first cell.
		if (n > 0 && text.charAt(0) == '\uFEFF') {
			i = 1;
		}
		// Running to i == n feeds one extra '\n', which stores the last field even when the text
		// has no final line break.
		for (; i <= n; i++) {
			char ch = i < n ? text.charAt(i) : '\n';
			if (quoted) {
				if (ch == '"') {
					// A doubled quote inside quotes adds one quote; e.g. "x""y" gives x"y.
					if (i + 1 < n && text.charAt(i + 1) == '"') {
						field.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else if (i < n) {
					field.append(ch);
				} else {
					// A quote still open at the end is closed and the extra '\n' is read again
					// outside quotes, so the field is stored.
					quoted = false;
					i--;
				}
				continue;
			}
			// A quote opens a quoted field only at its start; any other quote is kept as text.
			if (ch == '"' && field.length() == 0 && !wasQuoted) {
				quoted = true;
				wasQuoted = true;
			} else if (ch == sep) {
				store(r, c, field.toString());
				field.setLength(0);
				wasQuoted = false;
				c++;
			} else if (ch == '\r' || ch == '\n') {
				// CR LF counts as one line break.
				if (ch == '\r' && i + 1 < n && text.charAt(i + 1) == '\n') {
					i++;
				}
				// Only the extra '\n' after a final line break ends here; e.g. "a,b\n" gives
				// rowCount 1 and columnCount 2, not an empty second row.
				if (i >= n && c == 0 && field.length() == 0 && !wasQuoted) {
					break;
				}
				store(r, c, field.toString());
				field.setLength(0);
				wasQuoted = false;
				c = 0;
				r++;
				rowCount = r;
			} else {
				field.append(ch);
			}
		}
	}

	private void store(int r, int c, String value) throws IOException {
		// Empty fields leave their cells alone and do not widen columnCount.
		if (value.length() == 0) {
			return;
		}
		columnCount = Math.max(columnCount, c + 1);
		setCellValue(r, c, value);
	}

	private String decode(byte[] data) throws IOException {
		// Byte-order marks choose UTF-16LE, UTF-16BE or UTF-8 and are dropped from the text.
		if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
			return new String(data, 2, data.length - 2, "UTF-16LE");
		}
		if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
			return new String(data, 2, data.length - 2, "UTF-16BE");
		}
		if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
			return new String(data, 3, data.length - 3, "UTF-8");
		}
		String enc = encoding != null ? encoding : CharCodes.getDefaultEncoding();
		return new String(data, enc);
	}

	private static byte[] readAll(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
