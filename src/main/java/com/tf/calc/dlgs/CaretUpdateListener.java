/*
 * Relays each caret move of the text component it is attached to into
 * FunctionArgumentsDialog.onInsertFunction, holding only that dialog.
 */
package com.tf.calc.dlgs;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class CaretUpdateListener implements CaretListener {
    private final FunctionArgumentsDialog dialog;
    CaretUpdateListener(FunctionArgumentsDialog dialog) {
        this.dialog = dialog;
    }
    public void caretUpdate(CaretEvent e) {
        dialog.onInsertFunction();
    }
}
