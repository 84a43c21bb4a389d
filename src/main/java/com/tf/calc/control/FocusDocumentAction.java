/*
 * Ends editing in the current document view, then moves keyboard focus to its sheet view.
 */
package com.tf.calc.control;

import com.tf.calc.CalcDocumentView;
import com.tf.calcview.CalcViewRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FocusDocumentAction
        extends AbstractAction
{
  public void actionPerformed(ActionEvent actionevent)
  {
    CalcDocumentView calcdocumentview = (CalcDocumentView) CalcViewRegistry.getCurrent()
            .getMainBean();
    // Editing is stopped before focus moves.
    calcdocumentview.getController().stopEditing();
    calcdocumentview.getSheetView().requestFocus();
  }
}
