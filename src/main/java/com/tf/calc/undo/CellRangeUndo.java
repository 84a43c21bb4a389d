/*
 * Records a cell edit so it can be undone and redone, and when the edit spans ranges it also keeps
 * a snapshot of every cell in each range. The constructor sizes one grid per range, and
 * capturePrevious and captureCurrent fill those grids and take the sheet's formula ranges, so they
 * can only work after construction. restorePrevious and restoreCurrent write cloned snapshots back
 * into the sheet rows. detachFormulas and attachFormulas remove and re-add the stored
 * formula-range lists, choosing the list by their isUndo flag. The range field starts as the
 * inherited ranges list and becomes a separate clone only when a formula range reaches past the
 * selection.
 */
package com.tf.calc.undo;

import com.tf.calc.control.FormulaEditPane;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.RangeFormula;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.doc.EditDocument;
import com.tf.calcedit.undo.CellValueUndo;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccutil.AbstractValue;
import com.tf.xcom.ccutil.NumericValue;

/**
 * Undo of a cell edit in which cell ranges may be involved.
 */
public class CellRangeUndo extends CellValueUndo {
    /**
     * Creates the undo and, when a range is involved, the storage for the values of its cells.
     */
    public CellRangeUndo(CalcEditTextPane view, EditDocument document, int row, int col, RangeList rangeList,
            FormulaEditPane fblControl, boolean forNewEn, boolean isRange) {
        // The super call sets up the inherited fields first, and the range field initializer runs
        // right after it, so range already refers to ranges when the body starts.
        super(view, document, row, col, rangeList, forNewEn);
        this.isRange = isRange;
        if (this.isRange) {
            RangeFormula formulaRange = ((SheetDocument) document).getFormulaRanges().getAt(row, col);
            // The list is widened only when a formula range is anchored at the edited cell and the
            // bounds of ranges do not contain it; otherwise range stays the same object as ranges.
            if (formulaRange != null && !this.ranges.getBounds().contains(formulaRange.getRange())) {
                //if it is a formula cell with range, should not exceed that range
                this.range = (RangeList) this.ranges.clone();
                // The last entry of the clone is replaced by the formula's whole range, so the
                // snapshots cover every cell that formula spans.
                this.range.set(this.range.size()-1, formulaRange.getRange());
            }
			// Each range gets one grid, indexed [range][row offset][column offset]; for a range
			// whose first row is 3 and first column is 2, cell (4, 3) is stored at [k][1][1],
			// because the captures use i - firstRow and j - firstColumn.
			previousValues = new NumericValue[this.range.size()][][];
            currentValues = new NumericValue[this.range.size()][][];
            
            for (int i = this.range.size() - 1; i > -1; i--) {
                previousValues[i] = new NumericValue[this.range.get(i).getRowCount()][];
                currentValues[i] = new NumericValue[this.range.get(i).getRowCount()][];
                for (int j = this.range.get(i).getRowCount() - 1; j > -1; j--) {
                	previousValues[i][j] = new NumericValue[this.range.get(i).getColumnCount()];
                    currentValues[i][j] = new NumericValue[this.range.get(i).getColumnCount()];
                }
            }
        }
        this.control = fblControl;
        
    }
    
    /**
     * Creates the undo of a single cell with copies of its previous and current values.
     */
    public CellRangeUndo(CellEditorView view, SheetDocument document, int row, int col,
            NumericValue prevCellValue, NumericValue currCellValue, int rowPosition, int columnPosition, int rowCount,
            int columnCount, RangeList rangeList, FormulaEditPane fblControl) {
        // Passing false for isRange skips the range grids, so this path tracks only the single
        // cell through previousValue and currentValue.
        this(view, document, row, col, rangeList, fblControl, false, false);
        // A null value stays null; otherwise clones of the given values are kept rather than the
        // passed objects.
        this.previousValue = (prevCellValue != null ? (NumericValue) ((AbstractValue) prevCellValue).clone() : null);
        this.currentValue = (currCellValue != null ? (NumericValue) ((AbstractValue) currCellValue).clone() : null);
        
    }

