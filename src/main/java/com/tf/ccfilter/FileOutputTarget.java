package com.tf.ccfilter;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The file side of an import or export: the path (and the entry inside a storage file), the book
 * and the view it comes from, the filter id and the export options (mode, sheet, range, "limit"
 * and other named options).
 * <p>
 * Export modes: 0 the whole book, 1 one sheet, 2 a sheet and/or a range.
 */
public class FileOutputTarget {

	private Object view;
	private CalcBook book;
	private String filePath;
	private String entryName;
	private String outputName;
	private boolean outputNameFixed;
	private int filterId = -1;
	private int exportMode;
	private int saveType;
	private boolean htmlPreview;
	private ActiveSheet sheet;
	private CcDocumentRowRange range;
	private OutputStream outputStream;
	private final Map options = new HashMap();

	/** A target given by path only, e.g. a file to import. */
	public FileOutputTarget(String filePath) {
		this.filePath = filePath;
	}

	public FileOutputTarget(CalcBook book, String filePath) {
		this.book = book;
		this.filePath = filePath;
	}

	/**
	 * The book shown by a book view (the view's getBook()), written to filePath.
	 */
	public FileOutputTarget(Object view, String filePath) {
		this.view = view;
		this.filePath = filePath;
		if (view instanceof CalcBook) {
			book = (CalcBook) view;
		} else if (view != null) {
			book = bookOf(view);
		}
	}

	private static CalcBook bookOf(Object view) {
		try {
			Method m = view.getClass().getMethod("getBook", new Class[0]);
			Object b = m.invoke(view, new Object[0]);
			return b instanceof CalcBook ? (CalcBook) b : null;
		} catch (Exception e) {
			return null;
		}
	}

	public Object getView() {
		return view;
	}

	public CalcBook getBook() {
		return book;
	}

	public void setBook(CalcBook book) {
		this.book = book;
	}

	/** The book to export. */
	public CalcBook getDocument() {
		return book;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** The file to write to. */
	public String getFileName() {
		return filePath;
	}

	/** Name of the stream inside a storage file (templates). */
	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	/** The name the exporter chose for the main output, e.g. after adding an extension. */
	public String getOutputName() {
		return outputName != null ? outputName : filePath;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	public boolean isOutputNameFixed() {
		return outputNameFixed;
	}

	public void setOutputNameFixed(boolean fixed) {
		this.outputNameFixed = fixed;
	}

	public int getFilterId() {
		return filterId;
	}

	public void setFilterId(int filterId) {
		this.filterId = filterId;
	}

	public int getExportMode() {
		return exportMode;
	}

	public void setExportMode(int exportMode) {
		this.exportMode = exportMode;
	}

	/** 0 for a save into the book's own file; other values for copies (auto save, mail, preview). */
	public int getSaveType() {
		return saveType;
	}

	public void setSaveType(int saveType) {
		this.saveType = saveType;
	}

	public boolean isHtmlPreview() {
		return htmlPreview;
	}

	public void setHtmlPreview(boolean htmlPreview) {
		this.htmlPreview = htmlPreview;
		if (htmlPreview) {
			saveType = 1;
		}
	}

	public ActiveSheet getSheet() {
		return sheet;
	}

	public void setSheet(ActiveSheet sheet) {
		this.sheet = sheet;
	}

	public CcDocumentRowRange getRange() {
		return range;
	}

	public void setRange(CcDocumentRowRange range) {
		this.range = range;
	}

	/** A stream to write to instead of the file, or null. */
	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public Object getOption(Object key) {
		return options.get(key);
	}

	public void setOption(Object key, Object value) {
		if (value == null) {
			options.remove(key);
		} else {
			options.put(key, value);
		}
	}
}
