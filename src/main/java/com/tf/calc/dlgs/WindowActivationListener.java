/*
 * Moves focus to the fill series dialog's step field each time its window is activated.
 */
package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowActivationListener extends WindowAdapter {

  private final FillSeriesDialog owner;

  WindowActivationListener(FillSeriesDialog owner) {
    this.owner = owner;
  }

  public void windowActivated(WindowEvent e) {
    owner.stepField.requestFocus();
  }
}
