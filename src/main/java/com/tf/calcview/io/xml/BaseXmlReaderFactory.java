/*
 * Implements the import filter for XML spreadsheets: doImport loads the whole source into memory,
 * lets the selector choose a reader from those bytes, and then parses the same bytes into the
 * book. SAX failures are rethrown as IOException with the SAXException as cause. No pre or post
 * filters are used.
 */
package com.tf.calcview.io.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.SAXException;

import com.tf.ccdoc.CalcBook;
import com.tf.ccfilter.ChainedFilter;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.ccfilter.ImportFilter;

/**
 * The import filter of XML spreadsheets (filter id 4): it reads the source file (or the entry of
 * an archive named by the source's entry name), lets the selector choose the reader for it and
 * reads it into the book.
 */
public abstract class BaseXmlReaderFactory implements ImportFilter {

	public static final int FORMAT_ID = 4;

	private final CalcBook book;
	private FileOutputTarget source;

	protected BaseXmlReaderFactory(CalcBook book) {
		this.book = book;
	}

	/** The selector that picks the reader for the book. */
	protected abstract BaseXmlReaderSelector createSelector(CalcBook book);

	public int getFormatId() {
		return FORMAT_ID;
	}

	public CalcBook getDocument() {
		return book;
	}

	public void setSource(FileOutputTarget source) throws IOException {
		this.source = source;
	}

	public FileOutputTarget getSourceTarget() {
		return source;
	}

	public ChainedFilter[] getPreFilters() {
		return null;
	}

	public ChainedFilter[] getPostFilters() {
		return null;
	}

	public boolean doImport() throws IOException {
		// setSource must have been called with a target that has a file path.
		if (source == null || source.getFilePath() == null) {
			throw new IOException("no source");
		}
		// The bytes are read completely so the selector's sniffing and the parse see identical
		// data.
		byte[] data = readSource();
		BaseXmlReader reader = createSelector(book).select(data);
		try {
			reader.read(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			IOException io = new IOException(e.getMessage());
			io.initCause(e);
			throw io;
		}
		return true;
	}

	private byte[] readSource() throws IOException {
		String path = source.getFilePath();
		String entry = source.getEntryName();
		// An archive entry is read only when an entry name is given and the path is a regular
		// file; otherwise the path is read as a plain file.
		if (entry != null && entry.length() > 0 && new File(path).isFile()) {
			ZipFile zip = new ZipFile(path);
			try {
				ZipEntry e = zip.getEntry(entry);
				if (e == null) {
					throw new IOException(entry + " not found in " + path);
				}
				return readAll(zip.getInputStream(e));
			} finally {
				// The archive is closed even when the entry is missing or reading fails.
				zip.close();
			}
		}
		return readAll(new FileInputStream(path));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reading stops when read returns -1 at end of stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
