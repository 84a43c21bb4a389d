package com.tf.calcview.view;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.control.ScrollBarControl;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The view of a book: up to four panes of the active sheet (split or frozen), their row and column
 * headers, the corner box, the scroll bars and the sheet tab bar. Pane 3 is the top-left (main)
 * pane, 1 top-right, 2 bottom-left, 0 bottom-right, as in ActiveSheet.getActivePane().
 */
public abstract class BaseBookView extends JComponent implements PropertyChangeListener, BookView, CalcBookView {

	public static final String SELECTION_MANIPULATION = "SelectionManipulationImpl";

	public static final int HEADER_HEIGHT = 20;
	public static final int HEADER_WIDTH = 40;
	public static final int TAB_BAR_HEIGHT = 20;

	protected CalcViewFrame frame;
	protected BookDocument bookDocument;

	/** Panes by index; see the class comment. */
	protected CalcEditorView[] sheetViews;
	/** Column headers: 0 over the right panes, 1 (main) over the left panes. */
	protected JComponent[] columnHeaders;
	/** Row headers: 0 beside the bottom panes, 1 (main) beside the top panes. */
	protected JComponent[] rowHeaders;
	/** The corner box between the headers. */
	protected Component sheetIndex;
	protected ViewState stateFlags;
	/** Vertical bars: 0 scrolls the bottom (or only) panes, 1 the top panes of a split. */
	protected ScrollBarControl[] rowManager;
	/** Horizontal bars: 0 scrolls the right (or only) panes, 1 the left panes of a split. */
	protected ScrollBarControl[] columnManager;

	private SheetTabBase sheetTabBar;
	private CalcEditorView editorView;
	private ReferenceStateModel referenceState;
	private CellDragHandler dragHandler;
	private ScrollAdjustmentHandler adjustmentHandler;
	private CVWheelHandler wheelHandler;
	private ScrollStateProvider scrollStateResolver;
	private ReferencePainter referencePainter;
	private PopupMenuController popupController;
	private boolean editing;
	private boolean splitEnabled = true;
	private boolean updating;
	private boolean selectionVisible = true;
	private final DragState dragState = new DragState();
	private final MouseState mouseState = new MouseState();
	private final SelectionMode selectionMode = new SelectionMode();
	private final InputHandler inputHandler = new InputHandler();
	private final EditHandler editHandler = new EditHandler();

	public BaseBookView(CalcViewFrame frame) {
		this.frame = frame;
		setLayout(new BookLayout());
		setOpaque(true);
		setBackground(Color.white);
		setFocusable(true);
		createStateFlags();
		referenceState = createReferenceState();
		rowManager = new ScrollBarControl[] {new ScrollBarControl(JScrollBar.VERTICAL),
				new ScrollBarControl(JScrollBar.VERTICAL)};
		columnManager = new ScrollBarControl[] {new ScrollBarControl(JScrollBar.HORIZONTAL),
				new ScrollBarControl(JScrollBar.HORIZONTAL)};
		add(BookLayout.VSCROLL_0, rowManager[0]);
		add(BookLayout.VSCROLL_1, rowManager[1]);
		add(BookLayout.HSCROLL_0, columnManager[0]);
		add(BookLayout.HSCROLL_1, columnManager[1]);
		setupChildren();
		if (editorView == null && sheetViews != null) {
			editorView = sheetViews[3];
		}
		dragHandler = createDragHandler();
		adjustmentHandler = createAdjustmentHandler();
		wheelHandler = createWheelHandler();
		scrollStateResolver = createScrollStateResolver();
		referencePainter = new ReferencePainter(this);
		popupController = new PopupMenuController(this);
		for (int i = 0; i < 2; i++) {
			if (adjustmentHandler != null) {
				rowManager[i].addAdjustmentListener(adjustmentHandler);
				columnManager[i].addAdjustmentListener(adjustmentHandler);
			}
		}
		if (sheetViews != null) {
			for (int i = 0; i < sheetViews.length; i++) {
				if (wheelHandler != null) {
					sheetViews[i].addMouseWheelListener(wheelHandler);
				}
				if (dragHandler instanceof MouseMotionListener) {
					sheetViews[i].addMouseMotionListener((MouseMotionListener) dragHandler);
				}
				sheetViews[i].addMouseListener(mouseState);
				sheetViews[i].addMouseMotionListener(mouseState);
			}
		}
		putClientProperty(SELECTION_MANIPULATION, new SelectionMover(this));
	}

	// ---- hooks

