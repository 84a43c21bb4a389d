/*
 * Writes a book as one byte array of binary records and hands it to the compound-file container.
 * writeBook puts the globals into one BiffRecordOutput and notes where each BOUNDSHEET record's
 * 4-byte sheet offset field sits. It then writes each sheet into a buffer of its own, joins them
 * after the globals and patches each offset with the position where that sheet starts. setInput
 * must run before doExport or writeBook, since both use the book it binds. formulaWriter is made
 * again on each writeBook and converts the formulas of both names and cells.
 */
package com.tf.calc.filter;

import com.tf.calcedit.doc.CalcEditDocument;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.BaseFormat;
import com.tf.ccdoc.BookRef;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.ColumnFormat;
import com.tf.ccdoc.ExternSheet;
import com.tf.ccdoc.ExternalBook;
import com.tf.ccdoc.NameRecord;
import com.tf.ccdoc.RegionList;
import com.tf.ccfilter.BiffContainer;
import com.tf.ccfilter.BiffStyles;
import com.tf.ccfilter.ChainedFilter;
import com.tf.ccfilter.ExportFilter;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.io.XFUtil;
import com.tf.io.XFile;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.FormatList;
import com.tf.xcom.ccformat.format.FormatTable;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.ccutil.ObjectList;
import com.tf.xcom.format.FormatType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes a book as a binary workbook: BIFF8 records in the "Workbook" stream of a compound file.
 * The globals hold the fonts, number formats, cell styles (XF), sheets, linked books, extern
 * sheets and names; each sheet holds its columns, rows, cells (formulas through
 * FormulaBiffWriter), merged areas and window settings. Ids 0 (workbook) and 5 (template) of the
 * export factory differ only in the template flag: a template is written without the window
 * state of the book (its first sheet is active and shown first).
 */
public class BiffWriter implements ExportFilter {

	/**
	 * Record ids: begin stores one of these and endRecord writes it in the 2-byte id field before
	 * the body.
	 */
	static final int BOF = 0x0809;
	static final int EOF = 0x000A;
	static final int CODEPAGE = 0x0042;
	static final int WINDOW1 = 0x003D;
	static final int DATEMODE = 0x0022;
	static final int FONT = 0x0031;
	static final int FORMAT = 0x041E;
	static final int XF = 0x00E0;
	static final int STYLE = 0x0293;
	static final int BOUNDSHEET = 0x0085;
	static final int SUPBOOK = 0x01AE;
	static final int EXTERNSHEET = 0x0017;
	static final int NAME = 0x0018;
	static final int DEFAULTROWHEIGHT = 0x0225;
	static final int COLINFO = 0x007D;
	static final int DIMENSIONS = 0x0200;
	static final int ROW = 0x0208;
	static final int LABEL = 0x0204;
	static final int NUMBER = 0x0203;
	static final int BOOLERR = 0x0205;
	static final int BLANK = 0x0201;
	static final int FORMULA = 0x0006;
	static final int STRING = 0x0207;
	static final int MERGEDCELLS = 0x00E5;
	static final int WINDOW2 = 0x023E;
	static final int SHEETEXT = 0x0862;

	/** XF index of the first cell style of the book (0..14 are style XFs, 15 the default). */
	static final int FIRST_CELL_XF = 16;
	/** The first format index of the file for the book's own number formats. */
	static final int FIRST_CUSTOM_FORMAT = 164;
	/** Number formats of the book below this index are the built-in ones of the file. */
	static final int BUILTIN_FORMATS = 50;
	/**
	 * Divisor of writeColumns: a stored width of 1920 becomes 1920 * 256 / 192 = 2560 in the
	 * file's width unit.
	 */
	static final int TWIPS_PER_CHAR = 192;
	/**
	 * writeNames writes a built-in name as a single character holding its position here, e.g.
	 * "Print_Area" as the character 6.
	 */
	static final String[] BUILTIN_NAMES = { "Consolidate_Area", "Auto_Open", "Auto_Close", "Extract",
			"Database", "Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate",
			"Auto_Deactivate", "Sheet_Title", "_FilterDatabase" };

	/**
	 * When true, sheet 0 is written as the active sheet and the first tab, and every sheet's top
	 * row and left column are written as 0.
	 */
	private final boolean template;
	private CalcBook book;
	private FileOutputTarget target;
	private FormulaBiffWriter formulaWriter;

	public BiffWriter(boolean template) {
		this.template = template;
	}

