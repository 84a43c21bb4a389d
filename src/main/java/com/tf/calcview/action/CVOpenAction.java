package com.tf.calcview.action;

import com.tf.calcview.CalcViewApplication;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.io.FilterFactory;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.view.BookDocument;
import com.tf.ccdoc.CalcBook;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.ccfilter.ImportFilter;
import com.tf.common.control.FileDialog;
import com.tf.common.control.FileDialogFactory;
import com.tf.common.control.MessageBox;
import com.tf.common.manager.DocumentClient;
import com.tf.common.manager.DocumentLoadable;
import com.tf.common.manager.HelpManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Locale;

/**
 * File > Open. The user picks a file; a book that is already open is brought to the front,
 * otherwise the file is read by the import filter of its type (from the application's
 * "importFilterFactory") and shown in the active window when that window can take a document
 * (its own book is an untouched new one), else in a new window. The folder of the file is kept
 * as the application's "RecentDirectory"; the window adds the file to the recent files when it
 * shows the book.
 */
public class CVOpenAction extends AbstractCalcAction {

	public static final String NAME = "OpenAction";

	/** Import filter ids of the import filter factory. */
	public static final int FILTER_BIFF = 2;

	public static final int FILTER_HTML = 3;

	public static final int FILTER_XML = 4;

	public static final int FILTER_CSV = 7;

	public static final int FILTER_TAB_TEXT = 8;

	public static final CVOpenAction INSTANCE = new CVOpenAction(new ActionBinding[0]);

	public static final CVOpenAction instance = INSTANCE;

