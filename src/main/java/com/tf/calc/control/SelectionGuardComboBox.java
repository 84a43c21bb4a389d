/*
 * A CalcComboBox that drops action events whose command is "comboBoxEdited" and ignores
 * setSelectedItem while the current view reports its selection locked. Selection changes made
 * during a lock are lost rather than applied later.
 */
package com.tf.calc.control;

import com.tf.calcview.control.CalcComboBox;
import com.tf.calcview.view.CalcViewAccessor;

import java.util.Vector;

import javax.swing.ComboBoxModel;

public class SelectionGuardComboBox extends CalcComboBox {

    // edits typed into the editor do not fire an action
    protected void fireActionEvent() {
        // JComboBox uses "comboBoxEdited" as the command when the editor commits typed text, so
        // only list selections fire.
        if (getActionCommand().equals("comboBoxEdited"))
            return;

        super.fireActionEvent();
    }

    public SelectionGuardComboBox() {
        super();
    }

    public SelectionGuardComboBox(final Object items[]) {
        super(items);
    }

    public SelectionGuardComboBox(final Vector items) {
        super(items);
    }

    public SelectionGuardComboBox(final ComboBoxModel aModel) {
        super(aModel);
    }

    public void setSelectedItem(final Object anObject) {
        // While locked, neither the model nor the listeners see the call.
        if (CalcViewAccessor.current.isSelectionLocked()) {
            return ;
        }

        super.setSelectedItem(anObject);
    }
}
