/*
 * Hands out the words of cell texts one at a time, for the find-and-replace controller. nextWord
 * returns the next word of the current cell; when that cell is used up, it commits any pending
 * replacement through the controller and moves to the next cell whose text splits into words. If
 * cells are selected, it walks the selected ranges in order, each row by row and left to right;
 * otherwise it scans the whole sheet, wrapping to the first row, until it returns to the starting
 * cell. splitWords fills the word and position arrays, and wordIndex points one past the word last
 * returned.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.RangeGroup;
import com.tf.ccdoc.RangeList;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.nspeller.SpellBreakIterator;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This is a cursor used to traverse a set of strings.
 * If used as text cursor, it also keep track of current row and column.
 */
class WordSearchCursor {

	SheetDocument sheet;

	private int currentRow;
	private int currentCol;

	private int startRow;
	private int startCol;

	private int minRow;
	private int maxRow;
	private String[] words;
	private int[] wordPositions;
	private int wordIndex;
	private String text;
	private FindReplaceController wordSource;
	private RangeList ranges;
	private int rangeIndex = 0;
	private CcDocumentRowRange currentRange = null;
	/**
	 * Set when the scan first passes the starting cell; a second pass ends the sheet search and
	 * resets the flag.
	 */
	boolean wrapped = false;

	WordSearchCursor(CalcWindow calc, RangeList ranges, int row, int col, FindReplaceController wordSource) {
		sheet = calc.getDocument2();
		this.ranges = ranges;
		this.minRow = sheet.getFirstRow();
		this.maxRow = sheet.getLastRow();
		
		// An empty sheet gets start row -1, which makes findNextCellInSheet stop at once.
		if (minRow > maxRow) {
			this.startRow = -1;
			this.startCol = -1;
		} else {			
			this.startRow = row;
			// The stop marker is the cell just right of the start cell, which is also where the
			// scan begins, so each cell is visited once before the search ends.
			this.startCol = col+1;
			// The row bounds are widened to include the start row, so the wrap still reaches it
			// when it lies outside the used rows.
			this.minRow = Math.min(minRow, startRow);
			this.maxRow = Math.max(maxRow, startRow);
		}
		
		this.currentRow = row;
		this.currentCol = col;

		this.wordSource = wordSource;
	}

	public final void printDebugInfo() {
		if (DebugFlags.ENABLED) {

			System.out.println("--------------------------");

			System.out.println("Sheet number : " + this.sheet);
			System.out.println("Current row : " + this.currentRow);
			System.out.println("Current col : " + this.currentCol);
			System.out.println("Original String : " + this.text);
			if (this.words != null) {
				for (int i = 0; i < this.words.length; i++) {
					System.out.println("Parsed word(" + i + ") :" + this.words[i]);
				}
			}
			if (this.wordPositions != null) {
				for (int i = 0; i < this.wordPositions.length; i++) {
					System.out.println("Word Position in String(" + i + ") :" + this.wordPositions[i]);
				}
			}

			System.out.println("Current Word Index in String Array : " + this.wordIndex);

			System.out.println("----------------------------");
			
		}
	}

	final int getCurrentRow() {
		return currentRow;
	}

	final int getCurrentCol() {
		return currentCol;
	}

	final SheetDocument getSheet() {
		return sheet;
	}

	final String getText() {
		return this.text;
	}

	final String getWord(int i) {
		return this.words[i];
	}

	final String getCurrentWord() {
		// wordIndex has already moved past the word last returned, so the current word is at
		// wordIndex - 1.
		return this.words[this.wordIndex - 1];
	}

	final int getCurrentWordPosition() {
		return this.wordPositions[this.wordIndex - 1];
	}

	final boolean isAtStart() {
		return (this.wordIndex == 0) ? true : false;
	}

	final int getCurrentWordIndex() {
		return this.wordIndex - 1;
	}

	final void setWordIndex(int word_index) {
		if (word_index < 0) {
			throw new IllegalArgumentException("[CALC] negative word index");
		}
	}

	final String nextWord() {
		// Words left in the current cell are returned before the search moves to another cell.
		if (words != null && words.length > wordIndex) {
			return words[wordIndex++];
		}
		try {
			wordSource.commitReplacement();
			// words is cleared so the loop below repeats until a cell yields words;
			// findNextCellInRanges returns without words when a range is used up.
			words = null;
			if (isRangeSearch()) {	
				while (words == null) {
					findNextCellInRanges();
				}
				return words[wordIndex++];
			}	
			findNextCellInSheet();
			return words[wordIndex++];
		} catch (NoSuchElementException e) {
			words = null;
			return null;
		}
	}
	
	/**
	 * Returns false when nothing is selected or the only selected range is a single merged region,
	 * so that the whole sheet is searched.
	 */
	public boolean isRangeSearch() {
	   if (ranges.isEmpty()) {
	      return false;
	   }
	   
	   if (ranges.size() == 1) {
	      CcDocumentRowRange range = ranges.get(0);
	      // A selection of exactly one cell range that one merged region fully covers counts as no
	      // selection, for example clicking a merged cell.
	      RangeGroup border = sheet.getMergedRegions().findOverlapping(range);
	         if (border != null &&
	            border.size() == 1 && border.get(0).covers(range)) {	
	        	 return false; 
	         }
	   }
		return true;
	}

