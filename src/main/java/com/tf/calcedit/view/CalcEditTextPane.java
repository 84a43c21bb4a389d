package com.tf.calcedit.view;

import com.tf.calcedit.control.CellEditStyleControl;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.calcview.view.CalcEditorView;
import com.tf.calcview.view.PaintSettings;
import com.tf.calcview.view.RangeReference;
import com.tf.calcview.view.SheetController;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.drawing.DrawingEvent;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.StyledDocument;

/**
 * A pane of the editable book view that edits its cells in place: it owns the in-cell text
 * editor (TextStyleControl), enters edited text into the cells (commitInput and the
 * applyFormula hooks) and repaints on model changes.
 */
public class CalcEditTextPane extends CalcEditorView implements PropertyChangeListener, SheetController {

	/** The book view the pane belongs to. */
	protected final CalcEditBookView host;
	/** The sheet the pane shows, as of the last paint. */
	protected ActiveSheet adjustment;
	/** The cursor mode of the selection: 0 cells, 1 whole rows or columns, 2 whole sheet. */
	protected final CursorMode focusRestore = new CursorMode();
	/** Whether an edit key (Ctrl/Shift for the fill handle) is held down. */
	protected boolean keyHeld;
	/** Scroll offsets of the pane (of its first visible column and row). */
	protected int horizontalScroll;
	protected int verticalScroll;
	/** Scratch rectangle of cell bounds for painting. */
	protected final Rectangle cellRect = new Rectangle();

	private TextStyleControl textControl;
	private ReferenceHighlight referenceHighlight;
	private int editMode;

	public CalcEditTextPane(CalcEditBookView host, boolean top, boolean left) {
		super(host, top, left);
		this.host = host;
		setLayout(null);
	}

	// ---- hooks

	/** Creates the in-cell editor of the pane. */
	protected TextStyleControl createEditController() {
		return new TextStyleControl((StyledDocument) null, this, host);
	}

	/**
	 * Enters input into the range: the text becomes the value or formula of the cells.
	 * @param selection 0 plain entry, 1 into each selected cell, 2 as array formula
	 */
	protected void commitInput(RangeList range, String input, byte selection) throws Exception {
		applyFormulaWithUndo(range, input, selection == 1, selection == 2);
	}

	/** Enters the formula (or value) text into the range. */
	public void applyFormula(RangeList range, String formula) throws Exception {
		applyFormulaWithUndo(range, formula, false, false);
	}

	/**
	 * Enters the formula text into the sheet: eachCell into every cell of the active range,
	 * matrix as array formula, else into the active cell.
	 */
	public void applyFormulaOption(RangeList range, String formula, boolean eachCell, boolean matrix) throws Exception {
		ActiveSheet sheet = getDocument();
		if (sheet == null || range == null) {
			return;
		}
		if (sheet instanceof com.tf.calcedit.doc.SheetBase) {
			((com.tf.calcedit.doc.SheetBase) sheet).setText(range, formula == null ? "" : formula, eachCell, matrix);
		}
	}

	/**
	 * Enters the text into the range and updates the view. autoSum enters it into each cell of
	 * the selection, textHelper as array formula. The entry goes through applyFormulaOption, which
	 * the subclass makes undoable.
	 */
	public void applyFormulaWithUndo(RangeList range, String formula, boolean autoSum, boolean textHelper)
			throws Exception {
		applyFormulaOption(range, formula, autoSum, textHelper);
		updateView();
		updateEditor();
	}

	/** Tells that part of a merged cell or an array cannot be changed. */
	public void showCellErrorMessage() {
		showWarning("You cannot change part of a merged cell or an array.");
	}

	/** Tells that the operation cannot be done on the selected range. */
	public void showRangeErrorMessage() {
		showWarning("This operation cannot be done on the selected range.");
	}

	public void showCircularRefMessage() {
		showWarning("The formula refers to its own cell, directly or indirectly (circular reference).");
	}

	public void showFunctionErrorMessage() {
		showWarning("The formula contains an error.");
	}

