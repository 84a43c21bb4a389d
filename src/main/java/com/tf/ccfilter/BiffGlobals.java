/*
 * Reads the globals substream. BiffFilter passes each record id between the globals BOF and EOF to
 * readRecord, calls finish at the globals EOF or at the end of the stream, and calls
 * selectActiveSheet once every sheet has been read. BOUNDSHEET records create the book's sheets
 * through filter.addSheet and store each sheet's BOF offset; BiffFilter later looks that offset up
 * with sheetAt to find the sheet for each worksheet substream. XF records depend on FONT and
 * FORMAT records read before them, because they map their font and format through tables those
 * records fill. Each XF's position in the file becomes its key in the filter's style table, which
 * cell records use through mapStyle.
 */
package com.tf.ccfilter;

import com.tf.calcedit.doc.CalcEditDocument;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.BookRef;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.ExternSheet;
import com.tf.ccdoc.ExternalBook;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.FormatList;
import com.tf.xcom.ccformat.format.FormatTable;
import com.tf.xcom.ccutil.ObjectList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the workbook globals of a binary workbook stream into the book: the sheets (BOUNDSHEET),
 * fonts, number formats, cell styles (XF), linked books and extern sheets, names, shared strings
 * and the active sheet.
 */
class BiffGlobals {

	/**
	 * Record ids of the globals that readRecord handles; any other id is skipped by the empty
	 * default.
	 */
	static final int FONT = 0x0031;
	static final int FORMAT = 0x041E;
	static final int XF = 0x00E0;
	static final int BOUNDSHEET = 0x0085;
	static final int SUPBOOK = 0x01AE;
	static final int EXTERNSHEET = 0x0017;
	static final int NAME = 0x0018;
	static final int SST = 0x00FC;
	static final int WINDOW1 = 0x003D;

	/** The built-in names of the NAME record, by their one-character code. */
	static final String[] BUILTIN_NAMES = { "Consolidate_Area", "Auto_Open", "Auto_Close", "Extract",
			"Database", "Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate",
			"Auto_Deactivate", "Sheet_Title", "_FilterDatabase" };

	private final BiffFilter filter;
	private final CalcBook book;
	/** Stream offset of a worksheet's BOF record to its sheet index in the book. */
	private final Map sheetOffsets = new HashMap();
	/**
	 * The book font index of each FONT record, in file order; mapFont looks up into this list.
	 */
	private final List fontIndexes = new ArrayList();
	/**
	 * File number-format index to book format index, filled by readFormat and read by mapFormat.
	 */
	private final Map formatIndexes = new HashMap();
	/**
	 * Shared strings in SST order, so the index stored in a LABELSST record is the list index.
	 */
	private final List strings = new ArrayList();
	/** Book sheet index of each file tab, or -1 for a tab that is not a worksheet. */
	private final List tabSheets = new ArrayList();
	/**
	 * Counts the XF records read so far; since an XF's file index is its position, the current
	 * count is the key each new XF gets in the style table.
	 */
	private int xfCount;
	/**
	 * File tab numbers from WINDOW1; they stay -1 when no WINDOW1 is read, and bookIndexOfTab
	 * turns -1 into "none".
	 */
	private int activeSheet = -1;
	private int firstTab = -1;
	/**
	 * Set by the first SUPBOOK or EXTERNSHEET record, so the book's existing link lists are
	 * emptied once, before the file's links are added.
	 */
	private boolean linksCleared;

	BiffGlobals(BiffFilter filter) {
		this.filter = filter;
		this.book = filter.getBookDocument();
	}

	/**
	 * The offset is the stream position of the BOF header (recordPos - 4 in BiffFilter); an offset
	 * that no BOUNDSHEET named gives -1.
	 */
	int sheetAt(int offset) {
		Integer i = (Integer) sheetOffsets.get(new Integer(offset));
		return i == null ? -1 : i.intValue();
	}

	/**
	 * An index outside the table gives empty text instead of throwing.
	 */
	String getSharedString(int i) {
		return i >= 0 && i < strings.size() ? (String) strings.get(i) : "";
	}

	/**
	 * The end of the globals: the book is readied for its sheets and the names are added to the
	 * book before any cell formula is read.
	 */
	void finish() {
		// Initializing the book and adding the names here, at the end of the globals, means cell
		// formulas in the sheets can resolve names.
		if (book instanceof CalcEditDocument) {
			((CalcEditDocument) book).initialize();
		}
		filter.addNamesToBook();
	}

