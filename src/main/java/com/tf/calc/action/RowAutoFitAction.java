/*
 * Runs the "row auto fit" menu command. With an active calc window, it calls applyCurrentSelection
 * on the book view's sheet view, and that call does all the work: this class computes no row
 * heights itself. Nothing happens when no calc window is active. The label, tooltip and mnemonic
 * come from UiResources, and there is no icon or accelerator. The shared instance carries seven
 * bindings, including CellGroup.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CellGroup;

import java.awt.event.ActionEvent;

/**
 * Action for calc:Format:row:autoFit.
 */
public class RowAutoFitAction extends AbstractCalcAction{

    public static final String className = "RowAutoFitAction";
    /**
     * The comma after CellGroup.instance is allowed in a Java array initializer and adds no
     * element, so the array holds exactly seven bindings.
     */
    public static final RowAutoFitAction instance = new RowAutoFitAction(new ActionBinding[]{
                                                                        CalcViewCopyAction.instance, 
                                                                        CalcViewPasteAction.instance, 
                                                                        CalcViewWorksheetAction.instance,
                                                                        CalcViewDeleteAction.instance, 
                                                                        CalcViewUndoAction.instance,
                                                                        CalcViewSelectAllAction.instance,
                                                                        CellGroup.instance,
                                                                        });

    public RowAutoFitAction(ActionBinding[] ab){
        super(className, ab);
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {

        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (calcWindow != null) {
            // The book view is cast to CalcSheetView, and the class assumes every active
            // CalcWindow's book view is of that type.
            CalcSheetView tw = (CalcSheetView) calcWindow.getBookView();
            // The work is done by the sheet view's applyCurrentSelection, which this action calls
            // with no arguments.
            tw.getSheetView().applyCurrentSelection();
        }
    }

    /** {@inheritDoc} */
    protected String getIconPath() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getLabel() {
        return UiResources.getLongDescription(61);
    }

    /** {@inheritDoc} */
    protected String getAcceleratorText() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getTooltip() {
        // The tooltip text is menu item 59 from UiResources.
        return UiResources.getMenuItem(59);
    }
    
    /** {@inheritDoc} */
    protected int getMnemonic() {
        // The mnemonic is the first character of the localized string, returned as an int.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_ROW_AUTO").charAt(0);
    }
}