	public void showInputErrorMessage() {
		showWarning("To do this, all the merged cells must be the same size.");
	}

	private void showWarning(String message) {
		com.tf.calcview.CalcViewFrame f = host.getFrame();
		com.tf.common.control.MessageBox.showMessage(this, message, f == null ? "" : f.getApplicationName(), 2);
	}

	public void applyRangeToCells() {
	}

	public void applyFormatFont() {
	}

	public void applyFormatFill() {
	}

	public void applyFormatNumber() {
	}

	/**
	 * Whether the cells of the pane may be edited: every pane of the split view edits the same
	 * sheet (protection is checked per cell by the edits).
	 */
	public boolean isEditable() {
		return true;
	}

	// ---- owners and model

	public CalcEditBookView getBookView() {
		return host;
	}

	/** The grid of cells: this pane, which the edits repaint. */
	public javax.swing.JComponent getGridPane() {
		return this;
	}

	public javax.swing.JComponent getGridPanel() {
		return this;
	}

	/** The book view holding the pane (the wait cursor of long edits goes on it), else the pane. */
	public java.awt.Component getMainBean2() {
		return host != null ? (java.awt.Component) host : this;
	}

	/** The top-left visible cell of the pane. */
	public CcDocumentRowRange getAnchor() {
		int r = getFirstVisibleRow();
		int c = getFirstVisibleColumn();
		return new CcDocumentRowRange(r, c, r, c);
	}

	public RangeList getRangeList() {
		return getSelection();
	}

	/** Whether drags snap to cell borders (always, for cells). */
	public boolean isSnapping() {
		return true;
	}

	/** Whether a fill drag is held to the anchor along the rows (true) or the columns (false): not in a cell pane. */
	public boolean isSnapping(boolean rows) {
		return false;
	}

	/** View rectangle to logical (zoom 1, from A1) rectangle. */
	public Rectangle adjustRectangle(Rectangle view) {
		return toLogicalRect(view);
	}

	/** The cell anchor of a logical rectangle (for a component placed over the cells). */
	public com.tf.drawing.ClientAnchor convertRectangle(Rectangle logical) {
		return createAnchor(null, logical);
	}

	public Object getViewState() {
		return host.getViewState();
	}

	/** Creates the outlines of the references of the edited formula. */
	public void installHighlighter() {
		if (referenceHighlight == null) {
			referenceHighlight = new ReferenceHighlight();
		}
	}

	public ReferenceHighlight getReferenceHighlight() {
		installHighlighter();
		return referenceHighlight;
	}

	/** The colored outlines of the ranges an edited formula refers to. */
	public class ReferenceHighlight {
		private final java.util.List<CcDocumentRowRange> ranges = new java.util.ArrayList<CcDocumentRowRange>();
		private final java.util.List<java.awt.Color> colors = new java.util.ArrayList<java.awt.Color>();

		public void add(CcDocumentRowRange range, java.awt.Color color) {
			ranges.add(range);
			colors.add(color);
			repaint();
		}

		public void clear() {
			if (!ranges.isEmpty()) {
				ranges.clear();
				colors.clear();
				repaint();
			}
		}

		public boolean isEmpty() {
			return ranges.isEmpty();
		}

		void paint(Graphics g) {
			CcDocumentRowRange visible = getVisibleRange();
			for (int i = 0; i < ranges.size(); i++) {
				Rectangle r = visible == null ? null : rangeRect(ranges.get(i), visible);
				if (r != null) {
					g.setColor(colors.get(i));
					g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
					g.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
				}
			}
		}
	}

	/** What lies at the point of a mouse event: the in-cell editor or the grid. */
	public HitInfo hitTest(MouseEvent e) {
		boolean inEditor = false;
		if (textControl != null && textControl.isEditing()) {
			inEditor = textControl.getTextPane().getBounds().contains(e.getX(), e.getY());
		}
		return new HitInfo(inEditor, cellAt(e.getX(), e.getY()));
	}

	/** The result of hitTest. */
	public static class HitInfo {
		private final boolean inEditor;
		private final int[] cell;

