/*
 * Undoes and redoes a clear of one or more cell ranges. The constructor copies each range's cells
 * into a SheetClipboard, so it has to run while the cells still hold their values. undo clears
 * each range's cell regions, pastes the copy back through the regular paste command, and then
 * reinstalls array formulas and the selection. redo clears the ranges again through the range
 * editor and notifies the current window that cell data and the selection changed.
 */
package com.tf.calc.undo;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.MergedRangeEditor;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.PasteCommand;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calc.edit.RangePasteAction;
import com.tf.calc.edit.SheetClipboard;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcedit.undo.DocumentEdit;
import com.tf.calcedit.util.EditUtil;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.SelectionEvent;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellClipboard;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccutil.AbstractCellValue;
import com.tf.xcom.ccutil.NumericValue;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Range value undo/redo edit. This edit has built-in data for undo/redo.
 */
public class ClearRangeUndoEdit extends AbstractUndoableEdit implements DocumentEdit {
  private SheetDocument doc;
  private CalcSheetView view;
  private String editName;
  private RangeList data;
  protected CellClipboard[] cellEdits;

  /**
   * Creates an edit that keeps a copy of the cells in the given ranges.
   */
  public ClearRangeUndoEdit(String editName, CalcSheetView view, SheetDocument doc,
      RangeList data) {
    this.editName = editName;
    this.view = view;
    this.doc = doc;
    this.data = data;

    // One clipboard per range, filled at once from the live sheet with a clone of the range.
    cellEdits = new CellClipboard[data.size()]; //clear cell
    for (int i = 0; i < data.size(); i++) {
      cellEdits[i] = new SheetClipboard(doc, (CcDocumentRowRange)data.get(i).clone());
    }
  }

  /**
   * Pastes the stored cells back into the sheet.
   */
  protected void applyCell(BaseBookView bookView, ActiveSheet sheet, CellClipboard cellEdit) {
    // The paste options and the selection event each carry their own clone of the range, so the
    // paste cannot alter the clipboard's range.
    PasteSpecialOptions options = new PasteSpecialOptions(false);
    options.setOption("bookView", bookView);
    options.setOption("sheet", sheet);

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

    // The paste command is cast to RangePasteAction and run with the options built above.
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
    // If the active cell cannot be edited under the sheet's protection, undo stops after
    // super.undo() has marked the edit undone, and the sheet is left unchanged.
    if (!EditUtil.canEdit(doc.getProtection(), data.getActiveCell())) {
      return;
    }

    for (int i = 0; i < cellEdits.length; i++) {
      // Cell regions in the range are cleared before pasting, so the pasted cells replace whatever
      // occupies the range.
      doc.getCellRegions().clearRange(cellEdits[i].getRange());
      applyCell(view, doc, cellEdits[i]);
      CcDocumentRowRange[] arrays = cellEdits[i].getArrayRanges();

      // Custom data paste
      if (arrays != null) {
        try {
          // Array formulas are reinstalled one by one, pairing arrays[k] with formulas[k]. Any
          // exception is swallowed and skips the remaining arrays of that clipboard only.
          NumericValue[] formulas = cellEdits[i].getArrayValues();
          for (int dataIdx = 0; dataIdx < arrays.length; dataIdx++) {
            doc.getRangeEditor().putArrayValue(arrays[dataIdx],
                (NumericValue)((AbstractCellValue)formulas[dataIdx]).clone());
          }
        } catch (Exception ex) {
          // ignored
        }
      }
    }

    // The selection is restored only after all pastes, to a clone of the cleared ranges.
    doc.getSelectionHandler().update(view.getRangeSet(), data.getActiveCell());
    doc.setSelection((RangeList)data.clone());
  }

  // Selection kind handed to the selection event.
  private int classifyRange(CcDocumentRowRange currentCells) {
    // The tests run in this order and the first match decides the code used as the selection
    // event's type; a range that matches none of the three tests gets 8.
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

    try {
      // Works on a clone, so the stored range list stays intact for undo.
      RangeList r = (RangeList)data.clone();
      MergedRangeEditor h = doc.getRangeEditor();

      // generate edit for clear Contents.
      if (!h.contains(r.getActiveCell())) {
        CalcEditEdit cedit = new CalcEditEdit(doc);
        cedit.setOptions(true, 16777216, true, (byte)0, false, 0, true, true, false, false, false,
            false);
        doc.getRangeEditor().applyEdit(r, cedit);
      } else {
        h.clearContents(r);
      }

      doc.getSelectionHandler().update(view.getRangeSet(), r.getActiveCell());
      doc.setSelection(r);

      CalcWindow calc = (CalcWindow)CalcViewRegistry.getCurrent();
      // The event source class is loaded on first use and cached in the static actionClass. Both
      // events use it as their source: one for cell data and one for the selection.
      calc.propertyChange(new CalcPropertyEvent(
          actionClass == null ? (actionClass = loadClass("com.tf.calc.action.ClearContentsAction"))
              : actionClass, "cellData", null, null));
      calc.propertyChange(new CalcPropertyEvent(
          actionClass == null ? (actionClass = loadClass("com.tf.calc.action.ClearContentsAction"))
              : actionClass, "selction", null, null));
    } catch (Exception ex) {
      // ignored
    }
  }

  static Class actionClass;

  /**
   * A missing class becomes NoClassDefFoundError, which is an Error, so the catch of Exception in
   * redo does not absorb it.
   */
  static Class loadClass(String className) {
    try {
      return java.lang.Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
