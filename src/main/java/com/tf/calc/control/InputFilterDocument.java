/*
 * A plain document for the formula text field that limits its content to 31 characters and filters
 * invalid characters as they are inserted.
 */
package com.tf.calc.control;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class InputFilterDocument extends PlainDocument
{
  private final FormulaTextField filter;

  InputFilterDocument(FormulaTextField textfield)
  {
    this.filter = textfield;
  }

  public void insertString(int i, String s, AttributeSet attributeset)
      throws BadLocationException
  {
    // An insertion that would pass 31 characters is dropped entirely. For example, 30 existing
    // characters plus a 2-character insert leaves the text unchanged.
    if (getLength() + s.length() <= 31) {
      // A single invalid character, as from typing, is silently dropped.
      if (s.length() == 1) {
        if (!FormulaTextField.isInvalidChar(s.charAt(0))) {
          super.insertString(i, s, attributeset);
        }
      } else {
        // In longer text, such as a paste, each invalid character becomes '_'. The length stays
        // the same, so the limit check above still holds.
        StringBuffer stringbuffer = new StringBuffer(s);
        for (int j = 0; j < stringbuffer.length(); j++) {
          if (FormulaTextField.isInvalidChar(stringbuffer.charAt(j))) {
            stringbuffer.setCharAt(j, '_');
          }
        }
        super.insertString(i, stringbuffer.toString(), attributeset);
      }
    }
  }
}
