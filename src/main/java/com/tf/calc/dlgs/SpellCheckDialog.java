/*
 * Hooks the spell checker into the spreadsheet window and checks its content pane. Afterwards,
 * whether the check succeeds or fails, a task on the Swing event thread restores focus to the book
 * view.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.install.InstallClient;
import com.tf.xcom.install.Installer;
import com.tf.xcom.nspeller.SpellChecker;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SpellCheckDialog implements InstallClient {

  private CalcWindow app = null;
  JDialog dialog;
  
  public SpellCheckDialog(CalcWindow app) {
    this.app = app;
  }
  
  public final void attachToFrame() {
    // Passes the frame only when the window is a JFrame, and null otherwise.
    Installer.install(this, (app instanceof JFrame) ? (JFrame) app : null);
  }
  
  public final void checkSpelling() {
    try {
      SpellChecker.getInstance().check(app.getContentPane());
    } 
    catch (Throwable ex) {
      // Any failure, including errors, is swallowed, and the trace prints only when debugging.
      if(DebugFlags.DEBUG)
        ex.printStackTrace();
    }
    finally {
      SwingUtilities.invokeLater(new FocusBookViewTask2(this));
    }
  }

  static CalcWindow getApp(SpellCheckDialog owner) {
    return owner.app;
  }
  
}
