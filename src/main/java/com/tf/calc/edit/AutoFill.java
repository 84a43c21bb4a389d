/*
 * Fills a sheet range from a strip of source cells at one edge of it. The constructor splits
 * baseRange into a head, length rows or columns deep at the edge chosen by direction, and a tail
 * covering the rest. It then reads the head into the values and cellInfos grids: one line per
 * column for directions 1 and 2, one line per row for 3 and 4. applyFill passes each line to
 * FillSeries.expandArray and walks baseRange in the fill direction, writing each produced value
 * with pasteCell. Merged blocks are carried as EditEntry items and pasted through BlockEditCommand
 * copy and paste data, and a shared formula anchored at a source cell is written back as a new
 * shared formula group.
 */
package com.tf.calc.edit;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.FlaggedRangeFormula;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcedit.edit.PasteSpecialOption;
import com.tf.calcedit.exception.EditException;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.xcom.ccutil.CalcConstants;
import com.tf.xcom.ccutil.CellValue;

import java.util.Vector;

/**
 * Auto fill action.
 */
class AutoFill implements CalcConstants {

    /** The sheet object. */    
    private SheetDocument sheet;
    /** The selection range object. */    
    private CcDocumentRowRange sourceRange;
    /** The base range object. */    
    private CcDocumentRowRange baseRange;
    /** The header range object. */    
    private CcDocumentRowRange headRange;
    /** The tail range object. */    
    private CcDocumentRowRange tailRange;
    /** The source object. */    
    private FillSeries fillSource;
    /** The paste direction. */   
    private int direction;
    /** The paste length. */    
    private int length;
    /** To keep format or not. */
    private boolean keepFormat;
    /** Repeat the source or not. */
    private boolean repeat;
    /** Absolute or not. */
    private boolean absolute;
    /** The values in the inner range. */
    private Object[][] values;
    /** The cell infos in the inner range. */
    private TypedValue[][] cellInfos;
    /** The selection mask. */
    private boolean[][] selectedMask;
    
    /** 
     * Sets up paste action. 
     * @param sheet the sheet to fill.
     * @param sourceRange the base range of the fill action. 
     * @param range the range of the fill action.
     * @param fillSource FillSeries object.
     * @param direction direction of the fill action.
     * @param keepFormat <code>true</code> if the rule for applying formats applies.
     * @param length length of the fill range.
     * @param repeat <code>true</code> if the sourceRange is repeated.
     */
    AutoFill(SheetDocument sheet, CcDocumentRowRange sourceRange,
            CcDocumentRowRange range, FillSeries fillSource,
            int direction, boolean keepFormat, int length, boolean repeat) 
            throws com.tf.calc.exception.CalcException {
    	
        // Stores the arguments before building ranges, since createHeadRange and createTailRange
        // read baseRange, direction and length from these fields.
        this.fillSource = fillSource;
        this.sheet = sheet;
        this.sourceRange = sourceRange;
        this.baseRange = range;
        this.direction = direction;
        this.keepFormat = keepFormat;
        this.length = length;
        this.repeat = repeat;
        
        // The head must exist before the tail, because createTailRange starts the tail one row or
        // column past the head's edge. Example for direction 2 with baseRange rows 5..14 and
        // length 3: the head is rows 5..7 and the tail is rows 8..14.
        headRange = createHeadRange();
        tailRange = createTailRange();
        
        // Reads only the head cells, which are the source that applyFill extends across the rest
        // of baseRange. This sets values and cellInfos, which every fill method reads.
        collectCells(headRange);
    }
    
    /**
     * Only read when applyFill runs, where it is handed to expandArray, so it must be set before
     * that call to have effect.
     */
    void setAbsolute(boolean absolute) {
        this.absolute = absolute;
    }
    
    /**
     * Returns the grid built by collectCells in the constructor. It has one line per head column
     * for directions 1 and 2, or one line per head row for directions 3 and 4.
     */
    TypedValue[][] getCellInfos() {
        return cellInfos;
    }
    
    void setSelectedMask(boolean[][] selectedMask) {
        this.selectedMask = selectedMask;
    }
    
    /*
     * Converts a given Object[][] into TypedValue[][] on runtime.
     */
    private TypedValue[][] toCellInfos(Object[][] values) {
        // Each row is allocated to its own input length, so ragged input gives a grid of the same
        // shape. Every entry, null values included, comes from CellInfoFactory with fillSource.
        TypedValue[][] cellInfos = new TypedValue[values.length][];
        for (int i = 0; i < values.length; i++) {
            cellInfos[i] = new TypedValue[values[i].length];
            for (int j = 0; j < values[i].length; j++) {
                cellInfos[i][j] = CellInfoFactory.create(fillSource, values[i][j]);
            }
        }
        return cellInfos;
    }
    
    /**
     * Judges whether the cell is blocked or not.
     * @param cellInfos TypedValue[][] object.
     * @param i the row location.
     * @param j the column location.
     * @return boolean <code>true</code> if the cell is blocked, 
     * <code>false</code> otherwise.
     */
    private boolean isBlocked(TypedValue[][] cellInfos, int i, int j) {
        return false;
    }
    
    /*
     * Sets up heading range.
     */
    private CcDocumentRowRange createHeadRange() {
        // Direction picks the edge of baseRange that holds the length-deep head: 1 the bottom
        // rows, 2 the top rows, 3 the left columns, 4 the right columns. Example for direction 1
        // with rows 5..14 and length 3: the head is rows 12..14.
        switch (direction) {
        case 1:
            return new CcDocumentRowRange(true, baseRange.getLastRow() - length + 1, true,
                    baseRange.getFirstCol(), true, baseRange.getLastRow(), true, baseRange.getLastCol());
        case 2:
            return new CcDocumentRowRange(true, baseRange.getFirstRow(), true,
                    baseRange.getFirstCol(), true, baseRange.getFirstRow() + length - 1, true,
                    baseRange.getLastCol());
        case 3:
            return new CcDocumentRowRange(true, baseRange.getFirstRow(), true, baseRange
                    .getFirstCol(), true, baseRange.getLastRow(), true, baseRange.getFirstCol()
                    + length - 1);
        case 4:
            return new CcDocumentRowRange(true, baseRange.getFirstRow(), true,
                    baseRange.getLastCol() - length + 1, true, baseRange.getLastRow(), true, baseRange.getLastCol());
        default:
            // Any other direction throws here, so the constructor fails before any cells are
            // collected.
            throw new IllegalArgumentException();
        }
    }
    
