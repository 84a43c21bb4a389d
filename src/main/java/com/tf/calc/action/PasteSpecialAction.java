/*
 * Shows a PasteSpecialDialog over the active CalcWindow when the frame's selection is a RangeList.
 * Shape selections and any other selection open nothing. Description, tooltip and menu text come
 * from UiResources, with the tooltip and the menu text read from the same menu item. opensDialog
 * reports true, and the shared INSTANCE is bound to the copy, paste and paste-special view
 * actions.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.PasteSpecialDialog;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewPasteSpecialAction;
import com.tf.ccdoc.RangeList;
import com.tf.drawing.IShape;
import com.tf.drawing.IShapeList;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action for displaying the paste special dialog.
 * 
 */
public class PasteSpecialAction extends AbstractCalcAction {

    public static final String NAME = "PasteSpecialAction";
    public static final PasteSpecialAction INSTANCE = new PasteSpecialAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CalcViewPasteSpecialAction.INSTANCE });

    public PasteSpecialAction(ActionBinding bindings[]) {
        super(NAME, bindings);
    }

    /**
     * @see AbstractAction#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {

        CalcWindow frame = (CalcWindow) CalcViewRegistry.getActiveFrame();
        // The registry is queried again for the selection without a null check, so an active frame
        // must exist when this runs.
        Object range = CalcViewRegistry.getActiveFrame().getSelection();
        // Only a cell-range selection opens the dialog. IShape and IShapeList selections match the
        // next branch, which is empty, so they produce no dialog and no paste.
        if (range instanceof RangeList) {
            PasteSpecialDialog dialog = new PasteSpecialDialog(frame, true);
            // pack sizes the dialog before setLocationRelativeTo centers it on the frame.
            dialog.pack();
            dialog.setLocationRelativeTo((Component) frame);
            dialog.setVisible(true);
        } else if (range instanceof IShape || range instanceof IShapeList) {
            
        }
    }

    /**
     * @see AbstractCalcAction#getIconPath()
     */
    protected String getIconPath() {
        return null;
    }

    /**
     * @see AbstractCalcAction#getDescription()
     */
    protected String getDescription() {
        return UiResources.getLongDescription(114);
    }

    /**
     * @see AbstractCalcAction#getToolTip()
     */
    protected String getToolTip() {
        // Tooltip and menu text both read menu item 90, so the tooltip always equals the menu
        // label.
        return UiResources.getMenuItem(90);
    }

    /**
     * @see AbstractCalcAction#getMenuText()
     */
    protected String getMenuText() {
        return UiResources.getMenuItem(90);
    }

    /**
     * @see AbstractCalcAction#getMnemonic()
     */
    protected int getMnemonic() {
        // Only the first character of the resource string is used, so that resource must be
        // non-empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_PASTESPECIAL").charAt(0);
    }

    public boolean opensDialog() {
        return true;
    }
}
