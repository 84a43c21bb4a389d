/*
 * Applies one of twelve preset border styles to the selected cells of the active sheet as one
 * undoable edit. createActions builds an XAction per style whose name is the style index as text.
 * When an XAction fires, it parses that name back to a number and reaches applyBorder through the
 * static applyBorderAt bridge. applyBorder wraps the change in a SelectionCompoundEdit over a copy
 * of the selection, sets the borders with a CalcEditEdit, posts the compound edit to the view's
 * undo support, and then notifies the frame and repaints. The BorderAction itself changes nothing
 * when fired; only its XActions do.
 */
package com.tf.calc.action;

import javax.swing.Icon;
import javax.swing.AbstractAction;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.CalcResources;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccformat.format.FormatConstants;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class BorderAction extends AbstractCalcAction implements FormatConstants {
    public static final String ACTION_NAME = "BorderAction";
    /**
     * Shared instance, built with the bindings handed to AbstractCalcAction together with
     * ACTION_NAME; createActions is called on it to get the per-style actions.
     */
    public static final BorderAction INSTANCE = new BorderAction(
            new ActionBinding[] {
                CalcViewCopyAction.BINDING,
                CalcViewPasteAction.BINDING,
                CalcViewItalicAction.BINDING,
                CalcViewWorksheetAction.BINDING,
                CalcViewUndoAction.BINDING,
                CalcViewSelectAllAction.BINDING
            });   

    public BorderAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    protected String getShortDescription() {
        return UiResources.getFormattingToolTip(21);
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(102);
    }

    protected String getIconPath() {
        return "com/tf/calc/images/calc_BordersStyle_18.png";
    }

    /**
     * Builds one action per border style, 0 to 11. Each action's name is its index as text (for
     * example "3"), which XAction parses back into the switch index.
     * CalcResources.borderTypeIcons needs at least 12 entries or this loop fails with an index
     * error.
     */
    public Action[] createActions() {
        // one action per border style entry; the action name holds the style index
        Action[] actions = new XAction[12];
        // Every style action gets the same tooltip; only the name and the icon differ between
        // them.
        String desc = getShortDescription();
        for (int i = 0; i < actions.length; i++) {
            // The name must stay the plain decimal index, because XAction.actionPerformed passes
            // it to Integer.parseInt and uses the result as the switch index in applyBorder.
            actions[i] = new XAction(this, new Integer(i).toString(), desc, CalcResources.borderTypeIcons[i]);
        }
        return actions;
    }

    /**
     * Firing the parent action does nothing; border changes come only from the XActions returned
     * by createActions.
     */
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Static bridge so XAction can reach the private applyBorder.
     */
    static void applyBorderAt(BorderAction action, int i) {
        action.applyBorder(i);
    }

    /**
     * Records the selection for undo, applies the border preset chosen by i to the active sheet,
     * then registers the edit and refreshes the view; i comes from the XAction name, so it lies in
     * 0 to 11 when called through createActions' actions.
     */
    private void applyBorder(int i) {
        CalcViewFrame cvframe = CalcViewRegistry.getActiveFrame();

        // add compound edit
        CalcSheetView view = (CalcSheetView) cvframe.getBookView();
        CellEditorView sview = (CellEditorView) view.getActiveView();
        ActiveSheet as = cvframe.getBook().getActiveSheet();
        // Clones the selection so the compound edit keeps the ranges as they were when the command
        // started, even if the live selection changes later.
        RangeList rangeList = (RangeList) as.getSelectedRanges().clone();
        SelectionCompoundEdit sce = new SelectionCompoundEdit("Border", sview, (SheetDocument) as, rangeList);
        // The compound edit is set up and ended here, before any border change; finishEdits is
        // called only after cee.apply(), so the border change happens between these two points.
        sce.addChildEdits();
        sce.end();

        // modify border
        CalcEditEdit cee = new CalcEditEdit((SheetDocument) as);
        
        // Passed as the second byte of every enabled group in cases 1 to 11; case 0 passes 0 there
        // instead.
        int fill = 56;
        // each case applies the borders of one style entry
        switch(i) {
        case 0:
            // Sets all eight flags to true with zero bytes, unlike every other case, which pairs
            // an enabled group with fill.
            cee.setBorders(true, (byte)0, (byte)0,
                true, (byte)0, (byte)0,
                true, (byte)0, (byte)0,
                true, (byte)0, (byte)0,
                true, (byte)0, (byte)0,
                true, (byte)0, (byte)0,
                true, (byte)0, (byte)0,
                true, (byte)0);
            break;
        case 1:
            // Enables only the fourth group; cases 4 and 5 enable the same group with 10 and 2 as
            // the last byte instead of 1.
            cee.setBorders(false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                true, (byte)fill, (byte)1,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0);
            break;
        case 2:
            cee.setBorders(true, (byte)fill, (byte)1,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0);
            break;
        case 3:
            cee.setBorders(false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                true, (byte)fill, (byte)1,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0);
            break;
        case 4:
            cee.setBorders(false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                true, (byte)fill, (byte)10,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0);
            break;
        case 5:
            cee.setBorders(false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                true, (byte)fill, (byte)2,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0);
            break;
        case 6:
            cee.setBorders(false, (byte)0, (byte)0,
                true, (byte)fill, (byte)1,
                false, (byte)0, (byte)0,
                true, (byte)fill, (byte)1,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0, (byte)0,
                false, (byte)0);
            break;
        case 7:
            cee.setBorders(false, (byte)0, (byte)0,
                    true, (byte)fill, (byte)1,
                    false, (byte)0, (byte)0,
                    true, (byte)fill, (byte)10,
                    false, (byte)0, (byte)0,
                    false, (byte)0, (byte)0,
                    false, (byte)0, (byte)0,
                    false, (byte)0);
            break;
        case 8:
            cee.setBorders(false, (byte)0, (byte)0,
                    true, (byte)fill, (byte)1,
                    false, (byte)0, (byte)0,
                    true, (byte)fill, (byte)2,
                    false, (byte)0, (byte)0,
                    false, (byte)0, (byte)0,
                    false, (byte)0, (byte)0,
                    false, (byte)0);
            break;
        case 9:
            // Enables the first six groups with (fill, 1) and leaves the seventh group and the
            // final pair off; case 10 enables only the first four.
            cee.setBorders(true, (byte)fill, (byte)1,
                    true, (byte)fill, (byte)1,
                    true, (byte)fill, (byte)1,
                    true, (byte)fill, (byte)1,
                    true, (byte)fill, (byte)1,
                    true, (byte)fill, (byte)1,
                    false, (byte)0, (byte)0,
                    false, (byte)0);
            break;
        case 10:
            cee.setBorders(true, (byte)fill, (byte)1,
                    true, (byte)fill, (byte)1,
                    true, (byte)fill, (byte)1,
                    true, (byte)fill, (byte)1,
                    false, (byte)0, (byte)0,
                    false, (byte)0, (byte)0,
                    false, (byte)0, (byte)0,
                    false, (byte)0);
            break;
        case 11:
            // Same four groups as case 10, but with 2 as the last byte in place of 1.
            cee.setBorders(true, (byte)fill, (byte)2,
                    true, (byte)fill, (byte)2,
                    true, (byte)fill, (byte)2,
                    true, (byte)fill, (byte)2,
                    false, (byte)0, (byte)0,
                    false, (byte)0, (byte)0,
                    false, (byte)0, (byte)0,
                    false, (byte)0);
        }
        // Writes the borders chosen by the switch to the document; nothing from setBorders reaches
        // the cells before this call.
        cee.apply();
        
        // Must follow apply so the compound edit records the state after the change.
        sce.finishEdits();

        // Adds the finished edit to the view's undo history, so one undo reverts the whole border
        // change.
        view.getUndoSupport().postEdit(sce);

        // Tells the frame that cell data changed, with this action as the event source.
        cvframe.propertyChange(new CalcPropertyEvent(this, "cellData", null, null));
        
        view.requestFocus();
        view.repaint();
    }

    /**
     * One entry of the border style menu. It holds the owning BorderAction and the style index,
     * stored as its NAME.
     */
    static class XAction extends AbstractAction {
        private final BorderAction borderAction;

        public XAction(BorderAction borderAction, String name, String desc, Icon icon) {
            super(name, icon);
            this.borderAction = borderAction;
            putValue(SHORT_DESCRIPTION, desc);
            // The long description comes from the owning BorderAction and is the same for every
            // style.
            putValue(LONG_DESCRIPTION, borderAction.getLongDescription());
        }

        public void actionPerformed(ActionEvent e) {
            // Converts the name set in createActions back to the style index; a name that is not a
            // decimal number would throw NumberFormatException here.
            Integer i = Integer.parseInt((String)getValue(NAME));
            BorderAction.applyBorderAt(this.borderAction, i.intValue());
        }
    }
}
