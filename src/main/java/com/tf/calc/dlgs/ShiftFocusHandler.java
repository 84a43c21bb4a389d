package com.tf.calc.dlgs;

import com.tf.calcview.control.text.TabKeyHandler;

import java.awt.event.KeyEvent;

/**
 * Handles TAB and Shift+TAB presses.
 */
class ShiftFocusHandler implements TabKeyHandler {
    
    private final HeaderFooterDialog control;
    
    /**
     * Creates a new ShiftFocusHandler.
     * 
     * @param control the control to alter the shift + tab behavior of.
     */
    ShiftFocusHandler( HeaderFooterDialog control ) {
        this.control = control;
    }

    /**
     * {@inheritDoc}
     */
    public void handleTab( KeyEvent event ) {
        // Shift+Tab moves focus to Cancel and a plain Tab moves it to OK, instead of the normal
        // traversal order.
        if ( event.isShiftDown() ) {
            control.cancelButton.requestFocus();
        }
        else {
            control.okButton.requestFocus();
        }
    }

}
