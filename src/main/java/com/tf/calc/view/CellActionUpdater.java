/*
 * Keeps the insert and delete cell actions in step with the sheet selection and the clipboard.
 * Each selection change first runs updateCopyState, which compares the selection kind and any
 * copied selection edit with what earlier calls remembered and reports whether anything changed.
 * Only then are the insert captions and both dialog-invoker flags rewritten. Afterwards, on a
 * protected sheet, the actions are enabled or disabled from the row or column permissions. All of
 * this state lives in fields of one shared instance, so each result depends on the calls before
 * it.
 */
package com.tf.calc.view;

import com.tf.calc.action.DeleteAction;
import com.tf.calc.action.InsertCellAction;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import javax.swing.Action;

/** To change insertCellAction and deleteAction depending on the current selection. */
public class CellActionUpdater implements CVClipboard {

  public static CellActionUpdater instance = new CellActionUpdater();

  private CalcBook lastSheet;
  private boolean copyMode = false;
  private boolean emptySelection = false;
  // Selection type: 8 for cells, 5 for whole rows, 3 for whole columns.
  private int lastSelectionType;
  /**
   * Copy data of the clipboard's selection edit; it is read by updateCopyState and dropped once
   * copy-mode captions are chosen.
   */
  private CVSelectionCopyData copyData;
  /**
   * Set when a cell selection starts on the same first row or first column as the copied range.
   */
  boolean sameRowOrCol = false;
  boolean sameSheet = true;

  private CellActionUpdater() {
    // -1 matches no selection type, so the first selection change always reports a change.
    lastSelectionType = -1;
  }

  public void onSelectionChanged(CalcBook book, RangeList selectionList) {
    updateInsertAction(book, selectionList);
    updateEnabledState();
  }

  private void updateInsertAction(CalcBook book, RangeList selectionList) {
    // Captions and dialog flags are rewritten only when updateCopyState reports a change.
    if (updateCopyState(book, selectionList)) {
      boolean dialogInvoker1 = false;
      boolean dialogInvoker2 = false;
      String insertCaption;
      String popupInsertCaption;
      if (copyMode) {
        if (emptySelection || !sameSheet) {
          insertCaption = UiResources.getAlternativeItem(0);
          popupInsertCaption = UiResources.getAlternativeItem(2);
        } else {
          insertCaption = UiResources.getAlternativeItem(1);
          popupInsertCaption = UiResources.getAlternativeItem(3);
        }
        copyData = null;
      } else {
        insertCaption = UiResources.getMenuItem(43);
        popupInsertCaption = UiResources.getPopupMenuItem(3);
      }
      UiResources.getMenuItem(30);
      UiResources.getPopupMenuItem(7);

      // Dialogs are used only for cell selections, and the insert dialog is skipped when the
      // selection lines up with the copied range. Example: copied range starting at row 4 and
      // cells selected from row 4 give insert without a dialog and delete with one.
      if (lastSelectionType == 8) {
        if (!sameRowOrCol) {
          dialogInvoker1 = true;
        }
        dialogInvoker2 = true;
      }
      // These flags describe one comparison, so they return to their defaults once applied.
      sameRowOrCol = false;
      sameSheet = true;
      InsertCellAction.instance.putValue(Action.NAME, insertCaption);
      InsertCellAction.instance.putValue(Action.SHORT_DESCRIPTION, popupInsertCaption);
      InsertCellAction.instance.setDialogInvoker(dialogInvoker1);
      DeleteAction.INSTANCE.setDialogInvoker(dialogInvoker2);
    }
  }

  private void updateEnabledState() {
    // On an unprotected sheet nothing is changed here.
    if (CalcViewAccessor.current.isProtected()) {
      if (lastSelectionType == 5) {
        if (CalcViewAccessor.current.canDeleteRows()) {
          DeleteAction.INSTANCE.setEnabled(true);
        } else {
          DeleteAction.INSTANCE.setEnabled(false);
        }
        if (CalcViewAccessor.current.canInsertRows()) {
          InsertCellAction.instance.setEnabled(true);
        } else {
          InsertCellAction.instance.setEnabled(false);
        }
      } else if (lastSelectionType == 3) {
        if (CalcViewAccessor.current.canDeleteColumns()) {
          DeleteAction.INSTANCE.setEnabled(true);
        } else {
          DeleteAction.INSTANCE.setEnabled(false);
        }
        if (CalcViewAccessor.current.canInsertColumns()) {
          InsertCellAction.instance.setEnabled(true);
        } else {
          InsertCellAction.instance.setEnabled(false);
        }
      } else {
        // A cell selection on a protected sheet disables delete and leaves insert as it was.
        DeleteAction.INSTANCE.setEnabled(false);
      }
    }
  }

  private int selectionTypeOf(RangeList selectionList) {
    int selectionType = 8;
    if (selectionList.isWholeRows()) {
      selectionType = 5;
    } else if (selectionList.isWholeColumns()) {
      selectionType = 3;
    }
    return selectionType;
  }

  private boolean updateCopyState(CalcBook book, RangeList selectionList) {
    boolean dirty = false;
    int selectionType = selectionTypeOf(selectionList);
    CVEditTransfer transfer = CVClipboard.store.getTransfer();
    if (transfer != null && transfer instanceof CVSelectionEdit) {
      if (!copyMode) {
        lastSheet = book;
        // Switch to copymode..
        copyMode = true;
        dirty = true;
      }
      // Books are compared by reference with the one remembered when copy mode began.
      if (book != lastSheet) {
        sameSheet = false;
      }
      // Get copying selection type
      copyData = ((CVSelectionEdit) transfer).getCopyData();
      if (copyData.getType() == 0
          || copyData.getType() == 5) {
        // Invalid selection
        if (!emptySelection) {
          dirty = true;
          emptySelection = true;
        }
      } else {
        // valid
        if (emptySelection) {
          dirty = true;
          emptySelection = false;
        }
        // Check rowrange or column range as same as current selection
        if (selectionType == 8) {
          // Only the first copied range and the selection's active range are compared, and any
          // cell selection in copy mode reports a change.
          CcDocumentRowRange copiedRange = copyData.getRanges()[0];
          CcDocumentRowRange nowRange = selectionList.getActiveRange();

          if (nowRange.getFirstRow() == copiedRange.getFirstRow()
              || nowRange.getFirstCol() == copiedRange.getFirstCol()) {
            sameRowOrCol = true;
          }
          dirty = true;
        }

      } // END copy mode
      // The remembered type comes from the copied data; the current selection's own type is used
      // only when that data is a cell selection.
      if (selectionType != lastSelectionType) {
        dirty = true;
        lastSelectionType = copyData.getSelectionType();
        if (lastSelectionType == 8) {
          lastSelectionType = selectionType;
        }
      }
    } else {
      // Not in copy mode.

      if (copyMode) {
        // ..But before is copying..
        dirty = true;
        // Leaving copy mode counts as a change even when the selection kind stayed the same.
        copyMode = false;
      } else if (lastSelectionType != selectionType) {
        // selection state changed.(Row,...)
        lastSelectionType = selectionType;
        dirty = true;
      }
    }
    return dirty;
  }
}