	/** Adds the panes, headers, corner box and tab bar. */
	protected void setupChildren() {
		sheetViews = new CalcEditorView[4];
		sheetViews[0] = new CalcEditorView(this, false, false);
		sheetViews[1] = new CalcEditorView(this, true, false);
		sheetViews[2] = new CalcEditorView(this, false, true);
		sheetViews[3] = new CalcEditorView(this, true, true);
		add("SHEETVIEW_LOWER_RIGHT", sheetViews[0]);
		add("SHEETVIEW_UPPER_RIGHT", sheetViews[1]);
		add("SHEETVIEW_LOWER_LEFT", sheetViews[2]);
		add("SHEETVIEW_MAIN", sheetViews[3]);
		columnHeaders = new JComponent[] {new HeaderStrip(sheetViews[1], true), new HeaderStrip(sheetViews[3], true)};
		rowHeaders = new JComponent[] {new HeaderStrip(sheetViews[2], false), new HeaderStrip(sheetViews[3], false)};
		add("SUB_COL_HEADER", columnHeaders[0]);
		add("SUB_ROW_HEADER", rowHeaders[0]);
		add("MAIN_ROW_HEADER", rowHeaders[1]);
		add("MAIN_COL_HEADER", columnHeaders[1]);
		sheetIndex = new HeaderStrip(null, false);
		add("SHEET_INDEX", sheetIndex);
		setSheetTabBar(new SheetTabBase(this));
		add("SHEET_TAB", getSheetTabBar());
	}

	protected void createStateFlags() {
		stateFlags = new ViewState();
	}

	protected ReferenceStateModel createReferenceState() {
		return new ViewState();
	}

	protected CellDragHandler createDragHandler() {
		return new ViewDragHandler();
	}

	protected ScrollAdjustmentHandler createAdjustmentHandler() {
		return new ScrollAdjustmentHandler(this, rowManager, columnManager);
	}

	protected CVWheelHandler createWheelHandler() {
		return new CVWheelHandler(this);
	}

	protected ScrollStateProvider createScrollStateResolver() {
		return null;
	}

	// ---- book and sheet

	public CalcViewFrame getFrame() {
		return frame;
	}

	public BookDocument getBookDocument() {
		return bookDocument;
	}

	/** The typed book properties ("String Path", "boolean Ignorable", ...). */
	public BookDocument getPreferences() {
		return bookDocument;
	}

	public BookDocument getProperties() {
		return bookDocument;
	}

	public void setBookDocument(BookDocument document) {
		this.bookDocument = document;
		// the main bean's model is the book shown (the frame's getBook and the bean's drawing
		// parts go through it)
		com.tf.calcview.bean.MainBean bean = getMainBean();
		if (bean != null && document != null && document.getBook() != null && bean.getModel() != document.getBook()) {
			bean.setModel(document.getBook());
		}
		if (sheetTabBar != null) {
			sheetTabBar.refreshTabs();
		}
		updateView();
	}

	public CalcBook getBook() {
		return bookDocument == null ? null : bookDocument.getBook();
	}

	public CalcBook getDocument() {
		return getBook();
	}

	/** The book's main bean (the document view of the frame). */
	public com.tf.calcview.bean.MainBean getDocumentView() {
		return getMainBean();
	}

	public com.tf.calcview.bean.MainBean getMainBean() {
		return frame == null ? null : frame.getMainBean();
	}

	public ActiveSheet getActiveSheet() {
		CalcBook book = getBook();
		return book == null ? null : book.getActiveSheet();
	}

	public ActiveSheet getSheet() {
		return getActiveSheet();
	}

	/** Shows the sheet at index: makes it active and lays the panes out for it. */
	public void selectSheet(int index) {
		CalcBook book = getBook();
		if (book == null || index < 0 || index >= book.getSheetCount()) {
			return;
		}
		book.setActiveSheetIndex(index);
		showSheet(index);
	}

	public void showSheet(int index) {
		splitEnabled = true; // the shown sheet's own split or freeze is laid out
		if (sheetTabBar != null) {
			sheetTabBar.ensureTabVisible(index);
		}
		updateView();
	}

	// ---- panes

	public CalcEditorView getSheetViewAt(int index) {
		return sheetViews == null ? null : sheetViews[index];
	}

	public SheetPane getPane(int index) {
		return getSheetViewAt(index);
	}

	/** The pane holding the cell cursor. */
	public SheetPane getActivePane() {
		return getActiveView();
	}

	public CalcEditorView getActiveView() {
		ActiveSheet sheet = getActiveSheet();
		if (sheetViews == null) {
			return null;
		}
		if (sheet != null) {
			int p = sheet.getActivePane();
			if (p >= 0 && p < 4 && sheetViews[p].isVisible()) {
				return sheetViews[p];
			}
		}
		return editorView != null ? editorView : sheetViews[3];
	}

