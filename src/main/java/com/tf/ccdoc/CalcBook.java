package com.tf.ccdoc;

import com.tf.xcom.ccformat.format.CellFormatTable;
import com.tf.xcom.ccformat.format.FormatList;
import com.tf.xcom.ccformat.format.FormatTable;
import com.tf.xcom.ccutil.ObjectList;

import java.util.List;

/**
 * A book: its sheets in tab order, the active sheet, the first tab shown, and the modified flag.
 * The book implementation supplies the format, font and style tables, names, links and properties.
 */
public abstract class CalcBook {

	/** Base of the names of new books. */
	public static final String NEW_BOOK_NAME = "Book";
	/** Base of the names of new books on localized platforms. */
	public static final String LOCALIZED_NEW_BOOK_NAME = "Book";

	private ActiveSheet[] sheets = new ActiveSheet[0];
	private int activeSheetIndex;
	private int firstTabIndex;
	private boolean modified;
	private DocumentOptions options = new DocumentOptions();
	private com.tf.xcom.ccformat.format.PaletteModel palette = new com.tf.xcom.ccformat.format.PaletteModel();

	protected CalcBook() {
	}

	// ---- sheets

	public ActiveSheet[] getSheets() {
		return sheets;
	}

	/**
	 * Replaces the sheet array; each sheet takes its position as its index, and the active and
	 * first tab indexes are kept inside it.
	 */
	public void setSheets(ActiveSheet[] sheets) {
		this.sheets = sheets;
		renumber();
		if (activeSheetIndex >= sheets.length) {
			activeSheetIndex = Math.max(0, sheets.length - 1);
		}
		if (firstTabIndex >= sheets.length) {
			firstTabIndex = Math.max(0, sheets.length - 1);
		}
	}

	public void setSheet(int index, ActiveSheet sheet) {
		sheets[index] = sheet;
	}

	/** The sheet at index, or null when there is none. */
	public ActiveSheet getSheet(int index) {
		if (index < 0 || index >= sheets.length) {
			return null;
		}
		return sheets[index];
	}

	public ActiveSheet getSheetAt(int index) {
		return getSheet(index);
	}

	public int getSheetCount() {
		return sheets.length;
	}

	/** Inserts sheet at index and renumbers the sheets after it. */
	public void insertSheet(int index, ActiveSheet sheet) {
		ActiveSheet[] n = new ActiveSheet[sheets.length + 1];
		System.arraycopy(sheets, 0, n, 0, index);
		n[index] = sheet;
		System.arraycopy(sheets, index, n, index + 1, sheets.length - index);
		sheets = n;
		renumber();
		if (activeSheetIndex >= index && sheets.length > 1) {
			activeSheetIndex++;
		}
		modified = true;
	}

	/** Removes the sheet at index; the active sheet stays the same sheet where it can. */
	public ActiveSheet removeSheetAt(int index) {
		ActiveSheet removed = sheets[index];
		ActiveSheet[] n = new ActiveSheet[sheets.length - 1];
		System.arraycopy(sheets, 0, n, 0, index);
		System.arraycopy(sheets, index + 1, n, index, sheets.length - index - 1);
		sheets = n;
		renumber();
		if (activeSheetIndex > index || activeSheetIndex >= sheets.length) {
			activeSheetIndex = Math.max(0, activeSheetIndex - 1);
		}
		if (firstTabIndex >= sheets.length) {
			firstTabIndex = Math.max(0, sheets.length - 1);
		}
		modified = true;
		return removed;
	}

	/** Moves the sheet at from to position to; the active sheet follows its sheet. */
	public void moveSheet(int from, int to) {
		if (from == to) {
			return;
		}
		ActiveSheet active = getSheet(activeSheetIndex);
		ActiveSheet s = sheets[from];
		if (from < to) {
			System.arraycopy(sheets, from + 1, sheets, from, to - from);
		} else {
			System.arraycopy(sheets, to, sheets, to + 1, from - to);
		}
		sheets[to] = s;
		renumber();
		if (active != null) {
			activeSheetIndex = active.getIndex();
		}
		modified = true;
	}

