/*
 * Dialog that creates, changes and deletes the defined names of the active book. The list shows
 * the document's name list, and selecting an entry fills the name field and the refers-to text,
 * looking the name up first in the active sheet's scope (sheet index + 1) and then in the global
 * scope 0. The refers-to field can be swapped for a non-modal TextButtonDialog; while that dialog
 * is open, this one listens to the CalcWindow, and changes to the active sheet or the selection
 * rewrite the reference text. Adding and deleting post NameEdit undo entries, and an EditException
 * goes to the cell editor view's handleException, which can lead to an undo.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetObjectList;
import com.tf.calc.formula.FormulaParser;
import com.tf.calc.formula.parser.ParseError;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.NameEdit;
import com.tf.calc.util.SortableVector;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.exception.EditException;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CellSelection;
import com.tf.ccdoc.RangeArea;
import com.tf.ccdoc.SheetReferenceBuilder;
import com.tf.common.control.MessageBox;
import com.tf.xcom.ccformat.dlgs.TFTextButton;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterEvent;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DefineNameDialog extends BaseDialog implements
        ActionListener, HeaderFooterListener, ListSelectionListener, CalcViewListener {
    JTextField nameField;

    JList workbookList;

    TFTextButton referToField;

    JButton addButton, deleteButton;

    JScrollPane listScrollPane;

    CalcWindow calcApp;

    /**
     * Starts empty and is replaced by the document's name list in loadWorkbookList; defineName and
     * deleteName edit it in place and push it back into the JList.
     */
    SortableVector workbookNames = new SortableVector(0);

    TextButtonDialog referDialog;

    public DefineNameDialog(CalcWindow app, boolean modal) {
        super(app, modal);
        this.calcApp = app;

        // The refer dialog is built once and reused; registering this dialog as its listener
        // routes its events to onReferEvent.
        referDialog = new TextButtonDialog(app, false, getTitle(), 382, this);
        referDialog.addListener(this);

        // The dialog opens with the list loaded and with refers-to set to the active sheet's
        // current selection.
        refreshReferTo();
    }

    protected void loadResource() {
        loadLayout("com/tf/calc/resources/DefineNameDlg.ui",
                "com.tf.calc.resources.DlgResource",
                getClass().getClassLoader());
    }

    protected void bindComponents() {
        nameField = (JTextField) findComponent("IDC_DEFINENAME_INWORKBOOK_TEXT"); //$NON-NLS-1$
        workbookList = (JList) findComponent("IDC_DEFINENAME_INWORKBOOK_LIST"); //$NON-NLS-1$
        workbookList.setCellRenderer(new FunctionListCellRenderer(this));
        workbookList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        referToField = (TFTextButton) findComponent("IDC_DEFINENAME_REFERTO_TEXT"); //$NON-NLS-1$
        addButton = (JButton) findComponent("IDC_DEFINENAME_ADD"); //$NON-NLS-1$
        deleteButton = (JButton) findComponent("IDC_DEFINENAME_DELETE"); //$NON-NLS-1$

        // hard coding...
        listScrollPane = (JScrollPane) ((JPanel) ((JPanel) getContentPane()
                .getComponent(0)).getComponent(0)).getComponent(3);
        // The list is placed into the scroll pane found by its position in the layout, so changing
        // the .ui layout can break this lookup.
        listScrollPane.setViewportView(workbookList);
    }

    protected void addListeners() {
        addWindowListener(new InitialFocusAdapter(this));
        workbookList.addMouseListener(new ListDoubleClickListener(this));
        workbookList.addListSelectionListener(this);
        referToField.addListener(this);

        addButton.addActionListener(this);
        deleteButton.addActionListener(this);
    }

    protected void apply() {
        try {
            // A blank name closes the dialog without defining anything; otherwise the dialog
            // closes only when defineName returns true, so a failed definition keeps it open.
            if (!nameField.getText().trim().equals("")) { //$NON-NLS-1$
                if (defineName()) {
                    closeDialog();
                }
            } else {
                closeDialog();
            }
        } catch (EditException ex) {
            // defineName posts its NameEdit before rethrowing, so when handleException returns
            // true the undo rolls back that entry; otherwise the dialog closes.
            if (((CellEditorView) calcApp.getBookView().getEditorView()).handleException(ex)) {
                calcApp.getActiveUndoManager().undo();
            } else {
                closeDialog();
            }
        }
    }

    protected void cancel() {
        closeDialog();
    }

    /**
     * Refreshes the "refers to" field
     */
    void refreshReferTo() {
        loadWorkbookList();
        // The active sheet's selection is made absolute and turned into tokens, and the document's
        // convertor then renders those tokens as formula text.
        CellRange cellRange = (CellRange) ((CellRange) calcApp.getBook()
                .getSheet(calcApp.getBook().getActiveSheetIndex()).getSelection()).clone();
        cellRange.setBook(calcApp.getBook());
        cellRange.setAbsolute(true);

        byte[] range = cellRange.toTokens(calcApp.getBook());

        String str = ((CalcDocument) calcApp.getBook()).getConversionManager()
                .getConvertor().toFormula(range);

        referToField.setValue(str);
    }

    public void actionPerformed(ActionEvent act) {
        // BaseDialog's own action handling runs before the add and delete buttons are checked.
        super.actionPerformed(act);

        Object source = act.getSource();

        try {
            if (source == addButton) {
                defineName();
            } else if (source == deleteButton) {
                deleteName();
            }
        } catch (EditException ex) {
            // Unlike apply, this leaves the dialog open when handleException returns false.
            if (((CellEditorView) calcApp.getBookView().getEditorView()).handleException(ex)) {
                calcApp.getActiveUndoManager().undo();
            }
        }
    }

    public void onReferEvent(HeaderFooterEvent e) {
        Object source = e.getSource();

        // Clicking the refers-to field hides this dialog, shows the refer dialog seeded with the
        // current text, and starts listening to the window so that propertyChange tracks sheet and
        // selection changes only while the refer dialog is open.
        if (source == referToField) {
            setVisible(false);
            referDialog.showDialog();
            referDialog.setButtonText(referToField.getValue());
            calcApp.addListener(this);
            CalcViewSelectAllAction.instance.refresh();
        } else if (source == referDialog) {
            referToField.setValue(referDialog.getButtonText());
            referToField.requestFocus();
            referDialog.closeDialog();
            calcApp.removeListener(this);
            setVisible(true);
            CalcViewSelectAllAction.instance.refresh();
        }
    }

    /**
     * Invoked when a key has been released.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Escape disposes the dialog directly and skips closeDialog, so the book view is not
            // repainted.
            setVisible(false);
            dispose();
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void valueChanged(ListSelectionEvent selEvent) {
        if (selEvent.getSource() == workbookList) {
            int selectedIndex = workbookList.getSelectedIndex();

            // is selected
            if (selectedIndex != -1) {
                String name = (String) workbookList.getModel().getElementAt(
                        selectedIndex);
                nameField.setText(name);

                CalcDocument doc = (CalcDocument) calcApp.getBook();

                // look up the name in the active sheet's scope
                int ref = doc.findName(name, doc.getActiveSheetIndex() + 1);

                // fall back to the global scope
                if (ref == -1) {
                    ref = doc.findName(name, 0);
                }

                // When the name is found in neither scope, the refers-to field keeps its previous
                // text.
                if (ref != -1) {
                    byte[] formula = doc.getDefinedName(ref).getTokens();

                    String location = doc.getConversionManager().getConvertor().toFormula(formula);

                    if (location == null) {
                        referToField.setValue(""); //$NON-NLS-1$
                    } else {
                        referToField.setValue(location);
                    }
                }
            } else {
                // Clearing the selection empties only the name field and leaves refers-to
                // unchanged.
                nameField.setText(""); //$NON-NLS-1$
            }
        }
    }

    public void loadWorkbookList() {
        SortableVector list = ((CalcDocument) calcApp.getBook()).getNameList();
        // A null result keeps the previous vector, which is still pushed to the list.
        if (list != null) {
            workbookNames = list;
        }

        workbookList.setListData(workbookNames);
    }

    public boolean defineName() throws EditException {
        boolean result = false;

        CalcSheetView view = (CalcSheetView) calcApp.getBookView();
        // find the text "Name"
        String text = nameField.getText().trim();

        // refer to
        String location = referToField.getValue();

        CalcDocument book = (CalcDocument) calcApp.getBook();
        // When parseName returns more than one part, the first part is looked up as a sheet name
        // and the last part is used as the bare name.
        String[] names = book.parseName(book, text);
        // A rejected name shows message 14 and returns before any undo entry is created.
        if (names == null || names[0] == "INVALID_FIRST_CHAR") {
            MessageBox.showMessage((Component) calcApp, UiResources.getMessage(14),
                    calcApp.getApplicationName(), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // active sheet scope
        int bookLevel = book.getActiveSheetIndex() + 1;

        // if the defined name has sheet name
        if (names.length > 1) {
            bookLevel = book.getSheetIndex(names[0]) + 1;
        } else {
            // if the defined name is not found in the sheet scope, use the global scope.
            boolean isGlobalScope = book.findName(text, bookLevel) != -1;
            // The sheet scope is kept only when findName finds the name there. Otherwise
            // the global scope 0 is used.
            if (!isGlobalScope) {
                bookLevel = 0;
            }
        }

        // A result of -1 means the name does not exist in the chosen scope, which sends control to
        // the add branch below.
        int ref = book.findName(names[names.length - 1], bookLevel);
        // negative result of adding a new name, checked when parsing fails
        int addResult = 0;

        // The undo entry is created before any change and gets its final name index just before
        // each post.
        NameEdit undo = new NameEdit(
                (CellEditorView) calcApp.getBookView().getEditorView(), calcApp.getDocument2(), ref, text, true);
        try {
            // A name that is found but has null tokens is treated as new and goes through addName.
            if (ref != -1 && book.getDefinedName(ref).getTokens() != null) { // existing
                SheetObjectList sheetName = (SheetObjectList) book.getDefinedName(ref);

                byte[] tokens = book.getConversionManager().getParser().parse(
                        location, FormulaParser.MODE_ALT, true);
                // The old tokens are cloned before setTokens or addName runs, so the comparison
                // below uses the definition from before the edit.
                byte[] oldTokens = sheetName.getTokens().clone();

                CellRange rangeList = CellRange.fromTokens(book, tokens);
                // References that form a cell range are stored through addName in the name's
                // scope. Other formulas are stored as raw tokens.
                if (rangeList != null) {
                    try {
                        // If addName throws an EditException here, the name keeps its old
                        // definition and the code goes on to the token comparison.
                        book.addName(names[names.length - 1], bookLevel, rangeList);
                    } catch (EditException e) {
                        // the name stays as it was
                    }
                } else {
                    sheetName.setTokens(tokens);
                }

                // those two are the same
                if (Arrays.equals(oldTokens, tokens)) {
                    // When the definition is unchanged, the call succeeds without posting an undo
                    // entry.
                    result = true;
                } else {
                    if (addResult == 0) {
                        // The location is parsed again in the parser's default mode, and the old
                        // and new ranges are each wrapped in a one-element array for the reference
                        // updater.
                        byte[] orgTokens = book.getConversionManager().getParser().parse(location);

                        CellRange[] orgRange = {CellRange.fromTokens(book,
                                oldTokens)};
                        CellRange[] newRange = {CellRange.fromTokens(book, orgTokens)};

                        book.getReferenceUpdater().updateObjectList(orgRange, sheetName, orgTokens, newRange);

                        undo.setNameIndex(ref);
                        view.getUndoSupport().postEdit(undo);
                        result = true;
                    }
                }
            } else { // new
                // addName returns the new name's index when it is zero or more; a negative value
                // is kept in addResult.
                ref = book.addName(text, location);

                if (ref >= 0) { // new entry was added
                    // get name when ref exists
                    String sheetName = book.getDefinedName(ref).getName();

                    // A new name is added to the list only if it is not already there, and the
                    // list is then sorted and pushed back into the JList.
                    if (!workbookNames.contains(sheetName)) {
                        workbookNames.addElement(sheetName);
                        workbookNames.sort();
                        workbookList.setListData(workbookNames);
                    }
                    workbookList.repaint();

                    nameField.setText(sheetName);
                    nameField.grabFocus();
                    nameField.select(0, text.length());

                    result = true;
                } else {
                    addResult = ref;
                }

                // The undo entry is posted whether or not addName succeeded, with ref holding the
                // value addName returned.
                undo.setNameIndex(ref);
                view.getUndoSupport().postEdit(undo);
            }
        } catch (ParseError ex) {
            if (addResult == -1) {
                MessageBox.showMessage((Component) calcApp, UiResources.getMessage(14),
                        calcApp.getApplicationName(), JOptionPane.ERROR_MESSAGE);
            } else {
                MessageBox.showMessage((Component) calcApp, UiResources.getMessage(30),
                        calcApp.getApplicationName(), JOptionPane.ERROR_MESSAGE);
            }

            // On a parse failure, the name text is selected and focused so the user can retype it;
            // result stays false, so apply keeps the dialog open.
            nameField.setSelectionStart(0);
            nameField.setSelectionEnd(nameField.getText().trim().length());
            nameField.requestFocus();
            result = false;

            undo.setNameIndex(ref);
            view.getUndoSupport().postEdit(undo);
        } catch (EditException ex) {
            // The undo entry is posted before the exception is rethrown, so a caller that undoes
            // after handleException rolls back this entry.
            undo.setNameIndex(ref);
            view.getUndoSupport().postEdit(undo);
            throw ex;
        }

        return result;
    }

    public void deleteName() throws EditException {
        CalcDocument book = (CalcDocument) calcApp.getBook();
        CalcSheetView view = (CalcSheetView) calcApp.getBookView();

        int selectedIndex = workbookList.getSelectedIndex();
        if (selectedIndex != -1) {
            String name = (String) workbookList.getModel().getElementAt(selectedIndex);

            // look up the name in the active sheet's scope
            int ref = book.findName(name, book.getActiveSheetIndex() + 1);

            // fall back to the global scope
            if (ref == -1) {
                ref = book.findName(name, 0);
            }

            NameEdit undo = new NameEdit(
                    (CellEditorView) calcApp.getBookView().getEditorView(), calcApp.getDocument2(), ref, name, false);

            if (ref != -1) {
                book.removeName(ref);
                // Removing by the selected index relies on workbookNames being the JList's data in
                // the same order, which holds because every update calls setListData with this
                // vector.
                workbookNames.removeElementAt(selectedIndex);
                workbookList.setListData(workbookNames);
                workbookList.repaint();
                referToField.setValue(""); //$NON-NLS-1$
                undo.setNameIndex(ref);
                view.getUndoSupport().postEdit(undo);
            }
        }
    }

    private void closeDialog() {
        setVisible(false);
        dispose();
        // The book view is repainted after the dispose so that it shows any change to the names.
        calcApp.getBookView().repaint();
    }

    public void propertyChange(PropertyChangeEvent e) {
        String pname = e.getPropertyName();

        // check the change of active sheet
        if (pname == "activeSheet") {
            CalcBook book = calcApp.getBook();
            ActiveSheet oldSheet = (ActiveSheet) e.getOldValue();
            ActiveSheet newSheet = (ActiveSheet) e.getNewValue();
            int oldId = book.getSheetIndex(oldSheet.getSheetName());
            int newId = book.getSheetIndex(newSheet.getSheetName());

            String newStr = new SheetReferenceBuilder().build(calcApp.getBook(), oldId, newId);
            referDialog.setButtonText(newStr);
        } else if (ViewUtils.isSelectionChange(pname)) {
            CellSelection selection = calcApp.getBook().getActiveSheet().getSelection();
            RangeArea[] areas = RangeArea.fromRanges(selection.getRanges());
            // On a selection change, the current selection is rebuilt as an absolute CellRange
            // with its active cell and areas, then converted to formula text for the refer dialog.
            CellRange range = new CellRange();
            range.setActiveCell(selection.getActiveCell());
            range.setAreas(areas);
            range.setBook(calcApp.getBook());
            range.setAbsolute(true);
            byte[] b = range.toTokens(calcApp.getBook());

            String str = ((CalcDocument) calcApp.getBook()).getConversionManager().getConvertor().toFormula(b);

            this.referDialog.setButtonText(str);
        }
    }
}
