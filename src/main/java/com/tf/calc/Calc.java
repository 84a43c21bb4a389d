/*
 * Calc is one spreadsheet window: the constructor builds a CalcEditorHelper, and nearly every
 * accessor here then delegates to it, so the helper must exist before any other call. After
 * construction the window sizes itself from saved preferences or the last open frame, and installs
 * close, activation and global focus listeners. showBook binds a loaded document to the sheet
 * view. handleSaveRequest and terminate ask about unsaved changes before a close proceeds. dispose
 * undoes the global focus registration and tears down autosave data, the document manager and the
 * helper; a single CalcApplication is shared by every window through getSharedApplication.
 */
package com.tf.calc;

import com.tf.calc.action.SaveAction;
import com.tf.calc.action.SaveAsAction;
import com.tf.calc.action.TemplateAction;
import com.tf.calc.ui.CalcResources;
import com.tf.calc.ui.KeyBindings;
import com.tf.calc.ui.UiResources;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.CalcApplication;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewer;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.action.CVCloseAction;
import com.tf.calcview.action.CVOpenAction;
import com.tf.calcview.bean.MainBean;
import com.tf.calcview.ui.UiStateManager;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.CalcUndoManager;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.CommandEvent;
import com.tf.calcview.util.DisposeSupport;
import com.tf.calcview.util.EditorHelper;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.BookDocument;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.SheetHost;
import com.tf.chart.ChartSupport;
import com.tf.common.control.ApplicationFrame;
import com.tf.common.control.MessageBox;
import com.tf.common.font.FontUtils;
import com.tf.common.manager.DocumentClient;
import com.tf.common.manager.ResourceManager;
import com.tf.common.util.DialogUtils;
import com.tf.drawing.ui.DrawingView;
import com.tf.xcom.ccformat.format.FormatLocaleSupport;
import com.tf.xcom.ccformat.format.FormatTypes;
import com.tf.xcom.ccutil.MessageFormatter;
import com.tf.xcom.pattern.SelectionSource;
import com.tf.xcom.util.UndoableComponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.ActionMap;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

public class Calc extends ApplicationFrame implements CalcWindow, FormatLocaleSupport, SelectionSource, DocumentClient, SheetHost {

	public static final String EDITOR_ID = "CALC_EDITOR";

	/**
	 * Settings shared by every window; the static block below loads them when the class
	 * initialises, and the shared application's exit handler disposes them.
	 */
	public static CalcSettingsManager manager = new CalcSettingsManager();

	private CalcEditorHelper helper;

	private static CalcApplication sharedApplication;

	/**
	 * The last component inside this frame that held permanent focus; it is written by the global
	 * focus listener and read when the window is activated again.
	 */
	private Component focusOwner;

	private PropertyChangeListener focusListener;

	static {
		manager.load();
	}

	/**
	 * Creates the application on the first call and returns the same instance afterwards; its exit
	 * handler disposes the settings manager and shuts down chart support.
	 */
	public static CalcApplication getSharedApplication() {
		if (sharedApplication == null) {
			sharedApplication = CalcApplication.create(ResourceManager.getString("@@TFCALC@@"), KeyBindings
					.getKeyBindings());
			sharedApplication.setExitHandler(new Runnable() {

				public void run() {
					manager.dispose();
					ChartSupport.shutdown();
				}
			});
		}
		return sharedApplication;
	}

	public Object getSelection() {
		return helper.getSelection();
	}

	public Calc() {
		this(null);
	}

