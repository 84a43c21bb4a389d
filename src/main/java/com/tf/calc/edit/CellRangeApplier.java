package com.tf.calc.edit;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.exception.MergedRangeException;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Fills every range of a selection from its edge cells: mode 1 up, 2 down, 3 right, 4 left.
 * Merged ranges are kept whole.
 */
public class CellRangeApplier {
	
	public static final int MODE_ROWS = 1;
	
	public static final int MODE_COLUMNS = 2;
	
	public static final int MODE_SHIFT_DOWN = 3;
	
	public static final int MODE_SHIFT_RIGHT = 4;		
	
	//-- members -----------------------------------------------------
	
	private SheetDocument document;
	
	private RangeList selection; 
	
	private int mode;
		
	//-- init --------------------------------------------------------
	
	/**
	 * Construct.
	 * @param document - document to edit
	 * @param selection - selection to work on
	 * @param mode - modification mode
	 */
	public CellRangeApplier(SheetDocument document, RangeList selection, int mode) {
		this.document = document;
		this.selection = selection;
		this.mode = mode;		
	}			
	
	//-- apply: public -----------------------------------------------
	
	/**
	 * Insert or delete cells for every range of the selection.
	 * @param undo - flag passed to each edit
	 * @throws MergedRangeException - a merged range does not fit the selection
	 */
	public final void applyToSelection(boolean undo) 
		throws MergedRangeException, EditException {		
		// Ranges are edited in selection order, and an exception stops the loop with earlier
		// ranges already edited.
		for (int i = 0; i < selection.size(); i++)
			applyToRange(selection.get(i), undo);
		
		// This runs only after every range is edited, so the active cell and the selection event
		// reflect the final state.
		selection.setActiveCell(document.getActiveCell());			
		document.getEventDispatcher().selectionChanged(selection);
	}
	
	//-- apply: private ----------------------------------------------
	
	/** 
	 * Insert or delete cells in a range. 	 
	 * @param range - cell range to modify
	 * @param undo - flag passed to each edit 
	 * @throws MergedRangeException - a merged range does not fit the range
	 */
	private final void applyToRange(CcDocumentRowRange range, boolean undo) 
		throws MergedRangeException, EditException {		
		Enumeration enumeration = selectCells(range);
		AbstractRangeEdit edit;

		while (enumeration.hasMoreElements()) {
			CcDocumentRowRange cell = (CcDocumentRowRange)enumeration.nextElement();

			// A piece one cell deep in the fill direction is filled from the strip outside it
			// (DeleteCellsEdit); any other piece from its own edge cell (InsertCellsEdit).
			if (matchesMode(cell))
				edit = new DeleteCellsEdit(document, cell, mode);
			else
				edit = new InsertCellsEdit(document, cell, mode);

			edit.apply(undo);
		}
	}	
	
	/**
	 * Check whether the range is one cell deep in the fill direction.
	 * @param range - row or column range
	 */
	private boolean matchesMode(CcDocumentRowRange range) {
		// Up and down (1, 2) test for a single row, right and left (3, 4) for a single column. Any
		// other mode throws here, so a bad constructor argument fails only when applied.
		switch (mode) {
			case MODE_ROWS:
			case MODE_COLUMNS:
				if (range.isRowBlock()) return true;
				return false;				
				
			case MODE_SHIFT_DOWN:
			case MODE_SHIFT_RIGHT:
				if (range.isColumnBlock()) return true;
				return false;			
				
			default:
				throw new IllegalArgumentException();
		}		
	}
	
