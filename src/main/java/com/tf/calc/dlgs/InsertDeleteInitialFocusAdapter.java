/*
 * Requests focus for the InsertDeleteCellsDialog's vertical-shift radio button when its window
 * opens; windowOpened fires only on the first showing, not on later re-shows.
 */
package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 포커스 지정
 */
class InsertDeleteInitialFocusAdapter extends WindowAdapter {
    private final InsertDeleteCellsDialog dialog;
    InsertDeleteInitialFocusAdapter(InsertDeleteCellsDialog dialog) {
        this.dialog = dialog;
    }
    public void windowOpened(WindowEvent e) {
        InsertDeleteCellsDialog.getShiftVerticalRadio(dialog).requestFocus();
    }
}
