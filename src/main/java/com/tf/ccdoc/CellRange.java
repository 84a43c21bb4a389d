/*
 * Holds several rectangular areas on one sheet while still acting as one inherited range: with
 * areas present, the bound getters return the box around them and the bound setters change the
 * first area; with none, both fall through to the inherited range. Areas are kept by reference, so
 * an object passed to add or setRanges stays shared with the caller. Sheet moves, shifts,
 * intersections and marking edit that list in place. The nested token helper turns the list into
 * formula tokens and back. Reading first tries a direct scan of plain reference tokens and only
 * then calls the formula layer by reflection.
 */
package com.tf.ccdoc;

import com.tf.ccfilter.ptgs.PtgConstants;

import java.util.ArrayList;

/**
 * A list of areas (cell ranges) on one sheet, as a reference to several ranges ("A1:B2,D4").
 * As a range it stands for the bounding box of its areas; with no area it is a plain range.
 */
public class CellRange extends CcDocumentRowRange {

	private static final long serialVersionUID = 1L;

	private int sheet;
	/**
	 * Raw list whose elements are all CcDocumentRowRange; every getter casts on read.
	 */
	private ArrayList areas = new ArrayList();
	/**
	 * decode sets 0xFF00 when the formula layer returns a list with no area; otherwise the value
	 * stays as set.
	 */
	private int type;
	private boolean marked;
	private boolean linked;
	private boolean normalized;
	private boolean local;
	/**
	 * Transient, so it is null after deserialization and toFormula then needs its book argument.
	 */
	private transient CalcBook book;
	/**
	 * Stored as a clone; when null, getActiveCell derives a cell from the first area.
	 */
	private CcDocumentRowRange activeCell;

	public CellRange() {
	}

	public CellRange(int sheet, CcDocumentRowRange r) {
		this.sheet = sheet;
		// A null range leaves the list empty, so the inherited bounds are used.
		if (r != null) add(r);
	}

	public CellRange(int sheet, CcDocumentRowRange[] ranges) {
		this.sheet = sheet;
		setRanges(ranges);
	}

	public CellRange(int sheet, int row, int col) {
		this(sheet, new CcDocumentRowRange(row, col, row, col));
	}

	public CellRange(int sheet, int firstRow, int firstCol, int lastRow, int lastCol) {
		this(sheet, new CcDocumentRowRange(firstRow, firstCol, lastRow, lastCol));
	}

	public CellRange(ActiveSheet sheet, int firstRow, int firstCol, int lastRow, int lastCol) {
		this(sheet.getSheetIndex(), firstRow, firstCol, lastRow, lastCol);
	}

	public CellRange(int sheet, Range3D r) {
		this(sheet, new CcDocumentRowRange(r.getFirstRow(), r.getFirstCol(), r.getLastRow(), r.getLastCol()));
	}

	// ---- sheet ----

	public int getSheet() { return sheet; }
	public int getSheetIndex() { return sheet; }
	public void setSheet(int sheet) { this.sheet = sheet; }
	public void setSheetIndex(int sheet) { this.sheet = sheet; }

	/** Moves the list from sheet from to sheet to (sheets were reordered). */
	public void moveSheet(int from, int to) {
		// Example, moving sheet 1 to 3: a list on 1 goes to 3, lists on 2 and 3 go down to 1 and
		// 2; moving 3 to 1 sends lists on 1 and 2 up to 2 and 3.
		if (sheet == from) {
			sheet = to;
		} else if (from < to && sheet > from && sheet <= to) {
			sheet--;
		} else if (from > to && sheet >= to && sheet < from) {
			sheet++;
		}
	}

	// ---- areas ----

	public int size() { return areas.size(); }
	public int getAreaCount() { return areas.size(); }
	public int getRangeCount() { return areas.size(); }
	public int getCount() { return areas.size(); }

	public CcDocumentRowRange getArea(int i) { return (CcDocumentRowRange) areas.get(i); }
	public CcDocumentRowRange getRange(int i) { return (CcDocumentRowRange) areas.get(i); }
	public CcDocumentRowRange get(int i) { return (CcDocumentRowRange) areas.get(i); }
	public CcDocumentRowRange getElement(int i) { return (CcDocumentRowRange) areas.get(i); }

	public CcDocumentRowRange[] getRanges() {
		return (CcDocumentRowRange[]) areas.toArray(new CcDocumentRowRange[areas.size()]);
	}