	public boolean isTemplate() {
		return template;
	}

	/** Binds the target; a file that cannot be written fails here. */
	public void setInput(FileOutputTarget target) throws IOException {
		// Both target and book stay bound for doExport and writeBook, which fail or misbehave
		// without them.
		this.target = target;
		this.book = target.getBook();
		if (book == null) {
			throw new IOException("no book to write");
		}
		// With no stream given, a file that exists but cannot be written, or a new file in a
		// directory that cannot be written, is opened and closed at once. Any error from opening
		// it is then thrown from setInput. When the parent is null or not a directory, nothing is
		// opened.
		if (target.getOutputStream() == null) {
			if (target.getFileName() == null) {
				throw new IOException("no file name");
			}
			File f = new File(target.getFileName()).getAbsoluteFile();
			File dir = f.getParentFile();
			if (f.exists() ? !f.canWrite() : (dir != null && dir.isDirectory() && !dir.canWrite())) {
				OutputStream probe = XFUtil.getOutputStream(new XFile(f.getPath()));
				probe.close();
			}
		}
	}

	public boolean doExport() throws IOException {
		if (book == null) {
			throw new IllegalStateException("[BiffWriter] book has not been set. please call setInput() first");
		}
		// The whole stream is built in memory before any output is opened, so an exception while
		// building writes nothing to the target.
		byte[] stream = writeBook();
		OutputStream out = target.getOutputStream();
		boolean close = false;
		// A stream the target supplies is flushed but left open for its owner; a stream opened
		// here from the file name is closed in finally, even when writing fails.
		if (out == null) {
			out = XFUtil.getOutputStream(new XFile(target.getFileName()));
			close = true;
		}
		try {
			BiffContainer.writeWorkbookStream(out, stream);
			out.flush();
		} finally {
			if (close) {
				out.close();
			}
		}
		return true;
	}

	public ChainedFilter[] getPreFilters() {
		return null;
	}

	public ChainedFilter[] getPostFilters() {
		return null;
	}

	/** The workbook stream of the book. */
	public byte[] writeBook() {
		formulaWriter = new FormulaBiffWriter(false, book) {
			public byte[] parseFormula(byte[] tokens) {
				// bytes that are skipped rather than written are reserved fields: they must be 0
				Arrays.fill(output, (byte) 0);
				return super.parseFormula(tokens);
			}
		};
		int count = book.getSheetCount();
		BiffRecordOutput globals = new BiffRecordOutput();
		// offsetFields[i] gets the position of sheet i's offset placeholder within the globals
		// bytes, which come first in the stream, so the position is also valid in the joined
		// array.
		int[] offsetFields = new int[count];
		writeGlobals(globals, offsetFields);
		byte[][] sheets = new byte[count][];
		for (int i = 0; i < count; i++) {
			BiffRecordOutput out = new BiffRecordOutput();
			writeSheet(out, book.getSheet(i), i);
			sheets[i] = out.toByteArray();
		}
		byte[] g = globals.toByteArray();
		int total = g.length;
		for (int i = 0; i < count; i++) {
			total += sheets[i].length;
		}
		byte[] stream = new byte[total];
		System.arraycopy(g, 0, stream, 0, g.length);
		// Sheets follow the globals in order: with 2000 bytes of globals and a first sheet of 500
		// bytes, sheet 0 starts at 2000 and sheet 1 at 2500.
		int p = g.length;
		for (int i = 0; i < count; i++) {
			// The start offset is stored least significant byte first over the 0 placeholder
			// written in writeGlobals.
			int at = offsetFields[i];
			stream[at] = (byte) p;
			stream[at + 1] = (byte) (p >> 8);
			stream[at + 2] = (byte) (p >> 16);
			stream[at + 3] = (byte) (p >> 24);
			System.arraycopy(sheets[i], 0, stream, p, sheets[i].length);
			p += sheets[i].length;
		}
		return stream;
	}

	// ---- globals

	private void writeBof(BiffRecordOutput out, int type) {
		out.begin(BOF);
		out.writeShort(0x0600);
		// The stream type comes from the caller: 0x0005 for the globals, 0x0010 for each sheet;
		// the other fields are constants.
		out.writeShort(type);
		out.writeShort(0x0DBB);
		out.writeShort(0x07CC);
		out.writeInt(0);
		out.writeInt(0x06);
		out.endRecord();
	}