    /**
     * @see com.tf.calcedit.undo.CellValueUndo#capturePrevious()
     */
    public void capturePrevious() {
        super.capturePrevious();
        // The range snapshots are filled only when isRange is set, because the grids exist only in
        // that case.
        if (isRange) {
        	for (int k = (this.range.size() - 1); k > -1; k--) {
	            for (int i = this.range.get(k).getFirstRow(); i <= this.range.get(k).getLastRow(); i++) {
	                for (int j = this.range.get(k).getFirstColumn(); j <= this.range.get(k).getLastColumn(); j++) {
	                    // An empty cell is recorded as null, so restoring clears the cell instead
	                    // of leaving the edited value in place.
	                    if (document.getCell(i, j) != null) {
	                    	previousValues[k][i - this.range.get(k).getFirstRow()][j - this.range.get(k).getFirstColumn()] = (NumericValue) ((AbstractValue) document.getCell(i, j)).clone();
	                    } else {
	                    	previousValues[k][i - this.range.get(k).getFirstRow()] [j - this.range.get(k).getFirstColumn()]= null;
	                    }
	                }
	            }
        	}
        }
        
        // The formula ranges taken within range at this point become redoDoc, which attachFormulas
        // adds back on undo and detachFormulas removes on redo.
        redoDoc = ((SheetDocument) document).getFormulaRanges().takeWithin(this.range);
    }

    /**
     * @see com.tf.calcedit.undo.CellValueUndo#captureCurrent()
     */
    public void captureCurrent() {
        // This follows the same walk as capturePrevious but fills currentValues with the state
        // after the edit.
        super.captureCurrent();
        if (isRange) {
        	for (int k = (this.range.size() - 1); k > -1; k--) {
	            for (int i = this.range.get(k).getFirstRow(); i <= this.range.get(k).getLastRow(); i++) {
	                for (int j = this.range.get(k).getFirstColumn(); j <= this.range.get(k).getLastColumn(); j++) {
	                    if (document.getCell(i, j) != null) {
	                    	currentValues[k][i - this.range.get(k).getFirstRow()][j - this.range.get(k).getFirstColumn()] = (NumericValue) ((AbstractValue) document.getCell(i, j)).clone();
	                    } else {
	                    	currentValues[k][i - this.range.get(k).getFirstRow()][j - this.range.get(k).getFirstColumn()] = null;
	                    }
	                }
	            }
        	}
        }
        
        // Here the formula ranges are taken within the bounding rectangle of range rather than the
        // list itself; the result, undoDoc, is removed on undo and added back on redo.
        undoDoc = ((SheetDocument) document).getFormulaRanges().takeWithin(this.range.getBounds());
    }

    /**
     * @see com.tf.calcedit.undo.CellValueUndo#refreshCurrentValues()
     */
    protected void refreshCurrentValues() {
    	SheetDocument sheet = (SheetDocument) view.getDocument();
        // Multi-cell and range edits re-read their grids only when pendingRefresh is set; the
        // single-cell path always re-reads its one value.
        if (multiCell || isRange) {
	    	if (pendingRefresh) {
	    		for (int k = (currentValues.length - 1); k > -1; k--) {
		            for (int i = currentValues[k].length-1; i > -1; i--) {
		                for (int j = currentValues[k][i].length-1; j > -1; j--) {
		                    // Grid offsets are turned back into sheet coordinates by adding the
		                    // range's first row and first column.
		                    currentValues[k][i][j] = (NumericValue) ((AbstractValue) sheet.getCell(i+this.range.get(k).getFirstRow(), j+this.range.get(k).getFirstColumn())).clone();
		                    // Each row is scanned from its right end, and the column loop stops at
		                    // the first array-formula cell, leaving the cells to its left in that
		                    // row unchanged.
		                    if (currentValues[k][i][j] != null && document.getCellInfo(currentValues[k][i][j]).isArrayFormula()) {
		                    	break;
		                    }
		                }
		            }
	        	}
	    	}
    	}else {
            currentValue = (NumericValue) ((AbstractValue) sheet.getCell(row, column)).clone();
        }
        // The flag is cleared on both paths, so a later call refreshes no range grids until the
        // flag is set again.
        pendingRefresh = false;
    }

