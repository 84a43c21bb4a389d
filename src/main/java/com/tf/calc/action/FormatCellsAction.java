/*
 * Opens the Format Cells dialog for the active window. actionPerformed repaints the sheet view,
 * builds the dialog with the view's current mode, and loads its pages from the document. It then
 * packs the dialog and shows it placed relative to the window. No work is done after setVisible
 * returns.
 */
package com.tf.calc.action;

import com.tf.calc.dlgs.FormatCellsDialog;
import com.tf.calc.CalcWindow;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calc.ui.UiResources;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class FormatCellsAction extends AbstractCalcAction {

    public static final String ACTION_NAME = "FormatCellsAction";

    /**
     * Shared instance bound to seven view actions, the italic action among them.
     */
    public static final FormatCellsAction INSTANCE = new FormatCellsAction(
            new ActionBinding[] { CalcViewCopyAction.INSTANCE,
                                  CalcViewPasteAction.INSTANCE,
                                  CalcViewItalicAction.INSTANCE,
                                  CalcViewWorksheetAction.INSTANCE,
                                  CalcViewDeleteAction.INSTANCE,
                                  CalcViewUndoAction.INSTANCE,
                                  CalcViewSelectAllAction.INSTANCE });

    public FormatCellsAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    public void actionPerformed(ActionEvent evt) {
        CalcWindow window = ((CalcWindow)CalcViewRegistry.getActiveWindow());
        // Without an active window no dialog is created.
        if(window != null){
            CalcSheetView view = (CalcSheetView)window.getBookView();
            view.repaint();
            // The dialog receives the view's current mode. loadPagesFromDocument runs before pack
            // and setVisible, so the pages hold document values when the dialog first appears.
            FormatCellsDialog dialog = new FormatCellsDialog(window, true, view.getViewMode());
            dialog.loadPagesFromDocument();
            dialog.pack();
            dialog.setLocationRelativeTo((Component)window);
            dialog.setVisible(true);
        }
    }

    @Override
    protected String getIconPath() {
        return "com/tf/calc/images/calc_FormatCell.png";
    }

    @Override
    protected String getCommandText() {
        return UiResources.getLongDescription(58);
    }

    @Override
    protected String getToolTipText() {
        return UiResources.getFormattingToolTip(5);
    }

    @Override
    protected String getMenuText() {
        return UiResources.getMenuItem(56);
    }

    /**
     * The menu and popup mnemonics come from two separate resource strings, each taken as its
     * first character.
     */
    @Override
    protected int getMenuMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_CELL").charAt(0);
    }

    @Override
    protected int getPopupMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_POPMENU_FORMATCELL").charAt(0);
    }

    @Override
    public boolean opensDialog() {
        return true;
    }
}
