package com.tf.chartview.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Chart data laid out in columns of slots, one slot per series: column 0 holds series names,
 * 1 values, 2 categories and 3 bubble sizes. A chart keeps its literal data here, and a chart
 * view receives the data it draws in this form.
 */
public class ChartDataSheet implements Cloneable {

	public static final int COLUMN_NAMES = 0;
	public static final int COLUMN_VALUES = 1;
	public static final int COLUMN_CATEGORIES = 2;
	public static final int COLUMN_BUBBLES = 3;

	/** Series laid out in rows. */
	public static final byte ROWS = 0;
	/** Series laid out in columns. */
	public static final byte COLUMNS = 1;

	private int firstRow;
	private int firstColumn;
	private int rowCount;
	private int columnCount;
	private byte orientation = COLUMNS;
	/** column id -> list of slots (Object[] or null) */
	private Map columns = new HashMap();

	public ChartDataSheet() {
	}

	public ChartDataSheet(int firstRow, int firstColumn, int rowCount, int columnCount) {
		this.firstRow = firstRow;
		this.firstColumn = firstColumn;
		this.rowCount = rowCount;
		this.columnCount = columnCount;
	}

	public int getFirstRow() {
		return firstRow;
	}

	public int getFirstColumn() {
		return firstColumn;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public byte getOrientation() {
		return orientation;
	}

	public void setOrientation(byte orientation) {
		this.orientation = orientation;
	}

	private List slots(int colId, boolean create) {
		Integer key = new Integer(colId);
		List list = (List) columns.get(key);
		if (list == null && create) {
			list = new ArrayList();
			columns.put(key, list);
		}
		return list;
	}

	private void put(int colId, int slot, Object[] data) {
		List list = slots(colId, true);
		while (list.size() <= slot) {
			list.add(null);
		}
		list.set(slot, data);
		rowCount = Math.max(rowCount, data == null ? 0 : data.length);
		columnCount = Math.max(columnCount, slot + 1);
	}

	private Object[] get(int colId, int slot) {
		List list = slots(colId, false);
		if (list == null || slot < 0 || slot >= list.size()) {
			return null;
		}
		return (Object[]) list.get(slot);
	}

	/** Stores the values of slot start of the column; the array is copied. */
	public void setValues(int colId, int start, Double[] values) {
		put(colId, start, values == null ? null : values.clone());
	}

	public void setStrings(int colId, int start, String[] strings) {
		put(colId, start, strings == null ? null : strings.clone());
	}

	/** The values of the slot, or null. Text entries give null values. */
	public Double[] getValues(int colId, int slot) {
		Object[] data = get(colId, slot);
		if (data == null) {
			return null;
		}
		Double[] out = new Double[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (data[i] instanceof Double) ? (Double) data[i] : null;
		}
		return out;
	}

	/** The entries of the slot as text, or null. */
	public String[] getStrings(int colId, int slot) {
		Object[] data = get(colId, slot);
		if (data == null) {
			return null;
		}
		String[] out = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = data[i] == null ? null : toText(data[i]);
		}
		return out;
	}

	/** Stores the entries of the slot as they are: Double for numbers, String for text, null for empty. */
	public void setData(int colId, int slot, Object[] data) {
		put(colId, slot, data == null ? null : data.clone());
	}

	/** The entries of the slot as stored, or null. */
	public Object[] getData(int colId, int slot) {
		Object[] data = get(colId, slot);
		return data == null ? null : data.clone();
	}

	/** The text of an entry; whole numbers are shown without a decimal part. */
	public static String toText(Object o) {
		if (o instanceof Double) {
			double d = ((Double) o).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
		}
		return o.toString();
	}

	/** Removes the slot; later slots move down by one, as series after a removed one do. */
	public void removeValues(int colId, int slot) {
		List list = slots(colId, false);
		if (list != null && slot >= 0 && slot < list.size()) {
			list.remove(slot);
		}
	}

	/** The number of slots in the column. */
	public int getSlotCount(int colId) {
		List list = slots(colId, false);
		return list == null ? 0 : list.size();
	}

	public boolean isEmpty() {
		List list = slots(COLUMN_VALUES, false);
		if (list == null) {
			return true;
		}
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object[] data = (Object[]) it.next();
			if (data != null && data.length > 0) {
				return false;
			}
		}
		return true;
	}

	public Object clone() {
		try {
			ChartDataSheet c = (ChartDataSheet) super.clone();
			c.columns = new HashMap();
			for (Iterator it = columns.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				List src = (List) e.getValue();
				List dst = new ArrayList(src.size());
				for (int i = 0; i < src.size(); i++) {
					Object[] d = (Object[]) src.get(i);
					dst.add(d == null ? null : d.clone());
				}
				c.columns.put(e.getKey(), dst);
			}
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof ChartDataSheet)) {
			return false;
		}
		ChartDataSheet other = (ChartDataSheet) o;
		if (columns.size() != other.columns.size()) {
			return false;
		}
		for (Iterator it = columns.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			List a = (List) e.getValue();
			List b = (List) other.columns.get(e.getKey());
			if (b == null || a.size() != b.size()) {
				return false;
			}
			for (int i = 0; i < a.size(); i++) {
				if (!java.util.Arrays.equals((Object[]) a.get(i), (Object[]) b.get(i))) {
					return false;
				}
			}
		}
		return true;
	}

	public int hashCode() {
		int h = 17;
		for (Iterator it = columns.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			List a = (List) e.getValue();
			int c = e.getKey().hashCode();
			for (int i = 0; i < a.size(); i++) {
				c = c * 31 + java.util.Arrays.hashCode((Object[]) a.get(i));
			}
			h += c;
		}
		return h;
	}
}
