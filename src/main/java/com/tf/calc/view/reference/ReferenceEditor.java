package com.tf.calc.view.reference;

import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.DialogHost;

import java.awt.Cursor;

/** 
 * An editor for ranges outlined in the editor.
 */
public class ReferenceEditor {
    private ReferenceController view;
    private CalcSheetView sheet;
    private ReferenceState state;

    public ReferenceEditor (ReferenceController view) {
        this.view = view;
        this.sheet = (CalcSheetView) view.getView().getOwner();
        this.state = (ReferenceState) sheet.getReferenceState();
    }

    private CellEditorView getPane () {
        return view.getView();
    }
    
    /**
     * The index argument is unused by all the cursor methods.
     */
    void showHandCursor (int index) {
        Cursor cur = Cursor.getPredefinedCursor (Cursor.MOVE_CURSOR);
        // Predefined cursors are shared instances, so this identity check skips redundant
        // setCursor calls.
        if (getPane().getCursor() != cur) {
            getPane().setCursor (cur);
        }
    }
    
    void showNwResizeCursor (int index) {
        Cursor cur = Cursor.getPredefinedCursor (Cursor.NW_RESIZE_CURSOR);
        if (getPane().getCursor() != cur) {
            getPane().setCursor (cur);
        }
    }
    
    void showNeResizeCursor (int index) {
        Cursor cur = Cursor.getPredefinedCursor (Cursor.NE_RESIZE_CURSOR);
        if (getPane().getCursor() != cur) {
            getPane().setCursor (cur);
        }
    }
    
    void showSwResizeCursor (int index) {
        Cursor cur = Cursor.getPredefinedCursor (Cursor.SW_RESIZE_CURSOR);
        if (getPane().getCursor() != cur) {
            getPane().setCursor (cur);
        }
    }
    
    void showSeResizeCursor (int index) {
        Cursor cur = Cursor.getPredefinedCursor (Cursor.SE_RESIZE_CURSOR);
        if (getPane().getCursor() != cur) {
            getPane().setCursor (cur);
        }
    }

    /**
     * Turns on the handle-active flag and repaints the edited range; the index is unused.
     */
    void beginRangeEdit (int index) {
        sheet.getSheetViewModel().setHandleActive (true);
        
        // force highlight rectangles to repaint
        CcDocumentRowRange ref = sheet.getPendingReference();
        if (ref != null) {
            getPane().getOwner().repaintRange (ref);
        }
    }

    void endRangeEdit (int index) {
        ((CalcSheetView)getPane().getOwner()).getSheetViewModel().setHandleActive (false);
        
        // force highlight rectangles to repaint
        CcDocumentRowRange ref = sheet.getPendingReference();
        if (ref != null) {
            getPane().getOwner().repaintRange (ref);
        }
    }

    public void moveReference (int handle, int pr, int pc) {
    
        // save original position of mouse
        state.setFifthIndex (pr);
        state.setSixthIndex (pc);

        CellRange ref = sheet.getPendingReference();
        CcDocumentRowRange r = ref.getRange (handle);

        // save the mouse's drag point within the reference rect, the row and column
        // specified are the distance from the top-left vertex of the rect.
        int diffrow = pr - r.getFirstRow();
        int diffcol = pc - r.getFirstColumn();

        // save diff between the row and column of the drag point
        state.setSeventhIndex (diffrow);
        state.setEighthIndex (diffcol);
    }

