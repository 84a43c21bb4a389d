/*
 * An action that calls fireEditEvent(false) on its formula text field when performed.
 */
package com.tf.calc.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearAction extends AbstractAction
{
  private final FormulaTextField host;

  ClearAction(FormulaTextField host)
  {
    this.host = host;
  }

  public void actionPerformed(ActionEvent ev)
  {
    host.fireEditEvent(false);
  }
}