		public HitInfo(boolean inEditor, int[] cell) {
			this.inEditor = inEditor;
			this.cell = cell;
		}

		public boolean isInEditor() {
			return inEditor;
		}

		public int getRow() {
			return cell[0];
		}

		public int getColumn() {
			return cell[1];
		}
	}

	public CalcEditBookView getSheetView() {
		return host;
	}

	/**
	 * Whether the pane is a frozen pane that does not scroll along the columns (true) or the rows
	 * (false): the left panes keep the frozen columns, the top panes the frozen rows.
	 */
	public boolean isPaneLocked(boolean columns) {
		ActiveSheet s = getSheet();
		if (s == null || !s.isFrozen()) {
			return false;
		}
		return columns ? isLeftPane() && s.getSplitColumn() > 0 : isTopPane() && s.getSplitRow() > 0;
	}

	/** The document of the formula bar of the pane's window, or null when the window has none. */
	public com.tf.calcview.control.text.FormulaDocument getFormulaBar() {
		Object bean = host.getMainBean();
		Object bar = bean instanceof com.tf.calcview.bean.ViewBean ? ((com.tf.calcview.bean.ViewBean) bean).getFormulaBar() : null;
		return bar instanceof com.tf.calcview.control.text.FormulaDocument ? (com.tf.calcview.control.text.FormulaDocument) bar : null;
	}

	public CalcEditBookView getView() {
		return host;
	}

	public CalcEditBookView getOwner() {
		return host;
	}

	public CalcEditBookView getController() {
		return host;
	}

	/** The sheet the pane shows (the active sheet). */
	public ActiveSheet getDocument() {
		ActiveSheet s = getSheet();
		if (s != null) {
			adjustment = s;
		}
		return s;
	}

	public CalcBook getCalcDocument() {
		return host.getBook();
	}

	public int getSheetIndex() {
		ActiveSheet s = getSheet();
		return s == null ? -1 : s.getSheetIndex();
	}

	public RangeList getSelection() {
		ActiveSheet s = getSheet();
		return s == null ? null : s.getSelection();
	}

	public RangeList getCurrentRanges() {
		return getSelection();
	}

	public void setSelection(RangeList selection) {
		ActiveSheet s = getSheet();
		if (s != null && selection != null) {
			s.setSelection(selection);
			repaintSelection();
		}
	}

	/** Selects the ranges and scrolls to their active cell. */
	public void applySelection(RangeList selection) {
		setSelection(selection);
		if (selection != null) {
			scrollToCell(selection.getActiveRow(), selection.getActiveColumn());
		}
	}

	// ---- the in-cell editor

	public TextStyleControl getTextControl() {
		if (textControl == null) {
			textControl = createEditController();
		}
		return textControl;
	}

	public TextStyleControl getControl() {
		return getTextControl();
	}

	public TextStyleControl getEditorControl() {
		return getTextControl();
	}

	public CellEditStyleControl getStyleControl() {
		return getTextControl();
	}

	public CalcEditTextPane getCellEditor() {
		return this;
	}

	public CalcEditTextPane getEditor() {
		return this;
	}

	public Component getEditorComponent() {
		return getTextControl().getTextPane();
	}

	public com.tf.calcview.control.text.CaretTextComponent getTextPane() {
		return getTextControl().getTextPane();
	}

	public com.tf.calcview.control.text.CaretTextComponent getTextComponent() {
		return getTextControl().getTextComponent();
	}

	public com.tf.calcview.control.text.CaretTextComponent getTextField() {
		return getTextControl().getTextComponent();
	}

	/** The in-cell editor as a view (its text pane is getPane()). */
	public TextStyleControl getEditorView() {
		return getTextControl();
	}

	public TextStyleControl getFormulaEditor() {
		return getTextControl();
	}

	public TextModel getEditModel() {
		return getTextModel();
	}

	public String getText() {
		return getTextControl().getText();
	}

