package com.tf.calc.action;

import com.tf.calc.edit.CellShiftEdit;
import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.common.debug.DebugFlags;
import com.tf.calcedit.ui.EditResourceStrings;

import java.awt.event.ActionEvent;

/**
 * This action inserts cells when the entire sheet is selected.
 */
public class InsertAllAction extends AbstractCalcAction implements CVClipboard {

    /**
     * the command name of this action. */
    static public final String commandName = "InsertAllAction"; //$NON-NLS-1$

    /**
     * Created during class initialization and bound only to the paste and image bindings.
     */
    public static final InsertAllAction instance = new InsertAllAction(new ActionBinding[]
    {CalcViewPasteAction.instance, CalcViewImageAction.instance});

    protected InsertAllAction(ActionBinding[] bindings) {
        super(commandName, bindings);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Assumes a current frame exists and is a CalcWindow. The repaint below dereferences it
        // without a null check.
        CalcWindow frame = (CalcWindow) CalcViewRegistry.getCurrentFrame();
        CellShiftEdit shifter = new CellShiftEdit(frame);
        // Any failure of the insert shows message 69 and is printed only when debug output is
        // enabled.
        // The view is repainted either way.
        try {
            shifter.insertEntireSheet();
        } catch (Exception ex) {
            if (DebugFlags.enabled) {
                DebugFlags.printException(ex);
            }
            UiResources.showMessage(69);
        }

        frame.getBookView().repaint();
    }


    @Override
    protected String getIconPath() {
        return null;
    }

    @Override
    protected String getLongDescription() {
        return null;
    }

    @Override
    protected String getShortDescription() {
        return EditResourceStrings.getMenuItem(3);
    }

    protected int getPopupMnemonic() {
        // The resource string must be non-empty, because its first character is the mnemonic.
        return UiResources.getResourceString("ID_MNEMONIC_POPMENU_INSERTCELL").charAt(0);
    }
}
