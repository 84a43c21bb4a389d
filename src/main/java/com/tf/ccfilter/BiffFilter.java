package com.tf.ccfilter;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CellStore;
import com.tf.ccdoc.NameRecord;
import com.tf.calcedit.doc.CalcEditDocument;
import com.tf.common.filter.FilterException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the binary workbook readers: walks the records of a workbook stream (data, a 2-byte
 * record id and a 2-byte length before each record body) and hands formula, string, array and
 * table records to the subclass. The record under the cursor is described by recordId, recordPos
 * and recordLength; pos is the read position inside data.
 * <p>
 * The stream comes from the "Workbook" (or "Book") stream of the source's compound file, or is
 * given by setWorkbookStream. The workbook globals (BiffGlobals) and the cell records of each
 * sheet (BiffCellReader) are stored into the book; sheets are made by createSheet.
 */
public abstract class BiffFilter implements ImportFilter {

	public static final int FORMULA = 0x0006;
	public static final int EOF = 0x000A;
	public static final int CONTINUE = 0x003C;
	public static final int STRING = 0x0207;
	public static final int ARRAY = 0x0221;
	public static final int TABLE = 0x0236;
	public static final int SHARED_FORMULA = 0x04BC;
	public static final int BOF = 0x0809;

	protected CalcBook book;
	protected ActiveSheet sheet;
	protected FileOutputTarget source;

	/** The workbook stream. */
	protected byte[] data;
	/** Read position in data. */
	protected int pos;
	protected int recordId;
	/** Offset of the body of the current record. */
	protected int recordPos;
	protected int recordLength;

	/** Cell of the record being read. */
	protected int row;
	protected int col;
	protected int styleIndex;
	protected double value;

	protected boolean biff8 = true;
	protected StyleIndexMap styleTable = new StyleIndexMap();
	protected BiffFormulaReader formulaReader = new BiffFormulaReader();
	/** Names read from the file, applied by applyNames. */
	protected List names = new ArrayList();
	/** Number of entries of names already added to the book. */
	private int namesApplied;

	private BiffGlobals globals;
	private BiffCellReader cellReader;
	private boolean inGlobals;
	private boolean sheetsCleared;

	protected BiffFilter(CalcBook book) {
		this.book = book;
	}

	public CalcBook getDocument() {
		return book;
	}

	public int getFormatId() {
		return FilterConstants.IMPORT_BIFF;
	}

	public void setSource(FileOutputTarget source) throws IOException {
		this.source = source;
	}

	public FileOutputTarget getSourceTarget() {
		return source;
	}

	public ChainedFilter[] getPreFilters() {
		return null;
	}

	public ChainedFilter[] getPostFilters() {
		return null;
	}

	/** The workbook stream to read, from its first record. */
	public void setWorkbookStream(byte[] stream) {
		data = stream;
		pos = 0;
		recordPos = 0;
		recordLength = 0;
		recordId = -1;
	}

