/*
 * Refreshes the owner's number page sample each time the listened-to component is shown.
 */
package com.tf.calc.dlgs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownRefreshAdapter extends ComponentAdapter {
  private final FormatCellsDialog owner;

  ShownRefreshAdapter(FormatCellsDialog parent) {
    this.owner = parent;
  }

  @Override
  public void componentShown(ComponentEvent e) {
    this.owner.numberPage.refreshSample();
  }
}
