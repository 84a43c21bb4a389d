/*
 * Opens popup 7 over the formula edit pane at the press point when the right mouse button is
 * pressed. Mac presses are ignored.
 */
package com.tf.calc.control;

import com.tf.common.util.Platform;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class PopupMouseListener extends MouseAdapter
{
  private final FormulaEditPane host;

  PopupMouseListener(FormulaEditPane host)
  {
    this.host = host;
  }

  public void mousePressed(MouseEvent mouseEvent)
  {
    if ((!Platform.isMac()) && (SwingUtilities.isRightMouseButton(mouseEvent)))
      FormulaEditPane.getApp(host).getSheetView().getPopupManager().showPopup(7, host,
              mouseEvent.getX(), mouseEvent.getY());
  }
}
