package com.tf.common.control;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Open or save dialog over JFileChooser, with a list of file type filters chosen by flags.
 * <p>
 * The filters are bit flags (XLS, CSV, XLT, TXT, XML, HTML, PDF): setFilterList takes the
 * flags of the filters to list and the flag of the filter to preselect, and getSelectedFilter
 * gives the flag of the filter in use when the dialog was closed. The result is OK (0) when a
 * file was chosen and CANCEL (1) otherwise; getDirectory ends with a separator, so
 * getDirectory() + getFile() is the full path.
 */
public class FileDialog {

	public static final int OPEN = 0;

	public static final int SAVE = 1;

	public static final int OK = 0;

	public static final int CANCEL = 1;

	public static final int XLS = 0x01;

	public static final int CSV = 0x02;

	public static final int XLT = 0x04;

	public static final int TXT = 0x08;

	public static final int XML = 0x10;

	public static final int HTML = 0x20;

	public static final int PDF = 0x40;

	private static final int[] FLAGS = { XLS, CSV, XLT, TXT, XML, HTML, PDF };

	private static final String[] DESCRIPTIONS = {
		"Workbook (*.xls)",
		"CSV (Comma delimited) (*.csv)",
		"Template (*.xlt)",
		"Text (Tab delimited) (*.txt)",
		"XML Spreadsheet (*.xml)",
		"Web Page (*.htm; *.html)",
		"PDF (*.pdf)"
	};

	private static final String[][] EXTENSIONS = {
		{ "xls" }, { "csv" }, { "xlt" }, { "txt" }, { "xml" }, { "htm", "html" }, { "pdf" }
	};

	private final Component parent;

	private final String title;

	private final int mode;

	private final List filters = new ArrayList();

	private int selectedFilter;

	private String file;

	private String directory;

	private int result = CANCEL;

	public FileDialog(Component parent, String title, int mode) {
		this.parent = parent;
		this.title = title;
		this.mode = mode;
	}

	/** Lists the filters whose flags are set in flags and preselects the one of selected. */
	public void setFilterList(int flags, int selected) {
		filters.clear();
		for (int i = 0; i < FLAGS.length; i++) {
			if ((flags & FLAGS[i]) != 0) {
				filters.add(new FlagFilter(FLAGS[i], DESCRIPTIONS[i], EXTENSIONS[i]));
			}
		}
		selectedFilter = selected;
	}

	/** The flag of the filter in use, or 0 without filters. */
	public int getSelectedFilter() {
		return selectedFilter;
	}

	/** The name of the file, without its directory. */
	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	/** The directory of the file, ending with a separator. */
	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/** The directory the dialog starts in when no other one is set. */
	public void setDefaultDirectory(String directory) {
		if (this.directory == null || this.directory.length() == 0) {
			this.directory = directory;
		}
	}

	/** OK or CANCEL. */
	public int getResult() {
		return result;
	}

	public int getMode() {
		return mode;
	}

	/** Shows the dialog and waits until it is closed. */
	public void setVisible(boolean visible) {
		if (visible) {
			show();
		}
	}

	private void show() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		chooser.setDialogType(mode == SAVE ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
		if (directory != null && directory.length() > 0) {
			chooser.setCurrentDirectory(new File(directory));
		}
		if (!filters.isEmpty()) {
			chooser.setAcceptAllFileFilterUsed(false);
			FlagFilter preselected = null;
			for (int i = 0; i < filters.size(); i++) {
				FlagFilter f = (FlagFilter) filters.get(i);
				chooser.addChoosableFileFilter(f);
				if (f.flag == selectedFilter) {
					preselected = f;
				}
			}
			chooser.setFileFilter(preselected != null ? preselected : (FileFilter) filters.get(0));
		}
		if (file != null && file.length() > 0) {
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), file));
		}

		int answer = mode == SAVE ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
		File chosen = chooser.getSelectedFile();
		if (answer != JFileChooser.APPROVE_OPTION || chosen == null) {
			result = CANCEL;
			return;
		}
		FileFilter filter = chooser.getFileFilter();
		if (filter instanceof FlagFilter) {
			FlagFilter f = (FlagFilter) filter;
			selectedFilter = f.flag;
			if (mode == SAVE && !f.hasExtension(chosen.getName())) {
				chosen = new File(chosen.getParentFile(), chosen.getName() + "." + f.extensions[0]);
			}
		}
		File dir = chosen.getAbsoluteFile().getParentFile();
		String dirPath = dir != null ? dir.getPath() : "";
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		directory = dirPath;
		file = chosen.getName();
		result = OK;
	}

	/** A filter that accepts directories and the files with its extensions. */
	static class FlagFilter extends FileFilter {
		final int flag;

		final String description;

		final String[] extensions;

		FlagFilter(int flag, String description, String[] extensions) {
			this.flag = flag;
			this.description = description;
			this.extensions = extensions;
		}

		boolean hasExtension(String name) {
			String lower = name.toLowerCase(Locale.US);
			for (int i = 0; i < extensions.length; i++) {
				if (lower.endsWith("." + extensions[i])) {
					return true;
				}
			}
			return false;
		}

		public boolean accept(File f) {
			return f.isDirectory() || hasExtension(f.getName());
		}

		public String getDescription() {
			return description;
		}
	}
}