	/** Sets the edited text; with no edit running, the edit starts with it. */
	public void setText(String text) {
		if (host.isEditing() && host.getActiveEditor() == this) {
			getTextControl().setText(text);
		} else {
			host.startEditing(this, text);
		}
	}

	/**
	 * Ends the edit by a key: modifiers with Ctrl enter the text into each selected cell,
	 * with Ctrl+Shift as array formula, else into the active cell.
	 */
	public void commit(int modifiers) {
		boolean ctrl = (modifiers & (java.awt.event.InputEvent.CTRL_MASK | java.awt.event.InputEvent.CTRL_DOWN_MASK)) != 0;
		boolean shift = (modifiers & (java.awt.event.InputEvent.SHIFT_MASK | java.awt.event.InputEvent.SHIFT_DOWN_MASK)) != 0;
		if (ctrl) {
			getEditorSelection().enter(shift ? 3 : 2);
		} else {
			host.commitEdit();
		}
	}

	/** Ends the edit: 0 or 1 enters it, 2 or 3 into the selection, else it is dropped. */
	public void stopEditing(int how) {
		if (how == 0 || how == 1) {
			host.commitEdit();
		} else if (how == 2 || how == 3) {
			getEditorSelection().enter(how);
		} else {
			host.cancelEdit();
		}
	}

	public EditorSelection getEditorSelection() {
		return new EditorSelection();
	}

	/** Enters the edited text into the selection of the pane. */
	public class EditorSelection {
		/** 2 enters the text into each selected cell, 3 as array formula into the range. */
		public void enter(int how) {
			RangeList sel = getSelection();
			if (sel == null) {
				return;
			}
			String text = host.isEditing() ? getTextControl().getText() : getActiveCellText();
			if (host.isEditing()) {
				host.cancelEdit();
			}
			try {
				commitInput((RangeList) sel.clone(), text, how == 3 ? (byte) 2 : (byte) 1);
			} catch (Exception e) {
				handleException(e);
			}
			repaintSelection();
		}
	}

	/** The edit mode of the in-cell editor (0 enter, 1 edit, 2 point). */
	public int getMode() {
		return editMode;
	}

	public void setMode(int mode) {
		this.editMode = mode;
	}

	/** Enters the edited text. */
	public void commit() {
		host.commitEdit();
	}

	/** The text an edit of the active cell starts with: the cell's text. */
	public String getActiveCellText() {
		ActiveSheet s = getSheet();
		if (s == null) {
			return "";
		}
		RangeList sel = s.getSelection();
		String t = s.getCellText(sel.getActiveRow(), sel.getActiveColumn());
		return t == null ? "" : t;
	}

	/** The value of the active cell, or null when the cell is empty. */
	public com.tf.xcom.ccutil.NumericValue getActiveCellValue() {
		ActiveSheet s = getSheet();
		if (s == null) {
			return null;
		}
		RangeList sel = s.getSelection();
		return s.getCell(sel.getActiveRow(), sel.getActiveColumn());
	}

	/** The bounds of the active cell in the pane. */
	public Rectangle getActiveCellBounds() {
		ActiveSheet s = getSheet();
		if (s == null) {
			return null;
		}
		RangeList sel = s.getSelection();
		return getCellRect(sel.getActiveRow(), sel.getActiveColumn());
	}

	public void scrollToActiveCell() {
		ActiveSheet s = getSheet();
		if (s != null) {
			RangeList sel = s.getSelection();
			scrollToCell(sel.getActiveRow(), sel.getActiveColumn());
		}
	}

	/** The mouse helper of the pane, when it is an edit helper. */
	public EditorStyles getMouseHelper() {
		return mouseHandler instanceof EditorStyles ? (EditorStyles) mouseHandler : null;
	}

	/** The target of the edit: the cells its text is entered into. */
	public TextModel getTextModel() {
		return new TextModel();
	}

	/** The edit target of the pane. */
	public class TextModel {
		/** The cells the edit goes to: the active cell of the selection. */
		public RangeList getRange() {
			RangeList sel = getSelection();
			if (sel == null) {
				return null;
			}
			RangeList r = new RangeList(sel.getActiveRow(), sel.getActiveColumn());
			r.setActiveCell(sel.getActiveRow(), sel.getActiveColumn());
			r.setSheetIndex(getSheetIndex());
			return r;
		}

