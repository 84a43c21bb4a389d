/*
 * Holds the start and inclusive end character indexes of one reference found in formula text.
 */
package com.tf.calc.view.reference;

public class ReferenceRange {
	private int start;
	
	private int end;

	public final void setStart(int start) {
		this.start = start;
	}

	public final void setEnd(int end) {
		this.end = end;
	}
	
	public final int getStart() {
		return this.start;
	}

	public final int getEnd() {
		return this.end;
	}
}