	public CalcEditorView getCurrentView() {
		return getActiveView();
	}

	public CalcEditorView getEditorView() {
		return editorView != null ? editorView : getActiveView();
	}

	public void setEditorView(CalcEditorView view) {
		this.editorView = view;
		if (view != null && sheetViews != null) {
			ActiveSheet sheet = getActiveSheet();
			for (int i = 0; i < sheetViews.length; i++) {
				if (sheetViews[i] == view && sheet != null) {
					sheet.setActivePane(i);
				}
			}
		}
	}

	/** The pane whose shapes are shown and edited (a viewport for the drawing layer). */
	public CalcEditorView getContentView() {
		return getEditorView();
	}

	public CalcEditorView getDrawingView() {
		return getEditorView();
	}

	public CalcEditorView getDrawingContext() {
		return getEditorView();
	}

	/** What the frame has selected: 0 cells, 1 shapes or other objects. */
	public int getSelectionType() {
		Object sel = frame == null ? null : frame.getSelection();
		return sel == null || sel instanceof CellRange ? 0 : 1;
	}

	/** Shows a cell: makes its sheet active and scrolls the pane to it. */
	public void showCell(CalcEditorView pane, int sheetIndex, CcDocumentRowRange cell) {
		CalcBook book = getBook();
		if (book != null && sheetIndex != book.getActiveSheetIndex()) {
			selectSheet(sheetIndex);
		}
		CalcEditorView view = pane != null ? pane : getActiveView();
		if (view != null && cell != null) {
			view.scrollToCell(cell.getMinRow(), cell.getMinCol());
		}
		repaintPanes();
	}

	/** Same as showCell: shows the active cell of a sheet. */
	public void showActiveCell(CalcEditorView pane, int sheetIndex, CcDocumentRowRange cell) {
		showCell(pane, sheetIndex, cell);
	}

	/** The component showing the book (this view with its panes). */
	public Component getViewComponent() {
		return this;
	}

	public Component getSheetPanel() {
		return this;
	}

	/** The pane of the active cell. */
	public CalcEditorView getCellView() {
		return getCurrentView();
	}

	public CalcEditorView getCellEditor() {
		return getActiveView();
	}

	public CalcEditorView getEditor() {
		return getActiveView();
	}

	public SheetPane getSheetPane() {
		return getActiveView();
	}

	public Component getGridComponent() {
		return getActiveView();
	}

	public JComponent[] getColumnHeaders() {
		return columnHeaders;
	}

	public JComponent[] getRowHeaders() {
		return rowHeaders;
	}

	public SheetTabBase getSheetTabBar() {
		return sheetTabBar;
	}

	public void setSheetTabBar(SheetTabBase bar) {
		this.sheetTabBar = bar;
	}

	public SheetTabBase getTabBar() {
		return sheetTabBar;
	}

	public SheetTabBase getSheetTabs() {
		return sheetTabBar;
	}

	public SheetTabBase getSheetTab() {
		return sheetTabBar;
	}

	public SheetTabBase getTabArea() {
		return sheetTabBar;
	}

	public ViewState getViewState() {
		return stateFlags;
	}

	public Component getSheetComponent() {
		return getActiveView();
	}

	public ViewState getStateFlags() {
		return stateFlags;
	}

	public ReferenceStateModel getReferenceState() {
		return referenceState;
	}

	public ReferencePainter getReferencePainter() {
		return referencePainter;
	}

	public ScrollStateProvider getScrollStateResolver() {
		return scrollStateResolver;
	}

	/** The viewport (the current pane) shapes of the sheet are placed in. */
	public com.tf.drawing.ViewportModel getRangeSet() {
		return getEditorView();
	}

