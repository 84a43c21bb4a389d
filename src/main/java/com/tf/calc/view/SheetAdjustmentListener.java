/*
 * Scrollbar adjustment handler that passes adjustments to the base handler except while the
 * formula selection handler is active.
 */
package com.tf.calc.view;

import com.tf.calcview.control.ScrollBarControl;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.ScrollAdjustmentHandler;

import java.awt.event.AdjustmentEvent;

/** Calc scrollbar adjustment handler. Ignores adjustments while the formula
 *  selection handler is active.
 *
 */
public class SheetAdjustmentListener  extends ScrollAdjustmentHandler  {

    public SheetAdjustmentListener (BaseBookView bookBean, ScrollBarControl[] verticals,ScrollBarControl[] horizontals)
    {
        super(bookBean,verticals,horizontals);
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
      // Returning early drops the event, so the scroll position stays put.
      if (CalcMouseHandler.isSelectionHandlerActive()) {
        return;
      }
      
      super.adjustmentValueChanged(e);
    }

}
