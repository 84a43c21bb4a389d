package com.tf.ccformula;

import com.tf.ccdoc.BookLink;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccdoc.ExternSheet;
import com.tf.ccdoc.ExternalBook;
import com.tf.ccfilter.ptgs.PtgConstants;
import com.tf.xcom.ccutil.ObjectList;

import java.io.UnsupportedEncodingException;

/**
 * Random-access reader and writer of formula token bytes (little-endian), bound to the book that
 * resolves 3-D references. A wrapped array is read and changed in place; writing past its end
 * grows a copy, which getBuffer then returns.
 * <p>
 * Coordinates are 4-byte ints with bit 31 set for a relative row or column. 3-D references start
 * with a 2-byte index into the book's extern sheet table; entries of the book itself hold the
 * first and last sheet index, entries of other books are kept as they are and reported as
 * external.
 */
public class FormulaStream {

	public static final int RELATIVE = 0x80000000;

	protected CalcBook book;
	protected byte[] buf;
	protected int pos;
	/** End of the written or wrapped data. */
	protected int limit;

	public FormulaStream(CalcBook book, byte[] data) {
		this.book = book;
		this.buf = data != null ? data : new byte[0];
		this.limit = buf.length;
	}

	public FormulaStream(CalcBook book, int capacity) {
		this.book = book;
		this.buf = new byte[Math.max(16, capacity)];
		this.limit = 0;
	}

	public void setDocument(CalcBook book) {
		this.book = book;
	}

	public CalcBook getDocument() {
		return book;
	}

	/** Reads the given tokens from their start. */
	public void setTokens(byte[] data) {
		this.buf = data != null ? data : new byte[0];
		this.limit = buf.length;
		this.pos = 0;
	}

	/** The backing array; it can be longer than the data. */
	public byte[] getBuffer() {
		return buf;
	}

	public int getPosition() {
		return pos;
	}

	public void setPosition(int p) {
		pos = p;
	}

	public void seek(int p) {
		pos = p;
	}

	/** Moves by n bytes, backwards for a negative n. */
	public void skip(int n) {
		pos += n;
	}

	public int length() {
		return Math.max(limit, 0);
	}

	public boolean hasMore() {
		return pos < limit;
	}

	// ---- reading

	public byte readByte() {
		return buf[pos++];
	}

	public int readUnsignedByte() {
		return buf[pos++] & 0xFF;
	}

