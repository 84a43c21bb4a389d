/*
 * Finds rectangles of filled or covered cells and adds each to changes, which the base execute
 * selects. process scans rows from rowEnd up to rowStart and keeps in columnValues[c - colStart]
 * the row at which column c is next examined. findRun picks the next run of columns pending at the
 * current row, and process grows it upward and records rows min + 1 to row. It then marks those
 * columns with min, so the rows inside the block are skipped.
 */
package com.tf.calc.edit;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.ui.UiResources;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.SheetHost;

public class FillBlockEdit extends AbstractBlockEdit implements SheetHost
{
    public FillBlockEdit(CalcDocument book, RangeList source)
    {
        super(book, source);
    }

    protected void initialize()
    {
        rowStart = sheet.getFirstRow();
        rowEnd = sheet.getLastRow();
        colStart = 0;
        colEnd = sheet.getLastColumn();
    }

    protected void setRange(CcDocumentRowRange range)
    {
        int lastRow = sheet.getLastRow();
        int lastColumn = sheet.getLastColumn();

        rowStart = range.getFirstRow();
        rowEnd = range.getLastRow();
        // Ranges that reach past the sheet's last row or column are clamped to it.
        if (rowEnd > lastRow) {
            rowEnd = lastRow;
        }
        colStart = range.getFirstColumn();
        colEnd = range.getLastColumn();
        if (colEnd > lastColumn) {
            colEnd = lastColumn;
        }
    }

    public void execute()
			throws Exception
    {
    	try {
    		super.execute();
    	}
    	catch (Exception e) {
    		// Any failure, including finding no block, becomes an Exception carrying UiResources
    		// message 23.
    		throw new Exception(UiResources.getMessage(23));
    	}
    }

    protected void process()
    {
        columnValues = new int[colEnd - colStart + 1];

        // Every column starts at the last row.
        fillColumns(colStart, colEnd, rowEnd);

        int row = rowEnd;
        int column = colStart;

        // For each row up to the starting row...
        for (row = rowEnd; row >= rowStart; row--) {
            column = colStart;

            while(true) {
                findRun(row, column);

                if (runBounds[0] == -1) {
                    break;
                }

                // The row just above the matching block.
                int min;
                int max;

                // A one-column run grows only through covered cells; min ends just above the
                // topmost one in an unbroken stretch.
                if (runBounds[0] == runBounds[1]) {
                    // If there is a single column match.

                    min = row - 1;

                    for (int r = row - 1; r >= rowStart; r--) {
                        if (sheet.isCovered(r, runBounds[0])) {
                            min = r - 1;
                        } else {
                            break;
                        }
                    }
                } else {
                    // There is a run that is wider than one column.

                    min = row - 1;

                    for (int r = row - 1; r >= rowStart; r--) {
                        if (allMatch(r, runBounds[0], runBounds[1])) {
                            // A wider run grows by a row only if all its columns match there and
                            // the column to its right cannot continue it. That holds when the run
                            // ends at colEnd, when that column is pending at a lower row, or when
                            // its cell is not covered. Testing colEnd first keeps runBounds[1] + 1
                            // inside columnValues.
                            if (runBounds[1] == colEnd ||
                                columnValues[runBounds[1] + 1 - colStart] < r ||
                                !sheet.isCovered(r, runBounds[1] + 1)) {
                                min = r - 1;
                                continue;
                            }
                        }
                        break;
                    }
                }

                fillColumns(runBounds[0], runBounds[1], min);
                max = row;
                // Example: a run of columns 0 to 1 found at row 3 that grows through row 2 only
                // gives min 1. It records rows 2 to 3, and those columns wait for row 1.
                changes.add(
                    new CcDocumentRowRange(min + 1, runBounds[0], max, runBounds[1])
                );
                column = runBounds[1] + 1;
            }
        }
    }

    protected void findRun(int row, int column)
    {
        runBounds[0] = -1;
        runBounds[1] = -1;

        // For a row the sheet does not have, no fill test is made: the run is the first stretch of
        // columns pending at this row.
        if (sheet.getRow(row) == null) {
            for (int i = column; i <= colEnd; i++) {
                if (columnValues[i - colStart] == row) {
                    runBounds[0] = i;
                    break;
                }
            }

            if (runBounds[0] == -1) {
                return;
            }
    
            for (int i = runBounds[0] + 1; i <= colEnd; i++) {
                if (columnValues[i - colStart] != row) {
                    runBounds[1] = i - 1;
                    break;
                }
            }

            if (runBounds[1] == -1) {
                runBounds[1] = colEnd;
            }

            return;
        }

        for (int i = column; i <= colEnd; i++) {
            if ((sheet.isFilled(row, i) ||
                sheet.isCovered(row, i)) &&
                columnValues[i - colStart] == row) {
                runBounds[0] = i;
                break;
            } else if (columnValues[i - colStart] == row) {
                columnValues[i - colStart] = row - 1;
            }
        }

        if (runBounds[0] == -1) {
            return;
        }

        for (int i = runBounds[0] + 1; i <= colEnd; i++) {
            if ((!sheet.isFilled(row, i) &&
                !sheet.isCovered(row, i)) ||
                columnValues[i - colStart] != row) {
                runBounds[1] = i - 1;
                break;
            } else if (columnValues[i - colStart] == row) {
                columnValues[i - colStart] = row - 1;
            }
        }

        if (runBounds[1] == -1) {
            runBounds[1] = colEnd;
        }
    }

    protected boolean allMatch(int row, int start, int end)
    {
        for (int column = start; column <= end; column++) {
            if (!sheet.isFilled(row, column) && !sheet.isCovered(row, column)) {
                return false;
            }
        }
        return true;
    }

    protected boolean isMatch(int row, int column)
    {
        return sheet.isFilled(row, column) || sheet.isCovered(row, column);
    }
}
