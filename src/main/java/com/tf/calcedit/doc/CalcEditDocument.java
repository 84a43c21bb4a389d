package com.tf.calcedit.doc;

import com.tf.calc.chart.SeriesFormulaChart;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.edit.CellChange;
import com.tf.calc.edit.FillSeries;
import com.tf.calc.formula.FormulaEvaluator;
import com.tf.calc.formula.FormulaParser;
import com.tf.calc.formula.FormulaParser2;
import com.tf.calc.formula.FormulaScanner;
import com.tf.calc.formula.TableTable;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.BookProperties;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.DefinedName;
import com.tf.ccdoc.DocumentOptions;
import com.tf.ccdoc.ExternSheet;
import com.tf.ccdoc.ExternalBook;
import com.tf.ccdoc.ExternalBookList;
import com.tf.ccdoc.ExternalName;
import com.tf.ccdoc.LinkedName;
import com.tf.ccdoc.NameDefinition;
import com.tf.ccdoc.NameEntry;
import com.tf.ccdoc.NameRecord;
import com.tf.ccdoc.RangeReference;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.CellFormatTable;
import com.tf.xcom.ccformat.format.FormatList;
import com.tf.xcom.ccformat.format.FormatTable;
import com.tf.xcom.ccformat.format.StyleSet;
import com.tf.xcom.ccutil.ObjectList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The editable book. To the sheets of CalcBook it adds the shared tables every sheet uses: the
 * cell styles (XF), fonts, number formats and strings, the defined names, the external books and
 * links, the book properties and options, and the formula services the sheets work through. The
 * application's book (CalcDocument) adds the formula editor and the sheet commands.
 */
public abstract class CalcEditDocument extends CalcBook {

	/** Named cell styles of the book (Normal, Comma, Currency, Percent). */
	protected StyleSet styleSet;

	private final CellFormatTable styles = new CellFormatTable();
	private final CellFormatTable fonts;
	private final FormatTable numberFormats = new FormatTable();
	private final List strings = new ArrayList();
	private final Map stringIndex = new HashMap();
	private NameRecord[] names = new NameRecord[0];
	private final ExternalBookList externalBooks = new ExternalBookList();
	private final ObjectList externSheets = new ObjectList();
	private final ObjectList externNames = new ObjectList();
	private BookProperties properties = new com.tf.ole.property.DocumentProperties();
	private FillSeries fillSeries = new FillSeries();
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private FormulaServices formulaServices;
	private Locale formatLocale = Locale.getDefault();
	private boolean valid = true;
	private boolean savePrompted;
	private boolean saveHandled;
	private final SaveHandler saveHandler = new SaveHandler();
	private final boolean[] selectedSheets = new boolean[256];

	protected CalcEditDocument() {
		fonts = new com.tf.xcom.ccformat.format.FormatIndexSet(new CellFormat());
		if (fonts.size() == 0) {
			fonts.add(new CellFormat());
		}
		styles.set(0, new CcFormatCellFormat());
		addString("");
		initStyleSet();
	}

	/** Sets up the named cell styles; the application's book supplies its own set. */
	protected void initStyleSet() {
		styleSet = new StyleSet();
	}

	/** Readies a new or loaded book: the active sheet and the first tab are the first visible ones. */
	public void initialize() {
		if (styleSet == null) {
			initStyleSet();
		}
		if (getSheetCount() > 0) {
			int first = getFirstVisibleSheetIndex();
			setActiveSheetIndex(first);
			setFirstTabIndex(first);
		}
		valid = true;
	}

	/** Resets the state after loading or creating the book: not modified, nothing pending. */
	public void resetState() {
		setModified(false);
		savePrompted = false;
		saveHandled = false;
	}

	/** Readies a book built by an import filter as a new book (see initialize). */
	public void initDefaults() {
		initialize();
	}

	/** The cell styles (XF records) new formats are registered in (addFormat gives the style index). */
	public CellFormatTable getStyleSet() {
		return styles;
	}

	/** The named styles (Normal, Comma, ...). */
	public StyleSet getNamedStyles() {
		return styleSet;
	}

	/** The shared string index of a text (added when new). */
	public int addSharedString(String s) {
		return addString(s);
	}

	// ---- the book itself

	public CalcEditDocument getBook() {
		return this;
	}

	public BookProperties getBookProperties() {
		return properties;
	}

	public BookProperties getProperties() {
		return properties;
	}

	public void setProperties(BookProperties properties) {
		this.properties = properties;
	}

	public DocumentOptions getSettings() {
		return getOptions();
	}

	public DocumentOptions getBookOptions() {
		return getOptions();
	}

	public DocumentOptions getCalcOptions() {
		return getOptions();
	}


	public Locale getFormatLocale() {
		return formatLocale;
	}

	public void setFormatLocale(Locale locale) {
		formatLocale = locale == null ? Locale.getDefault() : locale;
	}