    private void alignTailToGrid() {
        //align parallel range size between head and tail range.
        int headWidth = headRange.getRowCount();
        // The head's row and column counts are the periods the tail is rounded up to.
        int headHeight = headRange.getColCount();
        
        // Example: a head of 3 rows and a tail of 7 rows give remainder 1 and lack 2. For
        // direction 2 the tail's last row moves 2 rows down, making 9 rows, a whole multiple of
        // the head; for direction 1 its first row moves 2 rows up.
        int remainderX = tailRange.getRowCount() % headWidth;
        int remainderY = tailRange.getColCount() % headHeight;
        
        int lackX = headWidth - remainderX;
        int lackY = headHeight - remainderY;
        
        if (remainderX != 0) {
            switch (direction) {
                case 1:
                    tailRange.setFirstRow(tailRange.getFirstRow() - lackX);
                    // The view's fill range is moved together with the tail so the shown fill area
                    // matches the grown tail.
                    sheet.getViewInfo().getFillRange().setFirstRow(tailRange.getFirstRow());break;
                case 2:
                    tailRange.setLastRow(tailRange.getLastRow() + lackX);
                    sheet.getViewInfo().getFillRange().setLastRow(tailRange.getLastRow());break;
            }
        }
        // Columns are only adjusted for directions 3 and 4 and rows only for 1 and 2; any other
        // direction leaves the tail as built.
        if (remainderY != 0) {
            switch (direction) {
                case 3:
                    tailRange.setLastCol(tailRange.getLastCol() + lackY);
                    sheet.getViewInfo().getFillRange().setLastCol(tailRange.getLastCol());break;
                case 4:
                    tailRange.setLastCol(tailRange.getFirstCol() - lackY);
                    sheet.getViewInfo().getFillRange().setFirstCol(tailRange.getFirstCol());break;
            }
        }
    }
    
    private int getFillLength() {
        // Counts cells along the fill axis across the whole baseRange, head included; expandArray
        // receives this as the number of values to produce. Example: rows 5..14 with direction 2
        // give 10.
        switch (direction) {
        case 1:
        case 2:
            return baseRange.getRowCount();
        case 3:
        case 4:
            return baseRange.getColCount();
        default:
            throw new IllegalArgumentException();
        }
    }
    
    /*
     * Sets up tail range.
     */
    protected CcDocumentRowRange createTailRange() {
        // The tail is the part of baseRange the head does not cover. It stays null for an unknown
        // direction, but from the constructor createHeadRange has already thrown in that case.
        CcDocumentRowRange tailRange = null;
        switch (direction) {
        case 1:
            tailRange = new CcDocumentRowRange(true, baseRange.getFirstRow(), true,
                    baseRange.getFirstCol(), true, headRange.getFirstRow() - 1, true, baseRange.getLastCol());
            break;
        case 2:
            tailRange = new CcDocumentRowRange(true, headRange.getLastRow() + 1, true,
                    baseRange.getFirstCol(), true, baseRange.getLastRow(), true, baseRange.getLastCol());
            break;
        case 3:
            tailRange = new CcDocumentRowRange(true, baseRange.getFirstRow(), true,
                    headRange.getLastCol() + 1, true, baseRange.getLastRow(), true, baseRange.getLastCol());
            break;
        case 4:
            tailRange = new CcDocumentRowRange(true, baseRange.getFirstRow(), true,
                    baseRange.getFirstCol(), true, baseRange.getLastRow(), true, headRange.getFirstCol() - 1);
            break;
        }
        return tailRange;
    }
    
    /*
     * Fills the tail range with the source data.
     * @param filter passed on to the cell paste.
     */
    final void applyFill(boolean filter) throws com.tf.calcedit.exception.EditRangeException,
            com.tf.calc.exception.CalcException, EditException {
        // The sheet is asked to expand over the tail range before any value is written into it.
        sheet.expandRanges(new com.tf.ccdoc.RangeList(tailRange));
        // The repeat flag from the constructor decides whether the source line may be reused while
        // expanding.
        fillWith(repeat, filter);
    }
        
    /*
     * Fills tail range with available cell data.
     * @param repeatable <code>true</code> if the source range
     * can be used repeatedly, <code>false</code> otherwise.
     * @param filter passed on to the cell paste.
     */
    private void fillWith(boolean repeatable, boolean filter)
            throws com.tf.calcedit.exception.EditRangeException, EditException {
    	// baseRange, not tailRange, is walked, so each fill pass crosses the head first. The fill
    	// methods use that first cycle over the head to set up copy commands instead of writing.
    	fillBlocks(baseRange, repeatable, filter);
    }
    
    private void fillBlocks(CcDocumentRowRange range, boolean repeatable,
            boolean filter) throws EditException {
        Object[] o = null;
        // One pass per collected line. For directions 1 and 2, line i is head column i, so the
        // target range is shifted i columns right; for 3 and 4 it is head row i, shifted i rows
        // down.
        for (int i = 0; i < values.length; i++) {
            // expandArray turns the line and its cell infos into the values to write, indexed by
            // step along the fill axis. The fill methods read them as o[valueIndex].
            o = fillSource.expandArray(values[i], cellInfos[i], getFillLength(), repeatable,
                    headRange.getShape(), absolute, keepFormat);
            if (direction == 2 || direction == 1) {
                CcDocumentRowRange r = new CcDocumentRowRange(range.getFirstRow(), range.getFirstCol()
                        + i, range.getLastRow(), range.getLastCol() + i);
                fillDirection(r, values[i], o, filter);    
            }
            else {
                CcDocumentRowRange r = new CcDocumentRowRange(range.getFirstRow() + i, range.getFirstCol(), range.getLastRow()
                        + i, range.getLastCol());
                fillDirection(r, values[i], o, filter);
            }
        }
    }
    