	/**
	 * File tabs are turned into book indexes because non-worksheet tabs get no book sheet. With
	 * tabs worksheet, chart, worksheet, tabSheets is [0, -1, 1], so active tab 2 selects book
	 * sheet 1. Active tab 1 leaves the current index alone unless that index is past the end, in
	 * which case sheet 0 is selected.
	 */
	void selectActiveSheet() {
		int count = book.getSheetCount();
		int active = bookIndexOfTab(activeSheet);
		int first = bookIndexOfTab(firstTab);
		if (active >= 0 && active < count) {
			book.setActiveSheetIndex(active);
		} else if (count > 0 && book.getActiveSheetIndex() >= count) {
			book.setActiveSheetIndex(0);
		}
		if (first >= 0 && first < count) {
			book.setFirstTabIndex(first);
		}
	}

	private int bookIndexOfTab(int tab) {
		return tab >= 0 && tab < tabSheets.size() ? ((Integer) tabSheets.get(tab)).intValue() : -1;
	}

	/** The book sheet index of a worksheet tab; other values are kept. */
	private int sheetOfTab(int tab) {
		// A tab that maps to -1 or lies outside tabSheets comes back as the raw tab number.
		int sheet = bookIndexOfTab(tab);
		return sheet >= 0 ? sheet : tab;
	}

	void readRecord(int id) {
		switch (id) {
		case BOUNDSHEET:
			readBoundSheet();
			break;
		case FONT:
			readFont();
			break;
		case FORMAT:
			readFormat();
			break;
		case XF:
			readXf();
			break;
		case SUPBOOK:
			readSupBook();
			break;
		case EXTERNSHEET:
			readExternSheet();
			break;
		case NAME:
			readName();
			break;
		case SST:
			readSst();
			break;
		case WINDOW1:
			// The 10 skipped bytes come before the active tab and first visible tab words.
			filter.skip(10);
			activeSheet = filter.readUShort();
			firstTab = filter.readUShort();
			break;
		default:
		}
	}

	private void readBoundSheet() {
		// The offset is that of the sheet's BOF record; a state whose low two bits are nonzero
		// marks the sheet hidden.
		int offset = filter.readInt();
		int state = filter.readUByte();
		int type = filter.readUByte();
		String name = filter.readUnicodeString(filter.readUByte());
		// A non-worksheet tab still gets a -1 entry, so later tab numbers keep lining up with
		// tabSheets positions.
		if (type != 0) {
			tabSheets.add(new Integer(-1));
			return;
		}
		ActiveSheet s = filter.addSheet(name);
		s.setHidden((state & 3) != 0);
		sheetOffsets.put(new Integer(offset), new Integer(book.indexOf(s)));
		tabSheets.add(new Integer(book.indexOf(s)));
	}

	/** The font index of the book for a font index of the file (4 is not used in the file). */
	int mapFont(int fileIndex) {
		// File font index 4 does not exist, so indexes above 4 sit one past their FONT record's
		// position: file font 5 is list entry 4. Unknown indexes map to book font 0.
		int n = fileIndex > 4 ? fileIndex - 1 : fileIndex;
		if (n >= 0 && n < fontIndexes.size()) {
			return ((Integer) fontIndexes.get(n)).intValue();
		}
		return 0;
	}

	private void readFont() {
		int height = filter.readUShort();
		int options = filter.readUShort();
		int color = filter.readUShort();
		int weight = filter.readUShort();
		int script = filter.readUShort();
		int underline = filter.readUByte();
		filter.skip(3);
		// The height is in twentieths of a point, so 240 becomes 12.0f; any weight of 700 or more
		// is passed as true.
		String name = filter.readUnicodeString(filter.readUByte());
		CellFormat f = new CellFormat(name, height / 20f, (byte) fromFileColor(color, 0),
				weight >= 700, (options & 2) != 0, (byte) underline, (options & 8) != 0, (byte) script);
		// Outline (0x10) and shadow (0x20) are OR'd onto whatever flags the constructor already
		// set.
		byte flags = f.getStyleFlags();
		if ((options & 0x10) != 0) {
			flags |= CellFormat.OUTLINE;
		}
		if ((options & 0x20) != 0) {
			flags |= CellFormat.SHADOW;
		}
		f.setStyleFlags(flags);
		FormatList fonts = book.getFonts();
		fontIndexes.add(new Integer(fonts.addFormat(f)));
	}

