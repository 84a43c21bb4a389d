/*
 * Parses an XML spreadsheet in one SAX pass, keeping the state of the element being read in fields
 * that startElement, characters and endElement share. Before any Worksheet, Style elements build
 * cell formats that are added to the book and mapped by ID, DocumentProperties children fill the
 * book properties, and ActiveSheet records the sheet to select. Inside a Worksheet, Row and Cell
 * indexes track the position, Data text is converted by toValue and stored by setCell, and endCell
 * adds formulas, styled blanks and merges. A StyleID is only resolved if its Style ended earlier
 * in the file; otherwise the cell gets style 0. endDocument hands over to finishDocument.
 */
package com.tf.calcview.io.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CellRegion;
import com.tf.ccdoc.PageSetup;
import com.tf.ccdoc.SectionTarget;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.format.NumberFormatUtil;
import com.tf.xcom.util.UnitConverter;

/**
 * Reads an XML spreadsheet (Workbook, Worksheet, Table, Row, Cell, Data, merged cells, names and
 * the page setup of the worksheet options) into a book with SAX. The Styles (font, number
 * format, alignment, fill) become cell formats of the book that the cells take by their StyleID. Element and attribute names are
 * matched without their prefixes, so files with and without the "ss:" prefixes are read.
 * <p>
 * Each Worksheet becomes a sheet made by createSheet and added to the book; when the reader
 * prepares the book, the sheets the book had before are removed first. Cell values are written
 * through the sheet's edit interface. Subclasses take formulas (addFormula), names
 * (startNamedRange, startNamedCell), merged areas (createCellRegion) and headers and footers
 * (createSectionTarget); by default those are skipped.
 */
public abstract class BaseXmlReader extends DefaultHandler {

	/** The book read into. */
	protected final CalcBook book;

	/** The sheet being read, or null before the first Worksheet. */
	protected ActiveSheet currentSheet;

	/** The index of the sheet being read (-1 before the first Worksheet). */
	protected int sheetIndex = -1;

	/**
	 * When true, the first Worksheet removes the book's existing sheets; prepared makes that
	 * happen once per reader.
	 */
	private final boolean prepare;
	private boolean prepared;
	/**
	 * Zero-based position of the last Row and Cell; -1 means none yet, so an Index-less element
	 * lands at 0 (-1 + 2 - 1).
	 */
	private int row = -1;
	private int col = -1;
	private String formula;
	private int mergeAcross;
	private int mergeDown;
	/**
	 * Set by endData when the current Cell received a value, so endCell knows whether it still has
	 * to write a blank.
	 */
	private boolean valueSet;
	private String dataType;
	/**
	 * Buffer that characters appends to; it is non-null only while the text of an element is
	 * wanted.
	 */
	private StringBuffer text;
	/**
	 * The "Selected" or "Visible" element whose text is being collected.
	 */
	private String pageElement;
	/**
	 * Sheet to select at the end, from ActiveSheet or a Selected element; -1 leaves the choice to
	 * finishDocument.
	 */
	private int activeSheet = -1;
	/**
	 * Style ID to the Short index of its format in the book's cell formats.
	 */
	private final java.util.Map styles = new java.util.HashMap();
	private String styleId;
	/**
	 * Format of the Style being read; non-null between its start and end tags, which routes child
	 * elements to styleChild.
	 */
	private CcFormatCellFormat styleFormat;
	private short cellStyle;
	/**
	 * True from the DocumentProperties start tag until its end tag.
	 */
	private boolean properties;

	protected BaseXmlReader(CalcBook book, boolean prepare) {
		this.book = book;
		this.prepare = prepare;
	}

	public CalcBook getBook() {
		return book;
	}

	/** Reads the spreadsheet from in into the book. */
	public void read(InputStream in) throws IOException, SAXException {
		// External entities and DTD loading are turned off; namespaces stay off, so qualified
		// names keep their prefixes and local() strips them.
		try {
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setNamespaceAware(false);
			f.setValidating(false);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser p = f.newSAXParser();
			p.parse(new InputSource(in), this);
		} catch (ParserConfigurationException e) {
			// Configuration failures are rethrown as SAXException so callers handle a single
			// exception type.
			throw new SAXException(e.getMessage());
		}
	}

	// ---- hooks

	/** A new sheet with the given index for the book. */
	protected abstract ActiveSheet createSheet(int index);

	/** A header or footer for the page setup, or null to skip them. */
	protected SectionTarget createSectionTarget() {
		return null;
	}

