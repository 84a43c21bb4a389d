/*
 * Fills the current selection upward from the edit menu. actionPerformed returns at once when
 * there is no active window. It shows a message and stops when the view mode is protected and the
 * selection's active cell is locked. Otherwise it hands the work to FillDownAction.fillDown with
 * the argument 1 and then refreshes the sheet view.
 */
package com.tf.calc.action;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.CalcWindow;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.calc.ui.UiResources;

import java.awt.event.ActionEvent;

public class FillUpAction extends AbstractCalcAction {

    public static final String ACTION_NAME = "FillUpAction";

    /**
     * Shared instance with the same seven view-action bindings as FillSeriesAction.
     */
    public static final FillUpAction INSTANCE = new FillUpAction(
            new ActionBinding[] { CalcViewCopyAction.INSTANCE,
                                  CalcViewPasteAction.INSTANCE,
                                  CalcViewImageAction.INSTANCE,
                                  CalcViewDeleteAction.INSTANCE,
                                  CalcViewUndoAction.INSTANCE,
                                  CalcViewWorksheetAction.INSTANCE,
                                  CalcViewSelectAllAction.INSTANCE });

    public FillUpAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    public void actionPerformed(ActionEvent evt) {
        CalcWindow window = ((CalcWindow)CalcViewRegistry.getActiveWindow());

        if (window == null) {
            return;
        }

        // The view is kept both as parent of the lock message and as the component refreshed after
        // the fill.
        CalcSheetView view = (CalcSheetView)window.getBookView();
        SheetDocument sheet = window.getDocument2();
        RangeList range = sheet.getSelection();

        // Only the active cell's lock flag is consulted, and only in protected view mode; the rest
        // of the selection is not checked.
        if (CalcViewAccessor.ViewModes.isProtected() && sheet.getCellStyle(range.getActiveRow(), range.getActiveColumn()).isLocked()) {
            MessageBox.showMessage(view, UiResources.getMessage(52), window.getApplicationName(), 2);
            return;
        }
        // The fill is done by the routine shared with FillDownAction, which posts the undo edit
        // when the fill succeeds.
        FillDownAction.fillDown(1);
        // refresh is called every time fillDown returns, with nothing checked in between.
        view.refresh();
    }

    /**
     * No icon and no tooltip are supplied for this action.
     */
    protected String getIconPath() {
        return null;
    }

    @Override
    protected int getMenuMnemonic() {
        // The mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_FILL_UP").charAt(0);
    }

    @Override
    protected String getCommandText() {
        return UiResources.getLongDescription(28);
    }

    @Override
    protected String getToolTipText() {
        return null;
    }

    @Override
    protected String getMenuText() {
        return UiResources.getMenuItem(23);
    }

}
