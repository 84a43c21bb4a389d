package com.tf.calc.control;

import com.tf.calc.view.CalcSheetView;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Pushes the formula editor's selection into the sheet view's selection state when the editor
 * gains focus.
 */
class FocusSyncListener
  implements FocusListener
{
  private final FormulaEditorControl host;

  FocusSyncListener(FormulaEditorControl control)
  {
    this.host = control;
  }

  public void focusGained(FocusEvent ev) {
    // The controller must be a CalcSheetView, or the cast throws.
    CalcSheetView bookView = (CalcSheetView)FormulaEditorControl.getView(host).getController();
    bookView.getSelectionState().update(host.getSelection());
  }

  public void focusLost(FocusEvent ev)
  {
  }

}