	private void writeGlobals(BiffRecordOutput out, int[] offsetFields) {
		writeBof(out, 0x0005);
		out.begin(CODEPAGE);
		out.writeShort(1200);
		out.endRecord();

		int count = book.getSheetCount();
		// Outside templates, the active sheet and first tab are clamped to 0..count-1, e.g. index
		// 7 with 3 sheets becomes 2; with no sheets, count-1 is -1 and Math.max gives 0.
		int active = template ? 0 : Math.max(0, Math.min(book.getActiveSheetIndex(), count - 1));
		int firstTab = template ? 0 : Math.max(0, Math.min(book.getFirstTabIndex(), count - 1));
		out.begin(WINDOW1);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(0x4000);
		out.writeShort(0x2000);
		out.writeShort(0x0038);
		out.writeShort(active);
		out.writeShort(firstTab);
		out.writeShort(1);
		out.writeShort(600);
		out.endRecord();

		out.begin(DATEMODE);
		out.writeShort(0);
		out.endRecord();

		writeFonts(out);
		writeFormats(out);
		writeStyles(out);

		out.begin(STYLE);
		out.writeShort(0x8000);
		out.writeByte(0);
		out.writeByte(0xFF);
		out.endRecord();

		for (int i = 0; i < count; i++) {
			ActiveSheet s = book.getSheet(i);
			out.begin(BOUNDSHEET);
			// position() is where this record will start; adding 4 skips the id and length that
			// endRecord writes first, so the field points at the first body byte. The body is
			// short, so it is never split into CONTINUE records.
			offsetFields[i] = out.position() + 4;
			out.writeInt(0);
			out.writeByte(s.isHidden() ? 1 : 0);
			out.writeByte(0);
			// An unnamed sheet is written as "Sheet" plus its 1-based number; writeString8 cuts
			// names longer than 255 characters.
			out.writeString8(s.getName() != null ? s.getName() : "Sheet" + (i + 1));
			out.endRecord();
		}

		writeLinks(out);
		writeNames(out);
		out.record(EOF);
	}

	private void writeFonts(BiffRecordOutput out) {
		FormatList fonts = book.getFonts();
		// At least four FONT records are written; when the book has fewer fonts, the missing slots
		// repeat entry 0, or a new CellFormat if that entry is not one.
		int n = Math.max(4, fonts.size());
		for (int i = 0; i < n; i++) {
			Object o = fonts.get(i < fonts.size() ? i : 0);
			CellFormat f = o instanceof CellFormat ? (CellFormat) o : new CellFormat();
			byte flags = f.getStyleFlags();
			int options = 0;
			if (f.isItalic()) {
				options |= 2;
			}
			if (f.isStrikeout()) {
				options |= 8;
			}
			if ((flags & CellFormat.OUTLINE) != 0) {
				options |= 0x10;
			}
			if ((flags & CellFormat.SHADOW) != 0) {
				options |= 0x20;
			}
			out.begin(FONT);
			// The point size is stored times 20 and rounded, e.g. 10.5 becomes 210.
			out.writeShort(Math.round(f.getSize() * 20));
			out.writeShort(options);
			out.writeShort(BiffStyles.colorToFile(f.getColor(), 0x7FFF));
			out.writeShort(f.isBold() ? 700 : 400);
			out.writeShort(f.isSuperscript() ? 1 : f.isSubscript() ? 2 : 0);
			out.writeByte(f.getUnderline());
			out.writeByte(0);
			out.writeByte(1);
			out.writeByte(0);
			out.writeString8(f.getName() != null ? f.getName() : "Arial");
			out.endRecord();
		}
	}

	/** The file's font index for a font index of the book (index 4 is not used in the file). */
	private static int fontToFile(int index) {
		// writeFonts writes the records in book order, and the file skips number 4: book font 3
		// stays 3, book font 4 becomes 5 and book font 6 becomes 7.
		return index < 4 ? index : index + 1;
	}

	private void writeFormats(BiffRecordOutput out) {
		FormatTable formats = book.getNumberFormats();
		// Formats below BUILTIN_FORMATS are not written. Entries that are not a FormatType are
		// skipped, but each written format keeps the number formatToFile gives its position.
		for (int i = BUILTIN_FORMATS; i < formats.size(); i++) {
			Object o = formats.get(i);
			if (!(o instanceof FormatType)) {
				continue;
			}
			out.begin(FORMAT);
			out.writeShort(formatToFile(i));
			out.writeString16(((FormatType) o).toPattern(true));
			out.endRecord();
		}
	}