	/** The number format index of the book for a format index of the file. */
	int mapFormat(int ifmt) {
		// An index named by a FORMAT record takes precedence. Otherwise a built-in index below 50
		// that the book's table holds is kept, and anything else becomes 0.
		Integer i = (Integer) formatIndexes.get(new Integer(ifmt));
		if (i != null) {
			return i.intValue();
		}
		FormatTable table = book.getNumberFormats();
		return ifmt < table.size() && ifmt < 50 ? ifmt : 0;
	}

	private void readFormat() {
		int ifmt = filter.readUShort();
		String code = filter.readUnicodeString(filter.readUShort());
		int index;
		// Indexes below 50 keep their number and their code is not added to the book. A code the
		// table rejects, by throwing or by returning a negative index, falls back to format 0.
		if (ifmt < 50) {
			index = ifmt;
		} else {
			try {
				index = book.getNumberFormats().addFormat(code);
			} catch (IllegalArgumentException e) {
				index = 0;
			}
			if (index < 0) {
				index = 0;
			}
		}
		formatIndexes.put(new Integer(ifmt), new Integer(index));
	}

	private void readXf() {
		int font = filter.readUShort();
		int ifmt = filter.readUShort();
		int prot = filter.readUShort();
		int align = filter.readUByte();
		int rot = filter.readUByte();
		int indent = filter.readUByte();
		// This byte is read only to step over it.
		filter.readUByte();
		int border1 = filter.readInt();
		int border2 = filter.readInt();
		int fill = filter.readUShort();

		CcFormatCellFormat f = new CcFormatCellFormat();
		f.setFontIndex(mapFont(font));
		f.setFormatIndex(mapFormat(ifmt));
		f.setLocked((prot & 1) != 0);
		f.setHidden((prot & 2) != 0);
		f.setQuotePrefix((prot & 8) != 0);
		f.setHorizontalAlign(align & 7);
		f.setWrapText((align & 8) != 0);
		f.setVerticalAlign((align >> 4) & 7);
		// A value of 255 means vertical orientation. Values 91 to 180 turn downward and become 90
		// - rot, so 135 gives -45.
		if (rot == 255) {
			f.setOrientation(1);
		} else if (rot > 90) {
			f.setRotation(90 - rot);
		} else {
			f.setRotation(rot);
		}
		f.setIndent(indent & 0x0F);
		f.setShrinkToFit((indent & 0x10) != 0);
		// The reading order is in bits 6 and 7; 1 and 2 swap to 2 and 1, and any other value gives
		// 0.
		int order = (indent >> 6) & 3;
		f.setTextDirection(order == 1 ? 2 : order == 2 ? 1 : 0);
		// border1 packs the left, right, top and bottom styles in 4-bit fields, the left and right
		// colours in 7 bits at bits 16 and 23, and the diagonal type in bits 30 and 31. border2
		// packs the top, bottom and diagonal colours at bits 0, 7 and 14, the diagonal style at
		// bit 21 and the fill pattern at bit 26.
		f.setLeftBorderStyle(BiffStyles.borderFromFile(border1 & 0x0F));
		f.setRightBorderStyle(BiffStyles.borderFromFile((border1 >> 4) & 0x0F));
		f.setTopBorderStyle(BiffStyles.borderFromFile((border1 >> 8) & 0x0F));
		f.setBottomBorderStyle(BiffStyles.borderFromFile((border1 >> 12) & 0x0F));
		f.setLeftBorderColor((byte) fromFileColor((border1 >> 16) & 0x7F, CcFormatCellFormat.COLOR_AUTO_FOREGROUND));
		f.setRightBorderColor((byte) fromFileColor((border1 >> 23) & 0x7F, CcFormatCellFormat.COLOR_AUTO_FOREGROUND));
		f.setDiagonalType((byte) ((border1 >>> 30) & 3));
		f.setTopBorderColor((byte) fromFileColor(border2 & 0x7F, CcFormatCellFormat.COLOR_AUTO_FOREGROUND));
		f.setBottomBorderColor((byte) fromFileColor((border2 >> 7) & 0x7F, CcFormatCellFormat.COLOR_AUTO_FOREGROUND));
		f.setDiagonalBorderColor((byte) fromFileColor((border2 >> 14) & 0x7F, CcFormatCellFormat.COLOR_AUTO_FOREGROUND));
		f.setDiagonalBorderStyle(BiffStyles.borderFromFile((border2 >> 21) & 0x0F));
		f.setFillPattern((byte) ((border2 >>> 26) & 0x3F));
		f.setPatternColor((byte) fromFileColor(fill & 0x7F, CcFormatCellFormat.COLOR_AUTO_FOREGROUND));
		f.setBackgroundColor((byte) fromFileColor((fill >> 7) & 0x7F, CcFormatCellFormat.COLOR_AUTO_BACKGROUND));
		// The book's cell-format index is stored under this XF's file position, then the count
		// moves on.
		int index = book.getCellFormats().addFormat(f);
		filter.getStyleTable().put(xfCount++, index);
	}

