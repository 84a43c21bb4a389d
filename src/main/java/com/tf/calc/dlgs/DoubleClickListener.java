/*
 * Runs the owning Goto dialog's jump when its list is double-clicked with an item selected.
 */
package com.tf.calc.dlgs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter {

  private final GotoDialog owner;

  DoubleClickListener(GotoDialog owner) {
    this.owner = owner;
  }

  /**
   * Single clicks, or a double-click with nothing selected, do nothing.
   */
  public void mouseClicked(MouseEvent e) {

    /* Check double-click and that the item is seleted. */
    if(e.getClickCount() == 2 && GotoDialog.getGotoList(owner).getSelectedIndex() != -1) {
      GotoDialog.performGoto(owner);
    }
  }
}
