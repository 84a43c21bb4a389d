package com.tf.ccdoc;

/**
 * A 3-D reference: a range over a span of sheets (first..last sheet), optionally in an external
 * book (extern sheet index into the book's extern sheet list, -1 for a local reference).
 */
public class DialogHost extends CcDocumentRowRange implements Area3DReference, CellReference {

	private static final long serialVersionUID = 1L;

	private int firstSheet;
	private int lastSheet;
	private int externSheetIndex = -1;
	private int bookIndex = -1;

	public DialogHost() {
	}

	public DialogHost(int sheet, int row, int col) {
		super(row, col, row, col);
		setSheetIndex(sheet);
	}

	public DialogHost(int sheet, int firstRow, int firstCol, int lastRow, int lastCol) {
		super(firstRow, firstCol, lastRow, lastCol);
		setSheetIndex(sheet);
	}

	public DialogHost(int firstSheet, int lastSheet, CcDocumentRowRange r) {
		copyFrom(r);
		setSheetRange(firstSheet, lastSheet);
	}

	public int getFirstSheet() { return firstSheet; }
	public int getLastSheet() { return lastSheet; }
	public int getStartSheet() { return firstSheet; }
	public int getEndSheet() { return lastSheet; }
	public int getSheetStart() { return firstSheet; }
	public int getSheetEnd() { return lastSheet; }
	public int getSheetIndex() { return firstSheet; }
	public int getSheetCount() { return lastSheet - firstSheet + 1; }
	public boolean isSingleSheet() { return firstSheet == lastSheet; }

	public void setFirstSheet(int sheet) { firstSheet = sheet; }
	public void setLastSheet(int sheet) { lastSheet = sheet; }

	public void setSheetIndex(int sheet) {
		firstSheet = sheet;
		lastSheet = sheet;
	}

	public void setSheetRange(int first, int last) {
		firstSheet = Math.min(first, last);
		lastSheet = Math.max(first, last);
	}

	/** Index into the book's extern sheet list; -1 when the reference is local. */
	public int getExternSheetIndex() { return externSheetIndex; }
	public int getExternalIndex() { return externSheetIndex; }
	public void setExternSheetIndex(int index) { externSheetIndex = index; }
	public void setExternalIndex(int index) { externSheetIndex = index; }

	/** Index of the external book the reference points into; -1 for this book. */
	public int getBookIndex() { return bookIndex; }
	public void setBookIndex(int index) { bookIndex = index; }

	public boolean isExternal() { return externSheetIndex != -1 || bookIndex != -1; }

	/** A local reference over existing sheets whose cell part is inside the sheet. */
	public boolean isValid() {
		return super.isValid() && firstSheet >= 0 && lastSheet >= firstSheet;
	}

	/** Moves sheet indices equal to from to to (a sheet was moved or renumbered). */
	public void remapSheet(int from, int to) {
		if (firstSheet == from) firstSheet = to;
		if (lastSheet == from) lastSheet = to;
		if (firstSheet > lastSheet) {
			int t = firstSheet; firstSheet = lastSheet; lastSheet = t;
		}
	}

	public boolean containsSheet(int sheet) {
		return sheet >= firstSheet && sheet <= lastSheet;
	}

	public boolean contains(int sheet, int row, int col) {
		return containsSheet(sheet) && contains(row, col);
	}

	/**
	 * Whether the formula tokens (of a defined name) are a reference to exactly the area firstRow,
	 * firstCol to lastRow, lastCol on the given sheet.
	 */
	public static boolean matchesRange(CalcBook book, byte[] formula, int sheet, int firstRow, int firstCol,
			int lastRow, int lastCol) {
		CellRange ref = formula == null ? null : CellRange.fromFormula(book, formula);
		if (ref == null || ref.size() != 1 || ref.getSheetIndex() != sheet) {
			return false;
		}
		CcDocumentRowRange a = ref.getArea(0);
		return a.getMinRow() == Math.min(firstRow, lastRow) && a.getMaxRow() == Math.max(firstRow, lastRow)
				&& a.getMinCol() == Math.min(firstCol, lastCol) && a.getMaxCol() == Math.max(firstCol, lastCol);
	}

	public boolean matchesRange(int firstSheet, int lastSheet, int firstRow, int firstCol, int lastRow, int lastCol,
			int externSheet) {
		return this.firstSheet == firstSheet && this.lastSheet == lastSheet && matchesRows(firstRow, lastRow)
				&& matchesColumns(firstCol, lastCol) && externSheetIndex == externSheet;
	}

	/**
	 * Sheet prefix of the reference ending with '!': "Sheet1!", "'My Sheet'!" or "Sheet1:Sheet3!".
	 */
	public String getSheetPrefix(CalcBook book, int first, int last) {
		String s = sheetName(book, first);
		if (last != first) s = s + ":" + sheetName(book, last);
		return quoteSheetName(s) + "!";
	}

	static String sheetName(CalcBook book, int index) {
		if (book == null || index < 0 || index >= book.getSheetCount()) return "#REF";
		return book.getSheet(index).getSheetName();
	}

	/** Sheet names that are not plain words (spaces, punctuation, leading digit) get single quotes. */
	public static String quoteSheetName(String name) {
		boolean plain = name.length() > 0 && !Character.isDigit(name.charAt(0));
		for (int i = 0; i < name.length() && plain; i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == ':')) plain = false;
		}
		if (plain) return name;
		StringBuffer sb = new StringBuffer("'");
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '\'') sb.append('\'');
			sb.append(c);
		}
		return sb.append('\'').toString();
	}

	/** True when the formula tokens refer to exactly the given block of the given sheet. */
	public static boolean refersTo(CalcBook book, byte[] tokens, int sheet, int firstRow, int firstCol, int lastRow,
			int lastCol) {
		return RangeReference.matches(book, tokens, sheet, firstRow, firstCol, lastRow, lastCol);
	}

	/** Reference text of a range without sheet part. */
	public static String formatLocalReference(CcDocumentRowRange range, boolean r1c1, int baseRow, int baseCol) {
		return range.toRefString(r1c1, baseRow, baseCol);
	}

	/**
	 * Reference text with a sheet part: the given span text (e.g. "Sheet1:Sheet3") or, when it is
	 * null, the names of sheets first..last.
	 */
	public String formatSheetReference(CalcBook book, int first, int last, CcDocumentRowRange range, boolean r1c1,
			int baseRow, int baseCol, String span) {
		String prefix = span != null ? quoteSheetName(span) + "!" : getSheetPrefix(book, first, last);
		return range == null ? prefix : prefix + range.toRefString(r1c1, baseRow, baseCol);
	}

	/** Reference text of this reference, with its sheet part. */
	public String format(CalcBook book, boolean r1c1, int baseRow, int baseCol) {
		return getSheetPrefix(book, firstSheet, lastSheet) + toRefString(r1c1, baseRow, baseCol);
	}

	public void copyFrom(CcDocumentRowRange r) {
		super.copyFrom(r);
		if (r instanceof DialogHost) {
			DialogHost d = (DialogHost) r;
			firstSheet = d.firstSheet;
			lastSheet = d.lastSheet;
			externSheetIndex = d.externSheetIndex;
			bookIndex = d.bookIndex;
		}
	}

	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		if (!(o instanceof DialogHost)) return true;
		DialogHost d = (DialogHost) o;
		return firstSheet == d.firstSheet && lastSheet == d.lastSheet && externSheetIndex == d.externSheetIndex
				&& bookIndex == d.bookIndex;
	}

	public int hashCode() {
		return super.hashCode() * 31 + firstSheet * 7 + lastSheet;
	}
}