    private void fillDirection(CcDocumentRowRange range, Object[] values, Object[] o, boolean filter) throws EditException {
        // Directions 1 and 4 walk backwards from the last row or column, and 2 and 3 walk forwards
        // from the first, so each walk starts at the edge holding the head.
        switch (direction) {
        case 1:
        	fillDescendingX(range, values, o, filter);
            break;
        case 2:
        	fillAscendingX(range, values, o, filter);
            break;
        case 3:
        	fillAscendingY(range, values, o, filter);
            break;
        case 4:
        	fillDescendingY(range, values, o, filter);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }
    
    /** Creates block copy data. */
    private CVSelectionCopyData buildCopyData(ActiveSheet sheet, CcDocumentRowRange srcRange) {
    	// Wraps the sheet and a one-element range array under the keys sheet and ranges.
    	com.tf.calcview.edit.SelectionEditData copyData = new com.tf.calcview.edit.SelectionEditData(2, 8);
    	
    	copyData.put("sheet", sheet);
    	copyData.put("ranges", new CcDocumentRowRange[]{ srcRange });
    	
    	return new CVSelectionCopyData(copyData);
    }
    
    /** Create block paste data. */
    private PasteSpecialOptions buildPasteData(ActiveSheet sheet, CcDocumentRowRange pasteRange, CcDocumentRowRange areaRange) {
    	// limitRanges may be null, which is what the single-cell branches of the fill methods
    	// pass. The block branches pass a clipped range only when a block runs past the end of the
    	// fill range.
    	PasteSpecialOptions pasteData = new PasteSpecialOptions(false);
    	pasteData.put("sheet", sheet);
    	pasteData.put("ranges", new CcDocumentRowRange[]{pasteRange});
    	pasteData.put("limitRanges", areaRange);
    	
    	PasteSpecialOption pSpecial = new PasteSpecialOption();
    	pSpecial.setType(4);
    	pasteData.put("pasteSpecial", pSpecial);
    	
    	return pasteData;
    }
    
    /**
     * Walks the rows of range's first column downwards, cycling through the line's entries with
     * valueIndex modulo values.length. The first visit to each index only creates a
     * BlockEditCommand copying that cell or block, since the first cycle covers the head. Each
     * later visit writes o[valueIndex] and adds a paste target to that index's command.
     */
    private void fillAscendingX(CcDocumentRowRange range, Object[] values, Object[] o, boolean filter) throws EditException {
    	int widthSum = 0;
    	int valueIndex = 0;
    	int x = range.getFirstRow();
    	CcDocumentRowRange limitRange = null;
    	RangePasteAction[] actions = new RangePasteAction[values.length];
    	
    	// o is indexed by valueIndex, the running step count, while values and actions use the
    	// cycled index, so o must hold at least one value per step taken.
    	while (x <= range.getLastRow()) {
    		int index = valueIndex % values.length;
    		if (values[index] instanceof EditEntry) {
    			// The block shape is cloned from the entry and moved so its top-left sits at the
    			// current row, leaving the entry's own range unchanged.
    			CcDocumentRowRange areaRange = (CcDocumentRowRange) ((EditEntry) values[index]).getRange().clone();
    			areaRange.moveTo(x, range.getFirstCol());
    			
				// actions is local to this call, so commands are never shared between lines or
				// between fill calls.
				if (actions[index] == null) {
					actions[index] = new BlockEditCommand(this.buildCopyData(sheet, areaRange));
				} else {
					// Limits the paste to the fill range.
					if (areaRange.getLastRow() > range.getLastRow()) {
						// Example: the fill ends at row 14 and a 3-row block lands on rows 13..15,
						// so limitRange becomes rows 13..14.
						limitRange = (CcDocumentRowRange) areaRange.clone();
						limitRange.setLastRow(range.getLastRow());
					}
					this.pasteCell(x, range.getFirstCol(), o[valueIndex], filter);
					// Paste data for the block is added only for flagged entries, but the value
					// itself is always written through pasteCell.
					if (((EditEntry) values[index]).isFlagged()) {
						actions[index].addPasteData(this.buildPasteData(sheet, areaRange, limitRange));
					}
				}
				
				// Jumps past the whole block so the rows it covers are not visited again. Example:
				// a 2-row block placed at row 8 moves x to 10.
				x = areaRange.getFirstRow() + areaRange.getRowCount();
    		} else {
    			// A plain cell is handled as a 1x1 area at the current row.
    			CcDocumentRowRange areaRange = new CcDocumentRowRange(x, range.getFirstCol(), x, range.getFirstCol());
    			if (actions[index] == null) {
    				actions[index] = new BlockEditCommand(this.buildCopyData(sheet, areaRange));
    			} else {
    				this.pasteCell(x, range.getFirstCol(), o[valueIndex], filter);
    				actions[index].addPasteData(this.buildPasteData(sheet, areaRange, null));
    			}
    			
    			++ x;
    		}
    		
    		++ valueIndex;
    		// Cleared on every step so a clip computed for one block never carries over to the
    		// next paste.
    		limitRange = null;
    	}
    }
    
    /**
     * Mirror of fillAscendingX for direction 1, whose head sits at the bottom. It starts at the
     * last row and moves up, placing each block so that it ends on the current row.
     */
    private void fillDescendingX(CcDocumentRowRange range, Object[] values, Object[] o, boolean filter) throws EditException {
    	int widthSum = 0;
    	int valueIndex = 0;
    	int x = range.getLastRow();
    	CcDocumentRowRange limitRange = null;
    	RangePasteAction[] actions = new RangePasteAction[values.length];
    	
    	while (x >= range.getFirstRow()) {
    		int index = valueIndex % values.length;
    		if (values[index] instanceof EditEntry) {
    			CcDocumentRowRange areaRange = (CcDocumentRowRange) ((EditEntry) values[index]).getRange().clone();
    			// Moves x to the block's top row. Example: x at 14 with a 2-row block gives area
    			// rows 13..14, and the decrement below then moves x to 12.
    			x = x - areaRange.getRowCount() + 1;
    			areaRange.moveTo(x, range.getFirstCol());
    			
				if (actions[index] == null) {
					actions[index] = new BlockEditCommand(this.buildCopyData(sheet, areaRange));
				} else {
					// Limits the paste to the fill range.
					if (areaRange.getFirstRow() < range.getFirstRow()) {
						// Clips the block at the first row of the fill range when it would start
						// above it.
						limitRange = (CcDocumentRowRange) areaRange.clone();
						limitRange.setFirstRow(range.getFirstRow());
					}
					this.pasteCell(x, range.getFirstCol(), o[valueIndex], filter);
					if (((EditEntry) values[index]).isFlagged()) {
						actions[index].addPasteData(this.buildPasteData(sheet, areaRange, limitRange));
					}
				}
				
				-- x;
    		} else {
    			CcDocumentRowRange areaRange = new CcDocumentRowRange(x, range.getFirstCol(), x, range.getFirstCol());
    			if (actions[index] == null) {
    				actions[index] = new BlockEditCommand(this.buildCopyData(sheet, areaRange));
    			} else {
    				this.pasteCell(x, range.getFirstCol(), o[valueIndex], filter);
    				actions[index].addPasteData(this.buildPasteData(sheet, areaRange, null));
    			}
    			
    			-- x;
    		}
    		
    		++ valueIndex;
    		limitRange = null;
    	}
    }
    
    /**
     * Same walk as fillAscendingX, but along the columns of range's first row moving right, for
     * direction 3.
     */
    private void fillAscendingY(CcDocumentRowRange range, Object[] values, Object[] o, boolean filter) throws EditException {
    	int heightSum = 0;
    	int valueIndex = 0;
    	int y = range.getFirstCol();
    	CcDocumentRowRange limitRange = null;
    	RangePasteAction[] actions = new RangePasteAction[values.length];
    	
    	while (y <= range.getLastCol()) {
    		int index = valueIndex % values.length;
    		if (values[index] instanceof EditEntry) {
    			CcDocumentRowRange areaRange = (CcDocumentRowRange) ((EditEntry) values[index]).getRange().clone();
    			areaRange.moveTo(range.getFirstRow(), y);
    			
				if (actions[index] == null) {
					actions[index] = new BlockEditCommand(this.buildCopyData(sheet, areaRange));
				} else {
					// Limits the paste to the fill range.
					if (areaRange.getLastCol() > range.getLastCol()) {
						limitRange = (CcDocumentRowRange) areaRange.clone();
						limitRange.setLastCol(range.getLastCol());
					}
					this.pasteCell(range.getFirstRow(), y, o[valueIndex], filter);
					if (((EditEntry) values[index]).isFlagged()) {
						actions[index].addPasteData(this.buildPasteData(sheet, areaRange, limitRange));
					}
				}
				
				// Example: a 3-column block placed at column 4 moves y to 7.
				y = areaRange.getFirstCol() + areaRange.getColCount();
    		} else {
    			CcDocumentRowRange areaRange = new CcDocumentRowRange(range.getFirstRow(), y, range.getFirstRow(), y);
    			if (actions[index] == null) {
    				actions[index] = new BlockEditCommand(this.buildCopyData(sheet, areaRange));
    			} else {
    				this.pasteCell(range.getFirstRow(), y, o[valueIndex], filter);
    				actions[index].addPasteData(this.buildPasteData(sheet, areaRange, null));
    			}
    			
    			++ y;
    		}
    		
    		++ valueIndex;
    		limitRange = null;
    	}
    }
    
    /**
     * Column counterpart of fillDescendingX for direction 4, moving left from the last column.
     */
    private void fillDescendingY(CcDocumentRowRange range, Object[] values, Object[] o, boolean filter) throws EditException {
    	int heightSum = 0;
    	int valueIndex = 0;
    	int y = range.getLastCol();
    	CcDocumentRowRange limitRange = null;
    	RangePasteAction[] actions = new RangePasteAction[values.length];
    	
    	while (y >= range.getFirstCol()) {
    		int index = valueIndex % values.length;
    		if (values[index] instanceof EditEntry) {
    			CcDocumentRowRange areaRange = (CcDocumentRowRange) ((EditEntry) values[index]).getRange().clone();
    			// Example: y at 10 with a 2-column block gives area columns 9..10, and the next
    			// step starts at column 8.
    			y = y - areaRange.getColCount() + 1;
    			areaRange.moveTo(range.getFirstRow(), y);
    			
				if (actions[index] == null) {
					actions[index] = new BlockEditCommand(this.buildCopyData(sheet, areaRange));
				} else {
					// Limits the paste to the fill range.
					if (areaRange.getFirstCol() < range.getFirstCol()) {
						// Clips the block at the first column of the fill range when it would
						// start left of it.
						limitRange = (CcDocumentRowRange) areaRange.clone();
						limitRange.setFirstCol(range.getFirstCol());
					}
					
					this.pasteCell(range.getFirstRow(), y, o[valueIndex], filter);
					if (((EditEntry) values[index]).isFlagged()) {
						actions[index].addPasteData(this.buildPasteData(sheet, areaRange, limitRange));
					}
				}
				
				-- y;
    		} else {
    			CcDocumentRowRange areaRange = new CcDocumentRowRange(range.getFirstRow(), y, range.getFirstRow(), y);
    			if (actions[index] == null) {
    				actions[index] = new BlockEditCommand(this.buildCopyData(sheet, areaRange));
    			} else {
    				this.pasteCell(range.getFirstRow(), y, o[valueIndex], filter);
    				actions[index].addPasteData(this.buildPasteData(sheet, areaRange, null));
    			}
    			
    			-- y;
    		}
    		
    		++ valueIndex;
    		limitRange = null;
    	}
    }
    
    /**
     * Inside a merged region only the region's top-left cell receives the value, so a block is
     * written once. Cells outside any merge are always written.
     */
    private void fillCell(int x, int y, Object value, boolean filter) throws EditException {
		if (this.isPartOfBlock(x, y)) {
			if (this.isTopLeftOfBlock(x, y)) {
				this.pasteCell(x, y, value, filter);
			} 
		} else {
			this.pasteCell(x, y, value, filter);
		}
    }
    
    private CcDocumentRowRange expandRange(CcDocumentRowRange areaRange) {
    	// The result combines areaRange with the last repetition of the fill: the strip of the
    	// source range, length deep, at the end opposite the head (direction 1 <-> 2, 3 <-> 4).
    	CcDocumentRowRange lastShiftedRange = CellRangeShift.shiftRange(sourceRange, this.length, direction % 2 == 1 ? direction + 1 : direction - 1);
    	
    	CcDocumentRowRange range = new CcDocumentRowRange();
    	range.combine(lastShiftedRange, areaRange);
    	return range;
    }
    
    /**
     * Places range for a shared-formula paste. Types 2 and 3 move it straight to (x, y). Other
     * types take the range CellRangeShift gives for baseRange, length and direction, step it back
     * by its own depth until it contains x (rows, type 1) or y (columns), then move range there
     * keeping its offset.
     */
    private CcDocumentRowRange adjustRange(CcDocumentRowRange range, int x, int y, int type) {
    	if (type == 2 || type == 3) {
    		range.moveTo(x, y);
    		return range;
    	} else {
    		CcDocumentRowRange shiftedRange = CellRangeShift.shiftRange(this.baseRange, this.length, direction);
        	
        	if (type == 1) {
        		int width = shiftedRange.getRowCount();
        		com.tf.xcom.ccutil.IntRange range1 = new com.tf.xcom.ccutil.IntRange(shiftedRange.getFirstRow(), shiftedRange.getLastRow());
            	
                // The do-while steps at least once, so the shifted span itself never matches.
                // Example: shifted rows 20..22, width 3, x 15: the span moves to 17..19, then to
                // 14..16, which holds 15, and with rx 0 the range moves to row 14.
                do {
                	range1.setStart(range1.getStart() - width);
                	range1.setEnd(range1.getEnd() - width);
                } while (!range1.contains(x, x));
                
                int rx = range.getFirstRow() - shiftedRange.getFirstRow();
            	range.moveTo(range1.getStart() + rx, range.getFirstCol());
        	} else {
        		int height = shiftedRange.getColCount();
        		com.tf.xcom.ccutil.IntRange range1 = new com.tf.xcom.ccutil.IntRange(shiftedRange.getFirstCol(), shiftedRange.getLastCol());
            	
                do {
                	range1.setStart(range1.getStart() - height);
                	range1.setEnd(range1.getEnd() - height);
                } while (!range1.contains(y, y));
                
                int ry = range.getFirstCol() - shiftedRange.getFirstCol();
            	range.moveTo(range.getFirstRow(), range1.getStart() + ry);
        	}
        	
        	return range;
    	}
    }
    
    /**
     * Writes one value at row x, column y, choosing the branch by the value's runtime type. Null
     * and empty CellValue inputs write nothing, and any type not handled below throws
     * IllegalArgumentException.
     */
    private void pasteCell(int x, int y, Object value, boolean filter)
            throws EditException {
        if (value != null && (!(value instanceof CellValue)
                || (!((CellValue) value).isEmpty()))) {
            if (value instanceof CalcCell) {
                RangeFormulaList formulas = sheet.getSharedFormulas();
                CalcCell oldCell = (CalcCell) value;
                FlaggedRangeFormula formula = null;
                
                int srcY = oldCell.y();
                int srcX = oldCell.x();
                
                // Looks up a shared formula at the source cell's coordinates.
                formula = (FlaggedRangeFormula) formulas.getAt(srcY, srcX);
                
                if (formula != null) {
                    byte[] oldFx = formula.getFormula();
                    CcDocumentRowRange fillRange = new CcDocumentRowRange();
                    fillRange.combine(sourceRange, formula.getRange());

                    // Only the top-left cell of the combined source and shared-formula range
                    // writes the group. Every other member returns here, so the group is written
                    // once and not once per cell.
                    if (fillRange.getFirstRow() != srcY || fillRange.getFirstCol() != srcX) {
                        return;
                    }
                    
                    CcDocumentRowRange rangeToAdjust = this.adjustRange(fillRange, x, y, this.direction);
                    // The stored bytes are copied first so that shifting references does not alter
                    // the source formula.
                    byte[] newFx = new byte[oldFx.length];
                    System.arraycopy(oldFx, 0, newFx, 0, oldFx.length);
                    com.tf.calc.formula.FormulaShifter.offsetFormulaRefs(sheet.getBook(), newFx, srcY, srcX, y
                            - srcX, x - srcY, false);
                    
                    CcDocumentRowRange putRange = this.expandRange(rangeToAdjust);
                    // The new shared formula keeps the source's flags, over the range built by
                    // adjustRange and expandRange.
                    formulas.add(new FlaggedRangeFormula(putRange, newFx, formula.getFlags()));
                    
                    // Builds formula-slave data.
                    byte[] fxSlave = com.tf.calc.formula.SlaveFormula.create(sheet.getBook(), putRange.getFirstRow(), putRange.getFirstCol());
                    
                    // Every cell in putRange first gets the slave formula pointing at its
                    // top-left. The top-left is visited last, so its real formula is parsed after
                    // all slaves are in place, and any change the parser returns goes to the
                    // sheet's reference updater.
                    try {
                        // Sets formula and formula-slave cells in reverse order.
                        for (int j = putRange.getLastRow(); j >= putRange.getFirstRow(); j--) {  //for x
                            for (int i = putRange.getLastCol(); i >= putRange.getFirstCol(); i--) {  //for y
                                sheet.setFormula(j, i, fxSlave, null, (byte) 0, sheet.getStyleIndex(j, i));
                                
                                if (j == putRange.getFirstRow() && i == putRange.getFirstCol()) {
                                    CalcCell topCell = (CalcCell) sheet.getCell(j, i);
                                    CellChange formulaErrorCmd;
                                    formulaErrorCmd = ((CalcDocument) sheet.getBook()).getFormulaParser().parseFormula(newFx, topCell, topCell.getSheetIndex(), topCell.y(),topCell.x());
                                    
                                    if(formulaErrorCmd != null) {
                                        sheet.getFormulaRefUpdater().setCell(formulaErrorCmd, false);
                                    }
                                }
                            }
                        }
                    } catch (EditException e) {
                        // An EditException here is printed, and the fill carries on with the next
                        // cell.
                        e.printStackTrace();
                    }
                } else {
                    // A formula cell outside any shared formula is handled on its own: its bytes
                    // are copied, shifted, written at (x, y), and the cell is then updated.
                    byte[] oldFx = oldCell.getFormula();
                    
                    byte[] newFx = new byte[oldFx.length];
                    System.arraycopy(oldFx, 0, newFx, 0, oldFx.length);
                    com.tf.calc.formula.FormulaShifter.offsetFormulaRefs(sheet.getBook(), newFx, x, y, y
                            - srcX, x - srcY, false);                            
                    sheet.setFormula(x, y, newFx, null, (byte) 0, sheet.getStyleIndex(x, y));
                    
                    try {
                    	sheet.updateCell((CalcCell) sheet.getCell(x, y), false);
                    } catch (EditException e) {
                        e.printStackTrace();
                    }
                }
            } else if (value instanceof Number) {
                // Each branch passes the target cell's current style index, so filling replaces
                // content but keeps the target's style. Numbers go through NumberConverter first.
                sheet
                        .setValue(
                                x,
                                y,
                                com.tf.calcview.util.NumberConverter
                                        .convert(((Number) value).doubleValue()), sheet.getStyleIndex(x, y));
            } else if (value instanceof String) {
                // Strings are converted by the book's toCellString before storing.
                sheet.setValue(x, y, sheet.getBook().toCellString((String) value), sheet.getStyleIndex(x, y));
            } else if (value instanceof Boolean) {
                sheet.setValue(x, y, ((Boolean) value).booleanValue(),
                        sheet.getStyleIndex(x, y));
            } else if (value instanceof com.tf.ccformula.ErrorValue) {
                sheet.setValue(x, y, ((com.tf.ccformula.ErrorValue) value).getCode(),
                        sheet.getStyleIndex(x, y));
            } else {
                throw new IllegalArgumentException();
            }
        }
    }
    
    /** Collects the original cells associated with the given range. */
    private void collectCells(CcDocumentRowRange baseRange) {
    	// Direction picks the reading order: 1 reads each column bottom-up, 2 each column
    	// top-down, 3 each row left to right, 4 each row right to left. Each line therefore starts
    	// at the edge where its fill walk begins.
    	switch (direction) {
    	case 1:
    		collectRowWiseReverse(baseRange);
    		break;
    	case 2:
    		collectRowWise(baseRange);
    		break;
    	case 3:
    		collectColumnWise(baseRange);
    		break;
    	case 4:
    		collectColumnWiseReverse(baseRange);
    		break;
    	default:
    		throw new IllegalArgumentException();
    	}
    }
    
    /*
     * Collects the cells column by column, rows ascending.
     */
    private void collectRowWise(CcDocumentRowRange baseRange) {
    	// Entries are gathered flat, column after column. count records how many columns were
    	// read, so the flat vectors can be cut back into lines.
    	Vector valuesV = new Vector();
    	Vector cellInfosV = new Vector();
    	Object wrapper = null;
    	
    	int count = 0, y = baseRange.getFirstCol(), x;
    	
    	while (y <= baseRange.getLastCol()) {
    		x = baseRange.getFirstRow();
    		while (x <= baseRange.getLastRow()) {
    			// A merged region yields one entry per column it crosses, flagged as top-left only
    			// in the column that holds its top-left cell.
    			if (this.isPartOfBlock(x, y)) {
    				CcDocumentRowRange r = sheet.getMergedRegions().getRegion(x, y);
    				if (this.isTopLeftOfBlock(x, y)) {
    					this.collectCellOrBlock(valuesV, cellInfosV, x, y, r, true);
    				} else {
    					this.collectCellOrBlock(valuesV, cellInfosV, x, y, r, false);
    				}
    				
    				// Skips to the block's last row, so the increment below resumes at the first
    				// row after the block.
    				x = r.getLastRow();
    			} else {
    				this.collectCellOrBlock(valuesV, cellInfosV, x, y, null, false);
    			}
    			
    			++ x;
    		}
    		++ y;
    		++ count;
    	}
    	
    	// values and cellInfos get one line per column of the range.
    	this.values = toValueGrid(valuesV, count);
    	this.cellInfos = toInfoGrid(cellInfosV, count);
    }
    
    /*
     * Collects the cells column by column, rows descending.
     */
    private void collectRowWiseReverse(CcDocumentRowRange baseRange) {
    	Vector valuesV = new Vector();
    	Vector cellInfosV = new Vector();
    	Object wrapper = null;
    	
    	int count = 0, y = baseRange.getFirstCol(), x;
    	
    	while (y <= baseRange.getLastCol()) {
    		x = baseRange.getLastRow();
    		while (x >= baseRange.getFirstRow()) {
    			if (this.isPartOfBlock(x, y)) {
    				CcDocumentRowRange r = sheet.getMergedRegions().getRegion(x, y);
    				
    				// Jumps to the block's top row before the top-left check, so both the check
    				// and the decrement below see the block's first row. Example: a block on rows
    				// 12..13 met at row 13 moves x to 12, and the next step is row 11.
    				x = r.getFirstRow();
    				
    				if (this.isTopLeftOfBlock(x, y)) {
    					this.collectCellOrBlock(valuesV, cellInfosV, x, y, r, true);
    				} else {
    					this.collectCellOrBlock(valuesV, cellInfosV, x, y, r, false);
    				}
    			} else {
    				this.collectCellOrBlock(valuesV, cellInfosV, x, y, null, false);
    			}
    			
    			-- x;
    		}
    		++ y;
    		++ count;
    	}
    	
    	this.values = toValueGrid(valuesV, count);
    	this.cellInfos = toInfoGrid(cellInfosV, count);
    }
    
    /*
     * Collects the cells row by row, columns ascending.
     */
    private void collectColumnWise(CcDocumentRowRange baseRange) {
    	Vector valuesV = new Vector();
    	Vector cellInfosV = new Vector();
    	Object wrapper = null;
    	
    	int count = 0, x = baseRange.getFirstRow(), y;
    	
    	while (x <= baseRange.getLastRow()) {
    		y = baseRange.getFirstCol();
    		while (y <= baseRange.getLastCol()) {
    			if (this.isPartOfBlock(x, y)) {
    				CcDocumentRowRange r = sheet.getMergedRegions().getRegion(x, y);
    				if (this.isTopLeftOfBlock(x, y)) {
    					this.collectCellOrBlock(valuesV, cellInfosV, x, y, r, true);
    				} else {
    					this.collectCellOrBlock(valuesV, cellInfosV, x, y, r, false);
    				}
    				
    				// Skips to the block's last column, so the increment continues after the
    				// block.
    				y = r.getLastCol();
    			} else {
    				this.collectCellOrBlock(valuesV, cellInfosV, x, y, null, false);
    			}
    			
    			++ y;
    		}
    		++ x;
    		++ count;
    	}
    	
    	// values and cellInfos get one line per row of the range.
    	this.values = toValueGrid(valuesV, count);
    	this.cellInfos = toInfoGrid(cellInfosV, count);
    }
    
    /*
     * Collects the cells row by row, columns descending.
     */
    private void collectColumnWiseReverse(CcDocumentRowRange baseRange) {
    	Vector valuesV = new Vector();
    	Vector cellInfosV = new Vector();
    	Object wrapper = null;
    	
    	int count = 0, x = baseRange.getFirstRow(), y;
    	
    	while (x <= baseRange.getLastRow()) {
    		y = baseRange.getLastCol();
    		while (y >= baseRange.getFirstCol()) {
    			if (this.isPartOfBlock(x, y)) {
    				CcDocumentRowRange r = sheet.getMergedRegions().getRegion(x, y);
    				// Jumps to the block's first column, so the top-left check sees it and the
    				// decrement moves left of the block.
    				y = r.getFirstCol();
    				if (this.isTopLeftOfBlock(x, y)) {
    					this.collectCellOrBlock(valuesV, cellInfosV, x, y, r, true);
    				} else {
    					this.collectCellOrBlock(valuesV, cellInfosV, x, y, r, false);
    				}
    			} else {
    				this.collectCellOrBlock(valuesV, cellInfosV, x, y, null, false);
    			}
    			
    			-- y;
    		}
    		++ x;
    		++ count;
    	}
    	
    	this.values = toValueGrid(valuesV, count);
    	this.cellInfos = toInfoGrid(cellInfosV, count);
    }
    
    /*
     * Checks if the cell at the given indexed location is contained in any block.
     * @param x column index.
     * @param y row index.
     * @return <code>true</code> if the specified cell is contained in any block,
     * <code>false</code> otherwise.
     */
    private boolean isPartOfBlock(int x, int y) {
        // Reads the merged flag from the sheet's cell info at row x, column y; the code treats x
        // as the row and y as the column.
        return sheet.getCellInfo(x, y).isMerged();
    }
    
    /*
     * Checks if the specified cell is the top-left of any block or not.
     * @param x column index.
     * @param y row index.
     * @return <code>true</code> if specified cell is the top-left of any block,
     * <code>false</code> otherwise.
     */
 	private boolean isTopLeftOfBlock(int x, int y) {
 		// True only when (x, y) is both the first row and the first column of the merged region
 		// found there.
 		CcDocumentRowRange range = sheet.getMergedRegions().getRegion(x, y);
 		
 		if (range.getFirstRow() == x && range.getFirstCol() == y) {
 			return true;
 		} else {
 			return false;
 		}
 	}
 	
 	/*
 	 * Returns 7 for date formats, 8 for time formats and 2 otherwise.
 	 */
 	private int getNumberFormatKind(CellValue value) {
 		// Format id 0 counts as a plain number without any lookup.
 		short numFtID = sheet.getFormat(value).getNumberFormatId();
 		
 		if (numFtID == 0) {
 			return CellInfoFactory.KIND_NUMBER;
 		}
 		
 		String numberFormat = ((com.tf.xcom.format.FormatCode) sheet.getBook().getFormatTable().getFormat(numFtID)).toString();
 		com.tf.xcom.format.FormatList fmts = com.tf.xcom.format.FormatRegistry.getDefault();
 		
		// The cell's format code counts as a date when it is a prefix of any registered date
		// format. Dates are checked before times, so a code matching both is taken as a date.
		String[] formats = fmts.getDateFormats();
		for (int j = 0; j < formats.length; j++) {
			if (formats[j].startsWith(numberFormat)) {
				return CellInfoFactory.KIND_DATE;
			}
		}
		
		formats = fmts.getTimeFormats();
		for (int j = 0; j < formats.length; j++) {
			if (formats[j].startsWith(numberFormat)) {
				return CellInfoFactory.KIND_TIME;
			}
		}
 		
 		return CellInfoFactory.KIND_NUMBER;
 	}
 	
 	/*
     * Collects the cell index with the contents of the inner range.
     * @param values contains the contents of the cells.
     * @param cellInfos contains the attributes of the cells.
     * @param x column index.
     * @param y row index.
     */
    private void collectCell(Vector values, Vector cellInfos, int x, int y) {
        // Each matched kind adds one value and one info. Numbers get a TypedValue whose kind comes
        // from getNumberFormatKind instead of from CellInfoFactory.
        CellValue value = sheet.getCellData(x, y);
        if (value.isEmpty() || value.isBlank()) {
            values.addElement(null);
            cellInfos.addElement(CellInfoFactory.create(fillSource, null));
        } else if (value.isFormula()) {
            CalcCell cell = (CalcCell) sheet.getCell(x, y);
            values.addElement(cell);
            cellInfos.addElement(CellInfoFactory.create(
                    fillSource, cell));
        } else if (value.isNumber()) {
        	values.addElement(new Double(sheet.getNumber(x, y)));
            int numberFormat = getNumberFormatKind(value);
            cellInfos
                    .addElement(new TypedValue(numberFormat, null));
        } else if (value.isBoolean()) {
            Boolean b = new Boolean(
                    sheet.getBoolean(x, y));
            values.addElement(b);
            cellInfos
                    .addElement(CellInfoFactory.create(fillSource,
                            b));
        } else if (value.isString()) {
            String s = sheet.getString(x, y);
            values.addElement(s);
            cellInfos
                    .addElement(CellInfoFactory.create(
                            fillSource, s));
        } else if (value.isError()) {
            com.tf.ccformula.ErrorValue error =
                com.tf.ccformula.ErrorValue
                            .fromCode(sheet
                                    .getErrorCode(x, y));
            values.addElement(error);
            cellInfos
                    .addElement(CellInfoFactory.create(fillSource,
                            error));
        }
    }
    
    /*
     * Collects the cell index with the contents of the inner range.
     * @param values contains the contents of the cells.
     * @param x column index.
     * @param y row index.
     */
    private void collectValue(Vector values, int x, int y) {
        // Same value mapping as collectCell, without building cell infos.
        CellValue value = sheet.getCellData(x, y);
        if (value.isEmpty() || value.isBlank()) {
            values.addElement(null);
        } else if (value.isFormula()) {
            CalcCell cell = (CalcCell) sheet.getCell(x, y);
            values.addElement(cell);
        } else if (value.isNumber()) {
        	values.addElement(new Double(sheet.getNumber(x, y)));
        } else if (value.isBoolean()) {
        	values.addElement(new Boolean(sheet.getBoolean(x, y)));
        } else if (value.isString()) {
            String s = sheet.getString(x, y);
            values.addElement(s);
        } else if (value.isError()) {
            com.tf.ccformula.ErrorValue error =
                com.tf.ccformula.ErrorValue.fromCode(sheet.getErrorCode(x, y));
            values.addElement(error);
        }
    }
    
    /**
     * Returns the same kind of object that collectCell would add as a value, or null for empty,
     * blank or unmatched cells.
     */
    private Object getCellValue(int x, int y) {
        CellValue value = sheet.getCellData(x, y);
        if (value.isEmpty() || value.isBlank()) {
            return null;
        } else if (value.isFormula()) {
            return (CalcCell) sheet.getCell(x, y);
        } else if (value.isNumber()) {
        	return new Double(sheet.getNumber(x, y));
        } else if (value.isBoolean()) {
            return new Boolean(
                    sheet.getBoolean(x, y));
        } else if (value.isString()) {
            return sheet.getString(x, y);
        } else if (value.isError()) {
            return com.tf.ccformula.ErrorValue
                            .fromCode(sheet
                                    .getErrorCode(x, y));
        }
        
        return null;
    }
    
    /*
     * Collects the cell index with the contents of the inner range.
     * @param values contains the contents of the cells.
     * @param cellInfos contains the attributes of the cells.
     * @param x column index.
     * @param y row index.
     * @param blockRange the block included.
     * @param isTopLeft <code>true</code> if the cell is top-left of block,
     * <code>false</code> otherwise.
     */
    private void collectCellOrBlock(Vector values, Vector cellInfos,
    		int x, int y, CcDocumentRowRange blockRange, boolean isTopLeft) {
    	// A merged cell becomes an EditEntry holding its value, its region and the top-left flag.
    	// Its info is wrapped in RangeEditWrapper with the entry's range, and the fill methods
    	// later size each block from that range.
    	if (blockRange != null) {
        	Object value = getCellValue(x, y);
        	EditEntry entry = new EditEntry(value, blockRange, isTopLeft);
        	
            CellValue numCell = sheet.getCell(x, y);
            
            TypedValue tinfo = null;
            
			// Numbers take their kind from the number format, as in collectCell; other values use
			// CellInfoFactory.
			if (numCell.isNumber()) {
				int numberFormat = getNumberFormatKind(numCell);
				tinfo = new TypedValue(numberFormat, null);
			} else {
				tinfo = CellInfoFactory.create(fillSource, value);
			}
        	
            values.addElement(entry);
            cellInfos.addElement(new RangeEditWrapper(tinfo, entry.getRange()));
        } else {
        	// Cells outside any merge take the plain per-cell path.
        	this.collectCell(values, cellInfos, x, y);
        }
    }
    
    private Object[][] toValueGrid(Vector valuesV, int resultRowCount) {
    	// Cuts the flat vector, in order, into resultRowCount lines of equal length. Example: 6
    	// entries with 2 lines give a 2x3 grid.
    	int alpha = 0, resultColCount = valuesV.size() / resultRowCount;
    	Object[][] result = new Object[resultRowCount][resultColCount];
    	
    	for (int i = 0; i < resultRowCount; i ++) {
    		for (int j = 0; j < resultColCount; j ++) {
    			result[i][j] = valuesV.elementAt(alpha ++);
    		}
    	}
    	
    	return result;
    }
    
    private TypedValue[][] toInfoGrid(Vector cellInfosV, int resultRowCount) {
    	// Same cut as toValueGrid, applied to the info vector; each entry is cast to TypedValue.
    	int alpha = 0, resultColCount = cellInfosV.size() / resultRowCount;
    	TypedValue[][] result = new TypedValue[resultRowCount][resultColCount];
    	
    	for (int i = 0; i < resultRowCount; i ++) {
    		for (int j = 0; j < resultColCount; j ++) {
    			result[i][j] = (TypedValue) cellInfosV.elementAt(alpha ++);
    		}
    	}
    	
    	return result;
    }
}
