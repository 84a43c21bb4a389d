package com.tf.ccdoc;

import java.util.TreeMap;

/**
 * Row (or column) header entries by index, with the default size for indexes without an entry.
 */
public class RowInfoList implements Cloneable {

	private TreeMap entries = new TreeMap();
	private short defaultSize;

	public RowInfoList() {
		this(ActiveSheet.DEFAULT_ROW_HEIGHT);
	}

	public RowInfoList(short defaultSize) {
		this.defaultSize = defaultSize;
	}

	public RowInfo get(int index) {
		return (RowInfo) entries.get(new Integer(index));
	}

	public void set(int index, RowInfo info) {
		if (info == null) {
			entries.remove(new Integer(index));
		} else {
			entries.put(new Integer(index), info);
		}
	}

	public void put(int index, RowInfo info) {
		set(index, info);
	}

	/** The height of the row: its entry's, else the default size. */
	public short getHeight(int index) {
		RowInfo info = get(index);
		return info == null ? getDefaultSize() : info.getHeight();
	}

	/**
	 * Sets one attribute (CellRow.ATTR_HEIGHT, ATTR_STYLE, ATTR_OPTIONS or ATTR_OUTLINE) of the
	 * entries in the index range; indexes without an entry are left alone.
	 */
	public void setAttribute(int which, short value, com.tf.xcom.ccutil.IndexRange range) {
		for (int i = range.getStart(); i <= range.getEnd(); i++) {
			RowInfo info = get(i);
			if (info == null) {
				continue;
			}
			switch (which) {
			case CellRow.ATTR_HEIGHT:
				info.setHeight(value);
				break;
			case CellRow.ATTR_STYLE:
				info.setStyle(value);
				break;
			case CellRow.ATTR_OPTIONS:
				info.setOptions(value);
				break;
			case CellRow.ATTR_OUTLINE:
				info.setOutlineLevel(value);
				break;
			default:
				throw new IllegalArgumentException("attribute " + which);
			}
		}
	}

	public short getDefaultSize() {
		return defaultSize;
	}

	public short getDefaultHeight() {
		return defaultSize;
	}

	public void setDefaultSize(short size) {
		defaultSize = size;
	}

	public int size() {
		return entries.size();
	}

	public Object clone() {
		try {
			RowInfoList l = (RowInfoList) super.clone();
			l.entries = new TreeMap();
			java.util.Iterator it = entries.entrySet().iterator();
			while (it.hasNext()) {
				java.util.Map.Entry e = (java.util.Map.Entry) it.next();
				l.entries.put(e.getKey(), ((RowInfo) e.getValue()).clone());
			}
			return l;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
