package com.tf.ccfilter;

import com.tf.common.filter.FilterException;

import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The compound (OLE2) file around a binary workbook: reads its "Workbook" (or older "Book")
 * stream and writes a compound file holding a "Workbook" stream. A file that is already a bare
 * record stream (starting with a BOF record) is read as it is.
 */
public final class BiffContainer {

	public static final String WORKBOOK = "Workbook";
	public static final String BOOK = "Book";

	private BiffContainer() {
	}

	/** The workbook stream of the file at path, or of its zip entry entryName when given. */
	public static byte[] readWorkbookStream(String path, String entryName) throws IOException {
		byte[] file;
		if (entryName != null && entryName.length() > 0 && new File(path).isFile()) {
			ZipFile zip = new ZipFile(path);
			try {
				ZipEntry e = zip.getEntry(entryName);
				if (e == null) {
					// the template gallery names an entry without its ".xlt"
					e = zip.getEntry(entryName + ".xlt");
				}
				if (e == null) {
					throw new IOException(entryName + " not found in " + path);
				}
				file = readAll(zip.getInputStream(e));
			} finally {
				zip.close();
			}
		} else {
			file = readAll(new FileInputStream(path));
		}
		return getWorkbookStream(file);
	}

	/** The workbook stream of a compound file held in file. */
	public static byte[] getWorkbookStream(byte[] file) throws IOException {
		if (file.length >= 4 && file[0] == 0x09 && file[1] == 0x08) {
			return file;
		}
		if (file.length < 8 || (file[0] & 0xFF) != 0xD0 || (file[1] & 0xFF) != 0xCF) {
			throw new FilterException(FilterException.UNSUPPORTED, "not a binary workbook");
		}
		POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(file));
		try {
			DirectoryNode root = fs.getRoot();
			String name = root.hasEntry(WORKBOOK) ? WORKBOOK : root.hasEntry(BOOK) ? BOOK : null;
			if (name == null) {
				throw new FilterException(FilterException.UNSUPPORTED, "no workbook stream");
			}
			DocumentEntry entry = (DocumentEntry) root.getEntry(name);
			byte[] stream = new byte[entry.getSize()];
			DocumentInputStream in = root.createDocumentInputStream(entry);
			try {
				in.readFully(stream);
			} finally {
				in.close();
			}
			return stream;
		} finally {
			fs.close();
		}
	}

	/** Writes a compound file with stream as its "Workbook" stream to out. */
	public static void writeWorkbookStream(OutputStream out, byte[] stream) throws IOException {
		POIFSFileSystem fs = new POIFSFileSystem();
		try {
			fs.createDocument(new ByteArrayInputStream(stream), WORKBOOK);
			fs.writeFilesystem(out);
		} finally {
			fs.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
