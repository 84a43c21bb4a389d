/*
 * Shows or hides the component named FormulaBar in the active CalcWindow to match a checkbox menu
 * item, and persists the choice in CalcPreferences. Full-screen mode and normal mode each have
 * their own preference, and only the one for the current mode changes. Any source other than a
 * JCheckBoxMenuItem, or no active window, leaves everything untouched.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.CalcPreferences;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.ViewUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

public class FormulaToolBarAction extends AbstractCalcAction {

    public static final String ACTION_ID = "FormulaToolBarAction";  

    public static final FormulaToolBarAction INSTANCE = new FormulaToolBarAction( new ActionBinding[] {
            CalcViewPasteAction.INSTANCE, CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE
    });    

    public FormulaToolBarAction(ActionBinding[] bindings) {
        super(ACTION_ID, bindings);       
        
    }
    
    public void actionPerformed(ActionEvent evt) {
        
        CalcWindow calcFrame = (CalcWindow)CalcViewRegistry.getActiveFrame();

        if (calcFrame != null) {
            Object src = evt.getSource();

            if (src != null && src instanceof JCheckBoxMenuItem) {
                // The item's state after the click is the visibility being requested.
                boolean nextVisible = ((JCheckBoxMenuItem)src).getState();

                // The mode check picks which preference pair to update. For example, with full
                // screen on and the item unchecked, setFormulaInFull(false) runs and FormulaBar is
                // hidden, while the normal-mode setting stays unchanged.
                if (CalcPreferences.isFullScreenMode()) {
                    CalcPreferences.setFormulaInFull(nextVisible);
                    ViewUtils.findComponentByName((Container)calcFrame, "FormulaBar").setVisible(
                        CalcPreferences.isFormulaInFull());
                } else {
                    CalcPreferences.setFormulaToolBar(nextVisible);
                    // Visibility is taken from the stored preference rather than from nextVisible
                    // directly, so the component always matches what was saved.
                    ViewUtils.findComponentByName((Container)calcFrame, "FormulaBar").setVisible(
                        CalcPreferences.isFormulaToolBar());
                }
            }
        }
    }   

    protected String getIconPath() {
        return null;
    }

    protected String getDescription() {
        return UiResources.getLongDescription(43);
    }

    protected String getToolTip() {
        return null;
    }

    protected String getMenuText() {
        return UiResources.getMenuItem(39);
    }

    /**
     * The mnemonic is the first character of the localized resource string.
     */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_VIEW_FORMULATOOLBAR").charAt(0);
    }
}
