package com.tf.calc.undo;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.exception.EditException;
import com.tf.calcedit.undo.CellEdit;
import com.tf.ccdoc.CellRange;

/**
 * Undo information for adding or removing a named formula.
 */
public class NameEdit extends CellEdit {

    /**
     * A <code>CalcDocument</code> in which named formula is handled.
     */
    private CalcDocument doc;

    /**
     * If the named formula is added.
     */
    private boolean adding;

    /**
     * Name of a named formula.
     */
    private String name;

    /**
     * Index number of the <code>SheetDocument</code> in <code>CalcDocument</code> where the named formula is inserted or
     * removed.
     */
    private int index;

    /**
     * <code>undo</code> information for inserting or removing the named formula.
     */
    private byte[] undoBytes;

    /**
     * <code>redo</code> information for inserting or removing the named formula.
     */
    private byte[] redoBytes;

    /**
     * Creates the edit and captures the undo data of the given defined name.
     */
    public NameEdit(CellEditorView pane, SheetDocument doc, int sheetIndex, String name, boolean adding) {
        super(pane, doc, 0, 0);
        this.doc = (CalcDocument) doc.getCalcDocument();
        this.name = name;
        this.adding = adding;

        this.captureUndoData(sheetIndex);
    }

    /**
     * Copies the formula data of the defined name at the given index as undo data.
     * 
     * @param sheetIndex
     *            index of the defined name, or a negative value for none
     */
    private void captureUndoData(int sheetIndex) {
        if (sheetIndex > -1 && doc.getDefinedName(sheetIndex).getFormulaBytes() != null) {
            index = doc.getDefinedName(sheetIndex).getScopeIndex();
            undoBytes = new byte[doc.getDefinedName(sheetIndex).getFormulaBytes().length];
            System.arraycopy(doc.getDefinedName(sheetIndex).getFormulaBytes(), 0, undoBytes, 0,
                    doc.getDefinedName(sheetIndex).getFormulaBytes().length);
        } else {
            undoBytes = null;
        }
    }

    /**
     * Copies the formula data of the defined name at the given index as redo data.
     * 
     * @param sheetIndex
     *            index of the defined name, or a negative value for none
     */
    public void captureRedoData(int sheetIndex) {

        if (sheetIndex > -1 && doc.getDefinedName(sheetIndex).getFormulaBytes() != null) {
            index = doc.getDefinedName(sheetIndex).getScopeIndex();
            redoBytes = new byte[doc.getDefinedName(sheetIndex).getFormulaBytes().length];
            System.arraycopy(doc.getDefinedName(sheetIndex).getFormulaBytes(), 0, redoBytes, 0,
                    doc.getDefinedName(sheetIndex).getFormulaBytes().length);
        } else {
            redoBytes = null;
        }
    }

    /**
     * @see com.tf.calcedit.undo.CellEdit
     */
    public void undo() {
        super.undo();
        applyData(undoBytes);
    }

    /**
     * @see com.tf.calcedit.undo.CellEdit
     */
    public void redo() {
        super.redo();
        applyData(redoBytes);
    }

    /**
     * Replaces the current definition of the name with the given formula data, if any.
     * 
     * @param data
     */
    private void applyData(byte[] data) {
        try {
            int other = doc.indexOfName(name, index);
            if (other >= 0) {
                doc.refreshNameFormula(other);
            }
            if (data != null) {
                CellRange r = CellRange.fromBytes(doc, data);
                if (r != null) {
                    r.setSheetIndex(document.getSheetIndex());
                    // add the named range
                    doc.addNamedRange(name, (CellRange) r.clone());
                }
            }
        } catch (EditException e) {
        }
    }

    /**
     * To be used by Undo manager
     * 
     * @see com.tf.calcedit.undo.CellEdit
     */
    public String getPresentationName() {
        return "NameAddRemoveEdit";
    }
}