	private static int formatToFile(int index) {
		// For example 12 stays 12, 50 becomes 164 and 53 becomes 167; a negative index is written
		// as 0.
		return index < BUILTIN_FORMATS ? Math.max(0, index) : FIRST_CUSTOM_FORMAT + index - BUILTIN_FORMATS;
	}

	private void writeStyles(BiffRecordOutput out) {
		// Fifteen style XFs come first, then XF 15 is the default format, and the book's cell
		// formats start at 16. This is the layout FIRST_CELL_XF relies on for cells, rows and
		// columns.
		for (int i = 0; i < 15; i++) {
			out.begin(XF);
			out.writeShort(0);
			out.writeShort(0);
			out.writeShort(0xFFF5);
			out.writeByte(0x20);
			out.writeByte(0);
			out.writeByte(0);
			out.writeByte(i == 0 ? 0 : 0xF4);
			out.writeInt(0);
			out.writeInt(0);
			out.writeShort(0x20C0);
			out.endRecord();
		}
		writeXf(out, CcFormatCellFormat.getDefault());
		FormatList styles = book.getCellFormats();
		for (int i = 0; i < styles.size(); i++) {
			Object o = styles.get(i);
			writeXf(out, o instanceof CcFormatCellFormat ? (CcFormatCellFormat) o : CcFormatCellFormat.getDefault());
		}
	}

	private void writeXf(BiffRecordOutput out, CcFormatCellFormat f) {
		out.begin(XF);
		out.writeShort(fontToFile(f.getFontIndex()));
		out.writeShort(formatToFile(f.getFormatIndex()));
		int prot = (f.isLocked() ? 1 : 0) | (f.isHidden() ? 2 : 0) | (f.isQuotePrefix() ? 8 : 0);
		out.writeShort(prot);
		// Alignments are kept shifted in the cell format; shifting them down leaves 3 bits each.
		// Horizontal goes in bits 0-2, wrap in bit 3 and vertical in bits 4-6.
		int h = (f.getHorizontalAlign() >>> CcFormatCellFormat.H_SHIFT) & 7;
		int v = (f.getVerticalAlign() >>> CcFormatCellFormat.V_SHIFT) & 7;
		out.writeByte(h | (f.isWrapText() ? 8 : 0) | v << 4);
		int rot;
		// Orientation 1 writes 255. A negative angle maps to 91..180, e.g. -30 gives 120, and
		// anything below -90 gives 180. A positive angle is capped at 90, e.g. 120 gives 90.
		if (f.getOrientation() == 1) {
			rot = 255;
		} else if (f.getRotation() < 0) {
			rot = 90 - Math.max(-90, f.getRotation());
		} else {
			rot = Math.min(90, f.getRotation());
		}
		out.writeByte(rot);
		int dir = f.getTextDirection();
		// Text direction 2 is written as 1, 1 as 2 and anything else as 0, in the top two bits.
		// The indent goes in the low four bits, so 17 becomes 1, and shrink-to-fit in bit 4.
		int order = dir == 2 ? 1 : dir == 1 ? 2 : 0;
		out.writeByte((f.getIndent() & 0x0F) | (f.isShrinkToFit() ? 0x10 : 0) | order << 6);
		out.writeByte(0xF8);
		// Four 4-bit border styles sit in bits 0-15, the left and right colours in 7-bit fields at
		// bits 16 and 23, and the diagonal type in the top two bits.
		int border1 = BiffStyles.borderToFile(f.getLeftBorderStyle())
				| BiffStyles.borderToFile(f.getRightBorderStyle()) << 4
				| BiffStyles.borderToFile(f.getTopBorderStyle()) << 8
				| BiffStyles.borderToFile(f.getBottomBorderStyle()) << 12
				| BiffStyles.colorToFile(f.getLeftBorderColor(), 64) << 16
				| BiffStyles.colorToFile(f.getRightBorderColor(), 64) << 23
				| (f.getDiagonalType() & 3) << 30;
		// Top, bottom and diagonal colours sit at bits 0, 7 and 14, the diagonal style at bit 21
		// and the 6-bit fill pattern at bit 26.
		int border2 = BiffStyles.colorToFile(f.getTopBorderColor(), 64)
				| BiffStyles.colorToFile(f.getBottomBorderColor(), 64) << 7
				| BiffStyles.colorToFile(f.getDiagonalBorderColor(), 64) << 14
				| BiffStyles.borderToFile(f.getDiagonalStyle()) << 21
				| (f.getFillPattern() & 0x3F) << 26;
		out.writeInt(border1);
		out.writeInt(border2);
		// Pattern colour in bits 0-6, background colour in bits 7-13.
		out.writeShort(BiffStyles.colorToFile(f.getPatternColor(), 64)
				| BiffStyles.colorToFile(f.getBackgroundColor(), 64) << 7);
		out.endRecord();
	}

