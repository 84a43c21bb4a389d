package com.tf.calc.io.html.write;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an HTML export to files: the main file at the given path and the other parts into the
 * support folder beside it. A path without extension gets ".htm".
 */
public class HtmlOutputContext extends DocumentInfo {

	private final int exportMode;
	private final File mainFile;

	/**
	 * @param exportMode 0 the whole book, 1 one sheet, 2 a sheet and/or a range
	 * @param filePath the main file
	 */
	public HtmlOutputContext(int exportMode, String filePath) {
		this.exportMode = exportMode;
		File f = new File(filePath);
		String name = f.getName();
		if (name.indexOf('.') < 0) {
			f = new File(f.getParentFile(), name + ".htm");
		}
		this.mainFile = f.getAbsoluteFile();
	}

	public int getExportMode() {
		return exportMode;
	}

	public String getMainFileName() {
		return mainFile.getName();
	}

	/** The path of the main file written. */
	public String getOutputName() {
		return mainFile.getPath();
	}

	public File getSupportDirectory() {
		String folder = getSupportFolder();
		return new File(mainFile.getParentFile(), folder.substring(0, folder.length() - 1));
	}

	protected OutputStream openMainFile() throws IOException {
		File dir = mainFile.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return new BufferedOutputStream(new FileOutputStream(mainFile));
	}

	protected OutputStream openSupportFile(String name) throws IOException {
		File dir = getSupportDirectory();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return new BufferedOutputStream(new FileOutputStream(new File(dir, name)));
	}
}
