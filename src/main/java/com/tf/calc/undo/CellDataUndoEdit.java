/*
 * Records a cell range's contents, the style ids of the cells bordering it, and its formula
 * regions, both before and after an edit, so that the edit can be undone and redone. captureBefore
 * has to run while the sheet still holds the old state, and captureAfter once the change is made.
 * undo returns early when oldCells was never filled, and redo does the same when newCells was
 * never filled. All four methods walk the same cloned range, so every array is indexed by offset
 * from the range's first row and column. Replaying writes clones of the stored cells, so the
 * snapshots stay unchanged across repeated undo and redo.
 */
package com.tf.calc.undo;

import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.undo.CapturingEdit;
import com.tf.calcedit.undo.DocumentEdit;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.xcom.ccutil.AbstractCellValue;
import com.tf.xcom.ccutil.NumericValue;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The UndoableEdit for cell data changes.
 */
class CellDataUndoEdit extends AbstractUndoableEdit implements DocumentEdit, CapturingEdit {
  private CellEditorView view; // The view.
  private SheetDocument doc; // The document.
  private CcDocumentRowRange range; // The changed cell range.
  /**
   * One entry per cell of the range, at [row - firstRow][column - firstColumn]; null marks an
   * empty cell. It stays null until captureBefore runs, and undo checks for that.
   */
  private NumericValue[][] oldCells = null; // Old cells.
  private NumericValue[][] newCells = null; // New cells.
  private CcDocumentRowRange[] oldRanges = null; // Old formula ranges in this range.
  private CcDocumentRowRange[] newRanges = null; // New formula ranges in this range.
  /**
   * Array layouts found inside the range by captureBefore; undo adds them back and redo removes
   * them.
   */
  private RangeFormulaList oldLayout = null; // Old array layouts in this range.
  // boundary property.
  private short[] beforeLeft = null;
  /**
   * The Top arrays hold one style id per column of the row just above the range, and stay null
   * when the range starts at row 0. The Left arrays hold one per row of the column to its left,
   * and stay null at column 0. The Bottom and Right arrays are always allocated.
   */
  private short[] beforeRight = null;
  private short[] beforeTop = null;
  private short[] beforeBottom = null;
  private short[] afterLeft = null;
  private short[] afterRight = null;
  private short[] afterTop = null;
  private short[] afterBottom = null;

  /**
   * Constructs a CellDataUndoEdit.
   * 
   * @param view the cell editor
   * @param doc the document
   * @param range the range which stores the changed values
   */
  CellDataUndoEdit(CellEditorView view, SheetDocument doc, CcDocumentRowRange range) {
    this.view = view;
    this.doc = doc;
    // Cloned so that later changes to the caller's range object cannot shift the cells this edit
    // replays.
    this.range = (CcDocumentRowRange)range.clone();
  }