	/** A palette index of the book for a colour index of the file. */
	static int fromFileColor(int icv, int auto) {
		// Colours 8 to 63 are palette entries shifted down by 8, so 10 becomes 2. Colours 0 to 7
		// are kept, and 65, 0x4F and 0x51 become auto background. Every other value gives the
		// caller's auto colour.
		if (icv >= 8 && icv < 64) {
			return icv - 8;
		}
		if (icv < 8) {
			return icv;
		}
		if (icv == 65 || icv == 0x4F || icv == 0x51) {
			return CcFormatCellFormat.COLOR_AUTO_BACKGROUND;
		}
		return auto;
	}

	private void readSupBook() {
		ObjectList books = book.getSupBooks();
		if (!linksCleared) {
			linksCleared = true;
			clear(books);
			clear(book.getExternSheets());
		}
		int sheets = filter.readUShort();
		int kind = filter.readUShort();
		ExternalBook b = new ExternalBook();
		// 0x0401 marks the book itself and 0x3A01 an add-in. Any other value is the path's length
		// word, so the position steps back 2 to read it again as the string length.
		if (kind == 0x0401) {
			b.setSelfReference(true);
		} else if (kind == 0x3A01) {
			b.setAddIn(true);
		} else {
			filter.setPos(filter.getPos() - 2);
			String path = filter.readUnicodeString(filter.readUShort());
			if (path.length() > 0) {
				b.setBookRef(BookRef.parse(path));
			}
			// One name string follows for each of the sheets counted by the first word.
			String[] names = new String[sheets];
			for (int i = 0; i < sheets; i++) {
				names[i] = filter.readUnicodeString(filter.readUShort());
			}
			b.setSheetNames(names);
		}
		books.add(b);
	}

	private static void clear(ObjectList list) {
		list.clear();
	}

	private void readExternSheet() {
		ObjectList list = book.getExternSheets();
		// Uses the same flag as readSupBook, so the clearing happens once whichever record comes
		// first.
		if (!linksCleared) {
			linksCleared = true;
			clear(list);
		}
		int n = filter.readUShort();
		for (int i = 0; i < n; i++) {
			int b = filter.readUShort();
			int first = filter.readUShort();
			int last = filter.readUShort();
			// An index past the SUPBOOK list gives null, and the entry is then stored with its raw
			// tab numbers.
			Object supBook = b < book.getSupBooks().size() ? book.getSupBooks().get(b) : null;
			if (supBook instanceof ExternalBook && ((ExternalBook) supBook).isSelfRef()) {
				// Only links to the book itself have their file tab numbers turned into book sheet
				// indexes.
				first = sheetOfTab(first);
				last = sheetOfTab(last);
			}
			list.add(new ExternSheet(b, first, last));
		}
	}

