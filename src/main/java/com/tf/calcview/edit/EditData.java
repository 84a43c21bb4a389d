package com.tf.calcview.edit;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a copy, cut or paste request: a mode (0 copy, 1 cut, 2 and 3 format painting,
 * 4 and 5 fills), a selection type (1 whole sheet, 3 whole rows, 5 whole columns, 8 cells) and
 * named values such as "bookView", "book", "sheet", "ranges" and "shape".
 */
public class EditData implements TransferContext, Cloneable {

	public static final String BOOK_VIEW = "bookView";
	public static final String BOOK = "book";
	public static final String SHEET = "sheet";
	public static final String RANGES = "ranges";
	public static final String SHAPE = "shape";

	private int mode;
	private int type;
	private Map params = new HashMap();

	public EditData(int mode) {
		this(mode, 0);
	}

	public EditData(int mode, int type) {
		this.mode = mode;
		this.type = type;
	}

	/** Takes the mode, the type and a copy of the values of the given data. */
	public EditData(EditData data) {
		if (data != null) {
			this.mode = data.getMode();
			this.type = data.getType();
			this.params.putAll(data.params);
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void put(String key, Object value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
	}

	public Object get(String key) {
		return params.get(key);
	}

	public Object remove(String key) {
		return params.remove(key);
	}

	public boolean containsKey(String key) {
		return params.containsKey(key);
	}

	public void setParam(String key, Object value) {
		put(key, value);
	}

	public Object getParam(String key) {
		return get(key);
	}

	public void setProperty(String key, Object value) {
		put(key, value);
	}

	public Object getProperty(String key) {
		return get(key);
	}

	public Object getBookView() {
		return get(BOOK_VIEW);
	}

	public ActiveSheet getSheet() {
		Object o = get(SHEET);
		return o instanceof ActiveSheet ? (ActiveSheet) o : null;
	}

	/** The book named by "book", or the book of the sheet when "book" holds none. */
	public CalcBook getBook() {
		Object o = get(BOOK);
		if (o instanceof CalcBook) {
			return (CalcBook) o;
		}
		ActiveSheet sheet = getSheet();
		return sheet != null ? sheet.getBook() : null;
	}

	public CcDocumentRowRange[] getRanges() {
		Object o = get(RANGES);
		if (o instanceof CcDocumentRowRange[]) {
			return (CcDocumentRowRange[]) o;
		}
		if (o instanceof CcDocumentRowRange) {
			return new CcDocumentRowRange[] { (CcDocumentRowRange) o };
		}
		return new CcDocumentRowRange[0];
	}

	/** The first range, or null when there is none. */
	public CcDocumentRowRange getRange() {
		CcDocumentRowRange[] ranges = getRanges();
		return ranges.length > 0 ? ranges[0] : null;
	}

	public Object clone() {
		try {
			EditData copy = (EditData) super.clone();
			copy.params = new HashMap(params);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