  /**
   * Captures the original data of the range and the styles of its neighbors.
   */
  public final void captureBefore() {
    int r1 = range.getFirstRow();
    int r2 = range.getLastRow();
    int c1 = range.getFirstColumn();
    int c2 = range.getLastColumn();

    // preserve original data
    this.oldCells = new NumericValue[range.getRowCount()][range.getColumnCount()];

    // A range starting at row 0 has no row above it, so beforeTop stays null and the loop skips
    // it; column 0 is handled the same way for beforeLeft.
    if (r1 != 0) {
      this.beforeTop = new short[range.getColumnCount()];
    }
    if (c1 != 0) {
      this.beforeLeft = new short[range.getRowCount()];
    }
    this.beforeBottom = new short[range.getColumnCount()];
    this.beforeRight = new short[range.getRowCount()];

    for (int r = r1; r <= r2; r++) {
      for (int c = c1; c <= c2; c++) {
        NumericValue data = this.doc.getCell(r, c);
        // An empty cell is stored as null instead of a clone, so undo writes null back at that
        // position.
        if (data.isEmpty()) {
          this.oldCells[r - r1][c - c1] = null;
        } else {
          // A clone rather than the live cell, so later edits to the sheet do not alter the
          // snapshot.
          this.oldCells[r - r1][c - c1] = (NumericValue)((AbstractCellValue)data).clone();
        }

        // preserve original data's neighbors
        if (r == r1 && beforeTop != null) {
          // This runs only on the first row, so each column above the range is read once. A
          // non-empty neighbour gives its own style id; an empty one gives the style id the
          // document reports for that position.
          data = this.doc.getCell(r1 - 1, c);
          if (data.isEmpty()) {
            beforeTop[c - c1] = this.doc.getStyleId(r1 - 1, c);
          } else {
            beforeTop[c - c1] = data.getStyleId();
          }
        }
        // This runs on the last row, so each column just below the range is sampled once.
        if (r == r2) {
          data = this.doc.getCell(r2 + 1, c);
          if (data.isEmpty()) {
            beforeBottom[c - c1] = this.doc.getStyleId(r2 + 1, c);
          } else {
            beforeBottom[c - c1] = data.getStyleId();
          }
        }
      }

      // After each row's columns are done, the cells just left and right of that row are sampled
      // in the same way.
      if (beforeLeft != null) {
        NumericValue data = this.doc.getCell(r, c1 - 1);
        if (data.isEmpty()) {
          beforeLeft[r - r1] = this.doc.getStyleId(r, c1 - 1);
        } else {
          beforeLeft[r - r1] = data.getStyleId();
        }
      }
      NumericValue data = this.doc.getCell(r, c2 + 1);
      if (data.isEmpty()) {
        beforeRight[r - r1] = this.doc.getStyleId(r, c2 + 1);
      } else {
        beforeRight[r - r1] = data.getStyleId();
      }
    }

    // Formula regions and array layouts lying inside the range, kept so that undo can rebuild
    // them.
    this.oldRanges = this.doc.getFormulaRegions().getRangesIn(this.range);
    this.oldLayout = this.doc.getFormulaRanges().findWithin(this.range);
  }

  /**
   * Captures the changed data of the range and the styles of its neighbors.
   */
  public final void captureAfter() {
    // Mirrors captureBefore on the edited sheet, filling the after arrays and newCells with the
    // same indexing.
    int r1 = range.getFirstRow();
    int r2 = range.getLastRow();
    int c1 = range.getFirstColumn();
    int c2 = range.getLastColumn();

    // preserve the effected data.
    if (r1 != 0) {
      this.afterTop = new short[range.getColumnCount()];
    }
    if (c1 != 0) {
      this.afterLeft = new short[range.getRowCount()];
    }
    this.afterBottom = new short[range.getColumnCount()];
    this.afterRight = new short[range.getRowCount()];

    this.newCells = new NumericValue[range.getRowCount()][range.getColumnCount()];
    for (int r = r1; r <= r2; r++) {
      for (int c = c1; c <= c2; c++) {
        NumericValue data = this.doc.getCell(r, c);
        if (data.isEmpty()) {
          this.newCells[r - r1][c - c1] = null;
        } else {
          this.newCells[r - r1][c - c1] = (NumericValue)((AbstractCellValue)data).clone();
        }

        if (r == r1 && afterTop != null) {
          data = this.doc.getCell(r1 - 1, c);
          if (data.isEmpty()) {
            afterTop[c - c1] = this.doc.getStyleId(r1 - 1, c);
          } else {
            afterTop[c - c1] = data.getStyleId();
          }
        }
        if (r == r2) {
          data = this.doc.getCell(r2 + 1, c);
          if (data.isEmpty()) {
            afterBottom[c - c1] = this.doc.getStyleId(r2 + 1, c);
          } else {
            afterBottom[c - c1] = data.getStyleId();
          }
        }
      }
      if (afterLeft != null) {
        NumericValue data = this.doc.getCell(r, c1 - 1);
        if (data.isEmpty()) {
          afterLeft[r - r1] = this.doc.getStyleId(r, c1 - 1);
        } else {
          afterLeft[r - r1] = data.getStyleId();
        }
      }
      NumericValue data = this.doc.getCell(r, c2 + 1);
      if (data.isEmpty()) {
        afterRight[r - r1] = this.doc.getStyleId(r, c2 + 1);
      } else {
        afterRight[r - r1] = data.getStyleId();
      }
    }

    // Array layouts are not captured again here; redo removes the oldLayout set recorded before
    // the edit.
    this.newRanges = this.doc.getFormulaRegions().getRangesIn(this.range);
  }

