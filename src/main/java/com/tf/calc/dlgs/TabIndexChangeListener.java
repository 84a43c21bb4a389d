/*
 * Stores the option dialog's selected tab index in the shared application property
 * "OptionDlgTabIndex" on each change, after focusing the tabbed pane.
 */
package com.tf.calc.dlgs;

import com.tf.calc.Calc;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabIndexChangeListener implements ChangeListener {
private final OptionDialog owner;


TabIndexChangeListener(OptionDialog parent) {
  owner = parent;
}

public void stateChanged(ChangeEvent paramTce) {
  OptionDialog.getTabbedPane(owner).requestFocus();
  Calc.getSharedApplication().putProperty(
      "OptionDlgTabIndex", new Integer(OptionDialog.getTabbedPane(owner).getSelectedIndex()));
}

}
