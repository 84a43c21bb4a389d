package com.tf.calc.io.html.write;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Writes an HTML export for the clipboard: the main document is kept in memory (getHtml); the
 * support files (images) go to a folder under the temporary directory, and the document refers
 * to them by absolute file address.
 */
public class HtmlOutput extends DocumentInfo {

	private final File tempDir;
	private String baseName = "clip";
	private ByteArrayOutputStream main;

	public HtmlOutput(String tempDir) {
		this.tempDir = new File(tempDir == null ? System.getProperty("java.io.tmpdir") : tempDir);
	}

	/** Takes the base name of the support folder from the document path (may be null). */
	public void setPath(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		if (name.length() > 0) {
			baseName = name;
		}
	}

	public String getMainFileName() {
		return baseName + ".htm";
	}

	/** The support folder as an absolute file address, so the clipboard text can find it. */
	public String getSupportFolder() {
		String uri = getSupportDirectory().toURI().toString();
		return uri.endsWith("/") ? uri : uri + "/";
	}

	public File getSupportDirectory() {
		return new File(tempDir, baseName + ".files");
	}

	/** The main document written, or null before it was written. */
	public String getHtml() {
		if (main == null) {
			return null;
		}
		try {
			return main.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return main.toString();
		}
	}

	protected OutputStream openMainFile() throws IOException {
		main = new ByteArrayOutputStream();
		return main;
	}

	protected OutputStream openSupportFile(String name) throws IOException {
		File dir = getSupportDirectory();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return new BufferedOutputStream(new FileOutputStream(new File(dir, name)));
	}
}
