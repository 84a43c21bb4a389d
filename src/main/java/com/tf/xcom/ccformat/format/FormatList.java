package com.tf.xcom.ccformat.format;

import java.util.ArrayList;
import java.util.List;

/**
 * An indexed list of formats without duplicates: adding a format equal to one already held
 * returns the index of that one. Each entry keeps a reference count that addRef and addFormat
 * raise and release lowers; entries are never removed, so indexes stay valid.
 */
public class FormatList implements Cloneable {

	private ArrayList items = new ArrayList();
	private int[] refs = new int[16];

	public FormatList() {
	}

	public int size() {
		return items.size();
	}

	public Object get(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	public Object getFormat(int index) {
		return get(index);
	}

	/** The font at index of a font list (cast to CellFormat); entry 0 for an unknown index. */
	public Object getFont(int index) {
		Object f = get(index);
		return f != null ? f : get(0);
	}

	/** The index of a format equal to the given one, or -1. */
	public int indexOf(Object format) {
		return items.indexOf(format);
	}

	/** Adds the format unless an equal one is held; returns the index of the held format. */
	public int addFormat(Object format) {
		int index = items.indexOf(format);
		if (index < 0) {
			index = items.size();
			items.add(format);
			ensureRefs(index + 1);
		}
		refs[index]++;
		return index;
	}

	public int add(Object format) {
		return addFormat(format);
	}

	public int register(Object format) {
		return addFormat(format);
	}

	/** Appends the format even if an equal one is held; returns its index. */
	public int append(Object format) {
		int index = items.size();
		items.add(format);
		ensureRefs(index + 1);
		refs[index]++;
		return index;
	}

	/** Replaces the format at index. */
	public void set(int index, Object format) {
		items.set(index, format);
	}

	public void addRef(int index) {
		if (index >= 0 && index < items.size()) {
			refs[index]++;
		}
	}

	public void addRef(Object format) {
		addRef(indexOf(format));
	}

	public void release(int index) {
		if (index >= 0 && index < items.size() && refs[index] > 0) {
			refs[index]--;
		}
	}

	public int getRefCount(int index) {
		return index >= 0 && index < items.size() ? refs[index] : 0;
	}

	public void clear() {
		items.clear();
		refs = new int[16];
	}

	public List toList() {
		return new ArrayList(items);
	}

	private void ensureRefs(int n) {
		if (refs.length < n) {
			int[] r = new int[Math.max(n, refs.length * 2)];
			System.arraycopy(refs, 0, r, 0, refs.length);
			refs = r;
		}
	}

	public Object clone() {
		try {
			FormatList l = (FormatList) super.clone();
			l.items = new ArrayList(items);
			l.refs = refs.clone();
			return l;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
