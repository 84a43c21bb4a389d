/*
 * Turns off the rollover state of any button the mouse leaves. ToolButton shares one instance of
 * this listener.
 */
package com.tf.calc.control;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

class RolloverExitListener extends MouseAdapter
{  
  RolloverExitListener() {}

  public void mouseExited(MouseEvent mouseevent)
  {
    ((AbstractButton)mouseevent.getSource()).getModel().setRollover(false);
  }
}