    /**
     * @see com.tf.calcedit.undo.CellValueUndo#restorePrevious(ActiveSheet)
     */
    protected void restorePrevious(ActiveSheet sheet) {
        super.restorePrevious(sheet);
        if (isRange) {
        	for (int k = previousValues.length-1; k > -1; k--) {
		        for (int i = previousValues[k].length-1; i > -1; i--) {
		            for (int j = previousValues[k][i].length-1; j > -1; j--) {
		            	if (previousValues[k][i][j] != null) {
					        // A clone goes into the row, so the sheet never holds the stored
					        // snapshot object and a later undo can restore it again.
					        attachToSheet(previousValues[k][i][j]);
		                    sheet.getRow(i+this.range.get(k).getFirstRow()).setValue(j+this.range.get(k).getFirstColumn(), (NumericValue) ((AbstractValue) previousValues[k][i][j]).clone());
		                } else {
		                    // A null snapshot clears the cell, removing any value the edit put
		                    // there.
		                    sheet.getRow(i+this.range.get(k).getFirstRow()).setValue(j+this.range.get(k).getFirstColumn(), null);
		                }
		            }
		        }
	    	}
	        // The active cell takes its row from range and its column from ranges.
	        setActiveCell(sheet.cellAt(this.range.getActiveRow(), this.ranges.getActiveColumn()));
        }
    }

    /**
     * @see com.tf.calcedit.undo.CellValueUndo#restoreCurrent(ActiveSheet)
     */
    protected void restoreCurrent(ActiveSheet sheet) {
        super.restoreCurrent(sheet);
        if (isRange) {
        	for (int k = currentValues.length-1; k > -1; k--) {
		        for (int i = currentValues[k].length-1; i > -1; i--) {
		            for (int j = currentValues[k][i].length-1; j > -1; j--) {
		            	if (currentValues[k][i][j] != null) {
					        attachToSheet(currentValues[k][i][j]);
		                    sheet.getRow(i+this.range.get(k).getFirstRow()).setValue(j+this.range.get(k).getFirstColumn(), (NumericValue) ((AbstractValue) currentValues[k][i][j]).clone());
		                } else {
		                    sheet.getRow(i+this.range.get(k).getFirstRow()).setValue(j+this.range.get(k).getFirstColumn(), null);
		                }
		            }
		        }
	    	}
	        setActiveCell(sheet.cellAt(this.range.getActiveRow(), this.ranges.getActiveColumn()));
        }
    }

    /**
     * Sets the sheet of the stored formula cells to the sheet of this edit.
     * 
     * @param toSet
     */
    protected void attachToSheet(NumericValue toSet) {
        // Every CalcCell in the previousValues grid gets this document's sheet index; because the
        // restore loops call this once per non-null cell, each call walks the whole grid.
        if (multiCell || isRange) {
        	for (int k = previousValues.length-1; k > -1; k--) {
		        for (int i = previousValues[k].length-1; i > -1; i--) {
		            for (int j = previousValues[k][i].length-1; j > -1; j--) {
		                if (previousValues[k][i][j] instanceof CalcCell) {
				            ((CalcCell) previousValues[k][i][j]).setSheetIndex(document.getSheetIndex());
		                }
		            }
		        }
	    	}
        } else {
	    	// In the single-cell case only previousValue is updated.
	    	if (previousValue instanceof CalcCell) {
	            ((CalcCell) previousValue).setSheetIndex(document.getSheetIndex());
	        }
		}
    }