	public Calc(BookDocument document) {
		// The helper is built first because applyInitialBounds and the listeners below reach the
		// application and views only through it.
		helper = (CalcEditorHelper) createHelper(new CalcDocumentView(this));
		helper.initialize(this, document);

		applyInitialBounds();

		// Closing is handled by the listener below. In preview mode, closing only leaves preview;
		// while the sheet view has a dialog host the close is ignored; otherwise the close action
		// closes the frame.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				if (isPreviewMode()) {
					setPreviewMode(false);
				} else {
					CalcSheetView calcSheetView = (CalcSheetView) getBookView();
					if (calcSheetView.getDialogHost() != null) {
						return;
					}
					CVCloseAction.INSTANCE.closeFrame((CalcViewFrame) e.getSource());
				}
			}
		});

		addWindowListener(new WindowAdapter() {

			// On reactivation, focus returns to the component recorded by the focus listener, if
			// any.
			public void windowActivated(WindowEvent e) {
				if (getFocusOwner(Calc.this) != null) {
					getFocusOwner(Calc.this).requestFocusInWindow();
				}
			}
		});

		addComponentListener(new WindowBoundsListener(this));

		KeyboardFocusManager kfm = KeyboardFocusManager
				.getCurrentKeyboardFocusManager();
		focusListener = new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				Component c = (Component) evt.getNewValue();
				if (c != null && Calc.this.isAncestorOf(c)) {
					setFocusOwner(Calc.this, c);
				}
				com.tf.calcview.ui.EditModeCondition.INSTANCE.update();
			}
		};
		// The listener is registered on the global keyboard focus manager, and a permanent focus
		// change is recorded as this frame's focus owner only when the component is inside this frame.
		kfm.addPropertyChangeListener("permanentFocusOwner", focusListener);
	}

	/**
	 * With at most one book and a stored x of -1, the frame takes the preference screen bounds.
	 * Otherwise the stored rectangle is clamped: negative x or y becomes 0, and an edge past the
	 * screen pulls the origin back. For example, on a 1920-pixel-wide screen, x=1800 with w=400
	 * gives x=1520.
	 */
	private void applyInitialBounds() {
		Dimension screenSize = getToolkit().getScreenSize();
		if (CalcPreferences.isFullScreenMode()) {
			setExtendedState(maximizedState);
			setUndecorated(true);
		}
		int books = getApplication().getBookCount();

		int x = CalcPreferences.getFrameX();
		int y = CalcPreferences.getFrameY();
		int w = CalcPreferences.getFrameWidth();
		int h = CalcPreferences.getFrameHeight();

		if (books <= 1) {
			if (x == -1) {
				setBounds(CalcPreferences.getScreenBounds());
			} else {
				if (x < 0) {
					x = 0;
				}

				if (y < 0) {
					y = 0;
				}

				if ((x + w) > screenSize.width) {
					x = screenSize.width - w;
				}

				if ((y + h) > screenSize.height) {
					y = screenSize.height - h;
				}

				setBounds(x, y, w, h);
			}
			if (CalcPreferences.isMaximized()) {
			}

		} else {
			// With more than one book, a new window copies the bounds of the last registered
			// frame. If there is none, it falls back to the clamped stored rectangle.
			JFrame latestFrame = (JFrame) CalcViewRegistry.getLastFrame();
			if (latestFrame == null) {
				if (x < 0) {
					x = 0;
				}

				if (y < 0) {
					y = 0;
				}

				if ((x + w) > screenSize.width) {
					x = screenSize.width - w;
				}

				if ((y + h) > screenSize.height) {
					y = screenSize.height - h;
				}

				setBounds(x, y, w, h);
				DialogUtils.adjustLocation(this);

				if (CalcPreferences.isMaximized()) {
				}
			} else {
				setBounds(latestFrame.getBounds());
				DialogUtils.adjustLocation(this);
				boolean isMaximized = (latestFrame.getExtendedState() & MAXIMIZED_BOTH) == MAXIMIZED_BOTH;
				if (isMaximized) {
				}
			}
		}

	}

	public void addListener(CalcViewListener listener) {
		helper.addListener(listener);
	}

	/**
	 * The edit is given a clone of the current selection ranges rather than the live list, so it
	 * keeps the selection as it stood when the edit began.
	 */
	public SelectionCompoundEdit getUndoManager(String undoName) {
		CalcSheetView spreadsheetEditorView = (CalcSheetView) getBookView();
		return new SelectionCompoundEdit(undoName, spreadsheetEditorView
				.getSheetView(), getDocument2(), (RangeList) getDocument2()
				.getSelectionRanges().clone());
	}

	/**
	 * Disposes the helper's views and resets the "windowModifed" root-pane property to false.
	 */
	public void destoryBookView() {
		helper.disposeViews();
		getRootPane().putClientProperty("windowModifed", Boolean.FALSE);
	}

	public ActionMap getActionMap() {
		return helper.getActionMap();
	}

	/**
	 * Returns null when no book is loaded, so callers must check before use.
	 */
	public final SheetDocument getDocument2() {
		CalcBook book = getBook();

		if (book == null) {
			return null;
		} else {
			return (SheetDocument) book.getDocumentModel();
		}
	}

	public CalcApplication getApplication() {
		return helper.getCalcApplication();
	}

	public String getApplicationName() {
		return helper.getApplicationName();
	}

	public CalcBook getBook() {
		return helper.getBook();
	}

	public BaseBookView getBookView() {
		return helper.getBookView();
	}

	public MainBean getMainBean() {
		return helper.getMainBean();
	}

	public boolean isPreviewMode() {
		return helper.isPreviewMode();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		helper.propertyChange(evt);
	}

	public void removeListener(CalcViewListener listener) {
		helper.removeListener(listener);
	}

	public void setPreviewMode(boolean isPreviewMode) {
		helper.setPreviewMode(isPreviewMode);
	}

	/**
	 * The event must be a CommandEvent whose source is a CalcViewFrame. A temporary path asks for
	 * confirmation and, on result 0, runs Save As. A modified document offers a choice: option 0
	 * activates this frame and saves, option 1 continues without saving, and any other answer
	 * cancels the command. An unmodified file needs no prompt.
	 */
	public void handleSaveRequest(PropertyChangeEvent evt) {
		CommandEvent e = (CommandEvent) evt;
		CalcViewFrame window = (CalcViewFrame) e.getSource();
		String filePath = getBookView().getBookDocument().getString("String Path", null);
		filePath = ViewUtils.normalizePath(filePath);
		if (ViewUtils.isTemporaryPath(filePath)) {
			int result = MessageBox.showConfirmDialog(this, UiResources
					.getMessage(43), getApplicationName(), 0, 2);
			if (result != 0) {
				return;
			}
			SaveAsAction.INSTANCE.actionPerformed(null);
		} else if (((CalcDocumentView) getMainBean()).isModified()) {
			switch (MessageBox.showOptionDialog(this, MessageFormatter.format(UiResources
					.getMessage(1),
					filePath), getApplicationName(), 1)) {
			case 0:
				CalcViewRegistry.getInstance().setActiveFrame(window);
				SaveAction saveAction = SaveAction.INSTANCE;
				saveAction.actionPerformed(null);
				break;
			case 1:
				break;
			default:
				e.cancel();
				break;
			}
		}
	}

	/**
	 * Shows the given document in this window.
	 */
	public void showBook(BookDocument document) {

		String filePath = document.getString("String Path", null);
		// Only documents with a real path go into the recent-file list.
		if (!ViewUtils.isEmptyPath(filePath)) { // Open File
			CalcPreferences.addRecentFile(filePath);
		}

		CalcBook book = document.getBook();

		CalcSheetView calcSheetView = (CalcSheetView) getBookView();
		calcSheetView.setBookDocument(document);
		if (!calcSheetView.isVisible()) {
			calcSheetView.setVisible(true);
		}
		// This runs before switchSheet; it changes the active sheet while it works, but restores
		// the original index.
		applyTabColors();
		calcSheetView.switchSheet(book.getActiveSheetIndex());

		calcSheetView.getParent().validate();

		setActiveUndoSupported(calcSheetView);
		calcSheetView.requestFocus();

		// Default Setting
		if (ViewUtils.isEmptyPath(document.getString("String Path", null))) {
			calcSheetView.setFormatLocale(FontUtils.getDefaultLocale(),
					FormatTypes.getDefault());
		}

		// The size change is routed through propertyChange, so the helper processes it as it would
		// any other property event.
		CalcPropertyEvent sizeChangeEvent = new CalcPropertyEvent(this, "sizeChanged", null, null);
		this.propertyChange(sizeChangeEvent);

		DrawingView drawingView = helper.getDrawingBar();

		// The drawing bar becomes editable only when this is the only book and the view mode
		// allows editing. A non-editable mode also sends a protection event. With several books in
		// an editable mode, the drawing bar is left as it was.
		if ((getApplication().getBookCount() == 1) && CalcViewAccessor.ViewModes.isEditable()) {
			drawingView.setEditable(true);
			UiStateManager.INSTANCE.update();
		} else if (!CalcViewAccessor.ViewModes.isEditable()) {
			propertyChange(new CalcPropertyEvent(this, "protectionPermission", null, null));
			drawingView.setEditable(false);
			UiStateManager.INSTANCE.update();
		}
		
		calcSheetView.updateView();
		
		CalcViewer.updateTitle(this);
	}

	/**
	 * For each sheet that has rows, this makes the sheet active and selects a single range whose
	 * first and last rows match the sheet's. The same CellRange is reused on each pass, and sheets
	 * with no rows are skipped.
	 */
	private void applyTabColors() {
		CalcBook book = getBook();
		int origIndex = book.getActiveSheetIndex();
		int origCount = book.getSheetCount();
		CellRange cr = new CellRange();
		cr.add(new CcDocumentRowRange(0, 0, 0, CcDocumentRowRange.MAX_COLUMN));
		for (int i = 0; i < origCount; ++i) {
			ActiveSheet sheet = book.getSheet(i);
			if (sheet.getRowCount() > 0) {
				book.setActiveSheetIndex(i);
				cr.setSheetIndex(i);
				cr.getRange(0).setFirstRow(sheet.getFirstRow());
				cr.getRange(0).setLastRow(sheet.getLastRow());
				
				((CellEditorView)getBookView().getEditorView()).setSelection(new RangeList(cr));
			}
		}
		book.setActiveSheetIndex(origIndex);
	}

	/**
	 * Returns the document path, or null while no book view exists.
	 */
	public String getDocument() {
		BaseBookView bookView = getBookView();
		if (bookView == null) {
			return null;
		}
		return bookView.getBookDocument().getString("String Path", null);
	}

	public Window getWindow() {
		return this;
	}

	public void installIconImage() {
		setIconImage(CalcResources.getCalcIcon());
	}

	/**
	 * Loading is refused while a template is opening. A hidden book view always accepts a
	 * document; a visible one accepts only when its document is flagged "boolean Ignorable".
	 */
	public boolean isDocumentLoadable() {
		if (TemplateAction.opening) {
			return false;
		}
		
		BaseBookView bookView = getBookView();
		if (!bookView.isVisible()) {
			return true;
		}

		boolean ignorable = bookView.getBookDocument().getBoolean(
				"boolean Ignorable", false);
		if (ignorable) {
			return true;
		} else {
			return false;
		}
	}

	public void restoreDocument() {
	}

	/**
	 * A null name runs file recovery when at most one book is open; otherwise it clears the
	 * Ignorable flag so the current book is not replaced. A file that is already open closes this
	 * window and reopens the file through the application; any other file opens into this window.
	 */
	public void setDocument(String docName) {
		if (docName == null) {
			if (getSharedApplication().getBookCount() <= 1) {
				// Recovery may open books of its own, so the count is checked again after it
				// returns.
				AutoSaver.recoverFiles(this);
				// The recovery dialog took the focus; unless a recovered book opened a window of its
				// own, the sheet of this window gets it back.
				if (getSharedApplication().getBookCount() <= 1) {
					getBookView().requestFocus();
				}
			} else {
				getBookView().getBookDocument().setBoolean("boolean Ignorable",
						false);
			}
		} else if (TemplateAction.isTemplateUrl(docName)) {
			TemplateAction.openTemplate(this, docName);
		} else {
			String fileName = ViewUtils.normalizePath(docName);
			if(getSharedApplication().isOpen(fileName)){
			    CVCloseAction.close(this);
			    CVOpenAction.openFile(fileName, getApplication());
			}
			else{
			    CVOpenAction.INSTANCE.open(this, docName);
			}
		}
	}

	/**
	 * Returns 0 when the window may close and is disposed, and 1 when the user cancelled. An
	 * unmodified book closes without a prompt, and both Save and Don't Save lead to disposal.
	 */
	public int terminate() {
		String filePath = getBookView().getBookDocument().getString("String Path", null);
		CalcDocumentView tempView = (CalcDocumentView) getMainBean();
		int status = 0;
		if (tempView.isModified()) {
			CalcViewRegistry.getInstance().setActiveFrame(this);
			switch (MessageBox.showOptionDialog(this, MessageFormatter.format(UiResources
					.getMessage(1),
					filePath), getApplicationName(), 1)) {
			case 0:
				SaveAction saveAction = SaveAction.INSTANCE;
				saveAction.actionPerformed(null);
				status = 0;
				break;
			case 1:
				status = 0;
				break;
			default:
				status = 1;
				break;
			}
		}

		if (status == 0) {
			dispose();
		}
		return status;
	}

	public int getInputMode() {
		return helper.computeInputMode();
	}

	/**
	 * The focus listener is registered on the global focus manager, so it must be removed here.
	 * Without this, it would keep this frame reachable and keep recording focus for it. Once no
	 * books remain, the next new book number is reset to 1.
	 */
	public void dispose() {
		super.dispose();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(
				"permanentFocusOwner", focusListener);

		CalcSheetView calcSheetView = (CalcSheetView) getBookView();
		AutoSaver ar = calcSheetView.getBookController();
		ar.discardSaved();
		ar.getDocumentManager().close();

		helper.release();

		CalcApplication calcApplication = getApplication();
		if (calcApplication.getRemainingBookCount() <= 0) {
			calcApplication.putProperty("NextBookNumber", new Integer(1));
		}
	}

	/**
	 * Closes only the frame. Unlike dispose, it leaves the focus listener, autosave data and
	 * helper in place.
	 */
	public void disposeFrame() {
		super.dispose();
	}

	public DisposeSupport getDisposeSupport() {
		return helper.getDisposeSupport();
	}

	public CalcUndoManager createDefaultUndoManager() {
		return helper.createDefaultUndoManager();
	}

	public void setActiveUndoManager(CalcUndoManager undoManager) {
		helper.replaceUndoManager(undoManager);
	}

	public CalcUndoManager getActiveUndoManager() {
		return helper.getActiveUndoManager();
	}

	public CalcUndoManager getDefaultUndoManager() {
		return helper.getDefaultUndoManager();
	}

	public JTextComponent getActiveTextComponent() {
		return helper.findFocusedTextComponent();
	}

	public void setActiveUndoSupported(UndoableComponent undoSupport) {
		helper.setUndoSupported(undoSupport);
	}

	public UndoableComponent getActiveUndoSupported() {
		return (UndoableComponent) helper.getActiveUndoSupported();
	}

	public DrawingView getDrawingView() {
		return helper.getDrawingBar();
	}

	public String getApplicationID() {
		return helper.getEditorId();
	}

	public boolean isSelectionSupported() {
		return true;
	}

	/**
	 * Save the last document if needed.
	 */
	public void coerceAutoSave() {
		CalcSheetView calcSheetView = (CalcSheetView) getBookView();
		// Does nothing while no book view exists.
		if (calcSheetView != null) {
			calcSheetView.getBookController().saveFile(false, true);
		}
	}

	public EditorHelper createHelper(MainBean mainBean) {
		return new CalcEditorHelper(mainBean, (byte) 0);
	}

	public byte getExecutionMode() {
		return helper.getExecutionMode();
	}

	public Locale getDocumentLocale() {
		return helper.getDocumentLocale();
	}

	public void setDocumentLocale(Locale locale) {
		helper.setDocumentLocale(locale);
	}

	public void restoreExtendedState() {
		// Re-maximizes only when the preferences record a maximized window.
		if (CalcPreferences.isMaximized()) {
			applyExtendedState(maximizedState);
		}
	}

	/**
	 * Static accessors let the anonymous listeners in the constructor read and write the private
	 * focusOwner field of a given frame.
	 */
	static Component getFocusOwner(Calc a0) {		
		return a0.focusOwner;
	}

	static Component setFocusOwner(Calc a0, Component a1) {		
		a0.focusOwner = a1;
		return a1;
	}

}
