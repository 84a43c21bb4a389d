/*
 * Mouse wheel handler that drops wheel events while the formula selection handler is active and
 * otherwise defers to the base handler.
 */
package com.tf.calc.view;

import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CVWheelHandler;

import java.awt.event.MouseWheelEvent;

/** MouseWheelHandler for calc.
 *
 */
public class SheetWheelHandler extends CVWheelHandler {

    SheetWheelHandler (BaseBookView bookBean) {
        super (bookBean);
    }

    public void mouseWheelMoved (MouseWheelEvent e) {
      if (CalcMouseHandler.isSelectionHandlerActive()) {
        return;
      }
      
      super.mouseWheelMoved (e);
    }

}