    /**
     * Releases the formula cells of the edit and removes its area formulas.
     * 
     * @param isUndo
     */
    protected void detachFormulas(boolean isUndo) {
    	SheetDocument sheet = (SheetDocument) view.getDocument();
        NumericValue cell = null;
        
        if (multiCell || isRange) {
        	for (int k = (this.range.size()-1); k > -1; k--) {
		        for (int i = this.range.get(k).getFirstRow(); i <= this.range.get(k).getLastRow(); i++) {
		            for (int j = this.range.get(k).getFirstColumn(); j <= this.range.get(k).getLastColumn(); j++) {
		                cell = sheet.getCell(i, j);
		                if (cell != null && cell instanceof CalcCell) {
		                	// For range edits only the top-left cell of each range is refreshed,
		                	// and the other CalcCells in that range are skipped.
		                	if (isRange && !(i == this.range.get(k).getFirstRow() && j == this.range.get(k).getFirstColumn())) {
		                		continue;
		                	}
		                     sheet.refreshCell((CalcCell) cell);
		                }
		            }
		        }
	    	}
        	//remove the area formulas
        	if (isUndo) {
        		((SheetDocument) document).getFormulaRanges().removeAll((RangeFormulaList)undoDoc.clone());
        	} else {
        		((SheetDocument) document).getFormulaRanges().removeAll((RangeFormulaList)redoDoc.clone());
        	}

            
        } else {
			// Single-cell edits refresh just the edited cell, and only when it holds a CalcCell.
			cell = sheet.getCell(row, column);
            if (cell != null && cell instanceof CalcCell) {
                    sheet.refreshCell((CalcCell) cell);
			}
    	}
    }

    /**
     * Registers the formula cells of the edit again and restores the selection.
     * 
     * @param isUndo
     */
    protected void attachFormulas(boolean isUndo) {
    	SheetDocument sheet = (SheetDocument) view.getDocument();
        // On the single-cell path the cell and its row are invalidated before the cell is updated,
        // recalculated and selected.
        if (!multiCell && !isRange) {
        	sheet.invalidateCell(row, column);
            sheet.invalidateRows(row, row);
            NumericValue cell = null;
            
            cell = sheet.getCell(row, column);
            if (cell != null && cell instanceof CalcCell)
            try {
                // Exceptions from updating or recalculating are dropped, so the selection and the
                // view refresh below still run.
                sheet.updateCell((CalcCell) cell, true);
                // the restored formula takes its value again, as a new entry does
                ((CalcCell) cell).recalculate();
            } catch (Exception e1) {
            }
            sheet.getSelection().setRange(new CellRange(document.getSheetIndex(), row, column));
        } else {
        	RangeFormulaList set = ((SheetDocument) document).getFormulaRanges();
	        // On undo the pre-edit formula ranges from redoDoc are added back, and on redo the
	        // post-edit ones from undoDoc are; with the same flag, detachFormulas removed the
	        // opposite list. A list that is still null is skipped.
	        if(isUndo && redoDoc != null){
        		set.addAll(redoDoc);
        	} else if (!isUndo && undoDoc != null){
        		set.addAll(undoDoc);
        	}
            
        	for (int k = (this.range.size() - 1); k > -1; k--) {
    	        for (int i = this.range.get(k).getFirstRow(); i <= this.range.get(k).getLastRow(); i++) {
    	            for (int j = this.range.get(k).getFirstColumn(); j <= this.range.get(k).getLastColumn(); j++) {
    	                NumericValue cell = sheet.getCell(i, j);
    	                if (cell != null && cell instanceof CalcCell) {
    	                	// As in detachFormulas, only the top-left CalcCell of each range is
    	                	// updated.
    	                	if (isRange && !(i == this.range.get(k).getFirstRow() && j == this.range.get(k).getFirstColumn())) {
    	                		continue;
    	                	}
    	                    try {
    	                        sheet.updateCell((CalcCell) cell, true);
    	                    } catch (Exception e1) {
    	                    }
    	                }
    	            }
    	        }
        	}
            // The selection goes back to ranges, not to the possibly widened range.
            sheet.setSelectedRanges((RangeList) this.ranges.clone());
            sheet.getSelection().setRanges(this.ranges);
        }
        // Both paths end with a view refresh over ranges.
        ViewUtils.refresh(view, document, ranges, viewState);
    }    

    
    
    /**
     * Whether the current values are read again from the sheet on refresh.
     */
    private boolean pendingRefresh = false;
    
    /**
     * the formula that are to be removed in undo operation
     */
    private RangeFormulaList undoDoc;

    /**
     * the formula that are to be removed in redo operation
     */
    private RangeFormulaList redoDoc;
    
    /**
     * whether Range is involved or not
     */
    private boolean isRange;

    /**
     * Range involved in this Undo Operation
     */
    private RangeList range = ranges;

    /**
     * Formula entry control of this edit.
     */
    private FormulaEditPane control;
}
