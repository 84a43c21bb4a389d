/*
 * When the password confirmation dialog first opens, puts keyboard focus in its password field so
 * the user can type at once.
 */
package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowOpenedFocusListener
        extends WindowAdapter
{

    private final ConfirmPasswordDialog dialog;

    WindowOpenedFocusListener(ConfirmPasswordDialog dlg)
    {
        super();
        dialog = dlg;
    }

    public void windowOpened(WindowEvent windowevent)
    {
        ConfirmPasswordDialog.getPasswordField(dialog).requestFocus();
    }
}
