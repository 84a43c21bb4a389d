/*
 * Undoes and redoes a change that writes cells over a range list by pasting stored cell copies
 * through the regular paste command. One constructor copies only the part of each new range lying
 * outside the old ranges' bounds; the other copies the old ranges whole. The first undo also
 * snapshots the current contents of the same ranges into redoCells before pasting, and redo pastes
 * that snapshot back. Both then set the selection to the old or the new ranges.
 */
package com.tf.calc.undo;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.PasteCommand;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calc.edit.RangePasteAction;
import com.tf.calc.edit.SheetClipboard;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.undo.DocumentEdit;
import com.tf.calcedit.util.EditUtil;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.SelectionEvent;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellClipboard;
import com.tf.ccdoc.RangeList;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Range value undo/redo edit. This edit has built-in data for undo/redo.
 */
public class RangeUndoEdit extends AbstractUndoableEdit implements DocumentEdit {
  private SheetDocument doc;
  private CalcSheetView view;
  private String editName;
  private RangeList oldData;
  private RangeList newData;
  protected CellClipboard[] cellEdits;
  /**
   * When true, redo selects newData; undo always selects oldData.
   */
  private boolean useNewData;
  /**
   * Built on the first undo only and reused by later redos. While it is null, redo pastes nothing.
   */
  private CellClipboard[] redoCells;

  /**
   * Creates an edit that keeps a copy of the cells of each new range lying outside the old bounds.
   */
  public RangeUndoEdit(String editName, CalcSheetView view, SheetDocument doc,
      RangeList oldData, RangeList newData, boolean replaceOldData) {
    this.editName = editName;
    this.view = view;
    this.doc = doc;
    this.oldData = oldData;
    this.newData = newData;
    useNewData = replaceOldData;

    cellEdits = new SheetClipboard[newData.size()]; //paste new data
    for (int i = 0; i < newData.size(); i++) {
      // Each new range is cut down by diffRange against the bounding box of all old ranges.
      cellEdits[i] = new SheetClipboard(doc, diffRange(oldData.getBounds(), newData.get(i)));
    }
  }

  /**
   * Creates an edit that keeps a copy of the cells in the old ranges.
   */
  public RangeUndoEdit(String editName, CalcSheetView view, SheetDocument doc, RangeList oldData) {
    this.editName = editName;
    this.view = view;
    this.doc = doc;
    this.oldData = oldData;
    // Old and new ranges are the same here, so undo and redo both select the old ranges.
    newData = (RangeList)oldData.clone();
    useNewData = false;

    cellEdits = new SheetClipboard[oldData.size()]; //paste old data
    for (int i = 0; i < oldData.size(); i++) {
      cellEdits[i] = new SheetClipboard(doc, oldData.get(i));
    }
  }

  /**
   * Returns the part of bRange that lies outside aRange.
   * @param aRange the outer range
   * @param bRange the range to cut
   * @return the difference range
   */
  private CcDocumentRowRange diffRange(CcDocumentRowRange aRange, CcDocumentRowRange bRange) {
    // Only the part on one side of the intersection is kept. Example: aRange rows 0..9 columns
    // 0..4 and bRange rows 0..9 columns 0..7 intersect in rows 0..9 columns 0..4; the rows match
    // and so do the first columns, so the result is columns 5..7. With bRange rows 0..14 columns
    // 0..4 the rows differ and the first rows match, giving rows 10..14.
    CcDocumentRowRange result = new CcDocumentRowRange();
    result.setIntersection(aRange, bRange);

    if (result.getFirstRow() == bRange.getFirstRow() && result.getLastRow() == bRange.getLastRow()) {

      // If the intersection is flush with bRange's left edge, the columns to its right are kept;
      // otherwise the columns to its left are kept.
      if (result.getFirstColumn() == bRange.getFirstColumn()) {
        result.setColumns(result.getLastColumn() + 1, bRange.getLastColumn());
      } else {
        result.setColumns(bRange.getFirstColumn(), result.getFirstColumn() - 1);
      }
    } else if (result.getFirstRow() == bRange.getFirstRow()) {
      result.setRows(result.getLastRow() + 1, bRange.getLastRow());
    } else {
      result.setRows(bRange.getFirstRow(), result.getFirstRow() - 1);
    }
    return result;
  }

  /**
   * Pastes the stored cells back into the sheet.
   */
  protected void applyCell(BaseBookView bookView, ActiveSheet sheet, CellClipboard cellEdit) {
    PasteSpecialOptions options = new PasteSpecialOptions(false);
    options.setOption("bookView", bookView);
    options.setOption("sheet", sheet);

    // The first matching whole-row, whole-sheet or whole-column test decides the selection type
    // code.
    int selTypeInt = classifyRange(cellEdit.getRange());

    SelectionEvent selEvent;
    selEvent = new SelectionEvent(0, selTypeInt);
    selEvent.setProperty("bookView", bookView);
    selEvent.setProperty("book", sheet.getBook());
    selEvent.setProperty("sheet", sheet);

    selEvent.setProperty("ranges",
        new CcDocumentRowRange[]{(CcDocumentRowRange)cellEdit.getRange().clone()});

    CVSelectionCopyData copyCellEdit = new CVSelectionCopyData(selEvent);
    copyCellEdit.copyFrom(cellEdit); // re-cloning

    options.setOption("ranges",
        new CcDocumentRowRange[]{(CcDocumentRowRange)cellEdit.getRange().clone()});

    RangePasteAction action = (RangePasteAction)new PasteCommand(copyCellEdit);
    action.execute(options);
  }

  public boolean isForDocument(ActiveSheet sheet) {
    if (sheet == doc) {
      return true;
    }
    return false;
  }

  public void undo() {
    super.undo();
    // A protected active cell ends undo right after super.undo(), with the sheet unchanged.
    if (!EditUtil.canEdit(doc.getProtection(), newData.getActiveCell())) {
      return;
    }

    // Taken before the pastes below, so redoCells holds the state being undone. Only the first
    // undo takes it.
    if (redoCells == null) {
      redoCells = new SheetClipboard[cellEdits.length];
      for (int i = 0; i < redoCells.length; i++) {
        redoCells[i] = new SheetClipboard(doc, cellEdits[i].getRange());
      }
    }

    for (int i = 0; i < cellEdits.length; i++) {
      applyCell(view, doc, cellEdits[i]);
    }

    // Focus goes back to the sheet view before the old selection is restored.
    view.requestFocus();
    doc.setSelection((RangeList)oldData.clone());
  }

  // Selection kind handed to the selection event.
  private int classifyRange(CcDocumentRowRange currentCells) {
    int rangeType;
    if (currentCells.isWholeRow()) {
      rangeType = 1;
    } else if (currentCells.isWholeSheet()) {
      rangeType = 5;
    } else if (currentCells.isWholeColumn()) {
      rangeType = 3;
    } else {
      rangeType = 8;
    }
    return rangeType;
  }

  public void redo() {
    super.redo();

    // Nothing is pasted when undo never reached the snapshot step, for example because the active
    // cell was protected.
    if (redoCells != null) {
      for (int i = 0; i < redoCells.length; i++) {
        applyCell(view, doc, redoCells[i]);
      }
    }

    view.requestFocus();
    if (useNewData) {
      doc.setSelection((RangeList)newData.clone());
    } else {
      doc.setSelection((RangeList)oldData.clone());
    }
  }
}