	public int readUByte() {
		return readUnsignedByte();
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public short readShort() {
		int v = (buf[pos] & 0xFF) | (buf[pos + 1] & 0xFF) << 8;
		pos += 2;
		return (short) v;
	}

	public int readUShort() {
		return readShort() & 0xFFFF;
	}

	public int readWord() {
		return readUShort();
	}

	public int readInt() {
		int v = (buf[pos] & 0xFF) | (buf[pos + 1] & 0xFF) << 8 | (buf[pos + 2] & 0xFF) << 16 | (buf[pos + 3] & 0xFF) << 24;
		pos += 4;
		return v;
	}

	public long readLong() {
		long lo = readInt() & 0xFFFFFFFFL;
		long hi = readInt() & 0xFFFFFFFFL;
		return lo | hi << 32;
	}

	public double readDouble() {
		return Double.longBitsToDouble(readLong());
	}

	/** The length byte of a string token: the number of bytes of its text. */
	public int readStringLength() {
		return readUnsignedByte();
	}

	/** byteCount bytes of text in the given encoding. */
	public String readString(int byteCount, String encoding) {
		int n = byteCount & 0xFF;
		if (byteCount > 0xFF) {
			n = byteCount;
		}
		String s;
		try {
			s = new String(buf, pos, n, encoding);
		} catch (UnsupportedEncodingException e) {
			s = new String(buf, pos, n);
		}
		pos += n;
		return s;
	}

	/** byteCount bytes of UTF-16LE text. */
	public String readString(int byteCount) {
		return readString(byteCount, "UTF-16LE");
	}

	/** The value of a coordinate without its relative flag (the sign is kept). */
	public static int coordinateValue(int raw) {
		return (raw << 1) >> 1;
	}

	public static boolean isRelative(int raw) {
		return (raw & RELATIVE) != 0;
	}

	public static int toCoordinate(int value, boolean relative) {
		return (value & 0x7FFFFFFF) | (relative ? RELATIVE : 0);
	}

	/** A coordinate's value (its relative flag is dropped). */
	public int readCoordinate() {
		return coordinateValue(readInt());
	}

	/** Row and column of a reference token. */
	public void readRef(CcDocumentRowRange range) {
		int r = readInt();
		int c = readInt();
		int row = coordinateValue(r);
		int col = coordinateValue(c);
		range.setArea(isRelative(r), row, isRelative(c), col, isRelative(r), row, isRelative(c), col);
	}

	/** First row, last row, first column and last column of an area token. */
	public void readArea(CcDocumentRowRange range) {
		int r0 = readInt();
		int r1 = readInt();
		int c0 = readInt();
		int c1 = readInt();
		range.setArea(isRelative(r0), coordinateValue(r0), isRelative(c0), coordinateValue(c0), isRelative(r1),
				coordinateValue(r1), isRelative(c1), coordinateValue(c1));
	}

	/** A reference whose relative parts are offsets from (baseRow, baseCol). */
	public void readRefN(CcDocumentRowRange range, int baseRow, int baseCol) {
		int r = readInt();
		int c = readInt();
		int row = resolve(r, baseRow, 0xFFFF);
		int col = resolve(c, baseCol, 0xFF);
		range.setArea(isRelative(r), row, isRelative(c), col, isRelative(r), row, isRelative(c), col);
	}

	public void readAreaN(CcDocumentRowRange range, int baseRow, int baseCol) {
		int r0 = readInt();
		int r1 = readInt();
		int c0 = readInt();
		int c1 = readInt();
		range.setArea(isRelative(r0), resolve(r0, baseRow, 0xFFFF), isRelative(c0), resolve(c0, baseCol, 0xFF),
				isRelative(r1), resolve(r1, baseRow, 0xFFFF), isRelative(c1), resolve(c1, baseCol, 0xFF));
	}

	public void readRelativeRef(CcDocumentRowRange range, int baseRow, int baseCol) {
		readRefN(range, baseRow, baseCol);
	}

	public void readRelativeArea(CcDocumentRowRange range, int baseRow, int baseCol) {
		readAreaN(range, baseRow, baseCol);
	}

	/** Relative offsets wrap around the sheet, so row -1 from row 0 is the last row. */
	private static int resolve(int raw, int base, int mask) {
		int v = coordinateValue(raw);
		if (!isRelative(raw)) {
			return v;
		}
		return (base + v) & mask;
	}

	/**
	 * The extern sheet index of a 3-D token, resolved into ref's sheets. Returns true when the
	 * entry belongs to another book; ref then keeps the index (getExternSheetIndex) and the
	 * book's link index, and its sheets are sheets of that book.
	 */
	public boolean readSheetRef(DialogHost ref) {
		int ixti = readUShort();
		ExternSheet es = externSheet(ixti);
		if (es == null) {
			ref.setExternSheetIndex(-1);
			ref.setBookIndex(-1);
			ref.setFirstSheet(-1);
			ref.setLastSheet(-1);
			return false;
		}
		ref.setFirstSheet(sheetValue(es.getFirstSheet()));
		ref.setLastSheet(sheetValue(es.getLastSheet()));
		if (isInternalBook(es.getBookIndex())) {
			ref.setExternSheetIndex(-1);
			ref.setBookIndex(-1);
			return false;
		}
		ref.setExternSheetIndex(ixti);
		ref.setBookIndex(es.getBookIndex());
		return true;
	}

	public boolean readRef3d(DialogHost ref) {
		boolean external = readSheetRef(ref);
		readRef(ref);
		return external;
	}

	public boolean readArea3d(DialogHost ref) {
		boolean external = readSheetRef(ref);
		readArea(ref);
		return external;
	}

	private static int sheetValue(int sheet) {
		return sheet == 0xFFFF ? -1 : sheet;
	}

	// ---- writing

	protected void ensure(int end) {
		if (end > buf.length) {
			byte[] b = new byte[Math.max(end, buf.length * 2 + 16)];
			System.arraycopy(buf, 0, b, 0, buf.length);
			buf = b;
		}
		if (end > limit) {
			limit = end;
		}
	}

	public void writeByte(byte b) {
		ensure(pos + 1);
		buf[pos++] = b;
	}

	public void writeByte(int b) {
		writeByte((byte) b);
	}

	public void writeBoolean(boolean b) {
		writeByte(b ? (byte) 1 : (byte) 0);
	}

	public void writeShort(short v) {
		ensure(pos + 2);
		buf[pos++] = (byte) v;
		buf[pos++] = (byte) (v >> 8);
	}

	public void writeShort(int v) {
		writeShort((short) v);
	}

	public void writeInt(int v) {
		ensure(pos + 4);
		buf[pos++] = (byte) v;
		buf[pos++] = (byte) (v >> 8);
		buf[pos++] = (byte) (v >> 16);
		buf[pos++] = (byte) (v >> 24);
	}

	public void writeDouble(double d) {
		long v = Double.doubleToLongBits(d);
		writeInt((int) v);
		writeInt((int) (v >>> 32));
	}

	public void write(byte[] src, int off, int len) {
		if (len <= 0) {
			return;
		}
		ensure(pos + len);
		System.arraycopy(src, off, buf, pos, len);
		pos += len;
	}

	/** n zero bytes. */
	public void pad(int n) {
		ensure(pos + n);
		for (int i = 0; i < n; i++) {
			buf[pos++] = 0;
		}
	}

	/** A length byte (the byte count, at most 254) followed by the text in the given encoding. */
	public void writeString(String s, String encoding) {
		byte[] b;
		try {
			b = s.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			b = s.getBytes();
		}
		int n = Math.min(b.length, 254);
		writeByte((byte) n);
		write(b, 0, n);
	}

	public void writeCoordinate(int value, boolean relative) {
		writeInt(toCoordinate(value, relative));
	}

	public void writeRefOperands(int row, int col, boolean rowRel, boolean colRel) {
		writeCoordinate(row, rowRel);
		writeCoordinate(col, colRel);
	}

	public void writeAreaOperands(int row0, int row1, int col0, int col1, boolean row0Rel, boolean row1Rel,
			boolean col0Rel, boolean col1Rel) {
		writeCoordinate(row0, row0Rel);
		writeCoordinate(row1, row1Rel);
		writeCoordinate(col0, col0Rel);
		writeCoordinate(col1, col1Rel);
	}

	/**
	 * A reference token of class cls (0x00, 0x20 or 0x40 offset): a single cell is written as a
	 * cell reference, anything larger as an area.
	 */
	public void writeRef(byte cls, CcDocumentRowRange r) {
		if (isSingle(r)) {
			writeByte((byte) (PtgConstants.PTG_REF + cls));
			writeRefOperands(r.getFirstRow(), r.getFirstColumn(), r.isFirstRowRelative(), r.isFirstColumnRelative());
		} else {
			writeByte((byte) (PtgConstants.PTG_AREA + cls));
			writeAreaOperands(r.getFirstRow(), r.getLastRow(), r.getFirstColumn(), r.getLastColumn(),
					r.isFirstRowRelative(), r.isLastRowRelative(), r.isFirstColumnRelative(), r.isLastColumnRelative());
		}
	}

	/** A reference token; a 3-D reference (DialogHost) keeps its sheets. */
	public void writeReference(byte cls, CcDocumentRowRange r) {
		if (r instanceof DialogHost) {
			writeRef3d(cls, (DialogHost) r);
		} else {
			writeRef(cls, r);
		}
	}

	/** A 3-D reference or area token of class cls; the sheets go through the extern sheet table. */
	public void writeRef3d(byte cls, DialogHost r) {
		if (isSingle(r)) {
			writeByte((byte) (PtgConstants.PTG_REF3D + cls));
			writeSheetRef(r);
			writeRefOperands(r.getFirstRow(), r.getFirstColumn(), r.isFirstRowRelative(), r.isFirstColumnRelative());
		} else {
			writeByte((byte) (PtgConstants.PTG_AREA3D + cls));
			writeSheetRef(r);
			writeAreaOperands(r.getFirstRow(), r.getLastRow(), r.getFirstColumn(), r.getLastColumn(),
					r.isFirstRowRelative(), r.isLastRowRelative(), r.isFirstColumnRelative(), r.isLastColumnRelative());
		}
	}

	private static boolean isSingle(CcDocumentRowRange r) {
		return r.getFirstRow() == r.getLastRow() && r.getFirstColumn() == r.getLastColumn();
	}

	/** The token byte as given, then row and column. */
	public void writeRef(byte token, int row, int col, boolean rowRel, boolean colRel) {
		writeByte(token);
		writeRefOperands(row, col, rowRel, colRel);
	}

	public void writeArea(byte token, int row0, int row1, int col0, int col1, boolean row0Rel, boolean row1Rel,
			boolean col0Rel, boolean col1Rel) {
		writeByte(token);
		writeAreaOperands(row0, row1, col0, col1, row0Rel, row1Rel, col0Rel, col1Rel);
	}

	/** bookIndex -1 means the book itself. */
	public void writeRef3d(byte token, int sheet0, int sheet1, int row, int col, boolean rowRel, boolean colRel,
			int bookIndex) {
		writeByte(token);
		writeShort((short) externSheetIndex(bookIndex, sheet0, sheet1));
		writeRefOperands(row, col, rowRel, colRel);
	}

	public void writeArea3d(byte token, int sheet0, int sheet1, int row0, int row1, int col0, int col1, boolean row0Rel,
			boolean row1Rel, boolean col0Rel, boolean col1Rel, int bookIndex) {
		writeByte(token);
		writeShort((short) externSheetIndex(bookIndex, sheet0, sheet1));
		writeAreaOperands(row0, row1, col0, col1, row0Rel, row1Rel, col0Rel, col1Rel);
	}

	/** A reference error token, as long as a reference token. */
	public void writeRefError() {
		writeByte(PtgConstants.PTG_REFERR);
		pad(8);
	}

	/** A 3-D reference error token, as long as a 3-D reference token. */
	public void writeRef3dError() {
		writeByte(PtgConstants.PTG_REFERR3D);
		writeShort((short) 0xFFFF);
		pad(8);
	}

	/**
	 * The extern sheet index for ref: its own index when it points into another book, otherwise
	 * the entry of the book itself for its sheets (added when missing).
	 */
	public void writeSheetRef(DialogHost ref) {
		int ixti;
		if (ref.getExternSheetIndex() >= 0) {
			ixti = ref.getExternSheetIndex();
		} else {
			ixti = externSheetIndex(ref.getBookIndex(), ref.getFirstSheet(), ref.getLastSheet());
		}
		writeShort((short) ixti);
	}

	// ---- extern sheet table

	protected ExternSheet externSheet(int ixti) {
		if (book == null || ixti < 0) {
			return null;
		}
		ObjectList list = book.getExternSheets();
		if (list == null) {
			return null;
		}
		Object o = list.get(ixti);
		return o instanceof ExternSheet ? (ExternSheet) o : null;
	}

	/** A link index that names no book, or names a book marked as the book itself, is internal. */
	protected boolean isInternalBook(int bookIndex) {
		if (book == null) {
			return true;
		}
		ObjectList books = book.getSupBooks();
		Object b = books != null ? books.get(bookIndex) : null;
		if (b instanceof BookLink) {
			return ((BookLink) b).isInternal();
		}
		return true;
	}

	private int selfBookIndex() {
		ObjectList books = book.getSupBooks();
		if (books == null) {
			return 0;
		}
		for (int i = 0; i < books.size(); i++) {
			Object b = books.get(i);
			if (b instanceof BookLink && ((BookLink) b).isInternal()) {
				return i;
			}
		}
		ExternalBook self = new ExternalBook();
		self.setSelfReference(true);
		books.add(self);
		return books.size() - 1;
	}

	/** The index of the extern sheet entry (bookIndex -1 = the book itself), added when missing. */
	public int externSheetIndex(int bookIndex, int firstSheet, int lastSheet) {
		if (book == null) {
			return 0xFFFF;
		}
		ObjectList list = book.getExternSheets();
		if (list == null) {
			return 0xFFFF;
		}
		int first = firstSheet < 0 ? 0xFFFF : firstSheet;
		int last = lastSheet < 0 ? 0xFFFF : lastSheet;
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			if (o instanceof ExternSheet) {
				ExternSheet es = (ExternSheet) o;
				boolean sameBook = bookIndex < 0 ? isInternalBook(es.getBookIndex()) : es.getBookIndex() == bookIndex;
				if (sameBook && es.getFirstSheet() == first && es.getLastSheet() == last) {
					return i;
				}
			}
		}
		int b = bookIndex < 0 ? selfBookIndex() : bookIndex;
		list.add(new ExternSheet(b, first, last));
		return list.size() - 1;
	}
}
