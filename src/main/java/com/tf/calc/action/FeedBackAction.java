/*
 * Opens the help manager's help for a fixed topic id, tied to the active calc window. The action
 * overrides isAlwaysEnabled to return true and takes its menu text and mnemonic from UiResources,
 * with no icon, tooltip or long description.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.common.manager.HelpManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class FeedBackAction extends AbstractCalcAction {

    static final public String NAME = "FeedBackAction";

    /**
     * Shared instance bound only to the paste binding, which is passed unchanged to the superclass
     * constructor.
     */
    static final public FeedBackAction INSTANCE = new FeedBackAction(new ActionBinding[] { CalcViewPasteAction.BINDING});

    /**
     * @param actionBinder
     */
    public FeedBackAction(ActionBinding[] actionBinder) {
        super(NAME, actionBinder);
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent event) {
        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (calcWindow != null) {
            // Nothing opens without an active frame; the window itself is given to showHelp as its
            // Component argument.
            HelpManager.getInstance().showHelp((Component) calcWindow, 105);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected String getIconPath() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getLongDescription() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getToolTip() {
        return null;
    }

    /**
     * {@inheritDoc}
     * @see com.tf.calcview.ui.AbstractCalcAction#getMenuText()
     */
    protected String getMenuText() {
        return UiResources.getMenuItem(104);
    }

    /**
     * {@inheritDoc}
     * @see com.tf.calcview.ui.AbstractCalcAction#getMnemonic()
     */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_HELP_FEEDBACK").charAt(0);
    }

    /**
     * {@inheritDoc}
     * @see com.tf.calcview.ui.AbstractCalcAction#isAlwaysEnabled()
     */
    public boolean isAlwaysEnabled() {
        // Returns true on every call, replacing the superclass answer.
        return true;
    }
}
