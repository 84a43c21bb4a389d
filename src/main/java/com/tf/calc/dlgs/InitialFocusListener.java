/*
 * Window listener bound to one SortDialog that gives keyboard focus to its sort-by combo box once
 * the window opens.
 */
package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class InitialFocusListener extends WindowAdapter {
        private final SortDialog dialog;

        InitialFocusListener(SortDialog dialog) {
            this.dialog = dialog;
        }

        public void windowOpened(WindowEvent e) {

            dialog.sortByCombo.requestFocus();
        }

    }
