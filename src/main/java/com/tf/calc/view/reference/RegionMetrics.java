/*
 * Ordered list of RegionBounds that is read and replaced by index. get and set follow ArrayList
 * indexing, so an index out of range throws IndexOutOfBoundsException.
 */
package com.tf.calc.view.reference;

import java.util.ArrayList;

public class RegionMetrics {
	private ArrayList items = new ArrayList();
	
	public final void add(RegionBounds bounds) {
		this.items.add(bounds);
	}

	public final void set(int i, RegionBounds bounds) {
		this.items.set(i, bounds);
	}

	public final RegionBounds get(int i) {
		return (RegionBounds) this.items.get(i);
	}

	public final void clear() {
		this.items.clear();
	}

	public final int size() {
		return this.items.size();
	}
	
	/**
	 * Writes a header with the size, then one line per entry holding its index and its
	 * RegionBounds text.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		int size = this.items.size();
		buffer.append(new StringBuffer().append("RegionMetrics, size=").append(size).append("\n").toString());
		for (int i = 0; i < size; i++) {
			RegionBounds region = get(i);
			buffer.append(new StringBuffer().append("index=").append(i).append("==>").append(region.toString()).append("\n").toString());
		}

		return buffer.toString();
	}
}
