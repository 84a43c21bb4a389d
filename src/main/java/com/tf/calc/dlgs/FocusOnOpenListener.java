/*
 * Window listener bound to one SheetProtectionDialog that moves keyboard focus into its password
 * field when the window opens.
 */
package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FocusOnOpenListener extends WindowAdapter {

        private final SheetProtectionDialog dialog;

        FocusOnOpenListener(SheetProtectionDialog dialog) {
            this.dialog = dialog;
        }

        public void windowOpened(WindowEvent e) {
            // The field is reached through the dialog's static accessor.
            SheetProtectionDialog.getPasswordField(dialog).requestFocus();
        }

    }
