package com.tf.calc.view;

import com.tf.calcview.view.ViewDragHandler;

import java.awt.event.MouseEvent;

/** Drag handler that ignores dragging while the formula selection handler is active.
 *
 */
public class SheetDragHandler extends ViewDragHandler {

  /** Overrides to prevent selection handling when the formula selection handler is active.
   *
   */
  public void mouseDragged(MouseEvent e) {
    // Drags are dropped, not deferred, while the selection handler is active.
    if (CalcMouseHandler.isSelectionHandlerActive()) {
      return;
    }

    super.mouseDragged(e);
  }
}