	public CcDocumentRowRange[] toArray() { return getRanges(); }

	/** Adds the range itself (not a copy). */
	public void add(CcDocumentRowRange r) { areas.add(r); }
	public void addElement(CcDocumentRowRange r) { areas.add(r); }
	public void addRange(CcDocumentRowRange r) { areas.add(r); }
	public void addArea(CcDocumentRowRange r) { areas.add(r); }

	public void addArea(int firstRow, int firstCol, int lastRow, int lastCol) {
		areas.add(new CcDocumentRowRange(firstRow, firstCol, lastRow, lastCol));
	}

	public void addCell(int row, int col) {
		areas.add(new CcDocumentRowRange(row, col, row, col));
	}

	/** Adds copies of all areas of list. */
	public void addRanges(CellRange list) {
		for (int i = 0; i < list.size(); i++) {
			// Clones, so later edits to either list do not reach the other.
			areas.add(list.get(i).clone());
		}
	}

	public void setRanges(CcDocumentRowRange[] ranges) {
		// Null entries are skipped; the remaining array elements are stored themselves, not
		// copied.
		areas.clear();
		if (ranges != null) {
			for (int i = 0; i < ranges.length; i++) {
				if (ranges[i] != null) areas.add(ranges[i]);
			}
		}
	}

	public void setRowRanges(CcDocumentRowRange[] ranges) { setRanges(ranges); }

	public void setAreas(RangeArea[] ranges) { setRanges(ranges); }

	public void removeArea(int i) { areas.remove(i); }
	public void removeAt(int i) { areas.remove(i); }
	public void remove(int i) { areas.remove(i); }
	public void clear() { areas.clear(); }
	public boolean isEmpty() { return areas.isEmpty(); }

	public int indexOfArea(CcDocumentRowRange r) { return areas.indexOf(r); }

	/** Grows or cuts the list to n areas; new areas are A1. */
	public void setRangeCount(int n) {
		while (areas.size() > n) areas.remove(areas.size() - 1);
		while (areas.size() < n) areas.add(new CcDocumentRowRange());
	}

	public void setRange(int i, int firstRow, int firstCol, int lastRow, int lastCol) {
		// Changes the stored area in place, so any caller still holding that object sees the new
		// bounds.
		getArea(i).set(firstRow, firstCol, lastRow, lastCol);
	}

	/** Replaces the last area with its overlap with r (the intersection operator). */
	public void intersectRange(CcDocumentRowRange r) {
		// An empty list is left as is, so the inherited range is not intersected.
		if (areas.isEmpty()) return;
		CcDocumentRowRange last = getArea(areas.size() - 1);
		last.setIntersection(last, r);
		// The last area is changed in place and dropped when nothing of it is left.
		if (last.isEmpty()) areas.remove(areas.size() - 1);
	}

