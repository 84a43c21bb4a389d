package com.tf.xcom.ccutil;

/**
 * A growable list of objects compared by identity. put() keeps each object once; add() appends
 * without a check.
 */
public class ObjectList implements Cloneable {

	private Object[] items;
	private int size;

	public ObjectList() {
		this(4);
	}

	public ObjectList(int capacity) {
		items = new Object[Math.max(1, capacity)];
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	/** The element at index, or null outside the list. */
	public Object get(int index) {
		return index >= 0 && index < size ? items[index] : null;
	}

	public Object getItem(int index) {
		return get(index);
	}

	public void set(int index, Object o) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException(index + " of " + size);
		}
		items[index] = o;
	}

	/** Appends o, even when it is already in the list; returns its index. */
	public int add(Object o) {
		if (size == items.length) {
			Object[] grown = new Object[items.length * 2];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		items[size++] = o;
		return size - 1;
	}

	/** Appends o unless it is already there; returns its index. */
	public int put(Object o) {
		int i = indexOf(o);
		if (i < 0) {
			add(o);
			i = size - 1;
		}
		return i;
	}

	/** The index of o (by identity), or -1. */
	public int indexOf(Object o) {
		for (int i = 0; i < size; i++) {
			if (items[i] == o) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	/** Removes and returns the element at index; an index outside the list removes nothing. */
	public Object remove(int index) {
		if (index < 0 || index >= size) {
			return null;
		}
		Object o = items[index];
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		items[--size] = null;
		return o;
	}

	/** Removes o (by identity); returns whether it was there. */
	public boolean remove(Object o) {
		int i = indexOf(o);
		if (i < 0) {
			return false;
		}
		remove(i);
		return true;
	}

	public void clear() {
		for (int i = 0; i < size; i++) {
			items[i] = null;
		}
		size = 0;
	}

	public Object[] toArray() {
		Object[] a = new Object[size];
		System.arraycopy(items, 0, a, 0, size);
		return a;
	}

	public Object clone() {
		ObjectList c = new ObjectList(items.length);
		System.arraycopy(items, 0, c.items, 0, size);
		c.size = size;
		return c;
	}
}
