package com.tf.calcedit.view;

import com.tf.calcedit.control.TextStyleControl;
import com.tf.calcedit.event.KeyCommandEvent;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcEditorView;
import com.tf.calcview.view.CalcViewActionKeys;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoableEditSupport;


/**
 * The editable book view: the panes are cell editors (CalcEditTextPane), the headers resize,
 * hide and select rows and columns, keys are bound to the edit actions, and a cell is edited in
 * place (startEditing, commitEdit, cancelEdit). Edits are posted to the undo support.
 */
public abstract class CalcEditBookView extends BaseBookView implements com.tf.xcom.util.UndoableComponent {

	/** Builds the context menus of the panes and headers. */
	protected PopupMenuBuilder contextMenuBuilder;
	/** Keeps the in-cell editor in place. */
	protected final EditController editController = new EditController();
	/** The ranges outlined while a formula is entered into several cells, or null. */
	public RangeList referenceRanges;

	private final EditSupport undoSupport = new EditSupport();
	private final CalcSelectionModel selectionModel = new CalcSelectionModel(this);
	private final CommandHandler commandHandler = new CommandHandler();
	private RangeList selectionBackup;
	private RangeList formulaSelection;
	private boolean formulaSheetActive;
	private boolean referenceDragging;
	private boolean selectionResetNeeded;
	private Object draggedTab;
	private Object dialogHost;
	private CalcEditTextPane editorHost;
	private CalcEditTextPane editingPane;
	private CalcEditTextPane editPane;
	private int editingSheetIndex = -1;
	private boolean inputEnabled = true;
	private boolean overwriteMode;
	private boolean moveAfterEnter = true;
	private CcDocumentRowRange copyRange;
	private CcDocumentRowRange cutRange;
	private CcDocumentRowRange fillRange;

	public CalcEditBookView(CalcViewFrame frame) {
		super(frame);
		createContextMenuBuilder();
		getPopupController().setMenuFactory(new com.tf.calcview.view.PopupMenuController.MenuFactory() {
			public javax.swing.JPopupMenu createMenu(int type) {
				return contextMenuBuilder == null ? null : contextMenuBuilder.createMenu(type);
			}
		});
		ActionMap am = getViewActionMap();
		if (am != null) {
			// the view's own map over the shared actions: a window may drop some (an applet drops Exit and Close)
			setActionMap(new ViewActionMap(am));
		}
		// a JComponent's constructor does not call updateUI: the key bindings are installed here
		updateUI();
		addKeyListener(new TypingListener());
	}

	/**
	 * A view's action map over the shared one. Removing an action the view put itself lets the shared
	 * action of that key show through again; removing a shared action hides it from this view only.
	 */
	static class ViewActionMap extends ActionMap {
		private final java.util.Set<Object> hidden = new java.util.HashSet<Object>();

		ViewActionMap(ActionMap shared) {
			setParent(shared);
		}

		public Action get(Object key) {
			return hidden.contains(key) ? null : super.get(key);
		}

		public void put(Object key, Action action) {
			hidden.remove(key);
			super.put(key, action);
		}

		public void remove(Object key) {
			Object[] own = keys();
			if (own != null && java.util.Arrays.asList(own).contains(key)) {
				super.remove(key);
			} else {
				hidden.add(key);
			}
		}
	}

	// ---- hooks

	/** Creates the builder of the context menus. */
	public void createContextMenuBuilder() {
		contextMenuBuilder = new PopupMenuBuilder();
	}

	/** The shared action map of the view's keys. */
	protected ActionMap getViewActionMap() {
		return null;
	}

	/** Whether the panes scroll while the mouse is dragged outside them. */
	protected boolean isAutoScrollEnabled() {
		return false;
	}

	public void setPendingEdit(boolean pending) {
	}

	public boolean hasPendingEdit() {
		return false;
	}

	// ---- keys

