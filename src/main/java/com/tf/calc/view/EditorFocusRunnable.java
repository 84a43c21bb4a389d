/*
 * Runnable whose run method requests keyboard focus for the text style control given at
 * construction.
 */
package com.tf.calc.view;

import com.tf.calcedit.control.TextStyleControl;

class EditorFocusRunnable
    implements Runnable {
  private final TextStyleControl editor;
  private final CalcSheetView sheetView;

  EditorFocusRunnable(CalcSheetView sheetView,
      TextStyleControl editor) {
    this.sheetView = sheetView;
    this.editor = editor;
  }

  public void run() {
    editor.requestFocus();
  }
}