	/** The linked books (SUPBOOK) and the extern sheet table the 3-D references index. */
	private void writeLinks(BiffRecordOutput out) {
		ObjectList sheets = book.getExternSheets();
		// Without extern sheets neither SUPBOOK nor EXTERNSHEET records are written.
		if (sheets == null || sheets.size() == 0) {
			return;
		}
		ObjectList books = book.getSupBooks();
		int bookCount = books == null ? 0 : books.size();
		// Extern sheets with no book list still get one self-reference book, so the EXTERNSHEET
		// entries have a book 0 to index.
		if (bookCount == 0) {
			writeSelfBook(out);
		}
		for (int i = 0; i < bookCount; i++) {
			Object o = books.get(i);
			ExternalBook b = o instanceof ExternalBook ? (ExternalBook) o : null;
			// A null entry or one that is not an ExternalBook is also written as a self-reference,
			// so every later book keeps its position.
			if (b == null || b.isSelfRef() || b.isInternal()) {
				writeSelfBook(out);
			} else if (b.isAddIn()) {
				out.begin(SUPBOOK);
				out.writeShort(1);
				out.writeShort(0x3A01);
				out.endRecord();
			} else {
				// Sheet count, the book reference as text (empty when absent), then each sheet
				// name, with a null name written as an empty string.
				String[] names = b.getSheetNames();
				BookRef ref = b.getBookRef();
				out.begin(SUPBOOK);
				out.writeShort(names.length);
				out.writeString16(ref != null ? ref.toString() : "");
				for (int k = 0; k < names.length; k++) {
					out.writeString16(names[k] != null ? names[k] : "");
				}
				out.endRecord();
			}
		}
		out.begin(EXTERNSHEET);
		out.writeShort(sheets.size());
		for (int i = 0; i < sheets.size(); i++) {
			Object o = sheets.get(i);
			// A non-ExternSheet entry is written as a placeholder so the table keeps its count and
			// order.
			ExternSheet x = o instanceof ExternSheet ? (ExternSheet) o : new ExternSheet(0, 0xFFFE, 0xFFFE);
			out.writeShort(x.getBookIndex());
			out.writeShort(x.getFirstSheet());
			out.writeShort(x.getLastSheet());
		}
		out.endRecord();
	}

	private void writeSelfBook(BiffRecordOutput out) {
		out.begin(SUPBOOK);
		out.writeShort(book.getSheetCount());
		out.writeShort(0x0401);
		out.endRecord();
	}

	private void writeNames(BiffRecordOutput out) {
		// Only a CalcEditDocument supplies name records; any other book is written without names.
		if (!(book instanceof CalcEditDocument)) {
			return;
		}
		NameRecord[] names = ((CalcEditDocument) book).getNameRecords();
		for (int i = 0; i < names.length; i++) {
			NameRecord n = names[i];
			if (n == null) {
				continue;
			}
			String name = n.getName() != null ? n.getName() : "";
			int options = n.getOptions() & 0xFFFF;
			int builtin = -1;
			// The built-in flag stays only when the name matches an entry of BUILTIN_NAMES,
			// ignoring case; otherwise the flag is cleared and the name is written as plain text.
			if ((options & NameRecord.OPTION_BUILTIN) != 0) {
				for (int k = 0; k < BUILTIN_NAMES.length; k++) {
					if (BUILTIN_NAMES[k].equalsIgnoreCase(name)) {
						builtin = k;
					}
				}
				if (builtin < 0) {
					options &= ~NameRecord.OPTION_BUILTIN;
				}
			}
			byte[] formula = convert(n.getFormula());
			// cce is the token length in the first two bytes of the converted formula. Those two
			// bytes are left out below because NAME carries the length in its own field.
			int cce = formula == null ? 0 : (formula[0] & 0xFF) | (formula[1] & 0xFF) << 8;
			String text = builtin >= 0 ? String.valueOf((char) builtin) : name;
			out.begin(NAME);
			out.writeShort(options);
			out.writeByte(0);
			// The count is capped at 255, and the text written below is cut the same way, so count
			// and characters agree.
			out.writeByte(Math.min(255, text.length()));
			out.writeShort(cce);
			out.writeShort(0);
			out.writeShort(n.getScope());
			out.writeInt(0);
			out.writeChars(text.length() > 255 ? text.substring(0, 255) : text);
			if (formula != null) {
				out.writeBytes(formula, 2, formula.length - 2);
			}
			out.endRecord();
		}
	}