	public void updateUI() {
		super.updateUI();
		// Tab and Shift+Tab reach their bindings below instead of moving the focus out of the sheet
		setFocusTraversalKeysEnabled(false);
		InputMap m = getInputMap(JComponent.WHEN_FOCUSED);
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "EnterAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), "ShiftEnterAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK), "softEnterAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "TabAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "ShiftTabAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "DeletePreviousCharAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "ClearContentsAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "InsertToggleAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.SHIFT_DOWN_MASK), "ShiftSpaceAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "CtrlSpaceAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
				"CtrlShiftSpaceAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "EditCellAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "CopyAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK), "CutAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), "PasteAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "UndoAction");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "RedoAction");
		// the cursor keys, bound under the names the action map registers the navigation actions by
		int shift = InputEvent.SHIFT_DOWN_MASK;
		int ctrl = InputEvent.CTRL_DOWN_MASK;
		bind(m, KeyEvent.VK_UP, 0, CalcViewActionKeys.MOVE_UP);
		bind(m, KeyEvent.VK_DOWN, 0, CalcViewActionKeys.MOVE_DOWN);
		bind(m, KeyEvent.VK_LEFT, 0, CalcViewActionKeys.MOVE_LEFT);
		bind(m, KeyEvent.VK_RIGHT, 0, CalcViewActionKeys.MOVE_RIGHT);
		bind(m, KeyEvent.VK_UP, shift, CalcViewActionKeys.SELECT_UP);
		bind(m, KeyEvent.VK_DOWN, shift, CalcViewActionKeys.SELECT_DOWN);
		bind(m, KeyEvent.VK_LEFT, shift, CalcViewActionKeys.SELECT_LEFT);
		bind(m, KeyEvent.VK_RIGHT, shift, CalcViewActionKeys.SELECT_RIGHT);
		bind(m, KeyEvent.VK_UP, ctrl, CalcViewActionKeys.JUMP_UP);
		bind(m, KeyEvent.VK_DOWN, ctrl, CalcViewActionKeys.JUMP_DOWN);
		bind(m, KeyEvent.VK_LEFT, ctrl, CalcViewActionKeys.JUMP_LEFT);
		bind(m, KeyEvent.VK_RIGHT, ctrl, CalcViewActionKeys.JUMP_RIGHT);
		bind(m, KeyEvent.VK_HOME, 0, CalcViewActionKeys.MOVE_HOME);
		bind(m, KeyEvent.VK_HOME, shift, CalcViewActionKeys.SELECT_HOME);
		bind(m, KeyEvent.VK_END, 0, CalcViewActionKeys.MOVE_END);
		bind(m, KeyEvent.VK_HOME, ctrl, CalcViewActionKeys.MOVE_DOC_START);
		bind(m, KeyEvent.VK_END, ctrl, CalcViewActionKeys.MOVE_DOC_END);
		bind(m, KeyEvent.VK_HOME, ctrl | shift, CalcViewActionKeys.SELECT_DOC_START);
		bind(m, KeyEvent.VK_END, ctrl | shift, CalcViewActionKeys.SELECT_DOC_END);
		bind(m, KeyEvent.VK_PAGE_UP, 0, CalcViewActionKeys.MOVE_PAGE_UP);
		bind(m, KeyEvent.VK_PAGE_DOWN, 0, CalcViewActionKeys.MOVE_PAGE_DOWN);
		bind(m, KeyEvent.VK_PAGE_UP, shift, CalcViewActionKeys.SELECT_PAGE_UP);
		bind(m, KeyEvent.VK_PAGE_DOWN, shift, CalcViewActionKeys.SELECT_PAGE_DOWN);
		bind(m, KeyEvent.VK_PAGE_UP, InputEvent.ALT_DOWN_MASK, CalcViewActionKeys.MOVE_PAGE_LEFT);
		bind(m, KeyEvent.VK_PAGE_DOWN, InputEvent.ALT_DOWN_MASK, CalcViewActionKeys.MOVE_PAGE_RIGHT);
		getActionMap().put("EditCellAction", new javax.swing.AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				editActiveCell();
			}
		});
	}

	private static void bind(InputMap m, int key, int modifiers, Action action) {
		m.put(KeyStroke.getKeyStroke(key, modifiers), action.getValue(Action.NAME));
	}

	/** Starts an edit when a character is typed on the view (the KeyTypeAction). */
	private class TypingListener extends KeyAdapter {
		public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			// Shift+Space selects the row (its key binding); it types no space
			if (e.isConsumed() || c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || (c == ' ' && e.isShiftDown())
					|| (e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0) {
				return;
			}
			Action a = getActionMap().get(Character.isDigit(c) && e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD
					? "NumberAction" : "KeyTypeAction");
			if (a != null && a.isEnabled()) {
				a.actionPerformed(new ActionEvent(CalcEditBookView.this, ActionEvent.ACTION_PERFORMED, String.valueOf(c)));
				e.consume();
			}
		}
	}

	// ---- panes

	/** The pane the cell cursor is in (the master view of editing). */
	public CalcEditTextPane getMasterView() {
		CalcEditorView v = getActiveView();
		return v instanceof CalcEditTextPane ? (CalcEditTextPane) v : null;
	}

	public CalcEditTextPane getTextPaneAt(int index) {
		CalcEditorView v = getSheetViewAt(index);
		return v instanceof CalcEditTextPane ? (CalcEditTextPane) v : null;
	}

	/** The pane being edited, or null. */
	public CalcEditTextPane getActiveEditor() {
		return isEditing() ? editingPane : null;
	}

	public CalcEditTextPane getEditorPane() {
		return editingPane != null ? editingPane : getMasterView();
	}

	public CalcEditTextPane getEditorComponent(int index) {
		return editingPane != null ? editingPane : getTextPaneAt(index == 0 ? 3 : index);
	}

	/** The pane whose text the formula bar edits (set while the formula bar has the focus). */
	public CalcEditTextPane getEditPane() {
		return editPane;
	}

	public void setEditPane(CalcEditTextPane pane) {
		this.editPane = pane;
	}

	public int getEditingSheetIndex() {
		return editingSheetIndex;
	}

	// ---- editing

	public boolean isTextEditing() {
		return isEditing();
	}

	public boolean isEditingFormula() {
		CalcEditTextPane p = getActiveEditor();
		return p != null && p.getTextControl().getText().startsWith("=");
	}

	/** Whether a cell of the active sheet can be edited now. */
	public boolean isCellEditable() {
		ActiveSheet sheet = getActiveSheet();
		if (sheet == null || !inputEnabled || sheet.getType() == ActiveSheet.TYPE_CHART) {
			return false;
		}
		CalcEditTextPane p = getMasterView();
		return p == null || p.isEditable();
	}

	public boolean isInputEnabled() {
		return inputEnabled;
	}

	public void setInputEnabled(boolean enabled) {
		this.inputEnabled = enabled;
	}

	public boolean isOverwriteMode() {
		return overwriteMode;
	}

	public void setOverwriteMode(boolean overwrite) {
		this.overwriteMode = overwrite;
		CalcEditTextPane p = getEditorPane();
		if (p != null) {
			p.getTextControl().setOverwriteMode(overwrite);
		}
	}

	public boolean isMoveAfterEnter() {
		return moveAfterEnter;
	}

	public void setMoveAfterEnter(boolean move) {
		this.moveAfterEnter = move;
	}

	/** Starts editing the active cell of pane with text as the editor's text. */
	public void startEditing(CalcEditTextPane pane, String text) {
		if (pane == null) {
			pane = getMasterView();
		}
		if (pane == null || getActiveSheet() == null) {
			return;
		}
		if (editingPane != null && editingPane != pane && editingPane.getTextControl().isEditing()) {
			editingPane.getTextControl().reset();
		}
		editingPane = pane;
		editingSheetIndex = getActiveSheet().getSheetIndex();
		pane.scrollToActiveCell();
		pane.getTextControl().setOverwriteMode(overwriteMode);
		pane.getTextControl().start(text);
		if (!isEditing()) {
			setEditing(true);
		}
	}

	/** Puts formula into the edit of the active cell: the running edit's text is replaced, else an edit starts. */
	public void enterFormula(String formula) {
		startEditing(isEditing() && editingPane != null ? editingPane : getMasterView(), formula);
	}

	/** Typing on a cell that is not edited: the edit starts with text replacing the content. */
	public void startTyping(String text) {
		if (!isCellEditable() || refuseLockedCell()) {
			return;
		}
		startEditing(getMasterView(), text);
	}

	/** F2: edits the active cell with its content. */
	public void editActiveCell() {
		if (isEditing()) {
			return;
		}
		if (!isCellEditable() || refuseLockedCell()) {
			return;
		}
		insertText(getMasterView(), null);
	}

	/** On a protected sheet a locked active cell is not edited: a message says so and true is returned. */
	private boolean refuseLockedCell() {
		ActiveSheet sheet = getActiveSheet();
		RangeList sel = sheet.getSelection();
		if (sel == null || sheet.getProtection() == null) {
			return false;
		}
		int row = sel.getActiveRow(), col = sel.getActiveColumn();
		if (sheet.getProtection().isEditable(new CcDocumentRowRange(row, col, row, col))) {
			return false;
		}
		com.tf.calc.ui.UiResources.showMessage(52);
		return true;
	}

	/**
	 * Inserts text into the edit of the cell editor; with no edit running, the edit starts: with
	 * the cell's content for null text, else with the text.
	 */
	public void insertText(CalcEditTextPane cellEditor, String text) {
		if (cellEditor == null) {
			cellEditor = getMasterView();
		}
		if (cellEditor == null) {
			return;
		}
		if (isEditing() && editingPane != null) {
			if (text != null) {
				editingPane.getTextControl().insertText(text);
			}
			return;
		}
		if (text == null) {
			startEditing(cellEditor, cellEditor.getActiveCellText());
			RangeList sel = getActiveSheet().getSelection();
			cellEditor.getTextControl().setTextRuns(getActiveSheet(), sel.getActiveRow(), sel.getActiveColumn());
		} else {
			startEditing(cellEditor, text);
		}
	}

	/** Inserts text at the caret of the edit. */
	public void insertEditText(String text) {
		if (editingPane != null && isEditing()) {
			editingPane.getTextControl().insertText(text);
		}
	}

	public void deletePreviousChar() {
		if (editingPane != null && isEditing()) {
			editingPane.getTextControl().deletePreviousChar();
		}
	}

	/** Selects characters of the edited text. */
	public void selectText(int start, int end) {
		CalcEditTextPane p = getEditorPane();
		if (p != null) {
			p.getTextControl().select(start, end);
		}
	}

	/** Same as selectText: selects characters of the edited text. */
	public void setSelection(int start, int end) {
		selectText(start, end);
	}

	/**
	 * Enters the edited text into the active cell. The edit ends once the text is entered; a pane
	 * that fails to enter it keeps or starts the edit again (with its text). Errors are thrown as
	 * runtime exceptions.
	 */
	public void commitEdit() {
		CalcEditTextPane pane = editingPane;
		if (!isEditing() || pane == null) {
			return;
		}
		TextStyleControl control = pane.getTextControl();
		String text = control.getText();
		ActiveSheet sheet = getBook() == null ? null : getBook().getSheet(editingSheetIndex);
		if (sheet == null) {
			sheet = getActiveSheet();
		}
		RangeList sel = sheet.getSelection();
		RangeList target = new RangeList(sel.getActiveRow(), sel.getActiveColumn());
		target.setActiveCell(sel.getActiveRow(), sel.getActiveColumn());
		target.setSheetIndex(sheet.getSheetIndex());
		// the characters' own fonts go with a text entry as its rich text runs
		com.tf.xcom.cctext.TextPosition[] runs = control.getTextRuns(sheet, sel.getActiveRow(), sel.getActiveColumn());
		try {
			pane.commitInput(target, text, (byte) 0);
			sheet.setTextRuns(target.getActiveRow(), target.getActiveColumn(),
					text.startsWith("=") || sheet.isNumber(target.getActiveRow(), target.getActiveColumn()) ? null : runs);
			endEdit();
			resetView();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			referenceRanges = null;
			repaintPanes();
		}
	}

	/** Leaves the edit without entering the text. */
	public void cancelEdit() {
		if (!isEditing()) {
			return;
		}
		endEdit();
		resetView();
	}

	public void cancelEditing() {
		cancelEdit();
	}

	private int formatTabIndex;

	/** The tab of the format cells dialog that was open last. */
	public int getFormatTabIndex() {
		return formatTabIndex;
	}

	public void setFormatTabIndex(int index) {
		formatTabIndex = index;
	}

	/** Lays the panes out again and repaints the cells after a change of their formats. */
	public void invalidateCells() {
		updateView();
		repaintPanes();
	}

	private void endEdit() {
		CalcEditTextPane pane = editingPane;
		if (pane != null) {
			pane.getTextControl().reset();
		}
		setEditing(false);
		editingSheetIndex = -1;
		// the formula bar shows the content of the active cell again
		if (pane != null && pane.getFormulaBar() != null) {
			pane.getFormulaBar().setFormula(pane.getActiveCellText());
		}
		requestFocus();
	}

	/** Resets the edit state after a key command ended it. */
	public void handleKeyCommand(KeyCommandEvent event) {
		resetEditState();
	}

	/** Ends any edit without entering it and shows the sheet as it is. */
	public void resetEditState() {
		if (isEditing()) {
			endEdit();
		}
		referenceRanges = null;
	}

	/** Hides the edit marks (reference outlines) and repaints. */
	public void resetView() {
		referenceRanges = null;
		repaintPanes();
	}

	/** Resets the editor of the master view (its text is dropped). */
	public void resetEditor() {
		if (isEditing()) {
			endEdit();
		}
	}

	// ---- moving the cell cursor

	/**
	 * Moves the active cell by rows and columns after an entry: within a selection of several
	 * cells it wraps inside the selection, else the selection moves with it.
	 */
	public void moveAfterEnter(int dRow, int dCol) {
		ActiveSheet sheet = getActiveSheet();
		if (sheet == null) {
			return;
		}
		RangeList sel = sheet.getSelection();
		int row = sel.getActiveRow();
		int col = sel.getActiveColumn();
		CcDocumentRowRange r = sel.getActiveRange();
		if (r != null && sel.getCount() == 1 && (r.getMaxRow() > r.getMinRow() || r.getMaxCol() > r.getMinCol())) {
			row += dRow;
			col += dCol;
			if (dRow != 0 && (row > r.getMaxRow() || row < r.getMinRow())) {
				row = dRow > 0 ? r.getMinRow() : r.getMaxRow();
				col += dRow;
				if (col > r.getMaxCol()) {
					col = r.getMinCol();
				} else if (col < r.getMinCol()) {
					col = r.getMaxCol();
				}
			} else if (dCol != 0 && (col > r.getMaxCol() || col < r.getMinCol())) {
				col = dCol > 0 ? r.getMinCol() : r.getMaxCol();
				row += dCol;
				if (row > r.getMaxRow()) {
					row = r.getMinRow();
				} else if (row < r.getMinRow()) {
					row = r.getMaxRow();
				}
			}
			sel.setActiveCell(row, col);
		} else {
			row = clampIndex(row + dRow, ActiveSheet.MAX_ROW);
			col = clampIndex(col + dCol, ActiveSheet.MAX_COLUMN);
			RangeList next = new RangeList(row, col);
			next.setActiveCell(row, col);
			next.setSheetIndex(sheet.getSheetIndex());
			sheet.setSelection(next);
		}
		CalcEditorView v = getActiveView();
		if (v != null) {
			v.scrollToCell(row, col);
		}
		repaintPanes();
	}

	private static int clampIndex(int v, int max) {
		return v < 0 ? 0 : (v > max ? max : v);
	}

	/** Extends the selection to whole rows, whole columns, or (both) the whole sheet. */
	public void extendSelection(boolean rows, boolean columns) {
		ActiveSheet sheet = getActiveSheet();
		if (sheet == null) {
			return;
		}
		RangeList sel = sheet.getSelection();
		RangeList next = new RangeList();
		for (int i = 0; i < sel.getCount(); i++) {
			CcDocumentRowRange r = sel.getRange(i);
			int r1 = columns ? 0 : r.getMinRow();
			int r2 = columns ? ActiveSheet.MAX_ROW : r.getMaxRow();
			int c1 = rows ? 0 : r.getMinCol();
			int c2 = rows ? ActiveSheet.MAX_COLUMN : r.getMaxCol();
			if (rows && columns) {
				next = new RangeList(0, 0, ActiveSheet.MAX_ROW, ActiveSheet.MAX_COLUMN);
				break;
			}
			next.add(new CcDocumentRowRange(r1, c1, r2, c2));
		}
		next.setActiveCell(sel.getActiveRow(), sel.getActiveColumn());
		next.setSheetIndex(sheet.getSheetIndex());
		sheet.setSelection(next);
		repaintPanes();
	}

	// ---- copy, cut and fill outlines

	public CcDocumentRowRange getCopyRange() {
		return copyRange;
	}

	public void setCopyRange(CcDocumentRowRange range) {
		this.copyRange = range;
		repaintPanes();
	}

	public CcDocumentRowRange getCutRange() {
		return cutRange;
	}

	public void setCutRange(CcDocumentRowRange range) {
		this.cutRange = range;
		repaintPanes();
	}

	public CcDocumentRowRange getFillRange() {
		return fillRange;
	}

	public void setFillRange(CcDocumentRowRange range) {
		this.fillRange = range;
		repaintPanes();
	}

	// ---- undo

	/** Where the edits of the view are posted; they go to the frame's active undo manager. */
	public EditSupport getUndoSupport() {
		return undoSupport;
	}

	public EditSupport getUndoManager() {
		return undoSupport;
	}

	/** Tells the frame that the undo stack changed (the undo and redo actions update). */
	public void updateUndoState() {
		java.beans.PropertyChangeEvent e = new java.beans.PropertyChangeEvent(this, "undoStackModified", null, null);
		propertyChange(e);
		if (getFrame() != null) {
			getFrame().propertyChange(e);
		}
	}

	/** The pane the undoable edits of rows, columns and cells refer to (the master view). */
	@SuppressWarnings("unchecked")
	public <T extends CalcEditTextPane> T getUndoContext() {
		return (T) getMasterView();
	}

	/** The undoable edit support of the view, posting to the active undo manager of the frame. */
	public class EditSupport extends UndoableEditSupport {
		EditSupport() {
			super(CalcEditBookView.this);
			addUndoableEditListener(new javax.swing.event.UndoableEditListener() {
				public void undoableEditHappened(javax.swing.event.UndoableEditEvent e) {
					CalcViewFrame f = getFrame();
					javax.swing.undo.UndoManager m = f == null ? null : f.getActiveUndoManager();
					if (m != null && !isListener(m)) {
						m.addEdit(e.getEdit());
						updateUndoState();
					}
				}
			});
		}

		/** Whether l listens to this support itself (then the edit reaches it directly). */
		boolean isListener(Object l) {
			javax.swing.event.UndoableEditListener[] ls = getUndoableEditListeners();
			for (int i = 0; i < ls.length; i++) {
				if (ls[i] == l) {
					return true;
				}
			}
			return false;
		}

		/** Posts a step (e.g. a repaint of a range) to the edit being built or the undo stack. */
		public void add(javax.swing.undo.UndoableEdit edit) {
			postEdit(edit);
		}
	}

	/**
	 * Gives the book the format locale: numbers, dates and currencies are read and shown with the
	 * built-in formats of that locale (of formats when given).
	 */
	public void setFormatLocale(java.util.Locale locale, com.tf.xcom.ccformat.format.FormatTypes formats) {
		java.util.Locale l = formats != null ? formats.getLocale() : locale;
		com.tf.ccdoc.CalcBook book = getBook();
		if (book instanceof com.tf.calcedit.doc.CalcEditDocument) {
			((com.tf.calcedit.doc.CalcEditDocument) book).setFormatLocale(l);
		}
		if (book != null && book.getOptions() != null && l != null) {
			book.getOptions().setLocale(l);
		}
	}

	/**
	 * A new book takes the default font (name and size of the book's font 0, the font of the
	 * default cell style) and the format locale of the given formats.
	 */
	public void applyDefaults(java.awt.Font font, com.tf.xcom.ccformat.format.FormatTypes formats) {
		setFormatLocale(java.util.Locale.getDefault(), formats);
		com.tf.ccdoc.CalcBook book = getBook();
		if (font != null && book != null && book.getFonts() != null && book.getFonts().size() > 0
				&& book.getFonts().get(0) instanceof com.tf.xcom.ccformat.format.CellFormat) {
			com.tf.xcom.ccformat.format.CellFormat f0 = (com.tf.xcom.ccformat.format.CellFormat) book.getFonts().get(0);
			f0.setName(font.getName());
			f0.setSize(font.getSize2D());
		}
		repaintPanes();
	}

	/** Listeners get the undoable edits of the view (the frame's undo manager, for one). */
	public void addUndoableEditListener(javax.swing.event.UndoableEditListener listener) {
		if (undoSupport != null) {
			undoSupport.addUndoableEditListener(listener);
		}
	}

	public void removeUndoableEditListener(javax.swing.event.UndoableEditListener listener) {
		if (undoSupport != null) {
			undoSupport.removeUndoableEditListener(listener);
		}
	}

	// ---- the frame and its beans

	public CalcViewFrame getWindow() {
		return getFrame();
	}

	/** The main bean of the frame (the document view). */
	public com.tf.calcview.bean.MainBean getCalcBean() {
		return getFrame() == null ? null : getFrame().getMainBean();
	}

	public com.tf.calcview.bean.MainBean getBean() {
		return getCalcBean();
	}

	public com.tf.calcview.bean.MainBean getMainBean() {
		return getCalcBean();
	}

	/** Whether the view is the book view of the active frame. */
	public boolean isViewActive() {
		CalcViewFrame f = com.tf.calcview.CalcViewRegistry.getActiveFrame();
		return f != null && f.getBookView() == this;
	}

	/** The listener property changes of the formatting actions go to (the view). */
	public java.beans.PropertyChangeListener getPropertyListener() {
		return this;
	}

	public java.beans.PropertyChangeListener getPropertyChangeListener() {
		return this;
	}

	public java.beans.PropertyChangeListener getPropertyTarget() {
		return this;
	}

	public java.beans.PropertyChangeListener getEventHandler() {
		return this;
	}

	public com.tf.calcview.view.PopupMenuController getPopupManager() {
		return getPopupController();
	}

	public CommandHandler getCommandHandler() {
		return commandHandler;
	}

	/** Runs commands of the mouse handlers: 4 and 8 show the context menu at x, y of source. */
	public class CommandHandler {
		public void execute(int command, Object source, int x, int y) {
			getInputHandler().handle(command, source, x, y);
		}
	}

	/** Marks the book as saved (not modified). */
	public void markSaved() {
		com.tf.calcview.view.BookDocument doc = getBookDocument();
		if (doc != null) {
			doc.setBoolean("boolean Modified", false);
			doc.setBoolean("boolean Ignorable", true);
		}
	}

	/** Copies the active sheet to index (the sheet count for the end) and shows the copy. */
	public void copySheet(int index) {
		try {
			((com.tf.calc.doc.CalcDocument) getBook()).duplicateSheet(index);
		} catch (com.tf.calcedit.exception.EditException e) {
			handleException(e);
			return;
		}
		showSheet(getBook().getActiveSheetIndex());
		if (getSheetTabBar() != null) {
			getSheetTabBar().refreshTabs();
		}
	}

	/** Moves the active sheet before the sheet at index (the sheet count for the end). */
	public void moveSheet(int index) {
		((com.tf.calc.doc.CalcDocument) getBook()).moveSheet(index);
		showSheet(getBook().getActiveSheetIndex());
		if (getSheetTabBar() != null) {
			getSheetTabBar().refreshTabs();
		}
	}

	/** Shows an error of an edit to the user. */
	public void handleException(Exception e) {
		if (e == null) {
			return;
		}
		// merged-cell and range errors get the messages of the in-cell editor
		CalcEditTextPane pane = getEditorComponent(0);
		if (pane != null && (e instanceof com.tf.calcedit.exception.EditRangeException
				|| e instanceof com.tf.calcedit.exception.NameErrorException
				|| e instanceof com.tf.calc.exception.MergedRangeException
				|| e instanceof com.tf.calc.exception.RangeEditException)) {
			pane.handleException(e);
			return;
		}
		String msg = e.getMessage() != null ? e.getMessage() : e.toString();
		CalcViewFrame f = getFrame();
		com.tf.common.control.MessageBox.showMessage(this, msg, f == null ? "" : f.getApplicationName(), 0);
	}

	public void showError(Exception e) {
		handleException(e);
	}

	// ---- selection state of formula entry

	public CalcSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public CalcSelectionModel getSelectionManager() {
		return selectionModel;
	}

	/** The reference inserter of the view (kept by the subclass). */
	public abstract com.tf.calc.view.ReferenceInserter getSelectionState();

	/** Whether references are picked into the edited formula. */
	public boolean isReferenceMode() {
		return isEditingFormula();
	}

	/** The selection kept while references are picked (the cells the formula goes to). */
	public RangeList getSelectionBackup() {
		return selectionBackup;
	}

	public void setSelectionBackup(RangeList selection) {
		this.selectionBackup = selection;
	}

	/** The sheet the edit started on. */
	public ActiveSheet getSourceDocument() {
		if (editingSheetIndex >= 0 && getBook() != null && editingSheetIndex < getBook().getSheetCount()) {
			return getBook().getSheet(editingSheetIndex);
		}
		return getActiveSheet();
	}

	public ActiveSheet getSelectedSheet() {
		return getActiveSheet();
	}

	public RangeList getFormulaSelection() {
		return formulaSelection;
	}

	public void setFormulaSelection(RangeList selection) {
		this.formulaSelection = selection;
		repaintPanes();
	}

	/** The references picked for the edited formula now come from the sheet at index sheet. */
	public void setFormulaSheet(int sheet) {
		if (formulaSelection != null && formulaSelection.getSheetIndex() != sheet) {
			formulaSelection.setSheetIndex(sheet);
			repaintPanes();
		}
	}

	public boolean isFormulaSheetActive() {
		return formulaSheetActive;
	}

	public void setFormulaSheetActive(boolean active) {
		this.formulaSheetActive = active;
	}

	public boolean isReferenceDragging() {
		return referenceDragging;
	}

	public void setReferenceDragging(boolean dragging) {
		this.referenceDragging = dragging;
	}

	/** Whether the picked reference is to be started over on the next press. */
	public boolean needsSelectionReset() {
		return selectionResetNeeded;
	}

	public void setSelectionResetNeeded(boolean reset) {
		this.selectionResetNeeded = reset;
	}

	/** Starts the picked reference over: the formula selection is dropped. */
	public void resetSelection() {
		selectionResetNeeded = false;
		formulaSelection = null;
		repaintPanes();
	}

	/** The sheet tab being dragged, or null. */
	public Object getDraggedTab() {
		return draggedTab;
	}

	public void setDraggedTab(Object tab) {
		this.draggedTab = tab;
	}

	/**
	 * The first coordinate of the cell under the mouse: its row. The callers (the auto-fill mouse
	 * handler) take this value as the row of the cell range they build.
	 */
	public int getSelectedColumn() {
		return com.tf.calcview.view.CellPointer.getInstance().getRow();
	}

	/** The second coordinate of the cell under the mouse: its column (see getSelectedColumn). */
	public int getSelectedRow() {
		return com.tf.calcview.view.CellPointer.getInstance().getColumn();
	}

	// ---- the function dialog and editor hosts

	/** The function arguments dialog following the edit, or null. */
	@SuppressWarnings("unchecked")
	public <T> T getDialogHost() {
		return (T) dialogHost;
	}

	public void setArgumentsDialog(Object dialog) {
		this.dialogHost = dialog;
	}

	/** The pane whose editor the formatting actions work on. */
	public CalcEditTextPane getEditorHost() {
		return editorHost != null ? editorHost : getEditorPane();
	}

	public void setEditorHost(CalcEditTextPane pane) {
		this.editorHost = pane;
	}

	public CalcEditTextPane getDialogEditor() {
		return getEditorPane();
	}

	public CalcEditTextPane getInputPane() {
		return getEditorPane();
	}

	public CalcEditTextPane getActiveEditPane() {
		return getEditorPane();
	}

	public CalcEditTextPane getContentView() {
		return getEditorPane();
	}

	public CalcEditTextPane getEditPane(int index) {
		return getTextPaneAt(index);
	}

	/** Enters a pending edit (before a fill or another operation starts). */
	public void commitPendingEdit() {
		if (isEditing()) {
			commitEdit();
		}
	}

	/** The context menu builder of the view. */
	public PopupMenuBuilder getContextMenu() {
		return contextMenuBuilder;
	}

	/** Keeps the in-cell editor over its cell when the view changes. */
	public class EditController {
		public void refresh() {
			TextStyleControl.refresh();
			repaintPanes();
		}
	}
}