	/** The custom fill lists of the book. */
	public FillSeries getFillSeries() {
		return fillSeries;
	}

	public FillSeries getCustomLists() {
		return fillSeries;
	}

	public FillSeries getCustomListStore() {
		return fillSeries;
	}

	/** Whether the calculated values are up to date (false after an evaluation failed). */
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	// ---- property events

	public void addPropertyChangeListener(PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
	}

	/** Tells the listeners of the book, and of the sheet, about a change of one sheet. */
	public void firePropertyChange(ActiveSheet sheet, String name, Object oldValue, Object newValue) {
		setModified(true);
		changes.firePropertyChange(new PropertyChangeEvent(sheet == null ? (Object) this : sheet, name,
			oldValue, newValue));
		if (sheet instanceof SheetBase) {
			((SheetBase) sheet).firePropertyChange(name, oldValue, newValue);
		}
	}

	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		changes.firePropertyChange(new PropertyChangeEvent(this, name, oldValue, newValue));
	}

	// ---- tables

	public CellFormatTable getCellFormats() {
		return styles;
	}

	public CellFormatTable getCellFormatTable() {
		return styles;
	}

	/** The cell styles (XF records) by style index. */
	public FormatList getFormats() {
		return styles;
	}

	public FormatList getStyleTable() {
		return styles;
	}

	public FormatTable getFormatTable() {
		return numberFormats;
	}

	public FormatTable getNumberFormats() {
		return numberFormats;
	}

	/** The format context (palette, default font) that formatted content is read into this book with. */
	public com.tf.xcom.ccformat.format.ReadOption getFormatManager() {
		return getImportContext();
	}

	public CellFormatTable getFonts() {
		return fonts;
	}

	public CellFormatTable getFontList() {
		return fonts;
	}

	public CellFormatTable getFontTable() {
		return fonts;
	}

	public com.tf.xcom.ccformat.format.FormatIndexSet getFormatSet() {
		return (com.tf.xcom.ccformat.format.FormatIndexSet) fonts;
	}

	/**
	 * Gives the cell at row, col of a sheet the number format index fmt (a built-in or table
	 * index). The cell's style is copied with the new number format and registered.
	 */
	public void applyNumberFormat(int sheetIndex, int row, int col, int fmt) {
		ActiveSheet sheet = getSheet(sheetIndex);
		if (!(sheet instanceof SheetBase)) {
			return;
		}
		SheetBase s = (SheetBase) sheet;
		CcFormatCellFormat f = s.getCellStyle(row, col);
		if (f == null || f.getFormatIndex() == fmt) {
			return;
		}
		CcFormatCellFormat g = (CcFormatCellFormat) f.clone();
		g.setFormatIndex((short) fmt);
		s.setStyle(row, col, (short) styles.register(g));
	}

	public void applyNumberFormat(int sheetIndex, int row, int col, short fmt) {
		applyNumberFormat(sheetIndex, row, col, (int) fmt);
	}

	// ---- shared strings

	/** Index of the text in the shared strings; new texts are added. */
	public int addString(String s) {
		if (s == null) {
			s = "";
		}
		Integer i = (Integer) stringIndex.get(s);
		if (i != null) {
			return i.intValue();
		}
		strings.add(s);
		stringIndex.put(s, new Integer(strings.size() - 1));
		return strings.size() - 1;
	}

	/** The text as a cell stores it: the shared string of the book (null gives the empty text). */
	public String toCellString(String s) {
		return getString(addString(s));
	}

	/** The shared string index of a text (added when new), as the sheets' setText takes it. */
	public int createText(String s) {
		return addString(s);
	}

	public String getString(int index) {
		if (index < 0 || index >= strings.size()) {
			return "";
		}
		return (String) strings.get(index);
	}

	public int getStringCount() {
		return strings.size();
	}

	// ---- sheets

	/** Index of the first sheet that is not hidden. */
	public int getFirstVisibleSheetIndex() {
		for (int i = 0; i < getSheetCount(); i++) {
			if (!getSheet(i).isHidden()) {
				return i;
			}
		}
		return 0;
	}

	/** The nearest visible sheet after the active one, else before it. */
	public int getNextVisibleSheetIndex() {
		int active = getActiveSheetIndex();
		int next = getNextSheetIndex(active);
		if (next != active) {
			return next;
		}
		return getPreviousSheetIndex(active);
	}

	public int getFirstVisibleTab() {
		return getFirstTabIndex();
	}

	public void setFirstVisibleTab(int index) {
		setFirstTabIndex(index);
	}

	public int getCurrentSheetIndex() {
		return getActiveSheetIndex();
	}

	/** Makes the sheet at index the active one and tells the listeners. */
	public void selectSheet(int index) {
		if (index < 0 || index >= getSheetCount()) {
			return;
		}
		int old = getActiveSheetIndex();
		setActiveSheetIndex(index);
		for (int i = 0; i < selectedSheets.length; i++) {
			selectedSheets[i] = i == index;
		}
		firePropertyChange("activeSheet", new Integer(old), new Integer(index));
	}

	public void activateSheet(int index) {
		selectSheet(index);
	}

	public void setActiveSheet(int index) {
		selectSheet(index);
	}

	/** Adds or removes a sheet from the group of selected sheets. */
	public void toggleSheetSelection(int index) {
		if (index >= 0 && index < selectedSheets.length && index != getActiveSheetIndex()) {
			selectedSheets[index] = !selectedSheets[index];
		}
	}

	public boolean isSheetSelected(int index) {
		return index == getActiveSheetIndex()
			|| index >= 0 && index < selectedSheets.length && selectedSheets[index];
	}

	public int getFirstSelectedIndex() {
		for (int i = 0; i < getSheetCount(); i++) {
			if (isSheetSelected(i)) {
				return i;
			}
		}
		return getActiveSheetIndex();
	}

	/** The selected sheets' indexes as a selection model. */
	public SheetSelection getSheetSelectionModel() {
		return new SheetSelection();
	}

	/** Removes the active sheet; the last visible sheet is kept. */
	public void deleteActiveSheet() {
		deleteSheet(getActiveSheetIndex());
	}

	/** Removes the selected sheets; at least one visible sheet is kept. */
	public void deleteSelectedSheets() {
		boolean[] selected = new boolean[getSheetCount()];
		for (int i = 0; i < selected.length; i++) {
			selected[i] = isSheetSelected(i);
		}
		for (int i = selected.length - 1; i >= 0; i--) {
			if (selected[i]) {
				deleteSheet(i);
			}
		}
		for (int i = 0; i < selectedSheets.length; i++) {
			selectedSheets[i] = false;
		}
	}

	/**
	 * Removes the sheet at index (not the last visible one) through the book's own removal, then
	 * lets the formula editor drop the sheet's cells and move the references to later sheets. The
	 * active sheet stays the same sheet, or becomes the sheet now at its place (the nearest visible
	 * one when that is hidden).
	 */
	private void deleteSheet(int index) {
		int visible = 0;
		for (int i = 0; i < getSheetCount(); i++) {
			if (!getSheet(i).isHidden()) {
				visible++;
			}
		}
		if (visible <= 1 || index < 0 || index >= getSheetCount()) {
			return;
		}
		ActiveSheet active = getActiveSheet();
		ActiveSheet removed = getSheet(index);
		if (this instanceof CalcDocument) {
			((CalcDocument) this).removeSheet(index);
		} else {
			removeSheetAt(index);
		}
		if (getEditor() != null) {
			getEditor().deleteSheet(index);
		}
		int at = active != removed ? indexOf(active) : Math.min(index, getSheetCount() - 1);
		setActiveSheetIndex(at < 0 ? 0 : at);
		if (getSheet(getActiveSheetIndex()).isHidden()) {
			setActiveSheetIndex(getNextVisibleSheetIndex());
		}
		if (!(this instanceof CalcDocument)) {
			firePropertyChange(removed, "sheetRemoved", removed, null);
		}
	}

	/** Notes that the active sheet moved to a new tab position; it stays the active sheet. */
	public void sheetMoved(ActiveSheet sheet, int newIndex) {
		if (newIndex >= 0 && newIndex < getSheetCount() && getSheet(newIndex) == sheet) {
			setActiveSheetIndex(newIndex);
		}
		firePropertyChange(sheet, "sheetMoved", null, new Integer(newIndex));
	}

	/** Selects the range on the active sheet. */
	public void setSelection(CellRange range) {
		ActiveSheet sheet = getActiveSheet();
		if (sheet == null || range == null) {
			return;
		}
		sheet.getSelection().setRanges(range.getRanges());
		if (range.getRangeCount() > 0) {
			sheet.getSelection().setActiveCell(range.getRange(0).getTop(), range.getRange(0).getLeft());
		}
		firePropertyChange(sheet, "selection", null, sheet.getSelection());
	}

	/** The names of the sheets in tab order. */
	public String[] getSheetNames() {
		String[] names = new String[getSheetCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = getSheet(i).getName();
		}
		return names;
	}

	/**
	 * The sheet part of a 3-D reference ("Sheet1" or "Sheet1:Sheet3"): the given names, else the
	 * names of the first and last sheet by index.
	 */
	public String resolveSheetSpan(int first, int last, String names) {
		if (names != null) {
			return names;
		}
		int lo = Math.min(first, last);
		int hi = Math.max(first, last);
		if (lo < 0 || hi >= getSheetCount()) {
			return null;
		}
		String a = getSheet(lo).getName();
		return lo == hi ? a : a + ":" + getSheet(hi).getName();
	}

	// ---- names

	public NameRecord[] getNameRecords() {
		return names;
	}

	public void setNameRecords(NameRecord[] records) {
		names = records == null ? new NameRecord[0] : records;
	}

	public int getNameRecordCount() {
		return names.length;
	}

	public int getNameCount() {
		return names.length;
	}

	public NameRecord getNameRecord(int index) {
		return index >= 0 && index < names.length ? names[index] : null;
	}

	public DefinedName getDefinedName(int index) {
		NameRecord r = getNameRecord(index);
		return r instanceof DefinedName ? (DefinedName) r : null;
	}

	public DefinedName getName(int index) {
		return getDefinedName(index);
	}

	public DefinedName getNameAt(int index) {
		return getDefinedName(index);
	}

	public NameEntry getNameEntry(int index) {
		NameRecord r = getNameRecord(index);
		return r instanceof NameEntry ? (NameEntry) r : null;
	}

	public NameDefinition getNameDefinition(int index) {
		return getNameRecord(index);
	}

	public DefinedName[] getNames() {
		return getDefinedNames();
	}

	public DefinedName[] getDefinedNames() {
		List list = new ArrayList();
		for (int i = 0; i < names.length; i++) {
			if (names[i] instanceof DefinedName) {
				list.add(names[i]);
			}
		}
		return (DefinedName[]) list.toArray(new DefinedName[list.size()]);
	}

	public NameEntry[] getNameEntries() {
		List list = new ArrayList();
		for (int i = 0; i < names.length; i++) {
			if (names[i] instanceof NameEntry) {
				list.add(names[i]);
			}
		}
		return (NameEntry[]) list.toArray(new NameEntry[list.size()]);
	}

	/** The names as a table that new names can be added to. */
	public NameTable getNameTable() {
		return new NameTable();
	}

	/** Replaces the name at index. */
	public void setNameEntry(int index, NameRecord entry) {
		if (index >= 0 && index < names.length) {
			names[index] = entry;
		}
	}

	/** Appends a name and returns its index. */
	public int addNameEntry(NameRecord entry) {
		NameRecord[] n = new NameRecord[names.length + 1];
		System.arraycopy(names, 0, n, 0, names.length);
		n[names.length] = entry;
		names = n;
		setModified(true);
		return names.length - 1;
	}

	/**
	 * Deletes the definition of the name at index. Formulas refer to names by their index, so the
	 * record keeps its place without a formula: the formulas using it show #NAME? (they are
	 * recalculated), the name lists leave it out, and defining the name again fills the same
	 * record.
	 */
	public void removeName(int index) {
		if (index < 0 || index >= names.length || names[index] == null) {
			return;
		}
		NameRecord r = names[index];
		if (r.getFormula() != null && r instanceof com.tf.calc.doc.SheetObjectList && this instanceof CalcDocument
				&& getEditor() != null) {
			CellRange[] refs = ((CalcDocument) this).getFormulaParser().parseRefs(r.getFormula(), getActiveSheetIndex());
			getEditor().removeObjectList(refs, (com.tf.calc.doc.SheetObjectList) r);
		}
		r.setFormula(null);
		setModified(true);
	}

	/** Index of the name in the book scope or the scope of sheet (1-based; 0 the book), or -1. */
	public int findName(String name, int scope) {
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null && name.equalsIgnoreCase(names[i].getName())
				&& names[i].getSheetNumber() == scope) {
				return i;
			}
		}
		return -1;
	}

	/** Index of the name in the active sheet's scope, else in the book's, or -1. */
	public int findName(String name) {
		int i = findName(name, getActiveSheetIndex() + 1);
		return i >= 0 ? i : findName(name, 0);
	}

	public abstract int indexOfName(String name, int scope);

	/**
	 * Index of the first name seen from sheet (book scope or the sheet's own) whose formula is
	 * exactly range on that sheet, or -1.
	 */
	public int indexOfName(ActiveSheet sheet, CcDocumentRowRange range) {
		int s = sheet == null ? -1 : indexOf(sheet);
		if (s < 0 || range == null) {
			return -1;
		}
		for (int i = 0; i < names.length; i++) {
			NameRecord r = names[i];
			if (r != null && r.getFormula() != null && (r.getScope() == 0 || r.getScope() == s + 1)
					&& RangeReference.matches(this, r.getFormula(), s, range.getFirstRow(), range.getFirstColumn(),
							range.getLastRow(), range.getLastColumn())) {
				return i;
			}
		}
		return -1;
	}

	public abstract int addNameRecord(String name, byte[] formula, int scope, short options);

	public abstract int addNamedRangeAt(String name, int scope, CellRange range) throws EditException;

	public int addName(String name, byte[] formula, int scope, short options) {
		return addNameRecord(name, formula, scope, options);
	}

	public int addName(String name, int scope, CellRange range) throws EditException {
		return addNamedRangeAt(name, scope, range);
	}

	/** Adds a book-level name for the reference text location (for example "Sheet1!$A$1:$B$2"). */
	public int addName(String name, String location) throws com.tf.calc.formula.parser.ParseError {
		String[] parts = parseName(this, name);
		if (parts == null || parts[0] == "INVALID_FIRST_CHAR") {
			return -1;
		}
		String text = location.startsWith("=") ? location : "=" + location;
		byte[] formula = getFormulaServices().getParser().parse(text);
		int i = findName(name, 0);
		if (i < 0) {
			return addNameRecord(name, formula, 0, (short) 0);
		}
		// a deleted name (no formula) is defined again in its own record, so the formulas that
		// use it find it; a range goes through the formula editor like any named range
		CellRange range = CellRange.fromTokens(this, formula);
		if (range != null && getNameRecord(i).getFormula() == null) {
			try {
				range.setBook(this);
				return addNamedRangeAt(name, 0, range);
			} catch (EditException e) {
				// stored as plain formula below
			}
		}
		getNameRecord(i).setFormula(formula);
		if (this instanceof CalcDocument) {
			((CalcDocument) this).refreshNameFormula(i);
		}
		return i;
	}

	/** Points the book-level name at the range, adding the name when there is none. */
	public void setNameRange(String name, CellRange range) {
		try {
			addNamedRangeAt(name, 0, range);
		} catch (EditException e) {
			// the name stays as it was
		}
	}

	/**
	 * Splits a name typed for definition into { sheet, name } ("Sheet1!Total") or { name }; null
	 * when it is no valid name (a cell reference, TRUE or FALSE), { "INVALID_FIRST_CHAR" } when it
	 * starts with a character no name may start with. The book's own rules are used.
	 */
	public String[] parseName(CalcEditDocument book, String text) {
		if (book instanceof CalcDocument) {
			return ((CalcDocument) book).parseSheetReference((CalcDocument) book, text.trim());
		}
		int i = text.lastIndexOf('!');
		if (i < 0) {
			return new String[] { null, text.trim() };
		}
		String sheet = text.substring(0, i).trim();
		if (sheet.length() > 1 && sheet.startsWith("'") && sheet.endsWith("'")) {
			sheet = sheet.substring(1, sheet.length() - 1);
		}
		return new String[] { sheet, text.substring(i + 1).trim() };
	}

	/**
	 * A name of an object (chart series) moved: the name with this key and scope now refers to range
	 * (null: the reference was deleted), written as an absolute reference with its sheet, and is registered again with the formula editor, whose
	 * last entry then is the name's.
	 */
	public void updateObjectRange(String key, int index, CellRange range) throws EditException {
		for (int i = 0; i < getNameRecordCount(); i++) {
			NameRecord r = getNameRecord(i);
			if (!(r instanceof com.tf.calc.doc.SheetObjectList)) {
				continue;
			}
			com.tf.calc.doc.SheetObjectList list = (com.tf.calc.doc.SheetObjectList) r;
			if (key == null ? list.getKey() != null : !key.equals(list.getKey())) {
				continue;
			}
			if (list.getIndex() != index) {
				continue;
			}
			if (range != null) {
				// a name refers to its cells absolutely and with their sheet (Sheet1!$A$1)
				CellRange ref = (CellRange) range.clone();
				ref.setAbsolute(true);
				ref.setLinked(true);
				list.setData(ref.toFormula(this));
			}
			getEditor().setCell(new CellChange(new CellRange[] { range }, list), true);
			break;
		}
		firePropertyChange("objectRange", key, range);
	}

	public void refreshObject(String key, int index) {
		firePropertyChange("objectRefresh", key, new Integer(index));
	}

	/** The formula editor of the book, which keeps the references between cells. */
	public abstract com.tf.calc.edit.FormulaRefUpdater getEditor();

	/** Replaces the sheets of the book with count new empty sheets. */
	public abstract void createSheets(int count);

	public com.tf.calc.edit.FormulaRefUpdater getReferenceUpdater() {
		return getEditor();
	}

	/** Notes that a sheet was removed and which sheet is shown next. */
	public void sheetRemoved(ActiveSheet sheet, int nextIndex) {
		firePropertyChange(sheet, "sheetRemoved", sheet, new Integer(nextIndex));
	}

	// ---- external books and links

	public ExternalBookList getExternalBooks() {
		return externalBooks;
	}

	public ExternalBookList getExternBooks() {
		return externalBooks;
	}

	/** The extern sheet table (ExternSheet entries: a book and its sheets) that 3-D references index. */
	public ObjectList getExternalSheetRefs() {
		return externSheets;
	}

	public ObjectList getExternSheets() {
		return externSheets;
	}

	public ObjectList getExternNames() {
		return externNames;
	}

	/** The linked books; the same list as getExternalBooks. */
	public ObjectList getSupBooks() {
		return externalBooks;
	}

	/** The extern sheet entries as a list. */
	public List getSheetLinks() {
		return listView(externSheets);
	}

	/** The linked books as a list. */
	public List getBookLinks() {
		return listView(externalBooks);
	}

	private static List listView(final ObjectList list) {
		return new java.util.AbstractList() {
			public Object get(int index) {
				if (index < 0 || index >= list.size()) {
					throw new IndexOutOfBoundsException(index + " of " + list.size());
				}
				return list.get(index);
			}

			public int size() {
				return list.size();
			}
		};
	}

	/**
	 * The name a NameX token points at: extIndex is the extern sheet entry, nameIndex the index of
	 * the name. Names of a linked book come from its name list; add-in function names are kept in
	 * the book's own name table. Null when there is no such name.
	 */
	public ExternalName getExternalName(int extIndex, int nameIndex) {
		Object es = externSheets.get(extIndex);
		if (es instanceof ExternSheet) {
			int b = ((ExternSheet) es).getBookIndex();
			if (b >= 0 && b < externalBooks.size()) {
				ExternalBook.NameList list = externalBooks.get(b).getNames();
				Object o = nameIndex >= 0 && nameIndex < list.size() ? list.get(nameIndex) : null;
				if (o instanceof ExternalName) {
					return (ExternalName) o;
				}
				if (o instanceof NameRecord) {
					NameRecord r = (NameRecord) o;
					return new ExternalName(r.getName(), r.getFormula());
				}
			}
		}
		NameRecord r = getNameRecord(nameIndex);
		return r == null ? null : new ExternalName(r.getName(), r.getFormula());
	}

	public LinkedName getLinkedName(int linkIndex, int nameIndex) {
		return getExternalName(linkIndex, nameIndex);
	}

	private final RowFilter rowFilter = new RowFilter();

	/** Tells which formula cells the subtotal functions leave out. */
	public RowFilter getRowFilter() {
		return rowFilter;
	}

	/**
	 * Formula cells that themselves compute a subtotal are left out of subtotals, so a nested
	 * subtotal is not counted twice.
	 */
	public static final class RowFilter {

		/** True when the formula tokens call SUBTOTAL. */
		public boolean isFiltered(byte[] formula) {
			if (formula == null || formula.length < 2) {
				return false;
			}
			int subtotal = com.tf.calc.formula.FunctionTable.indexOf("SUBTOTAL");
			int end = Math.min(formula.length, 2 + ((formula[0] & 0xFF) | (formula[1] & 0xFF) << 8));
			int p = 2;
			while (p < end) {
				byte ptg = formula[p];
				int index = -1;
				if (com.tf.ccfilter.ptgs.PtgTypes.isFunc(ptg) && p + 2 < end) {
					index = (formula[p + 1] & 0xFF) | (formula[p + 2] & 0xFF) << 8;
				} else if (com.tf.ccfilter.ptgs.PtgTypes.isFuncVar(ptg) && p + 3 < end) {
					index = (formula[p + 2] & 0xFF) | (formula[p + 3] & 0xFF) << 8;
				}
				if (index >= 0 && index == subtotal) {
					return true;
				}
				int n = com.tf.ccfilter.ptgs.PtgTypes.operandSize(formula, p);
				if (n < 0) {
					return false;
				}
				p += 1 + n;
			}
			return false;
		}
	}

	// ---- saving

	public boolean isSaveHandled() {
		return saveHandled;
	}

	public void setSavePrompted(boolean b) {
		savePrompted = b;
	}

	public boolean isSavePrompted() {
		return savePrompted;
	}

	public SaveHandler getSaveHandler() {
		return saveHandler;
	}

	/** Takes the answer of the save prompt. */
	public final class SaveHandler {

		public void complete(boolean saved) {
			saveHandled = true;
			if (saved) {
				setModified(false);
			}
		}
	}

	/** The sheets selected in the tab bar. */
	public final class SheetSelection {

		public void setSheet(int index) {
			selectSheet(index);
		}

		public boolean isSelected(int index) {
			return isSheetSelected(index);
		}
	}

	/** The defined names as a growing table. */
	public final class NameTable {

		public int size() {
			return names.length;
		}

		public NameRecord get(int index) {
			return getNameRecord(index);
		}

		public int add(NameRecord record) {
			return addNameEntry(record);
		}

		public int indexOf(String name) {
			return findName(name);
		}
	}

	// ---- formula services

	/** The formula services of the book: parsing, references, evaluation and formatting. */
	public FormulaServices getFormulaServices() {
		if (formulaServices == null) {
			formulaServices = new FormulaServices((CalcDocument) this);
		}
		return formulaServices;
	}

	public FormulaServices getFormulaRegistry() {
		return getFormulaServices();
	}

	public FormulaServices getFormulaEngine() {
		return getFormulaServices();
	}

	public FormulaServices getFormulaManager() {
		return getFormulaServices();
	}

	public FormulaServices getFormulaContext() {
		return getFormulaServices();
	}

	public FormulaServices getFormulaIndex() {
		return getFormulaServices();
	}

	public FormulaServices getFormulaSupport() {
		return getFormulaServices();
	}

	public FormulaServices getFormulaUtility() {
		return getFormulaServices();
	}

	public FormulaServices getFormulaConverter() {
		return getFormulaServices();
	}

	public FormulaServices getFormulaHost() {
		return getFormulaServices();
	}

	public FormulaServices getFormulaHandler() {
		return getFormulaServices();
	}

	public FormulaServices getConversionManager() {
		return getFormulaServices();
	}

	public FormulaServices getCalcEngine() {
		return getFormulaServices();
	}

	public FormulaServices getArrayFormulaBuilder() {
		return getFormulaServices();
	}

	public FormulaServices getSheetEditor() {
		return getFormulaServices();
	}

	public FormulaServices getParserContext() {
		return getFormulaServices();
	}

	/** Whether the cell holds a formula. */
	public boolean isFormulaCell(CalcCell cell) {
		return cell != null && cell.getFormula() != null;
	}

	/**
	 * The formula services over the book's formula parser: reference lists, encoding of ranges,
	 * dependency records (CellChange) for cells and charts, evaluation and formula text.
	 */
	public static final class FormulaServices {

		private final CalcDocument doc;

		FormulaServices(CalcDocument doc) {
			this.doc = doc;
		}

		private FormulaParser2 core() {
			return doc.getFormulaParser();
		}

		/** The formula text parser. */
		public FormulaParser getParser() {
			return core().getParser();
		}

		public FormulaEvaluator getEvaluator() {
			return core().getEvaluator();
		}

		public TableTable getTableTable() {
			return core().getTableTable();
		}

		public FormulaServices getFormatter() {
			return this;
		}

		public FormulaServices getCompiler() {
			return this;
		}

		/** The formula tokens of a formula text (starting with '='). */
		public byte[] compile(String text) throws com.tf.calc.formula.parser.ParseError {
			return getParser().parse(text);
		}

		/**
		 * The formula tokens of a cell whose references were already offset in place: a copy, so
		 * the cell takes its own array again.
		 */
		public byte[] compile(CalcCell cell) {
			byte[] f = cell.getFormula();
			return f == null ? null : f.clone();
		}

		public FormulaServices getWriter() {
			return this;
		}

		public FormulaServices getFormulaWriter() {
			return this;
		}

		public FormulaServices getDecompiler() {
			return this;
		}

		public FormulaServices getConvertor() {
			return this;
		}

		public FormulaServices getReferenceResolver() {
			return this;
		}

		public FormulaServices getResolver() {
			return this;
		}

		/** The ranges a formula refers to, resolved against sheet. */
		public CellRange[] getReferences(byte[] formula, int sheet) {
			return core().parseRefs(formula, sheet);
		}

		public CellRange[] getReferences(byte[] formula, ActiveSheet sheet) {
			return getReferences(formula, sheet == null ? doc.getActiveSheetIndex() : sheet.getSheetIndex());
		}

		public CellRange[] getReferences(byte[] formula, FormulaServices context) {
			return getReferences(formula, doc.getActiveSheetIndex());
		}

		public CellRange[] parseReferences(byte[] formula, int sheet) {
			return getReferences(formula, sheet);
		}

		/** The formula tokens of a reference to the ranges. */
		public byte[] encode(CellRange range) {
			return core().buildFormula(range);
		}

		/** Whether the formula is a sum (of one reference list). */
		public boolean isSumFormula(byte[] formula) {
			return formula != null && FormulaScanner.isSumFormula(doc, formula);
		}

		/** The dependency record of a formula cell at sheet, row, col. */
		public CellChange createCellChange(byte[] formula, CalcCell cell, int sheet, int row, int col) {
			return core().parseFormula(formula, cell, sheet, row, col);
		}

		public CellChange createChange(byte[] formula, CalcCell cell, int sheet, int row, int col) {
			return createCellChange(formula, cell, sheet, row, col);
		}

		public CellChange build(byte[] formula, CalcCell cell, int sheet, int row, int col) {
			return createCellChange(formula, cell, sheet, row, col);
		}

		/** The dependency record of the series formulas of a chart. */
		public CellChange createChartChange(ArrayList formulas, SeriesFormulaChart chart, int sheet, int row, int col) {
			return core().mergeFormulas(formulas, chart, sheet, row, col);
		}

		/** The formula as text, with its leading '=' (as the formula bar and reference fields show it). */
		public String format(byte[] formula) {
			return formula == null ? "" : getTableTable().toFormulaText(formula);
		}

		public String format(CalcCell cell) {
			return format(cell.getFormula());
		}

		public String toText(byte[] formula, int sheet) {
			return format(formula);
		}

		public String toFormula(byte[] formula) {
			return format(formula);
		}

		/** The formula as the text typed into a cell, with the leading '='. */
		public String toFormulaString(byte[] formula, FormulaServices context) {
			return format(formula);
		}

		/**
		 * The formula as the text typed into a cell, with the leading '='. With r1c1 the cell
		 * references are written in R1C1 style relative to the cell at row, col (absolute parts as
		 * R5C3, relative parts as R[-1]C[2]), as the XML spreadsheet format stores them. With no
		 * sheet (sheet -1: a name's formula or a selection) a reference list, which is kept ending
		 * in a sum attribute, is written as the references alone, not as a SUM of them.
		 */
		public String toFormulaString(byte[] formula, boolean r1c1, int sheet, int row, int col) {
			String text = format(formula);
			if (text.startsWith("=")) {
				text = text.substring(1);
			}
			if (sheet < 0 && text.startsWith("SUM(") && text.endsWith(")") && isSumFormula(formula)
					&& CellRange.fromTokens(doc, formula) != null) {
				text = text.substring(4, text.length() - 1);
			}
			return "=" + (r1c1 ? toR1C1(text, row, col) : text);
		}

		/** The text of a name's formula, with the leading '=' (see toFormulaString). */
		public String decompile(byte[] formula, boolean r1c1, int sheet, int row, int col) {
			return formula == null ? null : toFormulaString(formula, r1c1, sheet, row, col);
		}

		/** The dependency records (formula cells, names, charts, comments) registered in range. */
		public CellChange[] getChanges(CellRange range) {
			return doc.getReferenceUpdater().getCellsForRange(range);
		}

		/** Rewrites the A1 cell references of formula text in R1C1 style relative to row, col. */
		static String toR1C1(String text, int row, int col) {
			StringBuffer out = new StringBuffer();
			int n = text.length();
			int i = 0;
			while (i < n) {
				char ch = text.charAt(i);
				if (ch == '"' || ch == '\'') {
					// string literals and quoted sheet names are copied as they are
					int j = i + 1;
					while (j < n) {
						if (text.charAt(j) == ch) {
							if (j + 1 < n && text.charAt(j + 1) == ch) {
								j += 2;
								continue;
							}
							break;
						}
						j++;
					}
					j = Math.min(j + 1, n);
					out.append(text, i, j);
					i = j;
					continue;
				}
				if (ch == '$' || Character.isLetter(ch)) {
					int j = i;
					boolean colAbs = false, rowAbs = false;
					if (j < n && text.charAt(j) == '$') {
						colAbs = true;
						j++;
					}
					int ls = j;
					while (j < n && j - ls < 3 && text.charAt(j) >= 'A' && text.charAt(j) <= 'Z') {
						j++;
					}
					int le = j;
					if (j < n && text.charAt(j) == '$') {
						rowAbs = true;
						j++;
					}
					int ds = j;
					while (j < n && Character.isDigit(text.charAt(j))) {
						j++;
					}
					boolean before = i > 0 && isNamePart(text.charAt(i - 1));
					boolean after = j < n && (isNamePart(text.charAt(j)) || text.charAt(j) == '(' || text.charAt(j) == '!');
					if (le > ls && j > ds && !before && !after) {
						int c = 0;
						for (int k = ls; k < le; k++) {
							c = c * 26 + (text.charAt(k) - 'A' + 1);
						}
						int r = Integer.parseInt(text.substring(ds, j));
						out.append('R').append(part(r - 1, row, rowAbs)).append('C').append(part(c - 1, col, colAbs));
						i = j;
						continue;
					}
					// a name or function: copied whole
					int k = i + 1;
					while (k < n && isNamePart(text.charAt(k))) {
						k++;
					}
					out.append(text, i, k);
					i = k;
					continue;
				}
				out.append(ch);
				i++;
			}
			return out.toString();
		}

		private static boolean isNamePart(char ch) {
			return Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '$';
		}

		private static String part(int index, int base, boolean absolute) {
			if (absolute) {
				return String.valueOf(index + 1);
			}
			int d = index - base;
			return d == 0 ? "" : "[" + d + "]";
		}

		/** The range the reference formula points to. */
		public CellRange resolve(byte[] formula, int sheet) {
			return getEvaluator().evaluateRef(formula, sheet);
		}

		public CellRange toRange(byte[] formula, int sheet) {
			return resolve(formula, sheet);
		}

		/** The ranges a reference formula points to; an empty range list when it is not a reference. */
		public CellRange getRangeOf(byte[] formula, int sheet) {
			CellRange r = formula == null ? null : resolve(formula, sheet);
			return r != null ? r : new CellRange(sheet, new com.tf.ccdoc.CcDocumentRowRange[0]);
		}

		/** The dependency record of a restored formula cell (see createCellChange). */
		public CellChange find(byte[] formula, CalcCell cell, int sheet, int row, int col) {
			return createCellChange(formula, cell, sheet, row, col);
		}
	}
}
