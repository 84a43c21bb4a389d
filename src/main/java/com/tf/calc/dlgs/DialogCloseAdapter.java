package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Cancels the dialog when its window is closing.
 */
class DialogCloseAdapter extends WindowAdapter {
    
    private final InsertFunctionDialog dialog;
    
    /**
     * Creates a new DialogCloseAdapter.
     * 
     * @param dialog the dialog to cancel.
     */
    DialogCloseAdapter( InsertFunctionDialog dialog ) {
        this.dialog = dialog;
    }
    
    /**
     * {@inheritDoc}
     */
    public void windowClosing( WindowEvent event ) {
        // Closing the window through the title bar goes through onCancel, the same path as
        // cancelling the dialog.
        dialog.onCancel();
    }
}