	private void renumber() {
		for (int i = 0; i < sheets.length; i++) {
			if (sheets[i] != null) {
				sheets[i].setIndex(i);
			}
		}
	}

	/** Index of the sheet with this name (case-insensitive), -1 when there is none. */
	public int indexOf(String name) {
		if (name == null) {
			return -1;
		}
		for (int i = 0; i < sheets.length; i++) {
			if (sheets[i] != null && name.equalsIgnoreCase(sheets[i].getName())) {
				return i;
			}
		}
		return -1;
	}

	public int indexOf(ActiveSheet sheet) {
		for (int i = 0; i < sheets.length; i++) {
			if (sheets[i] == sheet) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfSheet(String name) {
		return indexOf(name);
	}

	public int getSheetIndex(String name) {
		return indexOf(name);
	}

	public int getSheetIndex(ActiveSheet sheet) {
		return indexOf(sheet);
	}

	public String[] getSheetNameArray() {
		String[] names = new String[sheets.length];
		for (int i = 0; i < sheets.length; i++) {
			names[i] = sheets[i] == null ? null : sheets[i].getName();
		}
		return names;
	}

	// ---- active sheet and tabs

	/** Whether the sheet at index is hidden (false for an index out of range). */
	public boolean isSheetHidden(int index) {
		ActiveSheet s = index >= 0 && index < sheets.length ? sheets[index] : null;
		return s != null && s.isHidden();
	}

	/** Whether a sheet with an index from first up to (not including) last is shown. */
	public boolean hasVisibleSheets(int first, int last) {
		for (int i = Math.max(0, first); i < Math.min(last, sheets.length); i++) {
			if (sheets[i] != null && !sheets[i].isHidden()) {
				return true;
			}
		}
		return false;
	}

	public int getActiveSheetIndex() {
		return activeSheetIndex;
	}

	public int getActiveIndex() {
		return activeSheetIndex;
	}

	public void setActiveSheetIndex(int index) {
		if (index < 0 || index >= sheets.length) {
			throw new IndexOutOfBoundsException("sheet " + index);
		}
		activeSheetIndex = index;
	}

	public ActiveSheet getActiveSheet() {
		return getSheet(activeSheetIndex);
	}

	public ActiveSheet getCurrentSheet() {
		return getActiveSheet();
	}

	public ActiveSheet getSelectedSheet() {
		return getActiveSheet();
	}

	public ActiveSheet getSheetDocument() {
		return getActiveSheet();
	}

	public ActiveSheet getDocumentModel() {
		return getActiveSheet();
	}

	/** First sheet whose tab is shown in the tab bar. */
	public int getFirstTabIndex() {
		return firstTabIndex;
	}

	public void setFirstTabIndex(int index) {
		firstTabIndex = index;
	}

	/** The nearest visible sheet before index, or index itself when there is none. */
	public int getPreviousSheetIndex(int index) {
		for (int i = index - 1; i >= 0; i--) {
			if (sheets[i] != null && !sheets[i].isHidden()) {
				return i;
			}
		}
		return index;
	}

	/** The nearest visible sheet after index, or index itself when there is none. */
	public int getNextSheetIndex(int index) {
		for (int i = index + 1; i < sheets.length; i++) {
			if (sheets[i] != null && !sheets[i].isHidden()) {
				return i;
			}
		}
		return index;
	}

	// ---- state

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** The book's options: view, calculation and international settings in one object. */
	public DocumentOptions getOptions() {
		return options;
	}

	public void setOptions(DocumentOptions options) {
		this.options = options;
	}

	public DocumentOptions getSettings() {
		return getOptions();
	}

	/** The number format table, which formatted-input parsing reads. */
	public FormatTable getFormatInfo() {
		return getFormatTable();
	}

	public ViewSettings getViewOptions() {
		return options;
	}

	/** The book's colour palette (the indexed colours of fonts, fills, borders and tabs). */
	public com.tf.xcom.ccformat.format.PaletteModel getPalette() {
		return palette;
	}

	public void setPalette(com.tf.xcom.ccformat.format.PaletteModel palette) {
		this.palette = palette;
	}

	/** The format options of the format dialogs: the book's palette. */
	public com.tf.xcom.ccformat.format.FormatOptions getFormatOptions() {
		return new com.tf.xcom.ccformat.format.FormatOptions(getPalette());
	}

	/** The options for reading formatted content (HTML) into this book: its palette. */
	public com.tf.xcom.ccformat.format.ReadOption getImportContext() {
		return new com.tf.xcom.ccformat.format.ReadOption(getPalette());
	}

	/**
	 * The value of text typed into a cell: a Double for a number (in the current settings), a
	 * Boolean for TRUE or FALSE, else the text itself.
	 */
	public Object parseCellValue(String text) {
		if (text == null) {
			return "";
		}
		String t = text.trim();
		if (t.equalsIgnoreCase("TRUE") || t.equalsIgnoreCase("FALSE")) {
			return Boolean.valueOf(t.equalsIgnoreCase("TRUE"));
		}
		if (t.length() > 0) {
			try {
				return new Double(com.tf.xcom.format.NumberParser.parse(t, getOptions()));
			} catch (RuntimeException e) {
				// not a number: kept as text
			}
		}
		return text;
	}

	/** The names of the hidden sheets, in tab order. */
	public String[] getHiddenSheetNames() {
		List names = new java.util.ArrayList();
		for (int i = 0; i < sheets.length; i++) {
			if (sheets[i] != null && sheets[i].isHidden()) {
				names.add(sheets[i].getName());
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	public BookProperties getProperties() {
		return getBookProperties();
	}

	/** The document properties (title, author, ...) an export writes. */
	public com.tf.ole.property.DocumentProperties getDocumentProperties() {
		return (com.tf.ole.property.DocumentProperties) getBookProperties();
	}

	/** The summary view of the document properties (keywords, comments, dates). */
	public com.tf.ole.property.SummaryProperties getSummaryProperties() {
		return getDocumentProperties().getSummaryProperties();
	}

	/** The document information (author, dates) of the book: its document properties. */
	public com.tf.ole.property.DocumentProperties getDocumentInfo() {
		return getDocumentProperties();
	}

	/** The text at index in the book's shared strings. */
	public abstract String getString(int index);

	public String getSharedString(int index) {
		return getString(index);
	}

	/** The summary properties (title, subject, author, ...) of the book. */
	public SummaryInfo getSummaryInfo() {
		return getBookProperties();
	}

	// ---- parts supplied by the book implementation

	/** Cell formats (XF records) by style index. */
	public abstract CellFormatTable getCellFormats();

	public abstract CellFormatTable getCellFormatTable();

	/** Cell formats, with registration of new ones. */
	public abstract FormatList getFormats();

	/** Number formats by format index. */
	public abstract FormatTable getFormatTable();

	public abstract FormatTable getNumberFormats();

	/** Fonts by font index. */
	public abstract FormatList getFonts();

	public abstract FormatList getFontList();

	public abstract CellFormatTable getFontTable();

	public abstract String[] getSheetNames();

	public abstract ObjectList getExternSheets();

	public abstract ObjectList getExternNames();

	public abstract ObjectList getSupBooks();

	public abstract List getSheetLinks();

	public abstract List getBookLinks();

	public abstract DefinedName[] getNames();

	/** The defined name at index. */
	public abstract DefinedName getName(int index);

	/** The index of a defined name (sheet scope first, then the book), or -1. */
	public abstract int findName(String name);

	public abstract BookProperties getBookProperties();
}