	/**
	 * Split the range into the pieces to edit, depending on the mode.
	 * @param range - selected cells
	 * @return a list of CcDocumentRowRanges 
	 * @throws MergedRangeException - a merged range does not fit the range
	 */
	private Enumeration selectCells(CcDocumentRowRange range) 
		throws MergedRangeException {					
		// Up and down split the range into column pieces (columnCells); right and left split it
		// into row pieces (rowCells).
		if (mode == MODE_COLUMNS || mode == MODE_ROWS)
			return columnCells(range);
		
		return rowCells(range);
	}
		
		
	/**
	 * Split the range into single-row pieces; merged ranges stay whole.
	 * @param range - selected cells
	 * @return a list of CcDocumentRowRanges 
	 * @throws MergedRangeException - a merged range is higher than the range
	 */
	private Enumeration rowCells(CcDocumentRowRange range) 
		throws MergedRangeException {
		Vector enumeration = new Vector();
		int position;
		
		// Sets the column probed for merged cells. For a single column it is the column just
		// outside the range: left for right fills, right for left fills. Otherwise it is the
		// range's first or last column. Example: a right fill probes column 3 for column 4 alone
		// and column 4 for columns 4..9.
		if (matchesMode(range))
			if (mode == MODE_SHIFT_DOWN)
				position = range.getFirstCol() - 1;
			else								
				position = range.getLastCol() + 1;
		else
			if (mode == MODE_SHIFT_DOWN)
				position = range.getFirstCol();
			else
				position = range.getLastCol();			

		int i = range.getFirstRow();
		
		while (i <= range.getLastRow()) {
			CcDocumentRowRange vertical;

			// A merged cell at the probe column makes one piece covering its full row span. The
			// loop then jumps past that span, so the merged range is never split.
			if (document.getCellInfo(i, position).isMerged()) {
				vertical = document.getMergedCells().getMergedRange(i, position);
			
				// The whole piece list is built before any edit, so this throws before any cell of
				// this range changes.
				if (vertical.getRowCount() > range.getRowCount())
					throw new MergedRangeException();
				
				// The piece takes its rows from the merged range, which may start above the
				// selection, and its columns from the selection.
				enumeration.addElement(new CcDocumentRowRange(
					true, vertical.getFirstRow(), true, range.getFirstCol(), 
					true, vertical.getLastRow(), true, range.getLastCol()));
				
				i = vertical.getLastRow() + 1;
				
			} else {
				enumeration.addElement(new CcDocumentRowRange(
					true, i, true, range.getFirstCol(), 
					true, i, true, range.getLastCol()));				
				i++;
			}		
		}	
	
		return enumeration.elements();
	}
	
	/**
	 * Split the range into single-column pieces; merged ranges stay whole.
	 * @param range - selected cells
	 * @return a list of CcDocumentRowRanges 
	 * @throws MergedRangeException - a merged range is wider than the range
	 */
	private Enumeration columnCells(CcDocumentRowRange range) 
		throws MergedRangeException {
		Vector enumeration = new Vector();
		int position;
		
		// Mirrors rowCells with axes swapped. Example: a down fill probes row 1 for row 2 alone
		// and row 2 for rows 2..5.
		if (matchesMode(range))
			if (mode == MODE_COLUMNS)
				position = range.getFirstRow() - 1;
			else							
				position = range.getLastRow() + 1;
		else
			if (mode == MODE_COLUMNS)
				position = range.getFirstRow();
			else
				position = range.getLastRow();			

		int i = range.getFirstCol();
		
		while (i <= range.getLastCol()) {
			CcDocumentRowRange horizontal;

			if (document.getCellInfo(position, i).isMerged()) {
				horizontal = document.getMergedCells().getMergedRange(position, i);
				
				if (horizontal.getColCount() > range.getColCount())
					throw new MergedRangeException();
				
				enumeration.addElement(new CcDocumentRowRange(
					true, range.getFirstRow(), true, horizontal.getFirstCol(),
					true, range.getLastRow(), true, horizontal.getLastCol()));
					
				// Continue right of the merged range so its columns form exactly one piece.
				i = horizontal.getLastCol() + 1;	
				
			} else {
				enumeration.addElement(new CcDocumentRowRange(
					true, range.getFirstRow(), true, i,
					true, range.getLastRow(), true, i));	
					
				i++;
			}

		}	
	
		return enumeration.elements();
		
	}
	
}
