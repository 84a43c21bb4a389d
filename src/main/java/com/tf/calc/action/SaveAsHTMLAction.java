/*
 * Menu action with no behaviour of its own: when triggered it marks itself as the event source and
 * hands the event to the shared SaveAsAction, where the save happens. Its other methods only
 * supply the long description, menu label and mnemonic from UiResources, and it has no icon. One
 * shared INSTANCE is built with the copy, paste and select-all bindings.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;

import java.awt.event.ActionEvent;

public class SaveAsHTMLAction extends AbstractCalcAction {

    public static final String actionName = "SaveAsHTMLAction"; //$NON-NLS-1$
    public static final SaveAsHTMLAction INSTANCE =
        new SaveAsHTMLAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE,
            CalcViewPasteAction.INSTANCE,
            CalcViewSelectAllAction.INSTANCE
        });

    public SaveAsHTMLAction(ActionBinding[] bindings) {
        super(actionName, bindings);
    }

    protected String getIconPath() {
        return null;
    }

    protected String getText() {
        return UiResources.getLongDescription(145);
    }

    protected String getShortDescription() {
        return UiResources.getMenuItem(106);
    }
    
    public void actionPerformed(ActionEvent e) {
        // AWTEvent.setSource rewrites the incoming event itself, so SaveAsAction receives this
        // action, not the menu item or button, as the event's source.
        e.setSource(this);
        SaveAsAction.INSTANCE.actionPerformed(e);
    }

    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE_SAVEASHTML").charAt(0); //$NON-NLS-1$
    }

    public boolean isAlwaysEnabled() {
        return true;
    }
}