		public String getText() {
			return getTextControl().getText();
		}
	}

	/**
	 * Enters text into range, ending the edit of the pane: autoSum enters it into each cell,
	 * array as array formula.
	 */
	public void replaceText(RangeList range, String text, boolean autoSum, boolean array) throws Exception {
		if (host.isEditing() && host.getActiveEditor() == this) {
			host.cancelEdit();
		}
		if (range == null) {
			return;
		}
		commitInput(range, text, autoSum ? (byte) 1 : (array ? (byte) 2 : (byte) 0));
	}

	// ---- repaint

	public void updateView() {
		host.updateView();
	}

	/** Places the in-cell editor again and repaints. */
	public void updateEditor() {
		if (textControl != null && textControl.isEditing()) {
			textControl.layout();
		}
		repaint();
	}

	public void refreshEditor() {
		updateEditor();
	}

	/** The cells of range changed (cells shifted or moved): the editor is placed again and repainted. */
	public void refresh(com.tf.ccdoc.CellRange range) {
		updateEditor();
	}

	public void repaintSelection() {
		host.repaintPanes();
	}

	/** Repaints the cells after their formats changed. */
	public void repaintChangedCells() {
		updateEditor();
		host.repaintPanes();
	}

	/** Lays the rows out again after a format change that affects their heights. */
	public void adjustRowHeights() {
		host.updateView();
	}

	public void repaintCells() {
		repaint();
	}

	public void applyChange(RangeReference change) {
		repaint();
	}

	public Rectangle getViewBounds() {
		return new Rectangle(0, 0, getWidth(), getHeight());
	}

	/** Sets the cursor of a component of the pane. */
	public void setComponentCursor(Component c, Cursor cursor) {
		if (c != null && c.getCursor() != cursor) {
			c.setCursor(cursor);
		}
	}

	public void resetCursor() {
		setCursor(Cursor.getDefaultCursor());
	}

	/** Shows the error of an edit; true when there was one to show (the edit should be undone). */
	public boolean handleException(Exception e) {
		if (e instanceof com.tf.calcedit.exception.MergedCellException
				|| e instanceof com.tf.calc.exception.MergedRangeException) {
			showCellErrorMessage();
		} else if (e instanceof com.tf.calcedit.exception.EditRangeException
				|| e instanceof com.tf.calc.exception.RangeEditException
				|| e instanceof com.tf.calcedit.exception.NameErrorException) {
			showRangeErrorMessage();
		} else {
			host.handleException(e);
		}
		return e != null;
	}

	public void propertyChange(PropertyChangeEvent e) {
		updateEditor();
	}

	public void onDrawingChanged(DrawingEvent event) {
		repaint();
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/** Handles a mouse press on the pane: the view's press handling and the mouse listeners. */
	public void mouseHandlerEvent(MouseEvent e) {
		super.processMouseEvent(e);
	}

	protected PaintSettings createPaintSettings() {
		return super.createPaintSettings();
	}

	protected void paintContents(Graphics g) {
		ActiveSheet s = getSheet();
		if (s != null) {
			adjustment = s;
		}
		super.paintContents(g);
	}

	protected void paintOverlay(Graphics g) {
		super.paintOverlay(g);
		if (referenceHighlight != null && !referenceHighlight.isEmpty()) {
			referenceHighlight.paint(g);
		}
	}

	/** A press goes through mouseHandlerEvent, which subclasses extend (e.g. for reference picking). */
	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			mouseHandlerEvent(e);
		} else {
			super.processMouseEvent(e);
		}
	}

	protected void installHandlers() {
		super.installHandlers();
		if (mouseHandler instanceof java.awt.event.MouseListener) {
			addMouseListener((java.awt.event.MouseListener) mouseHandler);
		}
	}

	/** The cursor mode of the selection. */
	public static class CursorMode {
		private int mode;

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}
	}
}