	/**
	 * Reads the workbook stream (given by setWorkbookStream, else the "Workbook" or "Book" stream
	 * of the source's compound file) into the book: sheets, fonts, number formats, cell styles,
	 * names, links, then the cells, merged areas, columns and rows of each sheet. Formula, string,
	 * array and table records go to the subclass.
	 */
	public boolean doImport() throws IOException {
		if (data == null) {
			if (source == null || source.getFilePath() == null) {
				throw new FilterException(FilterException.UNSUPPORTED, "binary workbook container");
			}
			setWorkbookStream(BiffContainer.readWorkbookStream(source.getFilePath(), source.getEntryName()));
		}
		globals = new BiffGlobals(this);
		int depth = 0;
		try {
			nextRecord();
			while (recordId != -1) {
				int id = recordId;
				if (depth > 0) {
					if (id == BOF) {
						depth++;
					} else if (id == EOF) {
						depth--;
					}
					nextRecord();
				} else if (id == BOF) {
					int start = recordPos - 4;
					int type = readUShort() == 0x0600 ? readUShort() : 0;
					if (type == 0x05) {
						inGlobals = true;
					} else if (type == 0x10 && !inGlobals && sheet == null) {
						startSheet(start);
					} else if (sheet != null || inGlobals) {
						depth = 1;
					}
					nextRecord();
				} else if (id == EOF) {
					if (inGlobals) {
						inGlobals = false;
						globals.finish();
					} else {
						sheet = null;
					}
					nextRecord();
				} else if (inGlobals) {
					globals.readRecord(id);
					nextRecord();
				} else if (sheet == null) {
					nextRecord();
				} else if (id == FORMULA) {
					readFormulaRecord();
				} else if (id == STRING) {
					readStringCell();
					nextRecord();
				} else if (id == ARRAY) {
					readArrayFormula();
				} else if (id == TABLE) {
					readDataTable();
				} else {
					readCellRecord(id);
					nextRecord();
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new FilterException(FilterException.CORRUPT, String.valueOf(e));
		}
		if (inGlobals) {
			globals.finish();
		}
		applyNames();
		recalculateReferences();
		globals.selectActiveSheet();
		book.setModified(false);
		return true;
	}

	/** A worksheet substream starts at offset start: the sheet its BOUNDSHEET record named. */
	private void startSheet(int start) {
		int index = globals.sheetAt(start);
		sheet = index >= 0 && index < book.getSheetCount() ? book.getSheet(index) : null;
		if (sheet != null) {
			cellReader = new BiffCellReader(this, sheet);
		}
	}

	/** A cell, merged area, column or row record of the sheet being read. */
	protected void readCellRecord(int id) {
		cellReader.readRecord(id);
	}

	/**
	 * Appends a new sheet named name (made by createSheet) to the book; the sheets the book had
	 * before the first one are removed.
	 */
	ActiveSheet addSheet(String name) {
		if (!sheetsCleared) {
			sheetsCleared = true;
			while (book.getSheetCount() > 0) {
				book.removeSheetAt(book.getSheetCount() - 1);
			}
		}
		ActiveSheet s = createSheet(book.getSheetCount(), name);
		book.insertSheet(book.getSheetCount(), s);
		s.setName(name);
		return s;
	}

	/** A new empty sheet of the book at index; books that make their own sheets override it. */
	protected ActiveSheet createSheet(int index, String name) {
		throw new IllegalStateException("no sheet can be made for " + name);
	}

	/** The style index of the book for an XF index of the file. */
	protected short mapStyle(int xfIndex) {
		return (short) styleTable.map((short) xfIndex);
	}

	/** The shared string with index i of the file (SST), or the empty text. */
	String getSharedString(int i) {
		return globals.getSharedString(i);
	}

	/** The data of the workbook stream. */
	byte[] getData() {
		return data;
	}

	int getRecordPos() {
		return recordPos;
	}

	int getRecordLength() {
		return recordLength;
	}

	int getPos() {
		return pos;
	}

	void setPos(int p) {
		pos = p;
	}

	/** The id of the record after the current one, or -1; the cursor does not move. */
	int peekNextId() {
		int next = recordPos + recordLength;
		if (data == null || next + 4 > data.length) {
			return -1;
		}
		return (data[next] & 0xFF) | (data[next + 1] & 0xFF) << 8;
	}

	/** Moves to the next record (for records followed by CONTINUE records). */
	void advance() {
		nextRecord();
	}

	CalcBook getBookDocument() {
		return book;
	}

	StyleIndexMap getStyleTable() {
		return styleTable;
	}

	BiffFormulaReader getFormulaReader() {
		return formulaReader;
	}

	// ---- record walking

	/** Moves to the next record: recordId is -1 at the end of the stream. */
	protected void nextRecord() {
		int next = recordPos + recordLength;
		if (recordId == -1 && recordLength == 0 && recordPos == 0) {
			next = 0;
		}
		if (data == null || next + 4 > data.length) {
			recordId = -1;
			recordLength = 0;
			pos = data == null ? 0 : data.length;
			recordPos = pos;
			return;
		}
		recordId = (data[next] & 0xFF) | (data[next + 1] & 0xFF) << 8;
		recordLength = (data[next + 2] & 0xFF) | (data[next + 3] & 0xFF) << 8;
		recordPos = next + 4;
		pos = recordPos;
	}

	protected void skip(int n) {
		pos += n;
	}

	protected boolean isBiff8() {
		return biff8;
	}

	protected int readUByte() {
		return data[pos++] & 0xFF;
	}

	protected int readUShort() {
		int v = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
		pos += 2;
		return v;
	}

	protected int readInt() {
		int v = readUShort();
		return v | readUShort() << 16;
	}

	protected double readDouble() {
		long lo = readInt() & 0xFFFFFFFFL;
		long hi = readInt() & 0xFFFFFFFFL;
		return Double.longBitsToDouble(lo | hi << 32);
	}

	protected int readRow() {
		return readUShort();
	}

	protected int readColumn() {
		return readUShort();
	}

	/** A string of count characters with its option byte (bit 0: 16-bit characters). */
	protected String readUnicodeString(int count) {
		int flags = readUByte();
		boolean wide = (flags & 1) != 0;
		int runs = (flags & 0x08) != 0 ? readUShort() : 0;
		int ext = (flags & 0x04) != 0 ? readInt() : 0;
		StringBuffer sb = new StringBuffer(count);
		for (int i = 0; i < count && pos < data.length; i++) {
			sb.append(wide ? (char) readUShort() : (char) readUByte());
		}
		pos += runs * 4 + ext;
		return sb.toString();
	}

	/** A string of count 8-bit characters. */
	protected String readByteString(int count) {
		String s;
		try {
			s = new String(data, pos, count, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			s = new String(data, pos, count);
		}
		pos += count;
		return s;
	}

	// ---- hooks

	/** A FORMULA record; the subclass leaves the cursor on the record that follows. */
	protected abstract void readFormulaRecord() throws Exception;

	/** The STRING record holding the text result of the preceding formula. */
	protected abstract void readStringCell() throws Exception;

	/** An ARRAY record; the subclass moves to the next record. */
	protected abstract void readArrayFormula() throws Exception;

	/** A TABLE record; the subclass moves to the next record. */
	protected abstract void readDataTable() throws Exception;

	/** The store for the cells of a row block. */
	protected CellStore createCellStore(int row, int col, short styleIndex, short valueType) {
		return new CellStore(row, col, styleIndex, valueType);
	}

	/**
	 * Adds the names of the file not added yet to the book (they are added when the workbook
	 * globals end, so the cell formulas find them, and again here for any read later).
	 */
	protected void applyNames() {
		addNamesToBook();
	}

	/**
	 * Each formula was calculated as it was read, before the cells below it and the later sheets
	 * were; now that the whole book is read, the formulas that refer to cells are calculated again.
	 */
	private void recalculateReferences() {
		com.tf.calc.edit.FormulaRefUpdater editor = book instanceof CalcEditDocument
				? ((CalcEditDocument) book).getEditor() : null;
		if (editor == null) {
			return;
		}
		java.util.Set cells = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap());
		for (int i = 0; i < book.getSheetCount(); i++) {
			com.tf.calc.edit.CellChange[] c = editor.getCellsForRange(
					new com.tf.ccdoc.CellRange(i, 0, 0, ActiveSheet.MAX_ROW, ActiveSheet.MAX_COLUMN));
			cells.addAll(java.util.Arrays.asList(c));
		}
		editor.recalculate((com.tf.calc.edit.CellChange[]) cells.toArray(new com.tf.calc.edit.CellChange[cells.size()]));
	}

	/** Adds the names read so far to the book without refreshing them. */
	void addNamesToBook() {
		int done = namesApplied;
		for (int i = done; i < names.size(); i++) {
			Object n = names.get(i);
			if (n instanceof NameRecord && book instanceof CalcEditDocument) {
				((CalcEditDocument) book).addNameEntry((NameRecord) n);
			}
			namesApplied = i + 1;
		}
	}

	/**
	 * A name of the file: scope is the one-based sheet number (0 for the book), options the name's
	 * option flags. Kept in names until applyNames.
	 */
	public void addName(String name, byte[] formulaBytes, int scope, int options) {
		NameRecord r = new NameRecord(name, formulaBytes, (short) options);
		r.setScope(scope);
		names.add(r);
	}
}