	/** The formula in file form (2-byte token length, tokens, array constants), or null. */
	private byte[] convert(byte[] formula) {
		// A formula under 2 bytes, a result under 2 bytes, or a RuntimeException (which is
		// printed) gives null. A name is then written without a formula, and a cell falls back to
		// its cached value.
		if (formula == null || formula.length < 2) {
			return null;
		}
		try {
			byte[] b = formulaWriter.convertFormula(formula, false);
			return b != null && b.length >= 2 ? b : null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---- sheets

	private void writeSheet(BiffRecordOutput out, ActiveSheet sheet, int index) {
		writeBof(out, 0x0010);

		out.begin(DEFAULTROWHEIGHT);
		out.writeShort(sheet.getDefaultFlags() ? 2 : 0);
		// A default height of 0 or less is written as 255.
		out.writeShort(sheet.getDefaultRowHeight() > 0 ? sheet.getDefaultRowHeight() : 255);
		out.endRecord();

		writeColumns(out, sheet);

		// First pass: only rows with cells count toward DIMENSIONS; rows that are only formatted
		// get a ROW record below but do not widen it.
		int firstRow = Math.max(0, sheet.getFirstRow());
		int lastRow = sheet.getLastRow();
		int minRow = -1;
		int maxRow = -1;
		int minCol = -1;
		int maxCol = -1;
		for (int r = firstRow; r <= lastRow; r++) {
			CellRow row = sheet.getRow(r);
			if (row == null || row.isEmpty()) {
				continue;
			}
			if (minRow < 0) {
				minRow = r;
			}
			maxRow = r;
			int c1 = row.getFirstColumn();
			int c2 = row.getLastColumn();
			minCol = minCol < 0 ? c1 : Math.min(minCol, c1);
			maxCol = Math.max(maxCol, c2);
		}
		out.begin(DIMENSIONS);
		// The ends are one past the last used row and column, capped at 256: cells in rows 2..9
		// and columns 1..4 give 2, 10, 1, 5. An empty sheet writes zeros.
		out.writeInt(minRow < 0 ? 0 : minRow);
		out.writeInt(minRow < 0 ? 0 : maxRow + 1);
		out.writeShort(minCol < 0 ? 0 : minCol);
		out.writeShort(minCol < 0 ? 0 : Math.min(256, maxCol + 1));
		out.writeShort(0);
		out.endRecord();

		// All ROW records are written in one pass before the cell pass, for rows that hold cells
		// or formatting.
		for (int r = firstRow; r <= lastRow; r++) {
			CellRow row = sheet.getRow(r);
			if (row != null && (!row.isEmpty() || row.isFormatted())) {
				writeRow(out, sheet, row, r);
			}
		}
		for (int r = firstRow; r <= lastRow; r++) {
			CellRow row = sheet.getRow(r);
			if (row == null || row.isEmpty()) {
				continue;
			}
			// Columns past 255 are not written, nor are positions with no cell.
			int c2 = Math.min(255, row.getLastColumn());
			for (int c = row.getFirstColumn(); c <= c2; c++) {
				NumericValue v = row.getCellAt(c);
				if (v != null) {
					writeCell(out, r, c, v);
				}
			}
		}
		writeMerges(out, sheet);
		writeWindow(out, sheet, index);
		// -1 means no tab colour; the palette index is masked to 7 bits.
		if (sheet.getTabColor() != -1) {
			// the tab colour: the record's own id, 10 bytes unused, the record size, the palette index
			out.begin(SHEETEXT);
			out.writeShort(SHEETEXT);
			for (int i = 0; i < 5; i++) {
				out.writeShort(0);
			}
			out.writeInt(20);
			out.writeInt(sheet.getTabColor() & 0x7F);
			out.endRecord();
		}
		out.record(EOF);
	}

	private void writeColumns(BiffRecordOutput out, ActiveSheet sheet) {
		for (int c = 0; c < 256; c++) {
			ColumnFormat f = sheet.getColumnInfos().getColumn(c);
			if (f == null) {
				continue;
			}
			// The width is read as unsigned 16 bits, then scaled, and the result is capped at
			// 0xFFFF.
			int width = (int) Math.min(0xFFFF, (long) (f.getWidth() & 0xFFFF) * 256 / TWIPS_PER_CHAR);
			// Hidden goes in bit 0, the 3-bit outline level in bits 8-10 and collapsed in bit 12.
			int options = (f.isHidden() ? 1 : 0) | (f.getOutlineLevel() & 7) << 8 | (f.isCollapsed() ? 0x1000 : 0);
			out.begin(COLINFO);
			out.writeShort(c);
			out.writeShort(c);
			out.writeShort(width);
			out.writeShort(FIRST_CELL_XF + f.getStyle());
			out.writeShort(options);
			out.writeShort(0);
			out.endRecord();
		}
	}

	private void writeRow(BiffRecordOutput out, ActiveSheet sheet, CellRow row, int r) {
		int c1 = Math.max(0, row.getFirstColumn());
		// c2 is one past the last column; Math.max keeps the written end from falling below c1.
		int c2 = row.getLastColumn() + 1;
		short opts = row.getAttribute(CellRow.ATTR_OPTIONS);
		// 0x100 is always set; the outline level comes from the row options through the mask and
		// shift.
		int options = 0x100 | ((opts & BaseFormat.OUTLINE_MASK) >> BaseFormat.OUTLINE_SHIFT);
		if (row.isHidden()) {
			options |= 0x20;
		}
		if ((opts & BaseFormat.COLLAPSED) != 0) {
			options |= 0x10;
		}
		// Flagged when the row is marked custom height or its height differs from the sheet
		// default.
		if ((opts & BaseFormat.CUSTOM_SIZE) != 0 || row.getHeight() != sheet.getDefaultRowHeight()) {
			options |= 0x40;
		}
		// An unstyled row points at XF 15, the default; a styled row sets 0x80 and points at
		// FIRST_CELL_XF + style.
		int xf = 15;
		if (row.getStyle() != 0) {
			options |= 0x80;
			xf = FIRST_CELL_XF + row.getStyle();
		}
		out.begin(ROW);
		out.writeShort(r);
		out.writeShort(c1);
		out.writeShort(Math.max(c1, c2));
		out.writeShort(row.getHeight() & 0x7FFF);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(options);
		out.writeShort(xf & 0x0FFF);
		out.endRecord();
	}

	private void writeCell(BiffRecordOutput out, int r, int c, NumericValue v) {
		// The style id is read as unsigned 16 bits: style 3 gives XF 19.
		int xf = FIRST_CELL_XF + (v.getStyleId() & 0xFFFF);
		// A formula that cannot be converted falls through and is written as its plain value:
		// error, boolean, text, number or blank.
		if (v.isFormula() && writeFormula(out, r, c, xf, v)) {
			return;
		}
		if (v.isError()) {
			writeBoolErr(out, r, c, xf, v.getError() & 0xFF, true);
		} else if (v.isBoolean()) {
			writeBoolErr(out, r, c, xf, v.getBoolean() ? 1 : 0, false);
		} else if (v.isText()) {
			String text = v.getText() != null ? v.getText() : "";
			out.begin(LABEL);
			out.writeShort(r);
			out.writeShort(c);
			out.writeShort(xf);
			out.writeString16(fit(text));
			out.endRecord();
		} else if (v.isNumber()) {
			out.begin(NUMBER);
			out.writeShort(r);
			out.writeShort(c);
			out.writeShort(xf);
			out.writeDouble(v.getNumber());
			out.endRecord();
		} else {
			out.begin(BLANK);
			out.writeShort(r);
			out.writeShort(c);
			out.writeShort(xf);
			out.endRecord();
		}
	}

	/** The text cut to what one LABEL record holds. */
	private static String fit(String s) {
		// A LABEL body is 9 bytes of row, column, xf, count and option byte, plus the characters.
		// 8213 one-byte characters make 8222 bytes and 4106 two-byte ones make 8221, both within
		// MAX_BODY, so no CONTINUE is needed. The wide test matches the one in writeChars.
		int max = 8213;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0xFF) {
				max = 4106;
				break;
			}
		}
		return s.length() > max ? s.substring(0, max) : s;
	}

