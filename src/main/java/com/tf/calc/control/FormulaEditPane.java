/*
 * A borderless scroll pane around a FormulaTextArea that serves as the formula bar's text field
 * and is positioned over the FormulaBar's editor component. A static initializer builds one shared
 * "editPaneKeymap" that binds Enter, Tab, undo, redo, Escape, array entry, F4 and sheet paging to
 * their actions, and installKeymap puts it on each instance's text area. A typed printable
 * character starts a cell edit in the sheet with the bar's text. Property changes enable or
 * disable the area with the active book and reload the active cell's content while no cell is
 * edited. The editing flag is shared with helper classes through the static accessors, and
 * hasEditFocus combines it with real focus.
 */
package com.tf.calc.control;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.action.ArrayEnterAction;
import com.tf.calc.action.MultipleEnterAction;
import com.tf.calc.action.RedoAction;
import com.tf.calc.action.ReferenceAction;
import com.tf.calc.action.UndoAction;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calc.view.FormulaBar;
import com.tf.calcedit.action.EnterAction;
import com.tf.calcedit.event.EditPaneHandler;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.action.CVNextVisibleSheetAction;
import com.tf.calcview.action.CVPrevVisibleSheetAction;
import com.tf.calcview.action.CVShiftTabAction;
import com.tf.calcview.action.CVTabAction;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.control.text.FormulaTextArea;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.ActionStateListener;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.FocusAware;
import com.tf.calcview.util.ViewUtils;
import com.tf.common.util.DialogUtils;
import com.tf.common.font.FontUtils;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.FormatContext;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

