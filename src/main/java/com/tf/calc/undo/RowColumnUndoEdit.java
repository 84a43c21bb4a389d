/*
 * Undoes and redoes changes to row heights and row visibility over a span of row indexes.
 * captureBefore and captureAfter each record the sheet's default row height, its custom-height
 * flag, and a clone of each row's attributes in the span, with null where no row exists. undo and
 * redo write one of these snapshots back. While writing, rows whose hidden state will change are
 * grouped into runs of consecutive rows, and each run is repainted. refresh then signals a size
 * change, redraws the captured area and restores the selection.
 */
package com.tf.calc.undo;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.undo.CapturingEdit;
import com.tf.calcedit.undo.DocumentEdit;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.RowAttributes;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * This UndoableEdit is for row&column size change.
 */
public class RowColumnUndoEdit extends AbstractUndoableEdit implements DocumentEdit, CapturingEdit {
  private CellEditorView view;
  private SheetDocument doc;

  private boolean oldFlag;
  private boolean newFlag;
  /**
   * The selection at construction time, restored by refresh.
   */
  private RangeList snapshot;
  private int firstIndex;
  private int lastIndex;
  private short oldSize;
  private short newSize;
  /**
   * The view's selection when captureBefore ran; refresh redraws this area.
   */
  private RangeList repaintArea;
  /**
   * One entry per row from firstIndex to lastIndex, at offset i - firstIndex; null where the row
   * did not exist.
   */
  private RowAttributes[] oldCells;
  private RowAttributes[] newCells;

  public RowColumnUndoEdit(CellEditorView view, SheetDocument doc, RangeList selection,
      int startIdx, int endIdx) {
    this.view = view;
    this.doc = doc;
    snapshot = (RangeList)selection.clone();
    // A selection covering all rows spans the whole sheet and ignores startIdx and endIdx.
    // Otherwise the indexes may come in either order: 7 and 3 give 3..7.
    if (selection.coversAllRows()) { // Whole sheet.
      firstIndex = 0;
      lastIndex = CcDocumentRowRange.MAX_ROW;
    } else {
      firstIndex = Math.min(startIdx, endIdx);
      lastIndex = Math.max(startIdx, endIdx);
    }
    // A negative first index is clamped to 0; a last index that is negative or below the first is
    // rejected.
    if (firstIndex < 0) {
      firstIndex = 0;
    }
    if (lastIndex < firstIndex || lastIndex < 0) {
      throw new IllegalArgumentException();
    }
  }

  public void captureBefore() {
    oldSize = doc.getDefaultRowHeight();
    oldFlag = doc.isRowHeightCustom();
    // For rows 3..7 this holds 5 entries.
    oldCells = new RowAttributes[lastIndex - firstIndex + 1];
    int cIdx = 0;
    for (int i = firstIndex; i <= lastIndex; i++) {
      if (doc.getRow(i) != null) {
        oldCells[cIdx] = (RowAttributes)doc.getRow(i).getAttributes().clone();
      }
      cIdx++;
    }
    repaintArea = new RangeList(view.getSelection());
  }

  public void captureAfter() {
    newSize = doc.getDefaultRowHeight();
    newFlag = doc.isRowHeightCustom();
    newCells = new RowAttributes[lastIndex - firstIndex + 1];
    int cIdx = 0;
    for (int i = firstIndex; i <= lastIndex; i++) {
      if (doc.getRow(i) != null) {
        newCells[cIdx] = (RowAttributes)doc.getRow(i).getAttributes().clone();
      }
      cIdx++;
    }
  }

