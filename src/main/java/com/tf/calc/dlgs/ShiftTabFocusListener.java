/*
 * Tab key handler for a HeaderFooterDialog: Shift+Tab moves focus to the cancel button, and a
 * plain Tab moves it to the OK button.
 */
package com.tf.calc.dlgs;

import com.tf.calcview.control.text.TabKeyHandler;

import java.awt.event.KeyEvent;

class ShiftTabFocusListener implements TabKeyHandler {

     private final HeaderFooterDialog owner;

     ShiftTabFocusListener(HeaderFooterDialog owner) {
         this.owner = owner;
     }

     public void handleTabKey(KeyEvent e) {
         // Only Shift is tested, so Tab with any other modifier acts as a plain Tab.
         if (e.isShiftDown()) {
             owner.cancelButton.requestFocus();
         } else {
             owner.okButton.requestFocus();
         }
     }

}
