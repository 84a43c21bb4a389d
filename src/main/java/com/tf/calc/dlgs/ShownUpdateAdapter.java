/*
 * Refreshes the owner's font page preview whenever the listened-to component becomes shown.
 */
package com.tf.calc.dlgs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownUpdateAdapter extends ComponentAdapter {
  private final FormatCellsDialog owner;

  ShownUpdateAdapter(FormatCellsDialog parent) {
    this.owner = parent;
  }

  public void componentShown(ComponentEvent e) {
    this.owner.fontPage.refreshPreview();
  }
}