  /**
   * Undo method. This method restore the old data to the document.
   */
  public final void undo() {
    // super.undo() throws CannotUndoException when the edit cannot be undone, before any document
    // change is made.
    super.undo();

    // Nothing was captured, so there is nothing to restore.
    if (this.oldCells == null) {
      return;
    }
    int r1 = range.getFirstRow();
    int r2 = range.getLastRow();
    int c1 = range.getFirstColumn();
    int c2 = range.getLastColumn();

    // restore data
    for (int r = r1; r <= r2; r++) {
      for (int c = c1; c <= c2; c++) {
        // Stored neighbour style ids are written back only to non-empty neighbours; the id
        // recorded for an empty neighbour is not applied.
        if (r == r1 && beforeTop != null) {
          short sid = beforeTop[c - c1];
          NumericValue data = this.doc.getCell(r1 - 1, c);
          if (!data.isEmpty()) {
            data.setStyleId(sid);
          }
        }
        if (r == r2) {
          short sid = beforeBottom[c - c1];
          NumericValue data = this.doc.getCell(r2 + 1, c);
          if (!data.isEmpty()) {
            data.setStyleId(sid);
          }
        }
        // Each replay installs a fresh clone, so oldCells stays untouched and can be replayed
        // again after a redo.
        this.doc.getSheet(r).setCell(c,
            (this.oldCells[r - r1][c - c1] == null ? null
                : (NumericValue)((AbstractCellValue)this.oldCells[r - r1][c - c1]).clone()));
      }

      if (beforeLeft != null) {
        NumericValue data = this.doc.getCell(r, c1 - 1);
        short sid = beforeLeft[r - r1];
        if (!data.isEmpty()) {
          data.setStyleId(sid);
        }
      }
      NumericValue data = this.doc.getCell(r, c2 + 1);
      short sid = beforeRight[r - r1];
      if (!data.isEmpty()) {
        data.setStyleId(sid);
      }
    }

    // The whole range is cleared of formula regions first, so regions the edit added inside it do
    // not survive. The recorded old regions are then merged and added back, followed by the old
    // array layouts.
    this.doc.getFormulaRegions().removeRange(this.range);
    this.doc.getFormulaRegions().addRanges(CcDocumentRowRange.combine(this.oldRanges));
    this.doc.getFormulaRanges().addAll(this.oldLayout);
  }

  /**
   * Redo method. This method restore the new data to the document.
   */
  public final void redo() {
    // Same steps and order as undo, but using the after arrays and newCells.
    super.redo();
    if (this.newCells == null) {
      return;
    }

    int r1 = range.getFirstRow();
    int r2 = range.getLastRow();
    int c1 = range.getFirstColumn();
    int c2 = range.getLastColumn();

    // restore data.
    for (int r = r1; r <= r2; r++) {
      for (int c = c1; c <= c2; c++) {
        if (r == r1 && afterTop != null) {
          short sid = afterTop[c - c1];
          NumericValue data = this.doc.getCell(r1 - 1, c);
          if (!data.isEmpty()) {
            data.setStyleId(sid);
          }
        }
        if (r == r2) {
          short sid = afterBottom[c - c1];
          NumericValue data = this.doc.getCell(r2 + 1, c);
          if (!data.isEmpty()) {
            data.setStyleId(sid);
          }
        }
        this.doc.getSheet(r).setCell(c,
            (this.newCells[r - r1][c - c1] == null ? null
                : (NumericValue)((AbstractCellValue)this.newCells[r - r1][c - c1]).clone()));
      }

      if (afterLeft != null) {
        NumericValue data = this.doc.getCell(r, c1 - 1);
        short sid = afterLeft[r - r1];
        if (!data.isEmpty()) {
          data.setStyleId(sid);
        }
      }
      NumericValue data = this.doc.getCell(r, c2 + 1);
      short sid = afterRight[r - r1];
      if (!data.isEmpty()) {
        data.setStyleId(sid);
      }
    }

    // Formula regions are rebuilt from newRanges, and the array layouts recorded before the edit
    // are removed from the document.
    this.doc.getFormulaRegions().removeRange(this.range);
    this.doc.getFormulaRegions().addRanges(CcDocumentRowRange.combine(this.newRanges));
    this.doc.getFormulaRanges().removeAll(this.oldLayout);
  }

  /**
   * Checks whether the edit is for the given document.
   */
  public final boolean isForDocument(ActiveSheet doc) {
    // Matches by identity, not by equality.
    return this.doc == doc;
  }
}