	private void writeBoolErr(BiffRecordOutput out, int r, int c, int xf, int value, boolean error) {
		out.begin(BOOLERR);
		out.writeShort(r);
		out.writeShort(c);
		out.writeShort(xf);
		out.writeByte(value);
		out.writeByte(error ? 1 : 0);
		out.endRecord();
	}

	/** A FORMULA record with the cached result (and a STRING record for a text result). */
	private boolean writeFormula(BiffRecordOutput out, int r, int c, int xf, NumericValue v) {
		byte[] formula = convert(v.getFormula());
		if (formula == null) {
			return false;
		}
		// A text result writes a null value and is followed by a STRING record. Booleans become 1
		// or 0 and errors their code, and any other type becomes the number 0.
		int type = v.getType();
		Object value;
		if (type == NumericValue.TYPE_TEXT) {
			value = null;
		} else if (type == NumericValue.TYPE_BOOLEAN) {
			value = new Double(v.getBoolean() ? 1 : 0);
		} else if (type == NumericValue.TYPE_ERROR) {
			value = new Double(v.getError());
		} else if (type == NumericValue.TYPE_INTEGER || type == NumericValue.TYPE_DOUBLE) {
			value = new Double(v.getNumber());
		} else {
			type = NumericValue.TYPE_DOUBLE;
			value = new Double(0);
		}
		// encodeValue gives the 8-byte result field; extra bytes from the formula writer, when
		// present, follow the tokens.
		byte[] result = formulaWriter.encodeValue(value, type);
		byte[] extra = formulaWriter.getExtraBytes();
		out.begin(FORMULA);
		out.writeShort(r);
		out.writeShort(c);
		out.writeShort(xf);
		out.writeBytes(result, 0, 8);
		out.writeShort(0x0002);
		out.writeInt(0);
		out.writeBytes(formula, 0, formula.length);
		if (extra != null) {
			out.writeBytes(extra, 0, extra.length);
		}
		out.endRecord();
		if (type == NumericValue.TYPE_TEXT) {
			String text = v.getText() != null ? v.getText() : "";
			out.begin(STRING);
			out.writeString16(fit(text));
			out.endRecord();
		}
		return true;
	}