	private final void findNextCellInSheet() throws NoSuchElementException {
		if (startRow == -1) {
			throw new NoSuchElementException("no more cell to be checked found");
		}
		int r = currentRow;
		// The scan starts just right of the current cell; c of -1 means the row's start column has
		// not been chosen yet.
		int c = currentCol + 1;
		while (true) {
			CellRow cellRow = sheet.getRow(r);	
			if (cellRow == null) {
				if (r == startRow){
					if(wrapped){
						wrapped = false;
						throw new NoSuchElementException("no more cell to be checked found");
					}
					
					wrapped = true;
				}
				// A missing row is skipped, and after maxRow the scan wraps to minRow.
				if (r >= maxRow) {
					r = minRow;
				} else {
					++r;
				}
				c = -1;
				continue;
			}

			if (c == -1) {
				if (r == startRow) {
					// On the start row the scan begins no later than the stop column, so the stop
					// marker is seen even if it lies left of the row's first cell.
					c = Math.min(startCol, cellRow.getColumnBounds().getFirst());
				} else {
					c = cellRow.getColumnBounds().getFirst();
				}
				if (r == startRow && c == startCol) {
					
					if(wrapped){
						wrapped = false;
						throw new NoSuchElementException("no more cell to be checked found");
					}
					
					wrapped = true;
				}
			}
			// Likewise the last column checked is at least the stop column, so the marker is
			// reached even beyond the row's last cell.
			int colEnd = Math.max(startCol, cellRow.getColumnBounds().getLast());
			for (; c <= colEnd; ++c) {
				if (r == startRow && c == startCol){
					if(wrapped){
						wrapped = false;
						throw new NoSuchElementException("no more cell to be checked found");
					}
					
					wrapped = true;
				}
				// A cell counts only if it exists and its text splits into words; the found
				// position becomes the current cell for the next call.
				if (sheet.hasCell(r, c) && splitWords(sheet.getCellText(r, c))) {
					currentRow = r;
					currentCol = c;
					return;
				}
			}
			++r;
			c = -1;
		}
	}
	
	private final void findNextCellInRanges() throws NoSuchElementException {
		int r = currentRow;
		int c = currentCol + 1;
		
		if (currentRange == null) {
			// The first call starts at the top-left cell of range 0 itself, not one column right
			// of it.
			currentRange = ranges.get(0);
			r = currentRow = currentRange.getStartRow();
			c = currentCol = currentRange.getStartCol();
		}
		
		// The range is used up once the position is on its last row and past its last column; for
		// a range ending at row 3, column 2, a match at (3,2) makes the next call give c = 3 and
		// move to the next range.
		if (r >= currentRange.getEndRow() && c > currentRange.getEndCol()) {
			rangeIndex++;
			if (rangeIndex < ranges.size()) {
				currentRange = ranges.get(rangeIndex);
				r = currentRow = currentRange.getStartRow();
				c = currentCol = currentRange.getStartCol();
			} else {
				throw new NoSuchElementException("no more cell to be checked found");
			}
		}
		
		
	  for (; r <= currentRange.getEndRow(); ++r) {
		      CellRow cellRow = sheet.getRow(r);	
		      if (cellRow == null) {
			         continue;
		      }
		      
		      if (r !=  currentRow) {
		    	 // Rows after the first start at the range's start column; only the current row
		    	 // resumes at column c.
		    	 c = currentRange.getStartCol();
		      }
		      
		      for (; c <= currentRange.getEndCol(); ++c) {
			         if (sheet.hasCell(r, c) && splitWords(sheet.getCellText(r, c))) {
				            currentRow = r;
				            currentCol = c;
				            return;
			         }
		      }
	  }
	  
	  // No match left in this range: the position moves to its last cell, so the next call moves
	  // on to the next range.
	  currentRow = currentRange.getEndRow();
	  currentCol = currentRange.getEndCol();		
	}
	
	final boolean splitWords(String value) {

		if (value == null || value.length() == 0) {
			return false;
		}

		this.text = value;

		Vector split = new Vector();
		Vector textPositions = new Vector();

		SpellBreakIterator spellBreakIterator = SpellBreakIterator.getInstance();
		spellBreakIterator.setText(value);
		int pos = 0;
		int p2 = 0;

		// Each word is the text between two break positions, stored with its start offset; a
		// 5-character text with one break at 2 gives words at offsets 0 and 2.
		while ((p2 = spellBreakIterator.next()) != SpellBreakIterator.DONE) {
			split.add(value.substring(pos, p2));
			textPositions.add(new Integer(pos));
			pos = p2;
		}

		// The rest of the text after the last break is added too, even when it is empty because
		// that break was at the end.
		split.add(value.substring(pos));
		textPositions.add(new Integer(pos));

		int size = split.size();
		if (size == 0) {
			return false;
		}

		this.words = new String[size];
		this.wordPositions = new int[size];
		for (int i = 0; i < size; i++) {
			this.words[i] = (String) split.get(i);
			this.wordPositions[i] = ((Integer) textPositions.get(i)).intValue();
			if (DebugFlags.ENABLED) {
				System.out.println(">> parsed : " + words[i]);
			}
		}
		// wordIndex restarts at 0 for the new cell, so nextWord returns its first word next.
		this.wordIndex = 0;
		return true;
	}
}