    public void adjustReference (int handle, int pr, int pc) {

        // make sure dropping point is in sheetpane's viewport
        CellEditorView sheetPane = getPane();
        CcDocumentRowRange sr = sheetPane.getVisibleRange();
        
        // With a locked pane, a column outside the visible range is clamped to the last or first
        // visible column.
        if (sheetPane.isPaneLocked (true)
            && !sr.containsColumn (pc)) {
            if (pc > sr.getLastColumn()) {
                pc = pc - (pc - sr.getLastColumn());
            } else {
                pc = sr.getFirstColumn();
            }
        }
        
        if (sheetPane.isPaneLocked (false)
            && !sr.containsRow (pr)) {
            if (pr > sr.getLastRow()) {
                pr = pr - (pr - sr.getLastRow());
            } else {
                pr = sr.getFirstRow();
            }
        }

        // make sure dropping point was not in another range's rect
        CellRange ref = sheet.getPendingReference();
        CcDocumentRowRange orig = ref.getRange (handle);
        
        // A single-cell reference dropped onto a region that contains it is left unchanged.
        if (orig.isSingleCell()) {
            CalcBook book = sheet.getBook();
            int ei = ref.getSheetIndex();
            CcDocumentRowRange named = book.getSheet (ei).getRegionMap().getRegionAt (pr, pc);
            if (named != null && named.contains (orig)) {
                return;
            }
        }

        // get the difference between the row/column and the top-left vertex of the rect
        // when mouse pressed which is previously computed in moveReference().
        int diffrow = state.getSeventhIndex();
        int diffcol = state.getEighthIndex();
        
        CcDocumentRowRange r = (CcDocumentRowRange) orig.clone();
        
        // Clamped at 0 so the range cannot move above row 0 or left of column 0.
        pr = Math.max (0, pr - diffrow);
        pc = Math.max (0, pc - diffcol);
        
        // entire column
        if (orig.isEntireColumn()) {
            pr = 0;
        }
        // entire row
        if (orig.isEntireRow()) {
            pc = 0;
        }

        r.moveTo (pr, pc);
        applyReference (handle, orig, r);
    }
    
    public void endReference (int handle, int pr, int pc) {
    }
    
    public void beginDragFirst (int handle, int pr, int pc) {

        // save handle's geometry
        state.setNinthIndex (pr);
        state.setTenthIndex (pc);
    }

    public void dragFirst (int handle, int pr, int pc) {
        resizeHandle (handle, pr, pc);
    }

    public void endDragFirst (int handle, int pr, int pc) {
    }
    
    public void beginDragSecond (int handle, int pr, int pc) {

        // save handle's geometry
        state.setNinthIndex (pr);
        state.setTenthIndex (pc);
    }

    public void dragSecond (int handle, int pr, int pc) {
        resizeHandle (handle, pr, pc);
    }

    public void endDragSecond (int handle, int pr, int pc) {
    }
    
    public void beginDragThird (int handle, int pr, int pc) {
        
        // save handle's geometry
        state.setNinthIndex (pr);
        state.setTenthIndex (pc);
    }

    public void dragThird (int handle, int pr, int pc) {
        resizeHandle (handle, pr, pc);
    }

    public void endDragThird (int handle, int pr, int pc) {
    }
    
    public void beginDragFourth (int handle, int pr, int pc) {
        
        // save handle's geometry
        state.setNinthIndex (pr);
        state.setTenthIndex (pc);
    }

    public void dragFourth (int handle, int pr, int pc) {
        resizeHandle (handle, pr, pc);
    }

    public void endDragFourth (int handle, int pr, int pc) {
    }
        