	/**
	 * Takes the formula of the cell at row, col of sheet sheetIdx (the cell already holds its
	 * value or is blank); false when the formula is not kept.
	 */
	protected boolean addFormula(String formula, int sheetIdx, int row, int col) {
		return false;
	}

	/** The merged area of rowCount by columnCount cells from col, row, or null to skip it. */
	protected CellRegion createCellRegion(int rowCount, int columnCount, short col, short row) {
		return null;
	}

	protected void startNamedRange(Attributes attributes) throws SAXException {
	}

	protected void startNamedCell(Attributes attributes) throws SAXException {
	}

	/** Called at the end of the document: readies the read book for use and selects the active sheet. */
	protected void finishDocument() throws SAXException {
		if (book instanceof com.tf.calcedit.doc.CalcEditDocument) {
			((com.tf.calcedit.doc.CalcEditDocument) book).initialize();
		}
		// ActiveSheet "5" in a three-sheet book is ignored; if the book's own active index is then
		// out of range, the first sheet is selected.
		if (activeSheet >= 0 && activeSheet < book.getSheetCount()) {
			book.setActiveSheetIndex(activeSheet);
		} else if (book.getSheetCount() > 0 && book.getActiveSheetIndex() >= book.getSheetCount()) {
			book.setActiveSheetIndex(0);
		}
	}

	/** Stores value in the cell at row, col of the current sheet. */
	protected void setCell(int row, int col, NumericValue value) {
		// Sheets that are not EditSheet instances receive no values.
		if (currentSheet instanceof com.tf.calcedit.doc.EditSheet) {
			((com.tf.calcedit.doc.EditSheet) currentSheet).setCell(row, col, value);
		}
	}

	// ---- SAX

	private static String local(String qName) {
		// "ss:Index" gives "Index"; a name without a colon is returned unchanged.
		int i = qName.indexOf(':');
		return i < 0 ? qName : qName.substring(i + 1);
	}

	/** The value of the attribute name with any prefix. */
	protected static String attr(Attributes a, String name) {
		// The first attribute whose local name matches wins, so "ss:ID" and "ID" both answer "ID".
		for (int i = 0; i < a.getLength(); i++) {
			if (local(a.getQName(i)).equals(name)) {
				return a.getValue(i);
			}
		}
		return null;
	}

