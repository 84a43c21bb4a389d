package com.tf.ccdoc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * An entry of a book's link table: the book itself (self reference), the add-in functions, or
 * another book file that formulas refer to. Another book is opened on demand to read its
 * sheet names and values.
 */
public class ExternalBook implements ExternBook, SupBook, BookLink {

	/**
	 * Reads a book file for linked references. The application registers one with
	 * {@link ExternalBook#setOpener(Opener)}.
	 */
	public interface Opener {
		CalcBook open(File file) throws IOException;
	}

	/** The names an entry defines, addressed by index. */
	public static class NameList {
		private final ArrayList items = new ArrayList();

		public int add(NameRecord name) {
			items.add(name);
			return items.size() - 1;
		}

		public Object getItem(int index) {
			return items.get(index);
		}

		public Object get(int index) {
			return items.get(index);
		}

		public int size() {
			return items.size();
		}

		public int indexOf(String name) {
			for (int i = 0; i < items.size(); i++) {
				if (((NameRecord) items.get(i)).getName().equalsIgnoreCase(name)) {
					return i;
				}
			}
			return -1;
		}
	}

	private static Opener opener;

	private boolean addIn;
	private boolean selfReference;
	private BookRef bookRef;
	private String[] sheetNames = new String[0];
	private final NameList names = new NameList();
	private CalcBook openedBook;

	public ExternalBook() {
	}

	public static void setOpener(Opener o) {
		opener = o;
	}

	public static Opener getOpener() {
		return opener;
	}

	/** Parses the book part of an external reference, e.g. <code>C:\d\[b.xls]</code>. */
	public static BookRef parseBookRef(String text) {
		return BookRef.parse(text);
	}

	public boolean isAddIn() {
		return addIn;
	}

	public void setAddIn(boolean addIn) {
		this.addIn = addIn;
	}

	public void setSelfReference(boolean selfReference) {
		this.selfReference = selfReference;
	}

	public boolean isSelfRef() {
		return selfReference;
	}

	public boolean isInternal() {
		return selfReference;
	}

	public boolean isVolatile() {
		return !selfReference;
	}

	public boolean usesExternNames() {
		return addIn;
	}

	public boolean usesSheetNames() {
		return selfReference;
	}

	public NameList getNames() {
		return names;
	}

	public BookRef getBookRef() {
		return bookRef;
	}

	public void setBookRef(BookRef bookRef) {
		this.bookRef = bookRef;
		this.openedBook = null;
	}

	public String[] getSheetNames() {
		return sheetNames;
	}

	public void setSheetNames(String[] names) {
		this.sheetNames = names == null ? new String[0] : names;
	}

	/**
	 * Returns the index of the named sheet, or -1. Anything after a '!' (a cell address) and
	 * surrounding quotes are ignored; case does not matter.
	 */
	public int indexOfSheet(String name) {
		if (name == null) {
			return -1;
		}
		String s = name;
		int bang = s.lastIndexOf('!');
		if (bang != -1) {
			s = s.substring(0, bang);
		}
		if (s.length() > 1 && s.startsWith("'") && s.endsWith("'")) {
			s = s.substring(1, s.length() - 1);
		}
		for (int i = 0; i < sheetNames.length; i++) {
			if (sheetNames[i] != null && sheetNames[i].equalsIgnoreCase(s)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Opens the linked book file through the registered opener. The book read is kept for later
	 * value look-ups.
	 */
	public CalcBook open() throws IOException {
		if (bookRef == null) {
			throw new IOException("The link has no book location");
		}
		if (opener == null) {
			throw new IOException("No reader for linked books: " + bookRef.getPath());
		}
		File file = bookRef.toFile(null);
		if (!file.isFile()) {
			throw new IOException("Linked book not found: " + file.getPath());
		}
		openedBook = opener.open(file);
		return openedBook;
	}

	private CalcBook linkedBook() {
		if (openedBook == null && bookRef != null) {
			try {
				open();
			} catch (IOException e) {
				return null;
			}
		}
		return openedBook;
	}

	/**
	 * Returns a sheet of this entry: a sheet of doc for a self reference, otherwise a sheet of the
	 * linked book (opened on first use). Returns null when the sheet cannot be reached.
	 */
	public ActiveSheet getSheet(int sheetIndex, CalcBook doc) {
		CalcBook b = selfReference ? doc : linkedBook();
		if (b == null || sheetIndex < 0 || sheetIndex >= b.getSheetCount()) {
			return null;
		}
		return b.getSheet(sheetIndex);
	}

	/** Returns the value of one cell of the linked book, or null when it cannot be read. */
	public Object getCellValue(int sheetIndex, int row, int col) {
		ActiveSheet sheet = getSheet(sheetIndex, null);
		if (sheet == null) {
			return null;
		}
		return sheet.getCellValue(row, col);
	}

	/** Returns the values of a block of cells of the linked book, indexed [row][column]. */
	public Object[][] getCellValues(int sheetIndex, int firstRow, int lastRow, int firstCol, int lastCol) {
		int rows = Math.max(0, lastRow - firstRow + 1);
		int cols = Math.max(0, lastCol - firstCol + 1);
		Object[][] values = new Object[rows][cols];
		ActiveSheet sheet = getSheet(sheetIndex, null);
		if (sheet != null) {
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					values[r][c] = sheet.getCellValue(firstRow + r, firstCol + c);
				}
			}
		}
		return values;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ExternalBook)) {
			return false;
		}
		ExternalBook x = (ExternalBook) o;
		if (selfReference || x.selfReference) {
			return selfReference == x.selfReference;
		}
		if (addIn || x.addIn) {
			return addIn == x.addIn;
		}
		return bookRef == null ? x.bookRef == null : bookRef.equals(x.bookRef);
	}

	public int hashCode() {
		if (selfReference) {
			return 1;
		}
		if (addIn) {
			return 2;
		}
		return bookRef == null ? 0 : bookRef.hashCode();
	}

	public String toString() {
		if (selfReference) {
			return "";
		}
		return bookRef == null ? "" : bookRef.toString();
	}
}