    private void resizeHandle (int handle, int pr, int pc) {

        // make sure dropping point is in the sheetpane's viewport
        CellEditorView sheetPane = getPane();
        CcDocumentRowRange sr = sheetPane.getVisibleRange();
        
        if (sheetPane.isPaneLocked (true)
            && !sr.containsColumn (pc)) {
            
            // we're restricted to the snapped area
            pc++;
            if (pc > sr.getLastColumn()) {
                pc = pc - (pc - sr.getLastColumn() + 1);
            } else {
                if (pc > state.getSixthIndex()) {
                    pc = sr.getFirstColumn();
                } else {
                    pc = sr.getFirstColumn() - 1;
                }
            }
        }
        
        if (sheetPane.isPaneLocked (false)
            && !sr.containsRow (pr)) {

            // we're restricted to the snapped area
            pr++;
            if (pr > sr.getLastRow()) {
                pr = pr - (pr - sr.getLastRow() + 1);
            } else {
                if (pr > state.getFifthIndex()) {
                    pr = sr.getFirstRow();
                } else {
                    pr = sr.getFirstRow() - 1;
                }
            }
        }

        CellRange ref = sheet.getPendingReference();
        CcDocumentRowRange orig = ref.getRange (handle);
        CcDocumentRowRange r = (CcDocumentRowRange)orig.clone();

        // get the original rect geometry
        int ytop = r.getFirstRow();
        int ybottom = r.getLastRow();
        int xleft = r.getFirstColumn();
        int xright = r.getLastColumn();

        // get the saved handle geometry
        int savedRow = state.getNinthIndex();
        int savedColumn = state.getTenthIndex();

        // Compute delta from original place
        int dy = pr - savedRow;
        int dx = pc - savedColumn;

        // When moving down, a dragged top edge follows the pointer until it passes the bottom;
        // then the old bottom becomes the top and the pointer becomes the bottom. A bottom edge
        // below the saved row grows only when the pointer passes it.
        if (dy > 0) {
            if (ytop >= savedRow) {

                // move ytop only when pr is beyond ybottom
                if (pr > ybottom) {
                    ytop = ybottom;
                    ybottom = pr;
                } else {
                    ytop = pr;
                }
            } else if (ybottom >= savedRow) {

                // if bottom is past current row, then set it
                if (pr > ybottom) {
                    ybottom = pr;
                }
            }
        } else if (dy < 0) {
            if (ybottom <= savedRow) {
                ybottom = pr;
            } else if (ybottom >= pr) {

                // we shrunk, shrink ytop
                ytop = pr;
            }
        }

        if (dx > 0) {
            if (xleft >= savedColumn) {

                // move xleft only when pc is beyond xright
                if (pc > xright) {
                    xleft = xright;
                    xright = pc;
                } else {
                    xleft = pc;
                }
            } else if (xright >= savedColumn) {

                // if right is past current column, then set it
                if (pc > xright) {
                    xright = pc;
                }
            }
        } else if (dx < 0) {
            if (xright <= savedColumn) {
                xright = pc;
            } else if (xright >= pc) {
                // we shrunk, shrink xleft
                xleft = pc;
            }
        }

        // set handle's geometry
        state.setNinthIndex (pr);
        state.setTenthIndex (pc);

        // update range
        r.setArea (!orig.isFirstRowAbsolute(), ytop, !orig.isFirstColumnAbsolute(), xleft,
                                                    !orig.isLastRowAbsolute(), ybottom, !orig.isLastColumnAbsolute(), xright);

        applyReference (handle, orig, r);
    }

    private void applyReference (int handle, CcDocumentRowRange orig, CcDocumentRowRange edited) {

        CalcBook book = sheet.getBook();
        String formula = sheet.getSheetView().getFormulaBar().getFormula();
        
        // The current formula bar text becomes the text searched, so start and end are positions in this exact
        // string.
        sheet.getRefResolver().setFormula (formula);
        ReferenceRange rr = sheet.getRefResolver().findRangeAt (book, sheet.getPendingReference(), handle);
        // With no matching reference, the formula is written back unchanged and highlights are
        // still refreshed.
        if (rr != null) {
            // start and end are inclusive. With start 1 and end 2 in "=A1+1", "=" and "+1" are
            // kept around the new text.
            int start = rr.getStart();
            int end = rr.getEnd();
            String dr;
            if (edited instanceof DialogHost) {
                dr = ((DialogHost)edited).format (book, false, 0, 0);
            } else {
                dr = edited.format (false, 0, 0);
            }
            String lhs = formula.substring (0, start);
            String rhs = "";
            if (end < formula.length()-1) {
                rhs = formula.substring (end + 1, formula.length());
            }
            formula = new StringBuffer().append (lhs).append (dr).append (rhs).toString();
        }

        // The highlighter is rebuilt from the same text so the rectangles match what is shown.
        sheet.getSheetView().getFormulaBar().getTextField().setText (formula);

        // Force highlighter to do repaint.
        sheet.getRefHighlighter().highlightReferences (formula);
    }
}