	private static int intAttr(Attributes a, String name, int def) {
		String v = attr(a, name);
		if (v == null) {
			return def;
		}
		try {
			// Parsed as a double then truncated: "3.0" gives 3 and "2.7" gives 2; unparsable text
			// gives def.
			return (int) Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
		String name = local(qName);
		// Worksheet is checked first because it also switches the reader from book-level to
		// sheet-level elements.
		if (name.equals("Worksheet")) {
			startWorksheet(a);
		} else if (currentSheet == null) {
			if (name.equals("NamedRange")) {
				startNamedRange(a);
			} else if (name.equals("Style")) {
				// A style starts as a clone of its Parent's format when that parent was already
				// registered, else as the default format.
				styleId = attr(a, "ID");
				CcFormatCellFormat parent = styleFormat(attr(a, "Parent"));
				styleFormat = parent != null ? (CcFormatCellFormat) parent.clone() : CcFormatCellFormat.createDefault();
			} else if (styleFormat != null) {
				styleChild(name, a);
			}
			// Once set, properties stays true until endElement sees the DocumentProperties end
			// tag.
			properties |= name.equals("DocumentProperties");
			// Text is collected for ActiveSheet and for every element inside DocumentProperties;
			// any other start tag here discards the buffer.
			text = name.equals("ActiveSheet") || properties ? new StringBuffer() : null;
		} else if (name.equals("Table")) {
			row = -1;
		} else if (name.equals("Row")) {
			// Index is one-based and defaults to the next row: after row 4, no Index gives 4 + 2 -
			// 1 = 5, while Index="10" gives 9.
			row = intAttr(a, "Index", row + 2) - 1;
			col = -1;
		} else if (name.equals("Cell")) {
			// A Cell before any Row is placed in the first row.
			if (row < 0) {
				row = 0;
			}
			col = intAttr(a, "Index", col + 2) - 1;
			CcFormatCellFormat f = styleFormat(attr(a, "StyleID"));
			// The style index comes from the same map styleFormat used; an unknown or missing
			// StyleID gives 0.
			cellStyle = f == null ? 0 : ((Short) styles.get(attr(a, "StyleID"))).shortValue();
			formula = attr(a, "Formula");
			mergeAcross = intAttr(a, "MergeAcross", 0);
			mergeDown = intAttr(a, "MergeDown", 0);
			// Cleared per Cell so a value from the previous cell does not suppress this cell's
			// blank.
			valueSet = false;
		} else if (name.equals("Data")) {
			dataType = attr(a, "Type");
			text = new StringBuffer();
		} else if (name.equals("NamedRange")) {
			startNamedRange(a);
		} else if (name.equals("NamedCell")) {
			startNamedCell(a);
		} else if (name.equals("Header") || name.equals("Footer")) {
			pageSection(name, a);
		} else if (name.equals("Layout")) {
			// Any Orientation other than "Landscape" (case ignored) sets portrait.
			PageSetup ps = currentSheet.getPageSetup();
			if (ps != null) {
				ps.setLandscape("Landscape".equalsIgnoreCase(attr(a, "Orientation")));
			}
		} else if (name.equals("PageMargins")) {
			pageMargins(a);
		} else if (name.equals("Selected") || name.equals("Visible")) {
			// Selected and Visible are resolved in endElement once their text is complete.
			pageElement = name;
			text = new StringBuffer();
		}
	}

	/** The cell format read for the style id, or null. */
	private CcFormatCellFormat styleFormat(String id) {
		Short index = id == null ? null : (Short) styles.get(id);
		return index == null ? null : (CcFormatCellFormat) book.getCellFormats().get(index.intValue());
	}

	/** Font, NumberFormat, Alignment and Interior of the style being read. */
	private void styleChild(String name, Attributes a) {
		// The children change styleFormat in place; the result is registered when the Style ends.
		CcFormatCellFormat f = styleFormat;
		if (name.equals("Font")) {
			// The current font is cloned before changes so formats that share its index keep the
			// old font; the changed copy is added and its index stored.
			Object base = book.getFonts().get(f.getFontIndex());
			CellFormat font = base instanceof CellFormat ? (CellFormat) ((CellFormat) base).clone() : new CellFormat();
			String v;
			if ((v = attr(a, "FontName")) != null) {
				font.setName(v);
			}
			// A missing, unparsable or non-positive Size keeps the inherited size.
			double size = parseDouble(attr(a, "Size"), -1);
			if (size > 0) {
				font.setSize((float) size);
			}
			if ((v = attr(a, "Bold")) != null) {
				// Only "1" turns the flags on; any other present value turns them off.
				font.setBold(v.equals("1"));
			}
			if ((v = attr(a, "Italic")) != null) {
				font.setItalic(v.equals("1"));
			}
			if ((v = attr(a, "StrikeThrough")) != null) {
				font.setStrikeout(v.equals("1"));
			}
			if ((v = attr(a, "VerticalAlign")) != null) {
				font.setSuperscript(v.equals("Superscript"));
				font.setSubscript(v.equals("Subscript"));
			}
			if ((v = attr(a, "Underline")) != null) {
				font.setUnderline((byte) (v.equals("Single") ? 1 : v.equals("Double") ? 2
						: v.equals("SingleAccounting") ? 0x21 : v.equals("DoubleAccounting") ? 0x22 : 0));
			}
			if ((v = attr(a, "Color")) != null) {
				// Colours that are not "#RRGGBB" are skipped and the font keeps its colour.
				int c = paletteIndex(v, -1);
				if (c >= 0) {
					font.setColor((byte) c);
				}
			}
			f.setFontIndex(book.getFonts().addFormat(font));
		} else if (name.equals("NumberFormat")) {
			String code = attr(a, "Format");
			if (code != null && code.length() > 0) {
				int index;
				try {
					// A code the book's format table rejects leaves the inherited number format.
					index = book.getNumberFormats().addFormat(builtInFormat(code));
				} catch (IllegalArgumentException e) {
					index = -1;
				}
				if (index >= 0) {
					f.setFormatIndex(index);
				}
			}
		} else if (name.equals("Alignment")) {
			String h = attr(a, "Horizontal");
			if (h != null) {
				String[] names = {"Left", "Center", "Right", "Fill", "Justify", "CenterAcrossSelection", "Distributed"};
				for (int i = 0; i < names.length; i++) {
					if (names[i].equals(h)) {
						// The match maps to its position plus one, so "Left" gives 1 and
						// "Distributed" gives 7; unknown names leave the alignment.
						f.setHorizontalAlign(i + 1);
					}
				}
			}
			String v = attr(a, "Vertical");
			if (v != null) {
				// "Bottom" and any unlisted value give bottom alignment.
				f.setVerticalAlign(v.equals("Top") ? CcFormatCellFormat.VALIGN_TOP : v.equals("Center")
						? CcFormatCellFormat.VALIGN_CENTER : v.equals("Justify") ? CcFormatCellFormat.VALIGN_JUSTIFY
						: v.equals("Distributed") ? CcFormatCellFormat.VALIGN_DISTRIBUTED : CcFormatCellFormat.VALIGN_BOTTOM);
			}
			// These flags are always written, so an Alignment without them clears inherited wrap
			// and shrink.
			f.setWrapText("1".equals(attr(a, "WrapText")));
			f.setShrinkToFit("1".equals(attr(a, "ShrinkToFit")));
			int indent = intAttr(a, "Indent", 0);
			if (indent > 0) {
				f.setIndent(indent);
			}
		} else if (name.equals("Interior")) {
			String pattern = attr(a, "Pattern");
			if (pattern != null && !pattern.equals("None")) {
				// A pattern missing from the list is set like "Solid"; a missing or "None" pattern
				// leaves the fill untouched.
				f.setFillPattern((byte) (pattern.equals("Solid") ? 1 : pattern.equals("Gray50") ? 3 : pattern.equals("Gray75") ? 19
						: pattern.equals("Gray25") ? 26 : pattern.equals("Gray125") ? 18 : pattern.equals("Gray0625") ? 10 : 1));
				f.setBackgroundColor((byte) paletteIndex(attr(a, "Color"), CcFormatCellFormat.COLOR_AUTO_BACKGROUND));
				f.setPatternColor((byte) paletteIndex(attr(a, "PatternColor"), CcFormatCellFormat.COLOR_AUTO_FOREGROUND));
			}
		}
	}

	/** The built-in names of number formats as their codes. */
	private static String builtInFormat(String code) {
		// Unrecognised names are taken as custom format codes and returned unchanged.
		if (code.equals("General")) {
			return "General";
		} else if (code.equals("Percent")) {
			return "0.00%";
		} else if (code.equals("Fixed")) {
			return "0.00";
		} else if (code.equals("Standard")) {
			return "#,##0.00";
		} else if (code.equals("Scientific")) {
			return "0.00E+00";
		} else if (code.equals("Short Date")) {
			return "m/d/yyyy";
		}
		return code;
	}

	/** The palette index of the book whose colour is "#RRGGBB", or def. */
	private int paletteIndex(String hex, int def) {
		// Only "#" plus six hex digits are accepted; anything else returns def.
		if (hex == null || !hex.startsWith("#") || hex.length() != 7) {
			return def;
		}
		int rgb;
		try {
			rgb = Integer.parseInt(hex.substring(1), 16);
		} catch (NumberFormatException e) {
			return def;
		}
		// Picks the palette index nearest by squared RGB distance, scanning the indexes below
		// COLOR_AUTO_FOREGROUND; on a tie the lower index stays, and an exact match has distance
		// 0.
		int best = def;
		int bestDist = Integer.MAX_VALUE;
		for (int i = 0; i < CcFormatCellFormat.COLOR_AUTO_FOREGROUND; i++) {
			int c = XmlFormatUtil.getColor(book, i).getRGB() & 0xffffff;
			int dr = ((c >> 16) & 0xff) - ((rgb >> 16) & 0xff);
			int dg = ((c >> 8) & 0xff) - ((rgb >> 8) & 0xff);
			int db = (c & 0xff) - (rgb & 0xff);
			int d = dr * dr + dg * dg + db * db;
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return best;
	}

	private void startWorksheet(Attributes a) {
		if (prepare && !prepared) {
			prepared = true;
			while (book.getSheetCount() > 0) {
				book.removeSheetAt(book.getSheetCount() - 1);
			}
		}
		// Taken before insertion, so the new sheet is appended and sheetIndex is its position.
		sheetIndex = book.getSheetCount();
		currentSheet = createSheet(book.getSheetCount());
		String name = attr(a, "Name");
		// A nameless worksheet is named by its one-based position, e.g. the third gives "Sheet3".
		currentSheet.setName(name != null ? name : "Sheet" + (sheetIndex + 1));
		book.insertSheet(book.getSheetCount(), currentSheet);
		// Positions restart so the first Row and Cell of this sheet default to index 0.
		row = -1;
		col = -1;
	}

	private void pageSection(String name, Attributes a) {
		PageSetup ps = currentSheet.getPageSetup();
		if (ps == null) {
			return;
		}
		// Margin is in inches and stored in pixels; a missing or negative value leaves the margin.
		double margin = parseDouble(attr(a, "Margin"), -1);
		if (margin >= 0) {
			double px = margin * UnitConverter.PIXELS_PER_INCH;
			if (name.equals("Header")) {
				ps.setHeaderMargin(px);
			} else {
				ps.setFooterMargin(px);
			}
		}
		String data = attr(a, "Data");
		// createSectionTarget is asked only when Data is present; a null target skips the text.
		SectionTarget target = data == null ? null : createSectionTarget();
		if (target != null) {
			target.setText(data, 0);
			if (name.equals("Header")) {
				ps.setHeader(target);
			} else {
				ps.setFooter(target);
			}
		}
	}

	private void pageMargins(Attributes a) {
		PageSetup ps = currentSheet.getPageSetup();
		if (ps == null) {
			return;
		}
		double v;
		// Each side is set only when present and non-negative, converted from inches to pixels.
		if ((v = parseDouble(attr(a, "Top"), -1)) >= 0) {
			ps.setTopMargin(v * UnitConverter.PIXELS_PER_INCH);
		}
		if ((v = parseDouble(attr(a, "Bottom"), -1)) >= 0) {
			ps.setBottomMargin(v * UnitConverter.PIXELS_PER_INCH);
		}
		if ((v = parseDouble(attr(a, "Left"), -1)) >= 0) {
			ps.setLeftMargin(v * UnitConverter.PIXELS_PER_INCH);
		}
		if ((v = parseDouble(attr(a, "Right"), -1)) >= 0) {
			ps.setRightMargin(v * UnitConverter.PIXELS_PER_INCH);
		}
	}

	private static double parseDouble(String s, double def) {
		if (s == null) {
			return def;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * SAX may split one text node over several calls, so the text is appended, not replaced.
	 */
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = local(qName);
		// Every end tag inside DocumentProperties goes here, including its own end tag, which
		// matches no property name.
		if (properties) {
			documentProperty(name, text == null ? null : text.toString());
			properties = !name.equals("DocumentProperties");
			text = null;
		} else if (name.equals("ActiveSheet") && text != null) {
			// Non-numeric text gives -1, leaving the choice to finishDocument.
			activeSheet = (int) parseDouble(text.toString(), -1);
			text = null;
		} else if (name.equals("Style") && styleFormat != null) {
			// A format is added even without an ID but can only be referenced when it has one.
			int index = book.getCellFormats().addFormat(styleFormat);
			if (styleId != null) {
				styles.put(styleId, new Short((short) index));
			}
			styleFormat = null;
			styleId = null;
		} else if (currentSheet == null) {
			return;
		} else if (name.equals("Data")) {
			endData();
		} else if (name.equals("Cell")) {
			endCell();
		} else if (name.equals("Selected") && "Selected".equals(pageElement)) {
			// Marks the current sheet as active; a later Selected or ActiveSheet overrides it, so
			// the last one read wins.
			activeSheet = sheetIndex;
			text = null;
			pageElement = null;
		} else if (name.equals("Visible") && "Visible".equals(pageElement)) {
			String v = text == null ? "" : text.toString().trim();
			// Both hidden states set the sheet hidden; any other text shows it.
			currentSheet.setHidden(v.equalsIgnoreCase("SheetHidden") || v.equalsIgnoreCase("SheetVeryHidden"));
			text = null;
			pageElement = null;
		} else if (name.equals("Worksheet")) {
			currentSheet = null;
		}
	}

	/** Title, Author, Category, Keywords and Description of the DocumentProperties element. */
	private void documentProperty(String name, String value) {
		com.tf.ccdoc.BookProperties p = book.getDocumentProperties();
		if (name.equals("Title")) {
			p.setTitle(value);
		} else if (name.equals("Author")) {
			p.setAuthor(value);
		} else if (name.equals("Category")) {
			p.setCategory(value);
		} else if (name.equals("Keywords")) {
			p.setKeywords(value);
		} else if (name.equals("Description")) {
			p.setDescription(value);
		}
	}

	private void endData() {
		// An empty Data element gives "" rather than null.
		String value = text == null ? "" : text.toString();
		text = null;
		NumericValue v = toValue(dataType, value);
		// The style is applied after conversion because toValue builds values with style 0.
		if (v != null && row >= 0 && col >= 0) {
			v.setStyle(cellStyle);
			setCell(row, col, v);
			valueSet = true;
		}
	}

	private void endCell() {
		if (formula != null && formula.length() > 0) {
			// A blank is written first so the cell exists with its style before the formula is
			// handed over; the hook's result is not used.
			if (!valueSet) {
				setCell(row, col, NumericValue.createBlank(cellStyle));
			}
			addFormula(formula, sheetIndex, row, col);
		} else if (!valueSet && cellStyle != 0) {
			setCell(row, col, NumericValue.createBlank(cellStyle));
		}
		if (mergeAcross > 0 || mergeDown > 0) {
			// Sizes are counts, so MergeDown 1 and MergeAcross 2 give a 2 by 3 region.
			CellRegion r = createCellRegion(mergeDown + 1, mergeAcross + 1, (short) col, (short) row);
			if (r != null) {
				currentSheet.getMergedRegions().add(r);
			}
			// Skips the merged columns: a cell at column 2 with MergeAcross 2 leaves col at 4, so
			// the next Index-less cell goes to 5.
			col += mergeAcross;
		}
		formula = null;
		cellStyle = 0;
		mergeAcross = 0;
		mergeDown = 0;
	}

	/** The cell value of a Data element of type (Number, String, Boolean, DateTime, Error). */
	protected NumericValue toValue(String type, String value) {
		short style = 0;
		if ("Number".equals(type)) {
			// A Number that does not parse is kept as text.
			double d = parseDouble(value, Double.NaN);
			return Double.isNaN(d) ? new NumericValue(value, style) : new NumericValue(d, style);
		}
		if ("Boolean".equals(type)) {
			String v = value.trim();
			// "1" or "true" in any case is true; all other text is false.
			return new NumericValue(v.equals("1") || v.equalsIgnoreCase("TRUE"), style);
		}
		if ("Error".equals(type)) {
			// Unknown error text becomes the #VALUE! code.
			return new NumericValue(errorCode(value.trim()), style);
		}
		if ("DateTime".equals(type)) {
			double serial = toSerial(value.trim());
			// A DateTime that toSerial cannot read is kept as text.
			return Double.isNaN(serial) ? new NumericValue(value, style) : new NumericValue(serial, style);
		}
		return new NumericValue(value, style);
	}

	private static byte errorCode(String text) {
		if (text.equals("#NULL!")) {
			return NumericValue.ERROR_NULL;
		} else if (text.equals("#DIV/0!")) {
			return NumericValue.ERROR_DIV0;
		} else if (text.equals("#REF!")) {
			return NumericValue.ERROR_REF;
		} else if (text.equals("#NAME?")) {
			return NumericValue.ERROR_NAME;
		} else if (text.equals("#NUM!")) {
			return NumericValue.ERROR_NUM;
		} else if (text.equals("#N/A")) {
			return NumericValue.ERROR_NA;
		}
		return NumericValue.ERROR_VALUE;
	}

	/** The day number (days since 1899-12-30, with the time as fraction) of "yyyy-mm-ddThh:mm:ss". */
	static double toSerial(String iso) {
		try {
			// Fields are taken by fixed position; e.g. "2000-01-01T12:00:00" gives 36526 whole
			// days plus 0.5 for noon, so 36526.5.
			int y = Integer.parseInt(iso.substring(0, 4));
			int m = Integer.parseInt(iso.substring(5, 7));
			int d = Integer.parseInt(iso.substring(8, 10));
			double frac = 0;
			// The time is read only when present; seconds parse as a double so fractions such as
			// "00.000" are accepted.
			if (iso.length() >= 19) {
				int h = Integer.parseInt(iso.substring(11, 13));
				int mi = Integer.parseInt(iso.substring(14, 16));
				double s = Double.parseDouble(iso.substring(17));
				frac = (h * 3600 + mi * 60 + s) / 86400.0;
			}
			// Both dates are in UTC so no daylight-saving shift enters the day difference.
			Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			c.clear();
			c.set(1899, Calendar.DECEMBER, 30);
			long base = c.getTimeInMillis();
			c.clear();
			c.set(y, m - 1, d);
			long days = (c.getTimeInMillis() - base) / NumberFormatUtil.MS_PER_DAY;
			return days + frac;
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	public void endDocument() throws SAXException {
		finishDocument();
	}
}
