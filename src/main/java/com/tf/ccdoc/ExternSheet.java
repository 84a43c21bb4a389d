package com.tf.ccdoc;

/**
 * An entry of the extern sheet table: a book of the link table and a span of its sheets. 3D
 * references and external names point at these entries by index.
 */
public class ExternSheet extends ExternalSheetRef implements SheetLink {

	private int bookIndex;
	private int firstSheet;
	private int lastSheet;

	public ExternSheet(int bookIndex, int firstSheet, int lastSheet) {
		super(bookIndex, firstSheet);
		this.bookIndex = bookIndex;
		this.firstSheet = firstSheet;
		this.lastSheet = lastSheet;
	}

	public int getBookIndex() {
		return bookIndex;
	}

	/** Same as {@link #getBookIndex()}. */
	public int getSupBookIndex() {
		return bookIndex;
	}

	public int getFirstSheet() {
		return firstSheet;
	}

	public int getLastSheet() {
		return lastSheet;
	}

	/** Returns the first sheet of the span. */
	public int getSheetIndex() {
		return firstSheet;
	}

	public void setBookIndex(int index) {
		super.setBookIndex(index);
		bookIndex = index;
	}

	public void setSheetIndex(int index) {
		super.setSheetIndex(index);
		firstSheet = index;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ExternSheet)) {
			return false;
		}
		ExternSheet x = (ExternSheet) o;
		return x.bookIndex == bookIndex && x.firstSheet == firstSheet && x.lastSheet == lastSheet;
	}

	public int hashCode() {
		return (bookIndex * 31 + firstSheet) * 31 + lastSheet;
	}

	public String toString() {
		return "ExternSheet[" + bookIndex + ":" + firstSheet + "-" + lastSheet + "]";
	}
}