	// ---- state and handlers

	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		boolean old = this.editing;
		this.editing = editing;
		firePropertyChange("editing", old, editing);
		repaintPanes();
	}

	public boolean isCellEditing() {
		return isEditing();
	}

	public DragState getDragState() {
		return dragState;
	}

	public MouseState getMouseState() {
		return mouseState;
	}

	/** The mouse listener of the grid (the current drag handler). */
	public MouseState getMouseHandler() {
		return mouseState;
	}

	public SelectionMode getSelectionMode() {
		return selectionMode;
	}

	public InputHandler getInputHandler() {
		return inputHandler;
	}

	public EditHandler getEditHandler() {
		return editHandler;
	}

	public PopupMenuController getPopupController() {
		return popupController;
	}

	// ---- selection and scrolling

	/** Selects the range on the sheet of the range and scrolls the pane to it. */
	public void selectRange(SheetPane pane, CellRange range) {
		CalcBook book = getBook();
		if (book == null || range == null || range.getCount() == 0) {
			return;
		}
		int sheetIndex = range.getSheetIndex();
		if (sheetIndex >= 0 && sheetIndex < book.getSheetCount() && sheetIndex != book.getActiveSheetIndex()) {
			selectSheet(sheetIndex);
		}
		ActiveSheet sheet = getActiveSheet();
		RangeList sel = new RangeList(range);
		CcDocumentRowRange first = range.getRange(0);
		sel.setActiveCell(first.getMinRow(), first.getMinCol());
		sheet.setSelection(sel);
		CalcEditorView view = pane instanceof CalcEditorView ? (CalcEditorView) pane : getActiveView();
		if (view != null) {
			view.scrollToCell(first.getMinRow(), first.getMinCol());
		}
		updateView();
	}

	public boolean isSelectionVisible() {
		return selectionVisible;
	}

	/** Hides the selection outline while the sheet changes (e.g. switching sheets). */
	public void setSelectionVisible(boolean visible) {
		this.selectionVisible = visible;
		repaintPanes();
	}

	/** Redraws the shapes of the panes after the drawing layer changed. */
	public void refreshDrawings() {
		repaintPanes();
	}

	/** Moves the scrolling panes by rows and columns. */
	public void scrollBy(int rows, int cols) {
		ActiveSheet sheet = getActiveSheet();
		if (sheet == null) {
			return;
		}
		int minRow = sheet.isFrozen() ? sheet.getSplitRow() : 0;
		int minCol = sheet.isFrozen() ? sheet.getSplitColumn() : 0;
		sheet.setTopRow(clamp(sheet.getTopRow() + rows, minRow, ActiveSheet.MAX_ROW));
		sheet.setScrollColumn(clamp(sheet.getLeftColumn() + cols, minCol, ActiveSheet.MAX_COLUMN));
		updateScrollBars();
		repaintPanes();
	}

	static int clamp(int v, int min, int max) {
		return v < min ? min : (v > max ? max : v);
	}

	public boolean isSplitEnabled() {
		return splitEnabled;
	}

	/** Turns the split/freeze layout on or off; while off only the main pane is shown. */
	public void setSplitEnabled(boolean enabled) {
		this.splitEnabled = enabled;
		revalidate();
		repaint();
	}

	public boolean canPrint(boolean silent) {
		CalcBook book = getBook();
		if (book == null) {
			return false;
		}
		for (int i = 0; i < book.getSheetCount(); i++) {
			ActiveSheet s = book.getSheet(i);
			if (s != null && s.getType() == ActiveSheet.TYPE_CHART) {
				return true;
			}
			if (s != null && s.getLastRow() >= s.getFirstRow() && s.getLastRow() >= 0) {
				return true;
			}
		}
		return false;
	}

	/** Reloads the shape views of the panes from the sheet's object list. */
	public void updateObjects(Object objects) {
		if (sheetViews != null) {
			for (int i = 0; i < sheetViews.length; i++) {
				sheetViews[i].refreshShapes();
			}
		}
		repaintPanes();
	}

	/** Lays the panes out again for the active sheet and repaints. */
	public void updateView() {
		watchActiveSheet();
		if (updating) {
			return;
		}
		updating = true;
		try {
			updateScrollBars();
			revalidate();
			repaintPanes();
			if (sheetTabBar != null) {
				sheetTabBar.repaint();
			}
		} finally {
			updating = false;
		}
	}

	private ActiveSheet watchedSheet;

	private final PropertyChangeListener selectionWatcher = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			if ("selection".equals(e.getPropertyName()) && e.getSource() == getActiveSheet()
					&& frame != null && com.tf.calcview.CalcViewRegistry.getActiveFrame() == frame) {
				fireSelectionChange((RangeList) e.getNewValue());
			} else if (frame != null && e.getSource() == getActiveSheet()
					&& com.tf.calcview.util.ViewUtils.isModifyingProperty(e.getPropertyName())) {
				// a change of the cells reaches the window, whose events go to the active window's
				// view; the view of a window in the background is told directly (it marks its book modified)
				if (com.tf.calcview.CalcViewRegistry.getActiveFrame() == frame) {
					frame.propertyChange(e);
				} else {
					BaseBookView.this.propertyChange(e);
				}
			}
		}
	};

	/** Listens to the selection and the changes of the active sheet (and no longer to the sheet shown before). */
	private void watchActiveSheet() {
		ActiveSheet sheet = getActiveSheet();
		if (sheet != watchedSheet) {
			if (watchedSheet != null) {
				watchedSheet.removePropertyChangeListener(selectionWatcher);
			}
			watchedSheet = sheet;
			if (sheet != null) {
				sheet.addPropertyChangeListener(selectionWatcher);
			}
		}
	}

	/** Tells the window that the selection of the active sheet changed. */
	public void fireSelectionChange(RangeList range) {
		frame.propertyChange(new PropertyChangeEvent(this, "selection", null, range));
	}

	/** Same as updateView: lays the panes out again and repaints them after a change of the cells. */
	public void refreshView() {
		updateView();
	}

	private boolean repaintEnabled = true;

	/**
	 * Turns repaint requests of the view off during a batch of changes and on again; turning them
	 * on does not repaint, the caller repaints once when done.
	 */
	public void setRepaintEnabled(boolean enabled) {
		repaintEnabled = enabled;
	}

	public boolean isRepaintEnabled() {
		return repaintEnabled;
	}

	public void repaint(long tm, int x, int y, int width, int height) {
		if (repaintEnabled) {
			super.repaint(tm, x, y, width, height);
		}
	}

	public void repaint(Rectangle r) {
		if (repaintEnabled) {
			super.repaint(r);
		}
	}

	/** Repaints the cells of a range (with a margin for the selection border) in every pane. */
	public void repaintRange(CcDocumentRowRange range) {
		if (range == null || sheetViews == null) {
			repaintPanes();
			return;
		}
		for (int i = 0; i < sheetViews.length; i++) {
			CalcEditorView pane = sheetViews[i];
			if (pane == null || !pane.isShowing()) {
				continue;
			}
			Rectangle r = pane.rangeRect(range, pane.getVisibleRange());
			if (r != null) {
				pane.repaint(r.x - 3, r.y - 3, r.width + 7, r.height + 7);
			}
		}
	}

	public void repaintPanes() {
		if (sheetViews != null) {
			for (int i = 0; i < sheetViews.length; i++) {
				sheetViews[i].repaint();
			}
		}
		if (columnHeaders != null) {
			for (int i = 0; i < columnHeaders.length; i++) {
				columnHeaders[i].repaint();
				rowHeaders[i].repaint();
			}
		}
	}

	/** Sets the bars' values from the sheet's scroll position. */
	public void updateScrollBars() {
		ActiveSheet sheet = getActiveSheet();
		if (sheet == null || rowManager == null) {
			return;
		}
		if (adjustmentHandler != null) {
			adjustmentHandler.setAdjusting(true);
		}
		try {
			setBar(rowManager[0], sheet.getTopRow(), Math.max(sheet.getLastRow() + 1, sheet.getTopRow()) + 50, ActiveSheet.MAX_ROW + 1);
			setBar(rowManager[1], sheet.getBaseRow(), Math.max(sheet.getLastRow() + 1, sheet.getBaseRow()) + 50, ActiveSheet.MAX_ROW + 1);
			setBar(columnManager[0], sheet.getLeftColumn(), Math.max(sheet.getLastColumn() + 1, sheet.getLeftColumn()) + 10, ActiveSheet.MAX_COLUMN + 1);
			setBar(columnManager[1], sheet.getBaseColumn(), Math.max(sheet.getLastColumn() + 1, sheet.getBaseColumn()) + 10, ActiveSheet.MAX_COLUMN + 1);
		} finally {
			if (adjustmentHandler != null) {
				adjustmentHandler.setAdjusting(false);
			}
		}
	}

	private static void setBar(JScrollBar bar, int value, int used, int limit) {
		int max = Math.min(limit, Math.max(used, value + 1));
		bar.setValues(Math.min(value, max - 1), 1, 0, max);
		bar.setBlockIncrement(10);
	}

	/** Repaints on model changes: cell data, formats, sheet list, active sheet, zoom, split. */
	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		if (name == null) {
			updateView();
			return;
		}
		if (sheetTabBar != null && (name.indexOf("sheet") >= 0 || name.indexOf("Sheet") >= 0)) {
			sheetTabBar.refreshTabs();
		}
		if ("zoom".equals(name) || "split".equals(name) || "freeze".equals(name) || name.indexOf("Sheet") >= 0
				|| name.indexOf("sheet") >= 0 || "rowHeight".equals(name) || "columnWidth".equals(name)) {
			updateView();
		} else {
			repaintPanes();
		}
	}

	// ---- nested helpers

	/** Whether a drag (of a range or a chart series) runs on the grid. */
	public static class DragState {
		private boolean active;

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}
	}

	/** Records the last mouse event on the panes and forwards it to the panes' handlers. */
	public class MouseState implements MouseListener, MouseMotionListener {
		private MouseEvent last;

		public MouseEvent getLastMouseEvent() {
			return last;
		}

		private void record(MouseEvent e) {
			last = e;
		}

		public void mouseClicked(MouseEvent e) {
			record(e);
		}

		public void mousePressed(MouseEvent e) {
			record(e);
			Component c = e.getComponent();
			if (c instanceof CalcEditorView) {
				setEditorView((CalcEditorView) c);
			}
		}

		public void mouseReleased(MouseEvent e) {
			record(e);
			if (e.getComponent() != null && e.getComponent() != getGridComponent()) {
				return;
			}
			dragState.setActive(false);
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/** Also called for drags forwarded from outside the grid (chart series ranges). */
		public void mouseDragged(MouseEvent e) {
			record(e);
			Component c = e.getComponent();
			if (dragState.isActive() && c instanceof CalcEditorView) {
				((CalcEditorView) c).dragSelectionTo(e.getX(), e.getY());
			}
		}

		public void mouseMoved(MouseEvent e) {
			record(e);
		}
	}

	/** The selection mode of the grid: -1 none, else the kind of selection being made. */
	public static class SelectionMode {
		private byte mode = -1;

		public byte getMode() {
			return mode;
		}

		public void setMode(byte mode) {
			this.mode = mode;
		}
	}

	/** Handles input commands coming from outside the grid (status bar, popups). */
	public class InputHandler {
		/** Commands 1, 4, 8 and 9 show the context menu of that kind at x, y of the source. */
		public void handle(int command, Object source, int x, int y) {
			if ((command == 8 || command == 4 || command == 1 || command == 9) && popupController != null) {
				Component c = source instanceof Component ? (Component) source : getActiveView();
				popupController.showPopup(command, c, x, y);
			}
		}
	}

	/** Handles text edits made in components placed over the grid (shape text). */
	public class EditHandler {
		private int lastKind;

		public int getLastKind() {
			return lastKind;
		}

		public void handleTextEdit(int kind, JTextComponent source, int offset, int length) {
			lastKind = kind;
			if (bookDocument != null) {
				bookDocument.setBoolean("boolean Modified", true);
				bookDocument.setBoolean("boolean Ignorable", false);
			}
			if (source != null) {
				source.repaint();
			}
		}
	}

	/** Moves the cell cursor after Enter: the whole selection or the active cell within it. */
	static class SelectionMover implements CalcViewActionKeys {
		private final BaseBookView view;

		SelectionMover(BaseBookView view) {
			this.view = view;
		}

		public void moveSelection() {
			ActiveSheet sheet = view.getActiveSheet();
			if (sheet == null) {
				return;
			}
			RangeList sel = sheet.getSelection();
			int row = clamp(sel.getActiveRow() + 1, 0, ActiveSheet.MAX_ROW);
			RangeList next = new RangeList(row, sel.getActiveColumn());
			next.setActiveCell(row, sel.getActiveColumn());
			sheet.setSelection(next);
			CalcEditorView v = view.getActiveView();
			if (v != null) {
				v.scrollToCell(row, sel.getActiveColumn());
			}
			view.repaintPanes();
		}

		public void moveActiveCell() {
			ActiveSheet sheet = view.getActiveSheet();
			if (sheet == null) {
				return;
			}
			RangeList sel = sheet.getSelection();
			CcDocumentRowRange r = sel.getActiveRange();
			if (r == null) {
				moveSelection();
				return;
			}
			int row = sel.getActiveRow() + 1;
			int col = sel.getActiveColumn();
			if (row > r.getMaxRow()) {
				row = r.getMinRow();
				col++;
				if (col > r.getMaxCol()) {
					col = r.getMinCol();
				}
			}
			sel.setActiveCell(row, col);
			view.repaintPanes();
		}
	}

	/** Column letters or row numbers beside a pane; with no pane it is the corner box. */
	static class HeaderStrip extends JComponent {
		private final CalcEditorView pane;
		private final boolean columns;

		HeaderStrip(CalcEditorView pane, boolean columns) {
			this.pane = pane;
			this.columns = columns;
			setOpaque(true);
			addMouseListener(new java.awt.event.MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					select(e);
				}
			});
		}

		private void select(MouseEvent e) {
			if (pane == null) {
				BaseBookView bv = (BaseBookView) SwingUtilities.getAncestorOfClass(BaseBookView.class, this);
				if (bv != null && bv.getActiveSheet() != null) {
					RangeList all = new RangeList(0, 0, ActiveSheet.MAX_ROW, ActiveSheet.MAX_COLUMN);
					all.setActiveCell(0, 0);
					bv.getActiveSheet().setSelection(all);
					bv.repaintPanes();
				}
				return;
			}
			ActiveSheet sheet = pane.getSheet();
			if (sheet == null) {
				return;
			}
			int[] cell = pane.cellAt(columns ? e.getX() : 0, columns ? 0 : e.getY());
			RangeList sel = columns ? new RangeList(0, cell[1], ActiveSheet.MAX_ROW, cell[1])
					: new RangeList(cell[0], 0, cell[0], ActiveSheet.MAX_COLUMN);
			sel.setActiveCell(columns ? pane.getFirstVisibleRow() : cell[0], columns ? cell[1] : pane.getFirstVisibleColumn());
			sheet.setSelection(sel);
			pane.getBookView().repaintPanes();
		}

		protected void paintComponent(Graphics g) {
			g.setColor(new Color(0xe8, 0xe8, 0xe8));
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(Color.gray);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			if (pane == null || pane.getSheet() == null) {
				return;
			}
			ActiveSheet sheet = pane.getSheet();
			RangeList sel = sheet.getSelection();
			java.awt.FontMetrics fm = g.getFontMetrics(getFont() != null ? getFont() : SheetTabBase.DEFAULT_FONT);
			g.setFont(fm.getFont());
			if (columns) {
				int x = 0;
				for (int c = pane.getFirstVisibleColumn(); c <= ActiveSheet.MAX_COLUMN && x < getWidth(); c++) {
					int w = pane.columnWidth(c);
					if (w <= 0) {
						continue;
					}
					if (sel != null && sel.containsColumn(c)) {
						g.setColor(new Color(0xc8, 0xd0, 0xe0));
						g.fillRect(x, 0, w, getHeight());
					}
					g.setColor(Color.gray);
					g.drawLine(x + w - 1, 0, x + w - 1, getHeight());
					String s = columnName(c);
					g.setColor(Color.black);
					g.drawString(s, x + (w - fm.stringWidth(s)) / 2, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
					x += w;
				}
			} else {
				int y = 0;
				for (int r = pane.getFirstVisibleRow(); r <= ActiveSheet.MAX_ROW && y < getHeight(); r++) {
					int h = pane.rowHeight(r);
					if (h <= 0) {
						continue;
					}
					if (sel != null && sel.includesRow(r)) {
						g.setColor(new Color(0xc8, 0xd0, 0xe0));
						g.fillRect(0, y, getWidth(), h);
					}
					g.setColor(Color.gray);
					g.drawLine(0, y + h - 1, getWidth(), y + h - 1);
					String s = Integer.toString(r + 1);
					g.setColor(Color.black);
					g.drawString(s, (getWidth() - fm.stringWidth(s)) / 2, y + (h + fm.getAscent() - fm.getDescent()) / 2);
					y += h;
				}
			}
		}
	}

	/** A, B, ..., Z, AA, ... for a zero-based column. */
	public static String columnName(int col) {
		StringBuffer sb = new StringBuffer();
		int c = col + 1;
		while (c > 0) {
			int m = (c - 1) % 26;
			sb.insert(0, (char) ('A' + m));
			c = (c - 1) / 26;
		}
		return sb.toString();
	}

	/**
	 * Places the named children: panes by the split of the active sheet, headers, corner box,
	 * scroll bars and, at the bottom left, the sheet tab bar.
	 */
	static class BookLayout implements LayoutManager2 {
		static final String VSCROLL_0 = "VSCROLL_0";
		static final String VSCROLL_1 = "VSCROLL_1";
		static final String HSCROLL_0 = "HSCROLL_0";
		static final String HSCROLL_1 = "HSCROLL_1";

		private final Map<String, Component> byName = new HashMap<String, Component>();

		public void addLayoutComponent(String name, Component comp) {
			if (name != null) {
				byName.put(name, comp);
			}
		}

		public void addLayoutComponent(Component comp, Object constraints) {
			if (constraints instanceof String) {
				addLayoutComponent((String) constraints, comp);
			}
		}

		public void removeLayoutComponent(Component comp) {
			byName.values().remove(comp);
		}

		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(640, 480);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(100, 80);
		}

		public Dimension maximumLayoutSize(Container target) {
			return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		public float getLayoutAlignmentX(Container target) {
			return 0.5f;
		}

		public float getLayoutAlignmentY(Container target) {
			return 0.5f;
		}

		public void invalidateLayout(Container target) {
		}

		private void place(String name, int x, int y, int w, int h) {
			Component c = byName.get(name);
			if (c == null) {
				return;
			}
			boolean show = w > 0 && h > 0;
			c.setVisible(show);
			if (show) {
				c.setBounds(x, y, w, h);
			}
		}

		public void layoutContainer(Container parent) {
			BaseBookView view = (BaseBookView) parent;
			int width = parent.getWidth();
			int height = parent.getHeight();
			ActiveSheet sheet = view.getActiveSheet();
			boolean headings = sheet == null || sheet.isShowHeadings();
			int sb = 16;
			int hh = headings ? HEADER_HEIGHT : 0;
			int hw = headings ? HEADER_WIDTH : 0;
			int gridW = Math.max(0, width - hw - sb);
			int gridH = Math.max(0, height - hh - sb);
			int splitX = 0;
			int splitY = 0;
			boolean frozen = false;
			if (sheet != null && view.isSplitEnabled() && sheet.getType() != ActiveSheet.TYPE_CHART) {
				frozen = sheet.isFrozen();
				float zoom = sheet.getZoom() <= 0 ? 1f : sheet.getZoom();
				if (sheet.getSplitColumn() > 0 && (frozen || sheet.getSplitX() == 0)) {
					splitX = com.tf.ccdoc.CoordinateConverter.columnToX(sheet.getBaseColumn(), sheet.getSplitColumn(), 0, sheet, zoom);
				} else if (!frozen) {
					// An unfrozen split lies in pixels from the left of the book, row headers included.
					splitX = sheet.getSplitX() - hw;
				}
				if (sheet.getSplitRow() > 0 && (frozen || sheet.getSplitY() == 0)) {
					splitY = com.tf.ccdoc.CoordinateConverter.rowToY(sheet.getBaseRow(), sheet.getSplitRow(), 0, sheet, zoom);
				} else if (!frozen) {
					splitY = sheet.getSplitY() - hh;
				}
				splitX = Math.max(0, Math.min(splitX, gridW - 4));
				splitY = Math.max(0, Math.min(splitY, gridH - 4));
			}
			int gap = frozen ? 1 : 3;
			int leftW = splitX > 0 ? splitX : gridW;
			int rightX = hw + splitX + gap;
			int rightW = splitX > 0 ? Math.max(0, gridW - splitX - gap) : 0;
			int topH = splitY > 0 ? splitY : gridH;
			int bottomY = hh + splitY + gap;
			int bottomH = splitY > 0 ? Math.max(0, gridH - splitY - gap) : 0;

			place("SHEETVIEW_MAIN", hw, hh, leftW, topH);
			place("SHEETVIEW_UPPER_RIGHT", rightX, hh, rightW, topH);
			place("SHEETVIEW_LOWER_LEFT", hw, bottomY, leftW, bottomH);
			place("SHEETVIEW_LOWER_RIGHT", rightX, bottomY, rightW, bottomH);
			place("SHEET_INDEX", 0, 0, hw, hh);
			place("MAIN_COL_HEADER", hw, 0, leftW, hh);
			place("SUB_COL_HEADER", rightX, 0, rightW, hh);
			place("MAIN_ROW_HEADER", 0, hh, hw, topH);
			place("SUB_ROW_HEADER", 0, bottomY, hw, bottomH);

			boolean splitRows = splitY > 0;
			boolean splitCols = splitX > 0;
			int tabW = width / 2;
			Component tabs = view.getSheetTabBar();
			if (tabs != null) {
				tabs.setVisible(true);
				tabs.setBounds(0, height - sb, tabW, sb);
			}
			// The scroll bars that move the scrolling panes sit after the split; the bars of the
			// left/top panes of an unfrozen split sit before it.
			if (splitRows && !frozen) {
				place(VSCROLL_1, width - sb, hh, sb, topH);
				place(VSCROLL_0, width - sb, bottomY, sb, bottomH);
			} else {
				place(VSCROLL_1, 0, 0, 0, 0);
				place(VSCROLL_0, width - sb, splitRows ? bottomY : hh, sb, splitRows ? bottomH : topH);
			}
			if (splitCols && !frozen) {
				int lw = Math.max(0, Math.min(leftW, hw + leftW - tabW));
				place(HSCROLL_1, tabW, height - sb, lw, sb);
				place(HSCROLL_0, rightX, height - sb, Math.max(0, width - sb - rightX), sb);
			} else {
				place(HSCROLL_1, 0, 0, 0, 0);
				place(HSCROLL_0, tabW, height - sb, Math.max(0, width - sb - tabW), sb);
			}
			if (!splitCols || !splitRows) {
				CalcEditorView[] panes = view.sheetViews;
				if (panes != null && sheet != null) {
					int p = sheet.getActivePane();
					if (p >= 0 && p < 4 && !panes[p].isVisible()) {
						sheet.setActivePane(3);
					}
				}
			}
		}
	}

	public Rectangle getGridBounds() {
		CalcEditorView v = getSheetViewAt(3);
		return v == null ? new Rectangle() : v.getBounds();
	}
}