  public void undo() {
    super.undo();
    doc.setDefaultRowHeight(oldSize);
    doc.setRowHeightCustom(oldFlag);
    int cIdx = 0;

    int c = -1, p = 0, l = 0, r = 0; // repaint range
    for (int i = firstIndex; i <= lastIndex; i++) {
      // Compared before row i is rewritten, so the result describes the change about to be made.
      // It is 1 for a row hidden now but not hidden in the snapshot, and 2 for a row visible or
      // absent now but hidden in the snapshot.
      int ret = compareCells(doc.getRow(i), oldCells[cIdx]);
      // Consecutive changing rows form one run starting at c with length l; the run takes p from
      // its first row.
      if (ret > 0) {
        if (c == -1) {
          c = i;
          p = ret;
          l = 1;
        } else {
          l++;
        }
      } else {
        // A row with no change ends the run, which is repainted across all columns with a flag
        // that is true when p is 2.
        if (c > -1) {
          CcDocumentRowRange area = new CcDocumentRowRange(c, 0, c + l - 1, CcDocumentRowRange.MAX_COLUMN);
          ViewUtils.repaintRows(doc, area, p != 1);

          c = -1;
          p = 0;
        }
      }
      // A row absent from the snapshot is removed. Otherwise the row is created if missing and
      // given the snapshot's height and flags.
      if (oldCells[cIdx] == null) {
        if (doc.getRow(i) != null) {
          doc.setRow(i, null);
        }
      } else {
        if (doc.getRow(i) == null) {
          doc.getSheet(i); // create row
        }
        RowAttributes cell = doc.getRow(i).getAttributes();
        cell.setHeight(oldCells[cIdx].getHeight());
        cell.setFlags(oldCells[cIdx].getFlags());
      }
      cIdx++;
    }
    // A run that reaches lastIndex is flushed here.
    if (c > -1) {
      CcDocumentRowRange area = new CcDocumentRowRange(c, 0, c + l - 1, CcDocumentRowRange.MAX_COLUMN);
      ViewUtils.repaintRows(doc, area, p != 1);
      c = -1;
    }
    refresh();
  }

  /**
   * Returns 0 when both sides are absent, when both hidden states match, or when the only present
   * side is not hidden.
   */
  private int compareCells(CellRow row, RowAttributes comCell) {
    RowAttributes rowCell = null;
    if (row != null) {
      rowCell = row.getAttributes();
    }

    if (rowCell == null) {
      if (comCell != null && comCell.isHidden()) {
        return 2;
      }
      return 0;
    }
    if (comCell == null) {
      if (rowCell.isHidden()) {
        return 1;
      }
      return 0;
    }
    if (rowCell.isHidden() && !comCell.isHidden()) {
      return 1;
    }
    if (!rowCell.isHidden() && comCell.isHidden()) {
      return 2;
    }
    return 0;
  }

  public void redo() {
    super.redo();
    doc.setDefaultRowHeight(newSize);
    doc.setRowHeightCustom(newFlag);

    int cIdx = 0;

    int c = -1, p = 0, l = 0, r = 0; // repaint range
    for (int i = firstIndex; i <= lastIndex; i++) {
      // Same run grouping as undo, but compared against newCells.
      int ret = compareCells(doc.getRow(i), newCells[cIdx]);
      if (ret > 0) {
        if (c == -1) {
          c = i;
          p = ret;
          l = 1;
        } else {
          l++;
        }
      } else {
        if (c > -1) {
          CcDocumentRowRange area = new CcDocumentRowRange(c, 0, c + l - 1, CcDocumentRowRange.MAX_COLUMN);
          ViewUtils.repaintRows(doc, area, p != 1);
          c = -1;
          p = 0;
        }
      }
      if (newCells[cIdx] == null) {
        if (doc.getRow(i) != null) {
          doc.setRow(i, null);
        }
      } else {
        if (doc.getRow(i) == null) {
          doc.getSheet(i); // create row
        }
        RowAttributes cell = doc.getRow(i).getAttributes();
        cell.setHeight(newCells[cIdx].getHeight());
        cell.setFlags(newCells[cIdx].getFlags());
      }
      cIdx++;
    }
    if (c > -1) {
      CcDocumentRowRange area = new CcDocumentRowRange(c, 0, c + l - 1, CcDocumentRowRange.MAX_COLUMN);
      ViewUtils.repaintRows(doc, area, p != 1);
      c = -1;
    }
    refresh();
  }

  private void refresh() {

    // The size change event goes to the current view, with this edit as its source, before
    // repaintArea is redrawn. The selection snapshot is then restored and the grid repainted.
    CalcViewRegistry.getCurrent().propertyChange(
        new CalcPropertyEvent(this, "sizeChanged", null, null));
    ViewUtils.refreshView(view, doc, repaintArea, repaintArea);
    doc.setSelection((RangeList)snapshot.clone());
    view.getGridPanel().repaint();
  }

  public boolean isForDocument(ActiveSheet sheet) {
    return sheet == doc;
  }
}
