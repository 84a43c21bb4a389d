/*
 * Reacts to text inserted into or removed from the formula document while a cell is edited. When
 * the controller's text starts with '=' or '@', it clears the highlighted range unless a dialog is
 * open or a refresh is pending, closes unbalanced parentheses, parses the text into cell ranges
 * against the editing sheet, hands formula and ranges to the view, and queues a BookUpdateTask on
 * the event thread. All state is read from and written to the view; the listener keeps only the
 * editor it was built for.
 */
package com.tf.calc.view;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.control.FormulaEditPane;
import com.tf.calc.doc.CalcDocument;
import com.tf.calcview.view.ViewPropertyEvents;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CellRangeList;
import com.tf.ccdoc.RangeList;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Follows edits of the formula text and refreshes the referenced ranges while a formula is typed.
 */
class FormulaDocumentListener implements DocumentListener {
  private final CalcSheetView editor;

  private FormulaDocumentListener(CalcSheetView editor) {
    this.editor = editor;
  }

  /**
   * Attribute changes do not alter the formula text.
   */
  public void changedUpdate(DocumentEvent arg0) {
    // doesn't need
  }

  public void insertUpdate(DocumentEvent arg0) {
    updateFormula(arg0);
  }

  public void removeUpdate(DocumentEvent arg0) {
    updateFormula(arg0);
  }

  private void updateFormula(DocumentEvent arg0) {
    // Edits made outside an editing session are ignored.
    if (!editor.isEditing()) {
      return;
    }
    FormulaEditPane ctrl =
        ((CalcDocumentView) editor.getMainBean()).getController();

    String retVal = ctrl.getText();
    // Empty text, or text not starting with '=' or '@', is not treated as a formula.
    if (retVal.length() >= 1 && (retVal.charAt(0) == '=' || retVal.charAt(0) == '@')) {
      if (editor.getDialogHost() == null && !editor.getSelectionState().getRefreshPending()) {
        RangeList temp = editor.getCurrentSheet();
        if (temp != null) {
          // Clearing the range, notifying listeners and repainting its old area removes the
          // selection highlight before references are drawn.
          editor.setCurrentSheet((RangeList) null);
          editor.getPropertyListener().propertyChange(ViewPropertyEvents.RANGE_CLEARED);
          editor.repaintRange(temp.getArea());
        }
        editor.getSelectionState().setRangeState(editor.getCurrentSheet());
      }
      CalcDocument document = (CalcDocument) editor.getDocument();
      // Close the parentheses that are still open before analyzing the formula.
      int leftParam = 0, rightParam = 0;
      // Counting runs only when a '(' exists and the text does not end with ')'. Example:
      // "=SUM(A1" has one '(' and no ')', so one ')' is appended before parsing.
      if (retVal.indexOf('(') > -1 && !retVal.endsWith(")")) {
        for (int index = 0; index < retVal.length(); index++) {
          if (retVal.charAt(index) == '(') {
            leftParam += 1;
          } else if (retVal.charAt(index) == ')') {
            rightParam += 1;
          }
        }
        if (leftParam > rightParam) {
          int temp = leftParam - rightParam;
          for (int index = 0; index < temp; index++) {
            retVal = retVal.concat(")");
          }
        }
      }
      int sheetIndex = editor.getEditingSheetIndex();
      CellRangeList formulaRanges =
          editor.getRefResolver()
              .parse(editor.getDocument().getSheet(sheetIndex), retVal);
      ActiveSheet sheet = document.getActiveSheet();
      if (sheet.isSplit() || sheet.isFrozen()) {
        // With split or frozen panes, the formula is set and the same ranges are shown four times
        // (once per pane) instead of once.
        for (int index = 0; index < 4; index++) {
          editor.getRefResolver().setFormula(retVal);
          editor.setPendingReference(formulaRanges);
        }
      } else {
        editor.getRefResolver().setFormula(retVal);
        editor.setPendingReference(formulaRanges);
      }
      // Clearing the pending flag lets the next edit clear the current range again.
      editor.getSelectionState().setRefreshPending(false);
      SwingUtilities.invokeLater(new BookUpdateTask(this, ctrl));
    }
  }

  FormulaDocumentListener(CalcSheetView editor, SheetViewAccessTag tag) {
    this(editor);
  }

  static void updateFormulaOf(FormulaDocumentListener listener, DocumentEvent event) {
    listener.updateFormula(event);
  }

  static CalcSheetView getEditorOf(FormulaDocumentListener listener) {
    return listener.editor;
  }
}
