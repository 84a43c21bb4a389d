/*
 * When the InsertDeleteCellsDialog window first opens, focus goes to its vertical-shift radio
 * button, which is fetched through the dialog's static accessor.
 */
package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class InsertDeleteFocusOnOpenAdapter extends WindowAdapter {
    private final InsertDeleteCellsDialog dialog;
    InsertDeleteFocusOnOpenAdapter(InsertDeleteCellsDialog dialog) {
        this.dialog = dialog;
    }
    public void windowOpened(WindowEvent e) {
        InsertDeleteCellsDialog.getShiftVerticalRadio(dialog).requestFocus();
    }
}