	private void writeMerges(BiffRecordOutput out, ActiveSheet sheet) {
		RegionList merges = sheet.getMergedRegions();
		if (merges == null || merges.size() == 0) {
			return;
		}
		List all = new ArrayList();
		for (int i = 0; i < merges.size(); i++) {
			CcDocumentRowRange m = merges.get(i);
			if (m != null) {
				all.add(m);
			}
		}
		// Each MERGEDCELLS record holds at most 1027 areas: 2 + 1027 * 8 = 8218 bytes, within
		// MAX_BODY. For example, 2100 areas give records of 1027, 1027 and 46.
		for (int start = 0; start < all.size(); start += 1027) {
			int n = Math.min(1027, all.size() - start);
			out.begin(MERGEDCELLS);
			out.writeShort(n);
			for (int i = start; i < start + n; i++) {
				CcDocumentRowRange m = (CcDocumentRowRange) all.get(i);
				out.writeShort(m.getFirstRow());
				out.writeShort(m.getLastRow());
				out.writeShort(m.getFirstCol());
				out.writeShort(m.getLastCol());
			}
			out.endRecord();
		}
	}

	private void writeWindow(BiffRecordOutput out, ActiveSheet sheet, int index) {
		// In a template, sheet 0 counts as active; only the active sheet gets the 0x600 bits.
		int active = template ? 0 : book.getActiveSheetIndex();
		int options = 0x20;
		if (sheet.isShowFormulas()) {
			options |= 1;
		}
		if (sheet.isShowGridlines()) {
			options |= 2;
		}
		if (sheet.isShowHeadings()) {
			options |= 4;
		}
		if (sheet.isShowZeros()) {
			options |= 0x10;
		}
		if (sheet.isShowOutline()) {
			options |= 0x80;
		}
		if (index == active) {
			options |= 0x600;
		}
		out.begin(WINDOW2);
		out.writeShort(options);
		// A template writes 0 for the top row and left column; negative positions are written as
		// 0.
		out.writeShort(template ? 0 : Math.max(0, sheet.getTopRow()));
		out.writeShort(template ? 0 : Math.max(0, sheet.getLeftColumn()));
		out.writeInt(64);
		out.writeShort(0);
		out.writeShort(0);
		out.writeInt(0);
		out.endRecord();
	}
}
