package com.tf.calc.control;

import com.tf.calc.view.CalcSheetView;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Makes the formula editor's text component, with its selection, the target of the sheet view's
 * selection state (reference insertion) when the editor gains focus.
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
    bookView.getSelectionState().setEditComponent(host.getTextComponent());
  }

  public void focusLost(FocusEvent ev)
  {
  }

}
