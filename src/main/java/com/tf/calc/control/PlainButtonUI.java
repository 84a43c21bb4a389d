/*
 * A BasicButtonUI whose paint only delegates to the superclass. ToolButton shares one instance
 * among all its buttons.
 */
package com.tf.calc.control;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

class PlainButtonUI extends BasicButtonUI
{
  PlainButtonUI() {}

  public void paint(Graphics g, JComponent c)
  {
    super.paint(g, c);
  }
}