	private void readName() {
		int options = filter.readUShort();
		filter.readUByte();
		int cch = filter.readUByte();
		int cce = filter.readUShort();
		filter.readUShort();
		// itab is one-based, and 0 means the name belongs to the whole book.
		int itab = filter.readUShort();
		filter.skip(4);
		String name = filter.readUnicodeString(cch);
		// With option 0x20, a one-character name is a code into BUILTIN_NAMES: code 6 becomes
		// Print_Area.
		if ((options & 0x20) != 0 && name.length() == 1 && name.charAt(0) < BUILTIN_NAMES.length) {
			name = BUILTIN_NAMES[name.charAt(0)];
		}
		byte[] formula = null;
		if (cce > 0) {
			byte[] data = filter.getData();
			int end = filter.getRecordPos() + filter.getRecordLength();
			int p = filter.getPos();
			// The read method expects a length word first, so the cce count is written in front of
			// the bytes left in the record. With cce 7 and 7 bytes left, tokens has 9 bytes, and
			// any array constants after the tokens are read within that end.
			byte[] tokens = new byte[2 + Math.max(0, end - p)];
			tokens[0] = (byte) cce;
			tokens[1] = (byte) (cce >> 8);
			System.arraycopy(data, p, tokens, 2, tokens.length - 2);
			formula = filter.getFormulaReader().read(tokens, 0, tokens.length);
		}
		// A sheet scope goes back to a tab, is mapped to a book index, and then becomes one-based
		// again: itab 3 becomes sheetOfTab(2) + 1.
		filter.addName(name, formula, itab > 0 ? sheetOfTab(itab - 1) + 1 : itab, options);
	}

	/** The shared strings, read across the CONTINUE records that follow. */
	private void readSst() {
		// The first segment starts 8 bytes into the body, past the total and unique string counts.
		// The 4 skipped bytes are the total, and count is the unique count.
		List segments = new ArrayList();
		segments.add(new int[] { filter.getRecordPos() + 8, filter.getRecordPos() + filter.getRecordLength() });
		filter.skip(4);
		int count = filter.readInt();
		// Each CONTINUE body is added as a segment. advance moves the filter onto it, so the
		// record walk later resumes after the last CONTINUE.
		while (filter.peekNextId() == BiffFilter.CONTINUE) {
			filter.advance();
			segments.add(new int[] { filter.getRecordPos(), filter.getRecordPos() + filter.getRecordLength() });
		}
		SegmentReader r = new SegmentReader(filter.getData(), segments);
		// Reading stops after count strings or when the segments run out, whichever comes first.
		for (int i = 0; i < count && r.hasMore(); i++) {
			strings.add(r.readString());
		}
	}

	/** Reads strings over record bodies split by CONTINUE records. */
	static class SegmentReader {
		private final byte[] data;
		private final List segments;
		private int seg;
		private int p;

		SegmentReader(byte[] data, List segments) {
			this.data = data;
			this.segments = segments;
			this.p = ((int[]) segments.get(0))[0];
		}

		private int end() {
			return ((int[]) segments.get(seg))[1];
		}

		private boolean nextSegment() {
			if (seg + 1 >= segments.size()) {
				return false;
			}
			seg++;
			p = ((int[]) segments.get(seg))[0];
			return true;
		}

		boolean hasMore() {
			// Steps over finished segments, including empty ones, until there is a byte to read or
			// no segment is left.
			while (p >= end()) {
				if (!nextSegment()) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Past the last segment this returns 0 instead of throwing, so a cut-off string ends
		 * without an error.
		 */
		int readByte() {
			if (!hasMore()) {
				return 0;
			}
			return data[p++] & 0xFF;
		}

		int readShort() {
			int lo = readByte();
			return lo | readByte() << 8;
		}

		String readString() {
			int cch = readShort();
			int flags = readByte();
			boolean wide = (flags & 1) != 0;
			int runs = (flags & 8) != 0 ? readShort() : 0;
			int ext = 0;
			if ((flags & 4) != 0) {
				ext = readShort() | readShort() << 16;
			}
			StringBuffer sb = new StringBuffer(cch);
			for (int i = 0; i < cch; i++) {
				// When a string's characters cross into a CONTINUE body, its first byte is a new
				// option byte whose bit 0 sets the width of the remaining characters. For example,
				// 3 of 5 characters are read as 8-bit, then a leading 0x01 makes the last 2
				// 16-bit.
				if (p >= end()) {
					if (!nextSegment()) {
						break;
					}
					wide = (data[p++] & 1) != 0;
				}
				sb.append(wide ? (char) readShort() : (char) readByte());
			}
			// The 4-byte rich-text runs and the extension bytes are skipped through readByte, so
			// they can cross segments as well.
			for (int i = 0; i < runs * 4 + ext; i++) {
				readByte();
			}
			return sb.toString();
		}
	}
}
