package com.tf.calcedit;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.bean.MainBean;
import com.tf.calcview.control.ZoomControl;
import com.tf.calcview.util.CalcUndoManager;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.DisposeSupport;
import com.tf.calcview.util.EventDispatcher;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.xcom.util.UndoSupport;

import java.awt.Component;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.ActionMap;
import javax.swing.RootPaneContainer;

/**
 * The helper an editing frame (window or applet) runs its editing parts through: the main bean
 * with the book and its view, the listeners told of property changes, the undo managers and the
 * undo support they listen to, zoom controls, the preview and execution modes and the release of
 * everything when the frame closes. Property changes reach the listeners and the protected hook
 * onPropertyChange.
 */
public class EditorHelper implements com.tf.calcview.util.EditorHelper, PropertyChangeListener {

	private final MainBean mainBean;
	private byte executionMode;
	private CalcViewFrame frame;
	private final EventDispatcher eventHandler = new EventDispatcher();
	private final List listeners = new ArrayList();
	private final List zoomControls = new ArrayList();
	private CalcUndoManager defaultUndoManager;
	private CalcUndoManager activeUndoManager;
	private UndoSupport undoSupport;
	private final DisposeSupport disposeSupport = new DisposeSupport();
	private boolean previewMode;
	/** The window's contents while it shows the print preview. */
	private java.awt.Container previewContent;
	private Locale documentLocale = Locale.getDefault();
	private boolean released;

	public EditorHelper(MainBean mainBean, byte executionMode) {
		this.mainBean = mainBean;
		this.executionMode = executionMode;
	}

	public EditorHelper(MainBean mainBean) {
		this(mainBean, (byte) 0);
	}

	// ---- main bean, frame, book

	public MainBean getMainBean() {
		return mainBean;
	}

