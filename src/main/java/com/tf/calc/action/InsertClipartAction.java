/*
 * Starts clipart insertion into the current sheet through the shared image inserter. It first
 * reads the active sheet's range list to find the current cell. In read-only mode it refuses when
 * that cell's style is locked, and shows a message box instead. Otherwise the frame's main bean is
 * cast to CalcDocumentView and passed to ImageInserter.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.drawing.ImageInserter;
import com.tf.drawing.action.DrawingActionResources;

import java.awt.event.ActionEvent;

/**
 * This action is attached to the Insert Clipart toolbar item
 */
public class InsertClipartAction extends AbstractCalcAction {
    /**
     * the command name of this action.
     */
    static public final String commandName = "CLIPART"; //$NON-NLS-1$

    /**
     * The shared instance, bound to the copy, paste, image, worksheet, undo and select-all
     * actions.
     */
    public final static InsertClipartAction instance = new InsertClipartAction(new ActionBinding[] { CalcViewCopyAction.instance,
            CalcViewPasteAction.instance, CalcViewImageAction.instance, CalcViewWorksheetAction.instance, CalcViewUndoAction.instance, CalcViewSelectAllAction.instance });

    public InsertClipartAction(ActionBinding[] bindings) {
        super(commandName, bindings);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        CalcViewFrame frame = CalcViewRegistry.getCurrentFrame();
        BaseBookView view = frame.getBookView();
        ActiveSheet sheet = view.getActiveSheet();
        RangeList ranges = sheet.getRangeList();

        // The lock check looks only at the current cell of the selection, and only when read-only
        // mode is on; outside that mode a locked cell does not block insertion.
        if (CalcViewAccessor.ViewModes.isReadOnlyMode() && sheet.getCellStyle(ranges.getRow(), ranges.getColumn()).isLocked()) {
            // The message box uses the frame's application name as its title, and the method
            // returns without opening the inserter.
            MessageBox.show(view, UiResources.getMessage(52), frame.getApplicationName(), 2);
            return;
        }

        CalcDocumentView calcView = (CalcDocumentView)frame.getMainBean();
        // The two flags are passed to ImageInserter unchanged; this action adds no further logic
        // after the call.
        ImageInserter.insertImage(calcView, true, true);
    }

    @Override
    protected String getIconPath() {
        // The icon and short description come from the drawing resources under the same "CLIPART"
        // key as the command name.
        return DrawingActionResources.getIconPath("CLIPART");
    }

    @Override
    protected String getLongDescription() {
        return UiResources.getLongDescription(55);
    }

    @Override
    protected String getShortDescription() {
        return DrawingActionResources.getShortDescription("CLIPART");
    }

    @Override
    protected String getMenuText() {
        return UiResources.getMenuItem(54);
    }

    @Override
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_INSERT_CLIPART").charAt(0);
    }

    @Override
    public boolean isSheetAction() {
        return true;
    }
}