	/** Keeps the overlaps of each area with each area of list. */
	public void intersectRanges(CellRange list) {
		// A fresh list collects up to size times list.size() overlaps; a null from intersection
		// means no overlap, and duplicates are kept. If nothing overlaps, the list ends empty and
		// the inherited bounds take over again.
		ArrayList res = new ArrayList();
		for (int i = 0; i < areas.size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				CcDocumentRowRange x = getArea(i).intersection(list.get(j));
				if (x != null) res.add(x);
			}
		}
		areas = res;
	}

	/** Adds the areas of list that this list does not already hold. */
	public void union(CellRange list) {
		for (int i = 0; i < list.size(); i++) {
			CcDocumentRowRange r = list.get(i);
			// Duplicate check relies on CcDocumentRowRange.equals; the added area is a clone, not
			// list's own object.
			if (!areas.contains(r)) areas.add(r.clone());
		}
	}

	public CcDocumentRowRange getRange() { return getBoundingRange(); }

	public CcDocumentRowRange getBoundingRange() {
		// Built from the overridden getters, so it is the box around all areas, or the inherited
		// range when there are none.
		return new CcDocumentRowRange(getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
	}

	public boolean contains(int row, int col) {
		// With no areas the inherited single range answers.
		if (areas.isEmpty()) return super.contains(row, col);
		for (int i = 0; i < areas.size(); i++) {
			if (getArea(i).contains(row, col)) return true;
		}
		return false;
	}

	public boolean contains(int sheet, int row, int col) {
		return sheet == this.sheet && contains(row, col);
	}

	public boolean intersects(CcDocumentRowRange r) {
		if (areas.isEmpty()) return super.intersects(r);
		for (int i = 0; i < areas.size(); i++) {
			if (getArea(i).intersects(r)) return true;
		}
		return false;
	}

	public boolean intersects(int sheet, CcDocumentRowRange r) {
		return sheet == this.sheet && intersects(r);
	}

	public boolean overlaps(CellRange list) {
		// Lists on different sheets never overlap, and a null list gives false.
		if (list == null || list.sheet != sheet) return false;
		for (int i = 0; i < list.size(); i++) {
			if (intersects(list.get(i))) return true;
		}
		return false;
	}

	/** An area spans the whole sheet. */
	public boolean isWhole() {
		for (int i = 0; i < areas.size(); i++) {
			if (getArea(i).isEntireSheet()) return true;
		}
		return false;
	}

	public void shiftRows(int rows) {
		for (int i = 0; i < areas.size(); i++) getArea(i).shift(rows, 0);
		// With no areas the inherited range is shifted instead, so exactly one of the two paths
		// changes something.
		if (areas.isEmpty()) super.shift(rows, 0);
	}

	public void shiftColumns(int cols) {
		for (int i = 0; i < areas.size(); i++) getArea(i).shift(0, cols);
		if (areas.isEmpty()) super.shift(0, cols);
	}

	public void markCell(int row, int col, boolean add) {
		if (add) {
			// Adding a cell already covered by any area does nothing, which avoids duplicate
			// entries.
			if (!contains(row, col)) addCell(row, col);
		} else {
			// Runs backwards so removing an area does not skip the next one; only single-cell
			// areas go, so a cell inside a larger area stays covered.
			for (int i = areas.size() - 1; i >= 0; i--) {
				CcDocumentRowRange r = getArea(i);
				if (r.isSingleCell() && r.contains(row, col)) areas.remove(i);
			}
		}
	}

	// ---- bounds: the box around all areas ----

	public int getFirstRow() {
		if (areas.isEmpty()) return super.getFirstRow();
		// Example: areas A1:B2 (rows 0-1) and D4 (row 3) give first row 0 here and last row 3 in
		// getLastRow.
		int v = Integer.MAX_VALUE;
		for (int i = 0; i < areas.size(); i++) v = Math.min(v, getArea(i).getFirstRow());
		return v;
	}

	public int getFirstColumn() {
		if (areas.isEmpty()) return super.getFirstColumn();
		int v = Integer.MAX_VALUE;
		for (int i = 0; i < areas.size(); i++) v = Math.min(v, getArea(i).getFirstColumn());
		return v;
	}

	public int getLastRow() {
		if (areas.isEmpty()) return super.getLastRow();
		int v = Integer.MIN_VALUE;
		for (int i = 0; i < areas.size(); i++) v = Math.max(v, getArea(i).getLastRow());
		return v;
	}

	public int getLastColumn() {
		if (areas.isEmpty()) return super.getLastColumn();
		int v = Integer.MIN_VALUE;
		for (int i = 0; i < areas.size(); i++) v = Math.max(v, getArea(i).getLastColumn());
		return v;
	}

	/** The area that setters of the bounds change: the first one. */
	protected CcDocumentRowRange getMainArea() {
		// Setters reach only this area, so a getter need not return what was set: with areas on
		// rows 0-1 and 3, setFirstRow(5) changes the first area, yet getFirstRow returns min(5, 3)
		// = 3.
		return areas.isEmpty() ? null : getArea(0);
	}

	public void setFirstRow(int row) {
		CcDocumentRowRange m = getMainArea();
		if (m == null) super.setFirstRow(row); else m.setFirstRow(row);
	}

	public void setFirstColumn(int col) {
		CcDocumentRowRange m = getMainArea();
		if (m == null) super.setFirstColumn(col); else m.setFirstColumn(col);
	}

	public void setLastRow(int row) {
		CcDocumentRowRange m = getMainArea();
		if (m == null) super.setLastRow(row); else m.setLastRow(row);
	}

	public void setLastColumn(int col) {
		CcDocumentRowRange m = getMainArea();
		if (m == null) super.setLastColumn(col); else m.setLastColumn(col);
	}

	public int getStartIndex() { return getFirstRow(); }
	public int getEndIndex() { return getLastRow(); }

	public void setAbsolute(boolean absolute) {
		// Sets the flag on the inherited range and on every area held now; areas added later keep
		// their own flag.
		super.setAbsolute(absolute);
		for (int i = 0; i < areas.size(); i++) getArea(i).setAbsolute(absolute);
	}

	// ---- flags ----

	/** 0 for a good reference list; 0xFF00 marks one that could not be resolved. */
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public void setMarked(boolean b) { marked = b; }
	public boolean isMarked() { return marked; }
	public void setLinked(boolean b) { linked = b; }
	public boolean isLinked() { return linked; }
	/** Ranges held by charts or links are flagged: edits keep them up to date. */
	public boolean isFlagged() { return marked || linked; }
	public void setNormalized(boolean b) {
		normalized = b;
		// Only areas held at the time are normalized, and only when the flag is turned on.
		if (b) {
			for (int i = 0; i < areas.size(); i++) getArea(i).normalize();
		}
	}
	public boolean isNormalized() { return normalized; }
	public boolean isLocal() { return local; }
	public void setLocal(boolean b) { local = b; }
	public void setBook(CalcBook book) { this.book = book; }
	public CalcBook getBook() { return book; }
	public void setActiveCell(CcDocumentRowRange cell) { activeCell = cell == null ? null : (CcDocumentRowRange) cell.clone(); }
	public CcDocumentRowRange getActiveCell() {
		if (activeCell != null) return activeCell;
		// Without a stored active cell, a new single-cell range at the first area's top-left is
		// built on every call; an empty list gives null.
		return areas.isEmpty() ? null : new CcDocumentRowRange(getArea(0).getFirstRow(), getArea(0).getFirstColumn(),
				getArea(0).getFirstRow(), getArea(0).getFirstColumn());
	}

	// ---- formula tokens ----

	/** Reference list the formula tokens stand for, or null when they are no reference. */
	public static CellRange fromFormula(CalcBook book, byte[] tokens) {
		return RangeTokens.decode(book, tokens, false);
	}

	public static CellRange fromTokens(CalcBook book, byte[] tokens) { return fromFormula(book, tokens); }
	public static CellRange fromBytes(CalcBook book, byte[] tokens) { return fromFormula(book, tokens); }
	public static CellRange fromParsed(CalcBook book, byte[] tokens) { return fromFormula(book, tokens); }
	public static CellRange parse(CalcBook book, byte[] tokens) { return fromFormula(book, tokens); }
	public static CellRange parseRange(CalcBook book, byte[] tokens) { return fromFormula(book, tokens); }

	/** All ranges the formula refers to, also when it is more than a reference. */
	public static CellRange fromFormulaLoose(CalcBook book, byte[] tokens) {
		return RangeTokens.decode(book, tokens, true);
	}

	/** Formula tokens of this reference list. */
	public byte[] toFormula(CalcBook book) {
		// A null argument falls back to the book stored with setBook or by decode.
		return RangeTokens.encode(book != null ? book : this.book, this);
	}

	public byte[] toTokens(CalcBook book) { return toFormula(book); }
	public byte[] toBytes(CalcBook book) { return toFormula(book); }

	/** Reference text "A1:B2,D4" without sheet part. */
	public String toRefString(boolean r1c1, int baseRow, int baseCol) {
		// With no areas the inherited range writes the text; otherwise areas are joined by commas
		// in list order.
		if (areas.isEmpty()) return super.toRefString(r1c1, baseRow, baseCol);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < areas.size(); i++) {
			if (i > 0) sb.append(',');
			sb.append(getArea(i).toRefString(r1c1, baseRow, baseCol));
		}
		return sb.toString();
	}

	// ---- object ----

	public Object clone() {
		// Areas and the active cell are cloned so the copy can be edited alone; the book reference
		// stays shared.
		CellRange c = (CellRange) super.clone();
		c.areas = new ArrayList();
		for (int i = 0; i < areas.size(); i++) {
			c.areas.add(getArea(i).clone());
		}
		if (activeCell != null) c.activeCell = (CcDocumentRowRange) activeCell.clone();
		return c;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CellRange)) return super.equals(o);
		CellRange c = (CellRange) o;
		// Equal sheet and equal area lists decide; only when both lists are empty do the inherited
		// bounds count. hashCode uses the same sheet and areas, so equal lists hash alike.
		return c.sheet == sheet && c.areas.equals(areas) && (!areas.isEmpty() || super.equals(o));
	}

	public int hashCode() {
		return sheet * 31 + areas.hashCode();
	}

	/**
	 * Reads and writes reference lists as formula tokens through the formula layer
	 * (com.tf.calc.formula), which sits above this package and is reached by name.
	 */
	static final class RangeTokens {

		/**
		 * Looked up by name at run time, so this package builds without the formula layer; a
		 * missing class makes decode return null.
		 */
		private static final String EVALUATOR = "com.tf.calc.formula.FormulaEvaluator";
		private static final String SCANNER = "com.tf.calc.formula.FormulaScanner";

		private RangeTokens() {
		}

		static CellRange decode(CalcBook book, byte[] tokens, boolean loose) {
			// Null book or tokens return null before any work; plain references are read against
			// the active sheet.
			if (book == null || tokens == null) return null;
			int sheet = book.getActiveSheetIndex();
			// The direct token scan comes first; reflection is only tried when the formula is not
			// a plain reference list.
			CellRange list = decodeList(book, tokens, sheet);
			if (list != null) {
				list.setBook(book);
				return list;
			}
			try {
				Object res;
				if (loose) {
					// Loose mode calls a static collectPtgs(book, tokens, sheet), the first public
					// method found with that name and three parameters.
					java.lang.reflect.Method m = findMethod(Class.forName(SCANNER), "collectPtgs", 3);
					res = m.invoke(null, new Object[] {book, tokens, new Integer(sheet)});
				} else {
					Class c = Class.forName(EVALUATOR);
					Object evaluator = null;
					java.lang.reflect.Constructor[] cs = c.getConstructors();
					// Takes the first public one-argument constructor whose parameter type accepts
					// the book; with none, decoding gives null.
					for (int i = 0; i < cs.length && evaluator == null; i++) {
						Class[] ps = cs[i].getParameterTypes();
						if (ps.length == 1 && ps[0].isInstance(book)) evaluator = cs[i].newInstance(new Object[] {book});
					}
					if (evaluator == null) return null;
					java.lang.reflect.Method m = findMethod(c, "evaluateRef", 2);
					res = m.invoke(evaluator, new Object[] {tokens, new Integer(sheet)});
				}
				if (res instanceof CellRange) {
					CellRange r = (CellRange) res;
					// An evaluation that yields no area is marked 0xFF00, the unresolved-reference
					// type.
					if (r.size() == 0) r.setType(0xFF00);
					r.setBook(book);
					return r;
				}
				return null;
			} catch (Exception e) {
				return null;
			} catch (LinkageError e) {
				return null;
			}
		}

		/**
		 * The areas of a formula that is only a list of references, as encode writes it (joined by
		 * unions), or a sum attribute or a SUM of them, or null for any other formula.
		 * Plain references are on the given sheet, 3-D ones on their own (one sheet for all).
		 */
		private static CellRange decodeList(CalcBook book, byte[] tokens, int sheet) {
			// Fewer than 3 bytes cannot hold the 2-byte length plus one token.
			if (tokens.length < 3) return null;
			com.tf.ccformula.FormulaParseBuffer in = new com.tf.ccformula.FormulaParseBuffer(book, tokens);
			try {
				// The first two bytes give the token body length; end is the absolute position
				// just past the body.
				int end = in.readUShort() + 2;
				if (end > tokens.length) return null;
				CellRange r = new CellRange();
				int refSheet = -2;
				while (in.getPosition() < end) {
					int t = in.readUnsignedByte();
					// Folds tokens 0x20-0x7F onto 0x20-0x3F: 0x44 and 0x64 both give (0x24 & 0x1F)
					// + 0x20 = 0x24, so one comparison covers all three forms.
					int base = t >= 0x20 && t < 0x80 ? 0x20 + ((t - 0x20) & 0x1F) : t;
					if (base == PtgConstants.PTG_REF || base == PtgConstants.PTG_AREA) {
						CcDocumentRowRange a = new CcDocumentRowRange();
						if (base == PtgConstants.PTG_REF) in.readRef(a); else in.readArea(a);
						// refSheet is -2 until a reference is seen; plain references belong to the
						// active sheet, so a 3-D reference to another sheet in the same formula
						// rejects it.
						if (refSheet != -2 && refSheet != sheet) return null;
						refSheet = sheet;
						r.add(a);
					} else if (base == PtgConstants.PTG_REF3D || base == PtgConstants.PTG_AREA3D) {
						DialogHost a = new DialogHost();
						boolean ext = base == PtgConstants.PTG_REF3D ? in.readRef3d(a) : in.readArea3d(a);
						// External references, negative sheets and references spanning several
						// sheets all end the scan with null.
						if (ext || a.getFirstSheet() < 0 || a.getFirstSheet() != a.getLastSheet()) return null;
						if (refSheet != -2 && refSheet != a.getFirstSheet()) return null;
						refSheet = a.getFirstSheet();
						r.add(new CcDocumentRowRange(a.getFirstRow(), a.getFirstColumn(), a.getLastRow(), a.getLastColumn()));
						r.getArea(r.size() - 1).copyFrom(a);
					} else if (t == PtgConstants.PTG_ATTR) {
						// The attribute token carries a type byte and two data bytes; only the
						// sum, volatile and space attributes may appear.
						int type = in.readUnsignedByte();
						in.readUShort();
						if (type != PtgConstants.ATTR_SUM && type != PtgConstants.ATTR_VOLATILE && type != PtgConstants.ATTR_SPACE) return null;
					} else if (base == PtgConstants.PTG_FUNCVAR) {
						// The argument count byte is skipped; only function number 4 passes, the
						// SUM case in the comment above.
						in.readUnsignedByte();
						if (in.readUShort() != 4) return null;
					} else if (t != PtgConstants.PTG_UNION && t != PtgConstants.PTG_PAREN) {
						return null;
					}
				}
				// No area means a formula without references, which sends decode on to the formula
				// layer.
				if (r.size() == 0) return null;
				r.setSheet(refSheet);
				return r;
			} catch (RuntimeException e) {
				// Runtime errors such as reading past the buffer turn into null rather than
				// escaping.
				return null;
			}
		}

		static byte[] encode(CalcBook book, CellRange range) {
			if (book == null) return null;
			// The caller's list is cloned before its areas become 3-D references on its own sheet,
			// so the original keeps plain areas.
			if ((range.isLinked() || range.getBook() != null) && range.size() > 0 && range.getSheetIndex() >= 0) {
				// a linked range (the data of a chart series) or one bound to its book (a name's
				// reference, read from a formula or set with setBook) keeps its sheet: 3-D references
				CellRange r3 = (CellRange) range.clone();
				for (int i = 0; i < r3.size(); i++) {
					r3.areas.set(i, new DialogHost(range.getSheetIndex(), range.getSheetIndex(), range.getArea(i)));
				}
				range = r3;
			}
			// the reference itself (a name refers to it, a pane shows it): the areas joined by the
			// union operator, in parentheses when there are several
			int n = range.size();
			// An empty list is written as one area taken from the inherited bounds.
			if (n == 0) {
				n = 1;
				range = new CellRange(range.getSheetIndex(), new CcDocumentRowRange(range.getFirstRow(), range.getFirstColumn(),
						range.getLastRow(), range.getLastColumn()));
			}
			// Buffer starts at 16 bytes plus 24 per area, an estimate of the space the tokens
			// need.
			com.tf.ccformula.FormulaParseBuffer out = new com.tf.ccformula.FormulaParseBuffer(book, 16 + n * 24);
			// Reserves the 2-byte length that is filled in after all tokens are written.
			out.skip(2);
			for (int i = 0; i < n; i++) {
				out.writeReference((byte) 0, range.getArea(i));
				// Postfix order: three areas come out as A, B, union, C, union; the first area has
				// no union after it.
				if (i > 0) {
					out.writeByte(PtgConstants.PTG_UNION);
				}
			}
			if (n > 1) {
				out.writeByte(PtgConstants.PTG_PAREN);
			}
			int len = out.getPosition();
			out.setPosition(0);
			// The stored length leaves out the 2-byte header: 15 bytes in all store 13, matching
			// decodeList's end = length + 2.
			out.writeShort((short) (len - 2));
			byte[] tokens = new byte[len];
			System.arraycopy(out.getBuffer(), 0, tokens, 0, len);
			return tokens;
		}

		/**
		 * Matches by name and parameter count only, among public and inherited methods, and
		 * returns the first hit; a miss throws NoSuchMethodException, which decode turns into
		 * null.
		 */
		private static java.lang.reflect.Method findMethod(Class c, String name, int args) throws NoSuchMethodException {
			java.lang.reflect.Method[] ms = c.getMethods();
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args) return ms[i];
			}
			throw new NoSuchMethodException(name);
		}
	}
}
