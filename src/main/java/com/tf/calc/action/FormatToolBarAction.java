/*
 * Shows or hides the component named Formatting in the active CalcWindow to match a checkbox menu
 * item, and stores that choice as a preference. Full-screen and normal mode keep separate
 * preferences, so hiding the toolbar in full screen leaves the normal-mode setting as it was.
 * Events from any other source, or with no active window, do nothing.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.CalcPreferences;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.util.ViewUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

public class FormatToolBarAction extends AbstractCalcAction {

    public static final String ACTION_ID = "FormatToolBarAction";

    public static final FormatToolBarAction INSTANCE = new FormatToolBarAction(new ActionBinding[] {
            CalcViewPasteAction.INSTANCE });

    public FormatToolBarAction(ActionBinding[] bindings) {
        super(ACTION_ID, bindings);
    }

    public void actionPerformed(ActionEvent evt) {
        
        CalcWindow calcFrame = (CalcWindow)CalcViewRegistry.getActiveFrame();

        if (calcFrame != null) {
            Object src = evt.getSource();

            if (src != null && src instanceof JCheckBoxMenuItem) {
                // getState already reflects this click, so it is the visibility the user just
                // asked for.
                boolean nextVisible = ((JCheckBoxMenuItem)src).getState();

                if (CalcPreferences.isFullScreenMode()) {
                    CalcPreferences.setFormattingInFull(nextVisible);
                    // Visibility is read back from the preference just written, which keeps the
                    // component and the stored value in step.
                    ViewUtils.findComponentByName((Container)calcFrame, "Formatting").setVisible(
                        CalcPreferences.isFormattingInFull());
                } else {
                    CalcPreferences.setFormattingToolBar(nextVisible);
                    ViewUtils.findComponentByName((Container)calcFrame, "Formatting").setVisible(
                        CalcPreferences.isFormattingToolBar());
                }
            }
        }
    }

    protected String getIconPath() {
        return null;
    }

    protected String getDescription() {
        return UiResources.getLongDescription(42);
    }

    protected String getToolTip() {
        return null;
    }

    protected String getMenuText() {
        return UiResources.getMenuItem(38);
    }

    /**
     * The mnemonic is the first character of the localized resource string.
     */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_VIEW_FORMATTOOLBAR").charAt(0);
    }
}
