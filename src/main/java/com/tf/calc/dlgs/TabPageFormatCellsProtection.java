/*
 * Edits the locked and hidden protection states through two check boxes. Callers seed the boxes
 * with setLockState and setHiddenState and read them with getLockState and getHiddenState. The
 * change flags are raised only by action events from the boxes and are reset in initComponents.
 */
package com.tf.calc.dlgs;

import com.tf.common.control.TFCheckBox;
import com.tf.common.control.TFMultiLineLabel;
import com.tf.xcom.ccformat.dlgs.FormatTabPage;
import com.tf.xcom.ccformat.format.ProtectionFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TabPageFormatCellsProtection extends FormatTabPage implements ProtectionFormat, ActionListener {

  private TFCheckBox lockCheckBox;

  private TFCheckBox hiddenCheckBox;

  private TFMultiLineLabel explainLabel;

  private boolean lockChanged;

  private boolean hiddenChanged;


  protected void initLayout() {

    loadLayout("com/tf/calc/resources/TabPageFormatCellsProtection.ui",
        "com.tf.calc.resources.DlgResource", getClass().getClassLoader());

  }

  protected void initComponents() {

    this.lockCheckBox = (TFCheckBox) findComponent("IDC_FORMATCELLS_PROTECTION_LOCK");
    this.hiddenCheckBox = (TFCheckBox) findComponent("IDC_FORMATCELLS_PROTECTION_HIDDEN");

    this.explainLabel = (TFMultiLineLabel) findComponent("IDC_FORMATCELLS_PROTECTION_EXPLAIN");

    this.lockCheckBox.setText(getResourceString("IDS_FORMATCELLS_PROTECTION_LOCK"));
    this.hiddenCheckBox.setText(getResourceString("IDS_FORMATCELLS_PROTECTION_HIDDEN"));

    this.explainLabel.setLabelText(getResourceString("IDS_FORMATCELLS_PROTECTION_EXPLAIN"));

    this.lockChanged = false;
    this.hiddenChanged = false;
  }

  public void actionPerformed(ActionEvent e) {

    if (e.getSource() == this.lockCheckBox) {

      // Any click counts, even one that restores the loaded state, so isModified can be true with
      // unchanged values.
      this.lockChanged = true;
    } else if (e.getSource() == this.hiddenCheckBox) {

      this.hiddenChanged = true;
    }
  }

  protected final void addListeners() {

    this.lockCheckBox.addActionListener(this);

    this.hiddenCheckBox.addActionListener(this);
  }

  void setLockState(int iLockedStatus) {
    this.lockCheckBox.setCheckState(iLockedStatus);
  }

  void setHiddenState(int iHiddenStatus) {
    this.hiddenCheckBox.setCheckState(iHiddenStatus);
  }

  boolean isLockChanged() {
    return this.lockChanged;
  }

  boolean isHiddenChanged() {
    return this.hiddenChanged;
  }

  int getLockState() {
    return this.lockCheckBox.getCheckState();
  }

  int getHiddenState() {
    return this.hiddenCheckBox.getCheckState();
  }

  public final boolean isModified() {
    return isLockChanged() || isHiddenChanged();
  }
}
