/*
 * Opens the replace dialog of the active calc window's sheet view. It first commits any cell edit
 * in progress, then repaints the view, shows the dialog and requests focus for the view. Nothing
 * happens when no calc window is active. The icon is chosen by the current locale, while the
 * label, accelerator text, tooltip and mnemonic come from UiResources. The action reports itself
 * always enabled.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.common.i18n.LocaleManager;

import java.awt.event.ActionEvent;
import java.util.Locale;

/**
 * Action for calc:edit:replace.
 */
public class ReplaceAction extends AbstractCalcAction {

    public static final String className = "ReplaceAction";
    /**
     * The shared instance carries five bindings: copy, paste, undo, delete and select-all.
     */
    public static final ReplaceAction instance = new ReplaceAction(new ActionBinding[]{
                                                            CalcViewCopyAction.instance, 
                                                            CalcViewPasteAction.instance, 
                                                            CalcViewUndoAction.instance, 
                                                            CalcViewDeleteAction.instance,
                                                            CalcViewSelectAllAction.instance
                                                            });

    public ReplaceAction(ActionBinding[] ab){
        super(className, ab);
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {

        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (calcWindow != null) {
            CalcSheetView tw = (CalcSheetView) calcWindow.getBookView();
            // The cell editor view is needed only to reach the editor control that commits the
            // pending edit.
            CellEditorView sheetEditor = tw.getSheetView();

            // A cell edit in progress is entered first.
            if (tw.isEditing()) {
                try {
                    sheetEditor.getEditorControl().commit();

                } catch (Exception ex) {
                    // A failure is passed to the view's handler, and the repaint, replace dialog
                    // and focus request below are skipped.
                    tw.handleException(ex);
                    return;
                }
            }

            // The repaint runs after any commit, so the view shows the committed value before the
            // dialog opens.
            tw.repaint();
            tw.showReplaceDialog();
            // Focus is requested for the sheet view once showReplaceDialog returns.
            tw.requestFocus();
        }
    }

    /** {@inheritDoc} */
    protected String getIconPath() {
        // the Korean locale has its own icon
        if(LocaleManager.getCurrentLocale().equals(Locale.KOREA)){
            // Locale.equals compares language, country and variant, so only the exact Korean
            // locale constant picks this icon. A bare Korean-language locale does not.
            return "com/tf/calc/images/calc_Replace_18_kr.png";
        }
        return "com/tf/calc/images/calc_Replace_18.png";
    }

    /** {@inheritDoc} */
    protected String getLabel() {
        return UiResources.getLongDescription(38);
    }

    /** {@inheritDoc} */
    protected String getAcceleratorText() {
        // The accelerator text is taken from standard tooltip entry 12.
        return UiResources.getStandardToolTip(12);
    }

    /** {@inheritDoc} */
    protected String getTooltip() {
        return UiResources.getMenuItem(34);
    }

    /** {@inheritDoc} */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_REPLACE").charAt(0);
    }
    
    /** {@inheritDoc} */
    public boolean isAlwaysEnabled(){
        // Reports the action as always enabled.
        return true;
    }

}
