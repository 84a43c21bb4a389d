/*
 * Defines the menu entry for the recent-file submenu. Its label, tooltip and mnemonic come from
 * UiResources, and it has no icon or accelerator. actionPerformed does nothing, because the entry
 * only heads the submenu. The items that actually open files are handled by a separate action that
 * takes each path from its action command.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

/**
 * Action for calc:file:recentFile.
 */
public class RecentFileMenuAction extends AbstractCalcAction{

    public static final String className = "RecentFileMenuAction";
    /**
     * The shared instance carries four bindings: paste, worksheet, undo and select-all.
     */
    public static final RecentFileMenuAction instance = new RecentFileMenuAction(new ActionBinding[]{CalcViewPasteAction.instance, 
                                                                        CalcViewWorksheetAction.instance, 
                                                                        CalcViewUndoAction.instance, 
                                                                        CalcViewSelectAllAction.instance});

    public RecentFileMenuAction(ActionBinding[] ab){
        super(className, ab);
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        // submenu; nothing to do
    }

    /** {@inheritDoc} */
    protected String getIconPath() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getLabel() {
        return UiResources.getLongDescription(20);
    }

    /** {@inheritDoc} */
    protected String getAcceleratorText() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getTooltip() {
        return UiResources.getMenuItem(12);
    }
    
    /** {@inheritDoc} */
    protected int getMnemonic() {
        // The mnemonic is the first character of the localized string, returned as an int.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE_RECENTFILE").charAt(0);
    }
    

}
