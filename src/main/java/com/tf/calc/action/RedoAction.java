/*
 * Redoes the last undone edit in the active calc window, then repaints its book view. The
 * constructor starts the action disabled, and nothing in this class enables it again.
 * RedoAvailableCondition is among its bindings, alongside copy and paste. The icon is a classpath
 * image, and the label, accelerator text, tooltip and mnemonic are read from UiResources.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.ui.RedoAvailableCondition;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

/**
 * Action for calc:edit:redo.
 */
public class RedoAction extends AbstractCalcAction{

    public static final String className = "RedoAction";
    public static final RedoAction instance = new RedoAction(new ActionBinding[]{CalcViewCopyAction.instance, RedoAvailableCondition.INSTANCE, CalcViewPasteAction.instance});

    public RedoAction(ActionBinding[] ab){
        super(className, ab);
        // Starts disabled. This class never calls setEnabled(true).
        setEnabled(false);
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (calcWindow != null) {
            // The redo goes to the window's active undo manager. The repaint after it makes the
            // book view draw the restored state.
            calcWindow.getActiveUndoManager().redo();
            calcWindow.getBookView().repaint();
        }
    }

    /** {@inheritDoc} */
    protected String getIconPath() {
        // The icon is loaded as a classpath resource path.
        return "com/tf/common/images/common_Redo_18.png";
    }

    /** {@inheritDoc} */
    protected String getLabel() {
        return UiResources.getLongDescription(22);
    }

    /** {@inheritDoc} */
    protected String getAcceleratorText() {
        // The accelerator text is taken from standard tooltip entry 10.
        return UiResources.getStandardToolTip(10);
    }

    /** {@inheritDoc} */
    protected String getTooltip() {
        return UiResources.getMenuItem(16);
    }
    
    /** {@inheritDoc} */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_REDO").charAt(0);
    }
}