public class FormulaEditPane
    extends JScrollPane
    implements CalcViewListener, ActionStateListener, FocusAware {

    private CalcDocumentView app = null;

    private JTextArea textArea = null;

    private boolean editing = false;

    private FormulaBar boundsProvider;

    /**
     * Static, so the Escape binding in the shared keymap and every pane use this one action.
     */
    static private Action cancelAction = new FocusDocumentAction();

    static {
        // The new keymap has the default keymap as its parent, so keys not bound below keep
        // ordinary text editing. It is built once per class load, and every instance shares the
        // same Keymap object.
        JTextArea.addKeymap("editPaneKeymap", JTextArea.getKeymap(JTextArea.DEFAULT_KEYMAP));
        Keymap map = JTextArea.getKeymap("editPaneKeymap");
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), EnterAction.INSTANCE);
        // Alt+Enter inserts a line break instead of entering the cell.
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK), CaretTextComponent.LINE_BREAK_ACTION);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), CVTabAction.INSTANCE);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK), CVShiftTabAction.INSTANCE);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK), UndoAction.INSTANCE);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK), RedoAction.instance);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), cancelAction);
        // Ctrl+Enter and Ctrl+Shift+Enter go to the multiple-entry and array-entry actions instead
        // of plain Enter.
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), MultipleEnterAction.INSTANCE);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_MASK | InputEvent.CTRL_MASK), ArrayEnterAction.instance);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F4,0), ReferenceAction.instance);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK), CVPrevVisibleSheetAction.INSTANCE);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK), CVNextVisibleSheetAction.INSTANCE);
    }

    private EditPaneHandler editHandler = null;

    public FormulaEditPane(CalcDocumentView app, FormulaBar boundsProvider) {
        // Both scrollbars are off; long text wraps (setLineWrap below) and validate grows the
        // height instead.
        super(new FormulaTextArea(app.getFormulaBar()), JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        setName("EditPane");
        // The viewport's view is the FormulaTextArea passed to super, which makes this cast hold.
        textArea = (JTextArea)getViewport().getView();
        // Without this, Tab and Shift+Tab would move focus instead of reaching the CVTabAction and
        // CVShiftTabAction bindings.
        textArea.setFocusTraversalKeysEnabled(false);

        this.boundsProvider = boundsProvider;

        setBorder(BorderFactory.createLineBorder(DialogUtils.BORDER_COLOR));

        this.app = app;
        initialize();
    }

    private void initialize() {

        // The area stays disabled until an "activeBook" change finds a model.
        textArea.setEnabled(false);

        // Registration makes updateEnabled tie the enabled state to the paste action; dispose
        // removes it again.
        CalcViewPasteAction.instance.addListener(this);

        String fontName = FontUtils.getDefaultFontName();
        // The font size is the default format context's size scaled by a factor of 1.
        float fontSize = CellFormat.scaleFontSize(FormatContext.getDefault(), 1);
        textArea.setFont((FontUtils.createFont(fontName, Font.PLAIN, fontSize)));

        getTextArea().setLineWrap(true);

        editHandler = new EditPaneHandler(this, null);
        installKeymap();
        textArea.addFocusListener(new EditFocusListener(this));
        textArea.addMouseListener(new PopupMouseListener(this));
        // Swing notifies key listeners before the key bindings insert the character, so
        // startCellEdit runs while the typed character is not yet in the text.
        textArea.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                startCellEdit(e);
            }
        });

    }

    /**
     * A character typed in the bar while no cell is edited starts the edit of the active cell with
     * the bar's text, so that Enter enters it; the bar keeps the focus and its caret.
     */
    private void startCellEdit(KeyEvent e) {
        char c = e.getKeyChar();
        CalcSheetView sheetView = app.getSheetView();
        // Returns without starting an edit when there is no sheet view, a cell is already being
        // edited, the cell is not editable, the key has no character, the character is a control
        // character such as Backspace, or Ctrl, Alt or Meta is held.
        if (sheetView == null || sheetView.isCellEditing() || !sheetView.isCellEditable() || c == KeyEvent.CHAR_UNDEFINED
                || Character.isISOControl(c) || (e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0) {
            return;
        }
        // The selection is captured before startEditing and reapplied afterwards, so the character
        // inserted after this listener lands where the user typed.
        int start = textArea.getSelectionStart();
        int end = textArea.getSelectionEnd();
        sheetView.startEditing(sheetView.getMasterView(), textArea.getText());
        textArea.select(start, end);
        textArea.requestFocusInWindow();
    }

    private void installKeymap() {
        JTextArea textArea = getTextArea();

        Keymap k = JTextComponent.getKeymap("editPaneKeymap");
        textArea.setKeymap(k);
        InputMap inputMap = textArea.getInputMap();
        // Shift+Backspace deletes the previous character, like plain Backspace.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.SHIFT_DOWN_MASK), DefaultEditorKit.deletePrevCharAction);
    }

    public String getText() {
        return textArea.getText();
    }

    public void setEditMode(int mode) {
        // The registry's current frame is dereferenced without a null check. When the frame has no
        // book view, the mode is not set.
        CalcViewFrame calcView = CalcViewRegistry.getCurrent();
        BaseBookView bookView = calcView.getBookView();
        if (bookView != null) {
            CalcEditTextPane textComp = (CalcEditTextPane)bookView.getCurrentView();
            textComp.getCellEditor().setMode(mode);
        }
    }

    public void commitEdit() {

    	CalcViewFrame calcView = CalcViewRegistry.getCurrent();
        // Returns quietly when there is no book view; otherwise the current view is cast to
        // CellEditorView and its editor committed.
        if (calcView.getBookView() == null) {
        	return;
        }
        CellEditorView cellView =
			(CellEditorView) calcView.getBookView().getCurrentView();
        cellView.getCellEditor().commit();
    }

    public void selectRange(int start, int end) {
        textArea.select(start, end);
    }

    public JTextArea getTextArea() {
        return textArea;
    }

    public boolean hasEditFocus() {
        // Also true while the editing flag is set through setEditing, even after the text area has
        // lost focus.
        return textArea.hasFocus() || editing;
    }

    public void validate() {
        JComponent bar = boundsProvider.getEditor();
        int width = bar.getWidth();
        int height = bar.getHeight();

        // The bar editor's bounds are converted from FormulaBar coordinates into this pane's
        // parent coordinates, so the pane sits exactly over the editor.
        setBounds(SwingUtilities.convertRectangle(boundsProvider,
                                                     boundsProvider.getEditor().getBounds(),
                                                     this.getParent()));

        Dimension preferredSize = getPreferredSize();

        // Only the height grows: for an 18-pixel-high, 300-wide editor and a preferred height of
        // 36, the pane becomes 300 by 36.
        if(height < preferredSize.height)
        	setSize(width, preferredSize.height);

        super.validate();
    }


    public void propertyChange(PropertyChangeEvent event) {
        String property = event.getPropertyName();

        // With no model, the text is cleared and input disabled; otherwise input is enabled.
        if (property == "activeBook") {
            if (app.getModel() == null) {
                textArea.setText("");
                textArea.setEnabled(false);
            }
            else {
                 textArea.setEnabled(true);
            }
        }
        // the bar shows the content (value or formula) of the active cell while no cell is edited
        if ((ViewUtils.isSelectionProperty(property) || ViewUtils.isModifyingProperty(property)) && app.getSheetView() != null && !app.getSheetView().isCellEditing()) {
            app.getFormulaBar().setFormula(app.getSheetView().getMasterView().getActiveCellText());
        }
    }

    public void updateEnabled(ActionBinding b) {
        // This can override the enabling done on an "activeBook" change, since the paste action's
        // active state alone decides here.
        getTextArea().setEnabled(CalcViewPasteAction.instance.isActive());
    }

    public void dispose() {
        CalcViewPasteAction.instance.removeListener(this);
    }

    /**
     * Ends the edit without applying it: the cell edit in the sheet is cancelled and the cell
     * keeps its value.
     */
    public void stopEditing() {
        // The flag is cleared even when no cell edit is running; cancelEdit is called only when
        // the sheet is actually editing.
        editing = false;
        if (app.getSheetView() != null && app.getSheetView().isCellEditing()) {
            app.getSheetView().cancelEdit();
        }
    }

    /**
     * Package-level static accessors let other classes in this package read and change the private
     * app and editing state.
     */
    static CalcDocumentView getApp(FormulaEditPane pane) {
        return pane.app;
    }

    static boolean isEditing(FormulaEditPane pane) {
        return pane.editing;
    }

    static void setEditing(FormulaEditPane pane, boolean editing) {
        pane.editing = editing;
    }
}