	/**
	 * The frame showing the main bean: the one given with setFrame, else the frame of the book
	 * view, else the registered or open frame whose main bean this is.
	 */
	public CalcViewFrame getFrame() {
		if (frame != null) {
			return frame;
		}
		BaseBookView view = getBookView();
		if (view != null && view.getFrame() != null) {
			return view.getFrame();
		}
		CalcViewFrame[] frames = CalcViewRegistry.getInstance().getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] != null && frames[i].getMainBean() == mainBean) {
				return frames[i];
			}
		}
		Frame[] all = Frame.getFrames();
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof CalcViewFrame && ((CalcViewFrame) all[i]).getMainBean() == mainBean) {
				return (CalcViewFrame) all[i];
			}
		}
		Component c = mainBean == null ? null : mainBean.getViewComponent();
		while (c != null) {
			if (c instanceof CalcViewFrame) {
				return (CalcViewFrame) c;
			}
			c = c.getParent();
		}
		return null;
	}

	public void setFrame(CalcViewFrame frame) {
		this.frame = frame;
	}

	/** The book view of the main bean, or null before it is made. */
	public BaseBookView getBookView() {
		if (mainBean == null) {
			return null;
		}
		Component c = mainBean.getViewComponent();
		return c instanceof BaseBookView ? (BaseBookView) c : null;
	}

	/** The book of the main bean. */
	public CalcBook getBook() {
		if (mainBean == null) {
			return null;
		}
		Object model = mainBean.getModel();
		if (model instanceof CalcBook) {
			return (CalcBook) model;
		}
		BaseBookView view = getBookView();
		return view == null ? null : view.getBook();
	}

	public ActionMap getActionMap() {
		return mainBean == null ? null : mainBean.getActionMap();
	}

	/** The selection of the active sheet. */
	public Object getSelection() {
		CalcBook book = getBook();
		if (book == null) {
			return null;
		}
		ActiveSheet sheet = book.getActiveSheet();
		if (sheet == null) {
			return null;
		}
		com.tf.drawing.IShapeList shapes = sheet.getShapeSelection(); // a selected chart shape: its chart is the selection
		if (shapes != null && shapes.getShapeCount() == 1 && shapes.getShape(0) instanceof com.tf.ccdoc.ChartShape) {
			return com.tf.chart.ChartSelection.getInstance();
		}
		if (shapes != null && shapes.getShapeCount() > 0) { // selected shapes are the selection
			return shapes;
		}
		if (sheet.getSelection() != null) { // the selection conditions read its lock state
			sheet.getSelection().setLockState(sheet.getProtection().getLockState(sheet.getSelection()));
		}
		return sheet.getSelection();
	}

	public String getApplicationName() {
		CalcViewFrame f = frame;
		if (f != null && f.getApplication() != null) {
			return f.getApplication().getName();
		}
		return "Calc";
	}

	// ---- events

	public EventDispatcher getEventHandler() {
		return eventHandler;
	}

	public synchronized void addListener(CalcViewListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(CalcViewListener listener) {
		listeners.remove(listener);
	}

	/** Sends a property change to the listeners and the handlers, then to onPropertyChange. */
	public void dispatchPropertyChange(PropertyChangeEvent e) {
		if (released) {
			return;
		}
		CalcViewListener[] list;
		synchronized (this) {
			list = (CalcViewListener[]) listeners.toArray(new CalcViewListener[listeners.size()]);
		}
		for (int i = 0; i < list.length; i++) {
			if (list[i] != e.getSource()) {
				list[i].propertyChange(e);
			}
		}
		eventHandler.propertyChange(e);
		if ("zoom".equals(e.getPropertyName()) && e.getNewValue() instanceof Number) {
			int percent = ((Number) e.getNewValue()).intValue();
			for (int i = 0; i < zoomControls.size(); i++) {
				((ZoomControl) zoomControls.get(i)).setZoom(percent);
			}
		}
		onPropertyChange(e);
	}

	public void propertyChange(PropertyChangeEvent e) {
		dispatchPropertyChange(e);
	}

	/** Called for every property change after the listeners and the zoom controls; subclasses react here. */
	protected void onPropertyChange(PropertyChangeEvent e) {
	}

	/** A control that shows the zoom; it follows "zoom" property changes. */
	public void addZoomControl(ZoomControl control) {
		if (control != null && !zoomControls.contains(control)) {
			zoomControls.add(control);
		}
	}

	// ---- undo

	public CalcUndoManager createDefaultUndoManager() {
		return new CalcUndoManager();
	}

	/** The undo manager of the sheets, made on first use. */
	public CalcUndoManager getDefaultUndoManager() {
		if (defaultUndoManager == null) {
			defaultUndoManager = createDefaultUndoManager();
		}
		return defaultUndoManager;
	}

	/** The undo manager edits go to now (the sheets' one, or a text editor's one). */
	public CalcUndoManager getActiveUndoManager() {
		if (activeUndoManager == null) {
			activeUndoManager = getDefaultUndoManager();
		}
		return activeUndoManager;
	}

	/** Makes manager the active undo manager; it listens to the current undo support. */
	public void replaceUndoManager(CalcUndoManager manager) {
		CalcUndoManager old = activeUndoManager;
		if (undoSupport != null && old != null && old != manager) {
			undoSupport.removeUndoableEditListener(old);
		}
		activeUndoManager = manager;
		if (undoSupport != null && manager != null && old != manager) {
			undoSupport.addUndoableEditListener(manager);
		}
		dispatchPropertyChange(new PropertyChangeEvent(this, "undoManager", old, manager));
	}

	/** The undo support whose edits the active undo manager records. */
	public UndoSupport getUndoSupported() {
		return undoSupport;
	}

	public UndoSupport getActiveUndoSupported() {
		return undoSupport;
	}

	public void setUndoSupported(UndoSupport support) {
		this.undoSupport = support;
	}

	// ---- modes

	public boolean isPreviewMode() {
		return previewMode;
	}

	public void setPreviewMode(boolean previewMode) {
		boolean old = this.previewMode;
		this.previewMode = previewMode;
		if (old != previewMode) {
			dispatchPropertyChange(new PropertyChangeEvent(this, "previewMode",
				Boolean.valueOf(old), Boolean.valueOf(previewMode)));
			showPreview(previewMode);
		}
	}

	/** In preview mode the window shows the pages of the active sheet in place of its contents. */
	private void showPreview(boolean preview) {
		CalcViewFrame f = getFrame();
		BaseBookView view = getBookView();
		if (!(f instanceof RootPaneContainer)) {
			return;
		}
		RootPaneContainer window = (RootPaneContainer) f;
		if (preview && view != null && view.getActiveSheet() != null) {
			previewContent = window.getContentPane();
			window.setContentPane(new com.tf.calcview.action.PrintPreviewPanel(f, view.getActiveSheet()));
		} else if (!preview && previewContent != null) {
			window.setContentPane(previewContent);
			previewContent = null;
		}
		window.getRootPane().revalidate();
		window.getRootPane().repaint();
	}

	/** How the editor runs: 0 a window, other values embedded or viewer modes. */
	public byte getExecutionMode() {
		return executionMode;
	}

	public void setExecutionMode(byte mode) {
		this.executionMode = mode;
	}

	public Locale getDocumentLocale() {
		return documentLocale;
	}

	public void setDocumentLocale(Locale locale) {
		this.documentLocale = locale == null ? Locale.getDefault() : locale;
	}

	// ---- release

	public DisposeSupport getDisposeSupport() {
		return disposeSupport;
	}

	/** Releases the views of the main bean. */
	public void disposeViews() {
		if (mainBean != null) {
			mainBean.releaseView();
		}
	}

	/** Releases what the helper holds; the frame stays open. */
	public void release() {
		if (released) {
			return;
		}
		released = true;
		if (undoSupport != null && activeUndoManager != null) {
			undoSupport.removeUndoableEditListener(activeUndoManager);
		}
		if (activeUndoManager != null) {
			activeUndoManager.discardAllEdits();
		}
		synchronized (this) {
			listeners.clear();
		}
		zoomControls.clear();
		disposeSupport.disposeAll();
		eventHandler.dispose();
	}

	/** Releases the views, the helper and the main bean. */
	public void dispose() {
		disposeViews();
		release();
		if (mainBean != null) {
			mainBean.dispose();
		}
	}
}
