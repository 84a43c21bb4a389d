package com.tf.ccdoc;

/** An entry of the book's extern sheet list: a sheet of an external (or this) book. */
public class ExternalSheetRef implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int bookIndex;
	private int sheetIndex;

	public ExternalSheetRef(int bookIndex, int sheetIndex) {
		this.bookIndex = bookIndex;
		this.sheetIndex = sheetIndex;
	}

	/** Index into the book's list of external books. */
	public int getBookIndex() { return bookIndex; }
	public int getSheetIndex() { return sheetIndex; }
	public void setBookIndex(int index) { bookIndex = index; }
	public void setSheetIndex(int index) { sheetIndex = index; }

	public boolean equals(Object o) {
		return o instanceof ExternalSheetRef && ((ExternalSheetRef) o).bookIndex == bookIndex
				&& ((ExternalSheetRef) o).sheetIndex == sheetIndex;
	}

	public int hashCode() { return bookIndex * 31 + sheetIndex; }
}
