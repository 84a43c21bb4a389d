/*
 * Toggles strike-through for the active window, taking the new state as the inverse of the current
 * one. During in-cell editing it changes only the selected text's attributes. Otherwise it reads
 * the strike flag from the active cell's format and applies the inverse to the selection. That
 * change is wrapped in a compound edit, which is posted to the book view's undo support before the
 * view is repainted and refocused.
 */
package com.tf.calc.action;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.CalcWindow;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

import javax.swing.text.SimpleAttributeSet;

/**
 * Pseudo-Action for strike
 */
public class StrikeAction extends AbstractCalcAction {

    /** The action's command key constants */
    public static final String NAME = "StrikeAction";

    /** singleton */
    public static StrikeAction INSTANCE = new StrikeAction(null);

    /**
     * Constructor.
     */
    public StrikeAction(ActionBinding aBinding[]) {
        // The shared INSTANCE passes null here, so it is built without any action bindings.
        super(NAME, aBinding);

    }

    public void actionPerformed(ActionEvent ae) {
        CalcWindow window = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (window != null) {
            // check if the selected cell is strike
            SheetDocument jdoc = window.getDocument2();
            if (jdoc != null) {
                // The current state is read from the format of the active cell. Every selected
                // cell then gets the inverse of that one value.
                int sheetIndex = jdoc.getRangeList().getRow();
                int startColumn = jdoc.getRangeList().getColumn();
                
                // While a cell is being edited, the state comes from the selected text rather than
                // the cell format, so struck text becomes unstruck and the reverse.
                if (window.getBookView().isEditing()) {
                    // set the attributes of selected text.
                    boolean strike = CharAttributeUtil.isStrikeThrough(TextStyleControl.getSelectedAttributes());
                    SimpleAttributeSet atts = new SimpleAttributeSet();
                    // The set holds only the inverted strike flag, so applyAttributes receives
                    // nothing else to change.
                    CharAttributeUtil.setStrikeThrough(atts, !strike);
                    TextStyleControl.applyAttributes(atts);
                } else {
                    // The compound edit is set up before the document changes and finished after
                    // it, so the posted edit spans the applyStrike call.
                    SelectionCompoundEdit edit = window.getUndoManager("Strike");
                    edit.addChildEdits();
                    edit.end();

                    // For example, if the active cell's font has isStrikeout true,
                    // applyStrike(false) below clears strike-through across the selection.
                    boolean strike = jdoc.getFont(jdoc.getFormat(jdoc.getFormatIndex(sheetIndex, startColumn))).isStrikeout();

                    // do action
                    window.getDocument2().applyStrike(!strike);

                    edit.finishEdits();
                    // post undoable
                    ((CalcEditBookView) window.getBookView()).getUndoSupport().postEdit(edit);
                    // repaint
                    window.getBookView().repaint();
                    // Focus is handed back to the book view after the menu or toolbar click.
                    window.getBookView().requestFocus();
                }
            }
        }

    }

    protected String getIconPath() {
        return null;
    }

    protected String getLongDescription() {
        return null;
    }

    protected String getShortDescription() {
        return null;
    }

    protected int getMnemonic() {
        return -1;
    }

    protected String getMenuText() {
        return null;
    }
}
