package com.tf.calc.dlgs;

import com.tf.calcview.control.text.CaretTextComponent;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Listener for the FocusEvent of the text fields. */
class TextFieldFocusListener extends FocusAdapter {

  /**
   * Owner whose focused field is updated.
   */
  private final HeaderFooterDialog owner;

  TextFieldFocusListener(HeaderFooterDialog owner) {
    this.owner = owner;
  }

  /** This method will be called when a field is focused. */
  public void focusGained(FocusEvent e) {
    // Records the field that last gained focus. The source must be a CaretTextComponent or the
    // cast throws.
    owner.focusedText = (CaretTextComponent) e.getSource();
  }
}
