/*
 * Window listener bound to one FunctionArgumentsDlg that forwards its closing event to the
 * dialog's static dispatchWindowClosing.
 */
package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

     private final FunctionArgumentsDlg owner;

     WindowCloseListener(FunctionArgumentsDlg owner) {
         this.owner = owner;
     }

     public void windowClosing(WindowEvent e) {

         // Closing events whose source is another window are ignored.
         if (e.getSource() == owner) {
             FunctionArgumentsDlg.dispatchWindowClosing(owner, e);
         }
     }

}
