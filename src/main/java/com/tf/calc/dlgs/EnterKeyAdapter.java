package com.tf.calc.dlgs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Allows pressing the Enter key to activate the OK button.
 */
class EnterKeyAdapter extends KeyAdapter {

    private final InsertFunctionDialog dialog;
    
    /**
     * Creates a new EnterKeyAdapter.
     * 
     * @param dialog the dialog to activate the OK button of if enter key is pressed.
     */
    EnterKeyAdapter( InsertFunctionDialog dialog ) {
        this.dialog = dialog;
    }

    /**
     * {@inheritDoc}
     */
    public void keyPressed( KeyEvent event ) {
        // Only the key code is checked, on press, so Enter triggers onOk whatever modifiers are
        // held.
        if ( event.getKeyCode() == KeyEvent.VK_ENTER ) {
            dialog.onOk();
        }
    }
}