	protected CVOpenAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null) {
			return;
		}
		CalcViewApplication app = frame.getApplication();
		Component parent = frame instanceof Component ? (Component) frame : null;
		FileDialog dialog = FileDialogFactory.createFileDialog(parent, "Open", FileDialog.OPEN);
		dialog.setFilterList(FileDialog.XLS | FileDialog.XLT | FileDialog.CSV | FileDialog.TXT | FileDialog.XML
				| FileDialog.HTML, FileDialog.XLS);
		Object dir = app == null ? null : app.getProperty("RecentDirectory");
		dialog.setDefaultDirectory(dir != null ? dir.toString() : System.getProperty("user.home"));
		dialog.setVisible(true);
		if (dialog.getResult() != FileDialog.OK || dialog.getFile() == null || dialog.getDirectory() == null) {
			return;
		}
		if (app != null) {
			app.setProperty("RecentDirectory", dialog.getDirectory());
		}
		openPath(frame, dialog.getDirectory() + dialog.getFile());
	}

	/**
	 * Opens the file for the window: an open book is brought to the front, a window that cannot
	 * take a document leaves the file to a new window.
	 */
	public void openPath(CalcViewFrame frame, String path) {
		CalcViewApplication app = frame.getApplication();
		if (app != null && isDirectoryEntry(path, app)) {
			openDirectoryEntry(path, app);
		} else if (frame instanceof DocumentLoadable && !((DocumentLoadable) frame).isDocumentLoadable()) {
			java.util.List before = HelpManager.getInstance().getClients();
			DocumentClient client = HelpManager.getInstance().openDocument(frame.getApplicationID(), path);
			// a window made for a file that could not be read is closed again
			if (!before.contains(client) && client instanceof CalcViewFrame && !new File(path).getPath().equals(client.getDocument())) {
				CVCloseAction.close((CalcViewFrame) client);
			}
		} else {
			openFile(frame, path);
		}
	}

	/** Opens the document into the window (the window was chosen to take it). */
	public void open(CalcViewFrame frame, String path) {
		if (frame == null || path == null) {
			return;
		}
		if (path.startsWith("file:")) {
			try {
				path = new File(new java.net.URI(path)).getPath();
			} catch (Exception ex) {
				path = path.substring(5);
			}
		}
		openFile(frame, path);
	}

	/**
	 * Reads the file with the import filter of its type and shows the book in the window. A file
	 * that is missing, of an unknown type or unreadable gives a message; false then.
	 */
	public boolean openFile(CalcViewFrame frame, String path) {
		Component parent = frame instanceof Component ? (Component) frame : null;
		File file = new File(path);
		if (!file.isFile()) {
			MessageBox.showWarning(parent, "Cannot find the file '" + path + "'.", frame.getApplicationName(), 2);
			return false;
		}
		int filterId = getImportFilterId(path);
		CalcViewApplication app = frame.getApplication();
		FilterFactory factory = app == null ? null : (FilterFactory) app.getService("importFilterFactory");
		if (filterId < 0 || factory == null) {
			MessageBox.showWarning(parent, "'" + file.getName() + "' is not a file type that can be opened.",
					frame.getApplicationName(), 2);
			return false;
		}
		CalcBook book;
		try {
			ImportFilter filter = factory.createFilter(filterId);
			filter.setSource(new FileOutputTarget(file.getPath()));
			if (!filter.importFile()) {
				throw new java.io.IOException("nothing could be read");
			}
			book = filter.getBook();
		} catch (Exception ex) {
			MessageBox.showWarning(parent, "Cannot open '" + file.getName() + "': " + ex.getMessage(),
					frame.getApplicationName(), 2);
			return false;
		}
		BookDocument doc = new BookDocument(book);
		doc.setString("String Path", file.getPath());
		// the book keeps the export filter of its file's type, so Save writes that type again
		doc.setInt("int FilterID", filterId == FILTER_XML ? 1 : filterId == FILTER_CSV ? 2 : filterId == FILTER_TAB_TEXT ? 3
				: filterId == FILTER_HTML ? 4 : file.getName().toLowerCase(Locale.US).endsWith(".xlt") ? 5 : 0);
		frame.showBook(doc);
		return true;
	}

	/**
	 * Opens the file for the application: the window that shows it is brought to the front, else it
	 * is opened in a window of the application's editor.
	 */
	public static void openFile(String path, CalcViewApplication app) {
		if (app == null || path == null) {
			return;
		}
		if (isDirectoryEntry(path, app)) {
			openDirectoryEntry(path, app);
			return;
		}
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null && app.getFrameCount() > 0) {
			frame = app.getFrame(app.getFrameCount() - 1);
		}
		if (frame != null) {
			HelpManager.getInstance().openDocument(frame.getApplicationID(), path);
		}
	}

	/** Whether the path (or file name) is that of a book open in the application. */
	public static boolean isDirectoryEntry(String path, CalcViewApplication app) {
		return app != null && path != null && app.isOpen(path);
	}

	/** Brings the window of the open book with that path or file name to the front. */
	public static void openDirectoryEntry(String name, CalcViewApplication app) {
		CalcViewFrame frame = app == null ? null : app.findFrame(name);
		if (frame != null) {
			CVWindowMenuItemAction.activate(frame);
		}
	}

	/** Whether the file's type is one the import filters read. */
	public static boolean isOpenableFile(String path) {
		return getImportFilterId(path) >= 0;
	}

	/** The import filter id for the file's extension, -1 for an unknown type. */
	public static int getImportFilterId(String path) {
		if (path == null) {
			return -1;
		}
		String name = new File(path).getName().toLowerCase(Locale.US);
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1);
		if (ext.equals("xls") || ext.equals("xlt") || ext.equals("cbf")) {
			return FILTER_BIFF;
		}
		if (ext.equals("htm") || ext.equals("html")) {
			return FILTER_HTML;
		}
		if (ext.equals("xml")) {
			return FILTER_XML;
		}
		if (ext.equals("csv")) {
			return FILTER_CSV;
		}
		if (ext.equals("txt")) {
			return FILTER_TAB_TEXT;
		}
		return -1;
	}

	protected String getMenuText() {
		return "Open...";
	}

	protected int getMnemonic() {
		return KeyEvent.VK_O;
	}

	protected String getShortDescription() {
		return "Open";
	}

	public boolean isAlwaysEnabled() {
		return true;
	}

	protected String getIconPath() {
		return "com/tf/common/images/common_Open_18.png";
	}
}
