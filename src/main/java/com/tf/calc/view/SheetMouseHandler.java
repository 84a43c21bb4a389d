/*
 * Handles mouse presses and releases on the sheet view. A press either feeds the clicked range
 * into the formula being edited, forwards the click to the cell editor, or, outside editing and
 * when protection allows, replaces the sheet selection with the range under the pointer; a context
 * click first runs a command on the view's command handler. A release while the clipboard holds a
 * selection edit of type 2 or 3 triggers an undoable paste special over the current selection.
 */
package com.tf.calc.view;

import com.tf.calc.action.PasteAction;
import com.tf.calc.control.FormulaEditorControl;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calcedit.edit.PasteSpecialOption;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcedit.view.EditMouseHandler;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.swing.MouseUtils;
import com.tf.common.util.Platform;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class SheetMouseHandler extends EditMouseHandler implements CVClipboard {
  private CalcSheetView sheetView;

  /** Creates a new instance of SheetMouseHandler */
  SheetMouseHandler(BaseBookView bookBean) {
    super(bookBean);
    sheetView = (CalcSheetView) bookBean;
  }

  // Returns false when the protection settings forbid selecting cells.
  private boolean canStartSelection() {
    if (CalcViewAccessor.current.isSelectionDisabled()) {
      return false;
    }
    // With unlocked-only selection, selecting is refused when every cell of the whole range
    // (0, 0, 65535, 255) is locked.
    if (CalcViewAccessor.current.isUnlockedOnlySelection()
        && sheetView.getSheet().getProtection()
            .isLocked(new CcDocumentRowRange(0, 0, CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN))) {
      return false;
    }
    return true;
  }

  /** Invoked when a mouse button has been pressed on a component. */
  public void mousePressed(MouseEvent e) {
    // Presses are ignored while the resize handler is active.
    if (CalcMouseHandler.isResizeHandlerActive()) {
      return;
    }
    FormulaEditorControl fec =
        (FormulaEditorControl) ((CellEditorView) bookView.getCellEditor()).getControl();
    boolean macFlag = Platform.isMac();
    // On Mac a context click is Control-click or a secondary click, elsewhere the right button.
    // Execution continues afterwards, so the same press also updates the selection.
    if ((macFlag && (e.isControlDown() || MouseUtils.isSecondaryClick(e)))
        || (!macFlag && SwingUtilities.isRightMouseButton(e))) {
      // While a reference range exists during editing, context clicks do nothing.
      if (bookView.isEditing() && sheetView.getCurrentSheet() != null) {
        return;
      }
      bookView
          .getCommandHandler()
          .execute(
              4,
              this,
              e.getX(),
              e.getY());
    }
    if (bookView.isEditing()) {
      if (sheetView.getCurrentSheet() == null) {
        // With no current range, a click inserts a reference only in reference-editing mode;
        // otherwise the editing text is copied into the first editor pane before the base handler
        // processes the press.
        if (sheetView.getSelectionState().isEditingReference()) {
          updateSelectionAt(e);
        } else {
          try {
            CalcEditTextPane tp = bookView.getEditorComponent(0);
            tp.replaceText(tp.getTextModel().getRange(), fec.getEditingText(), false, false);
            super.mousePressed(e);
          } catch (Exception ex) {
            // Failures while copying text or handling the press go to the view's exception handler
            // instead of propagating.
            sheetView.handleException(ex);
          }
        }
      } else {
        // With a current range present, a click always updates the reference.
        updateSelectionAt(e);
      }
    } else {
      if (!canStartSelection()) {
        return;
      }

      CalcEditBookView calcBookView = bookView;
      if (calcBookView.isEditing()) {
        calcBookView.commitEdit();
      }

      // Get sheet and set the selection.
      ActiveSheet sheet = bookView.getSheet();
      // The clicked range is computed against the existing selection and written back to the
      // sheet.
      RangeList selectionList = selectionAt(e, sheet.getSelection());
      sheet.setSelectionMode((short) 3);
      sheet.setSelection(selectionList);
    }
  }

  /** Invoked when a mouse button has been released on a component. */
  public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e);
    CVEditTransfer transfer = CVClipboard.store.getTransfer();
    if (transfer instanceof CVSelectionEdit) {
      if (transfer.getType() == 2
          || transfer.getType() == 3) {
        pasteSpecialCells();
      }
    }
  }

  private void pasteSpecialCells() {
    PasteSpecialOptions options = new PasteSpecialOptions();
    ActiveSheet sheet = bookView.getSheet();
    RangeList copyRanges = sheet.getSelection();
    options.put("bookView", CalcViewRegistry.getInstance().getBookView()); //$NON-NLS-N$
    options.put("sheet", sheet); //$NON-NLS-N$
    options.put("ranges", copyRanges.getRanges()); //$NON-NLS-N$
    PasteSpecialOption pastSplOpt = new PasteSpecialOption();
    pastSplOpt.setOption(4);
    options.put("pasteSpecial", pastSplOpt);

    PasteAction.INSTANCE.pasteUndoable(options);
  }

  protected final void updateSelectionAt(MouseEvent me) {
    // A pending reset clears the previous reference range before the new one is computed.
    if (sheetView.needsSelectionReset()) {
      sheetView.resetSelection();
    }
    RangeList currentRange = selectionAt(me, sheetView.getCurrentSheet());
    sheetView.setCurrentSheet(currentRange);
    // The selection state receives the range for writing into the formula text.
    sheetView.getSelectionState().insertRange(currentRange);
    sheetView.setReferenceDragging(false);
  }
}
