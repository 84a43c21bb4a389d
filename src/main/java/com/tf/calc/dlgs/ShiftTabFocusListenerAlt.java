/*
 * Tab key handler for a HeaderFooterDialog: Shift+Tab moves focus back to centerText, and a plain
 * Tab moves it forward to the OK button.
 */
package com.tf.calc.dlgs;

import com.tf.calcview.control.text.TabKeyHandler;

import java.awt.event.KeyEvent;

class ShiftTabFocusListenerAlt implements TabKeyHandler {

    private final HeaderFooterDialog owner;

    ShiftTabFocusListenerAlt(HeaderFooterDialog owner) {
        this.owner = owner;
    }

    public void handleTabKey(KeyEvent e) {

        // Only Shift is tested, so other modifiers fall through to the OK button.
        if (e.isShiftDown()) {
            owner.centerText.requestFocus();
        } else {
            owner.okButton.requestFocus();
        }
    }

}
