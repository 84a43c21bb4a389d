package com.tf.ccdoc;

import java.io.File;

/**
 * The location of a linked book as written in a formula: a folder and a file name, as in
 * <code>C:\data\[book.xls]</code>.
 */
public class BookRef {

	private final String directory;
	private final String fileName;

	public BookRef(String directory, String fileName) {
		this.directory = directory == null ? "" : directory;
		this.fileName = fileName == null ? "" : fileName;
	}

	/**
	 * Parses the book part of an external reference. Quotes around the text are dropped. With
	 * brackets the text before '[' is the folder and the text between the brackets the file name;
	 * without brackets the whole text is split at the last path separator.
	 */
	public static BookRef parse(String text) {
		String s = text == null ? "" : text.trim();
		if (s.length() > 1 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'') {
			s = s.substring(1, s.length() - 1);
		}
		int open = s.indexOf('[');
		int close = s.indexOf(']', open + 1);
		if (open != -1 && close != -1) {
			return new BookRef(s.substring(0, open), s.substring(open + 1, close));
		}
		int sep = Math.max(s.lastIndexOf('\\'), s.lastIndexOf('/'));
		return new BookRef(s.substring(0, sep + 1), s.substring(sep + 1));
	}

	public String getDirectory() {
		return directory;
	}

	public String getFileName() {
		return fileName;
	}

	/** Returns folder and file name joined, in the separators of the text. */
	public String getPath() {
		return directory + fileName;
	}

	/** Resolves the location to a file; a relative location is taken against baseDir (may be null). */
	public File toFile(File baseDir) {
		String path = getPath().replace('\\', File.separatorChar).replace('/', File.separatorChar);
		File f = new File(path);
		if (!f.isAbsolute() && baseDir != null) {
			f = new File(baseDir, path);
		}
		return f;
	}

	public boolean equals(Object o) {
		if (!(o instanceof BookRef)) {
			return false;
		}
		return getPath().equalsIgnoreCase(((BookRef) o).getPath());
	}

	public int hashCode() {
		return getPath().toLowerCase().hashCode();
	}

	/** Returns the reference in formula form, e.g. <code>C:\data\[book.xls]</code>. */
	public String toString() {
		return directory + "[" + fileName + "]";
	}
}
