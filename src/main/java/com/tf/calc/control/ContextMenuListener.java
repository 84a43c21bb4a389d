/*
 * Opens popup 6 over the formula editor's text component, at the press point, when the platform's
 * context-menu gesture is used.
 */
package com.tf.calc.control;

import com.tf.common.swing.MouseUtils;
import com.tf.common.util.Platform;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ContextMenuListener extends MouseAdapter
{
  private final FormulaEditorControl host;

  ContextMenuListener(FormulaEditorControl formulaeditorcontrol)
  {
    this.host = formulaeditorcontrol;
  }

  public void mousePressed(MouseEvent mouseevent)
  {
    // On Mac, a control-press or the secondary button triggers the popup; on other platforms, only
    // the right button does.
    boolean flag = Platform.isMac();
    if ((flag) && ((mouseevent.isControlDown()) || (MouseUtils.isSecondaryButton(mouseevent)))
            || (!flag) && (SwingUtilities.isRightMouseButton(mouseevent))) {
      FormulaEditorControl.getView(host).getController().getPopupManager().showPopup(6, host.getTextComponent(),
              mouseevent.getX(), mouseevent.getY());
    }
  }
}
