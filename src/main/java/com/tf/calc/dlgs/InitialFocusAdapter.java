package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Provides initial focus. */
class InitialFocusAdapter extends WindowAdapter {
    
    private final DefineNameDialog dialog;
    
    /**
     * Creates a new InitialFocusAdapter.
     * 
     * @param dialog the dialog that contains the "Name:" field.
     */
    InitialFocusAdapter( DefineNameDialog dialog ) {
        this.dialog = dialog;
    }

    /**
     * {@inheritDoc}
     */
    public void windowOpened( WindowEvent event ) {
        // Focus is requested on windowOpened because the field can only take focus once the window
        // is showing.
        dialog.nameField.requestFocus();
    }
}
