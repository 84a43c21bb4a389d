package com.tf.calc.view;

import com.tf.calcedit.view.CursorRegions;
import com.tf.calcedit.view.CursorSelector;
import com.tf.calcview.view.CalcViewAccessor;

import java.awt.Cursor;

// CellCursor Selector.
public class CellCursorSelector extends CursorSelector {

  // Constructor.
  protected CellCursorSelector(CalcSheetView view,
        CursorRegions regions) {
    super(view, regions);
  }

  /**
   * States: -1 default, 0 cell, 1 row resize, 2 column resize; any other state throws when not
   * editing. While editing, every state except 0 gives the default cursor.
   */
  public Cursor selectCursor() {
    if (!sheetView.isEditing()) {

      if (cursorState == -1) {
        return view.getDefaultCursor();

      } else if (cursorState == 0) {
        return view.getCellCursor();

      } else if (cursorState == 1
          || cursorState == 2) {
        // In case of resizing header...

        // Resizing is not offered when the sheet protection forbids it.
        if (view instanceof CalcCellView && !CalcViewAccessor.current.canFormatRows()) {

          return view.getCellCursor();
        } else if (view instanceof CalcSheetView2 && !CalcViewAccessor.current.canFormatColumns()) {

          return view.getCellCursor();
        } else {

          if (cursorState == 1) {
            return view.getRowResizeCursor();
          } else {
            return view.getColumnResizeCursor();
          }
        }
      } else {

        throw new IllegalStateException("Cursor state is invalid : "
            + cursorState);
      }
    } else {

      // While editing only the cell cursor and the default cursor are used.
      if (cursorState == 0) {
        return view.getCellCursor();
      } else {
        return view.getDefaultCursor();
      }
    }
  }
}
