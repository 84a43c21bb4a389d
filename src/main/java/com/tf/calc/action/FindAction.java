/*
 * Opens the find dialog of the active sheet view. When a cell is being edited, actionPerformed
 * first commits the editor control's content. If that commit throws, the view handles the
 * exception and the find dialog is not opened. After a repaint the view shows its find dialog and
 * then takes keyboard focus back.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calc.ui.UiResources;

import java.awt.event.ActionEvent;

public class FindAction extends AbstractCalcAction {

    public static final String ACTION_NAME = "FindAction";

    /**
     * Shared instance bound to five view actions; the trailing comma inside the array initializer
     * is legal Java and adds no element.
     */
    public static final FindAction INSTANCE = new FindAction(
            new ActionBinding[] { CalcViewCopyAction.INSTANCE,
                                  CalcViewPasteAction.INSTANCE,
                                  CalcViewDeleteAction.INSTANCE,
                                  CalcViewUndoAction.INSTANCE,
                                  CalcViewSelectAllAction.INSTANCE,
                                  });

    public FindAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    public void actionPerformed(ActionEvent evt) {
        CalcWindow window = ((CalcWindow)CalcViewRegistry.getActiveWindow());

        // With no active window nothing happens.
        if (window != null) {
            CalcSheetView v = ((CalcSheetView)window.getBookView());
            CellEditorView cellEditorView = v.getSheetView();
            // 첫번째로, 에디터가 작동하고 있을때, 중지시킨다.
            if (v.isEditing()) {
                // Any exception from commit ends the action here, so a failed edit never reaches
                // the find dialog.
                try {
                    cellEditorView.getEditorControl().commit();
                } catch (Exception ex) {
                    v.handleException(ex);
                    return;
                }
            }
            // 다시 그린다.
            v.repaint();
            // Focus goes back to the sheet view once showFindDialog returns.
            v.showFindDialog();
            v.requestFocus();
        }
    }

    /**
     * Unlike the fill actions, this action supplies an icon from this classpath path and a
     * standard toolbar tooltip.
     */
    protected String getIconPath() {

        return "com/tf/common/images/common_Find_18.png";

    }

    @Override
    protected String getCommandText() {
        return UiResources.getLongDescription(7);
    }

    @Override
    protected String getToolTipText() {
        return UiResources.getStandardToolTip(11);
    }

    @Override
    protected String getMenuText() {
        return UiResources.getMenuItem(33);
    }

    @Override
    public boolean opensDialog() {

        return true;
    }

    @Override
    protected int getMenuMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_FIND").charAt(0);
    }
}
