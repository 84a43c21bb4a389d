/*
 * Base for edits that scan a sheet in blocks and select what they find. execute sets the bounds
 * through initialize() for an entire-sheet list, or through setRange() for each range in turn, and
 * calls process() after each. process adds rectangles to changes, using runBounds for the column
 * span of the current run and columnValues for one entry per column from colStart. If nothing was
 * added, execute throws a plain Exception instead of selecting.
 */
package com.tf.calc.edit;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeList;

public abstract class AbstractBlockEdit
{
    protected CalcDocument book;
    protected SheetDocument sheet;

    protected RangeList source;
    protected CellRange changes;

    protected int[] runBounds;
    protected int[] columnValues;
    protected int rowStart;
    protected int rowEnd;
    protected int colStart;
    protected int colEnd;

    public AbstractBlockEdit(CalcDocument book, RangeList source)
    {
        this.book = book;
        this.sheet = (SheetDocument)book.getSheet(source.getSheetIndex());
        this.source = source;
        // Both bounds at -1 mean no run has been found.
        runBounds = new int[2];
        runBounds[0] = -1;
        runBounds[1] = -1;
        changes = new CellRange();
    }

    public void execute()
			throws Exception
    {
        if (source.isEntireSheet()) {
            initialize();
            process();
        } else {
            int count = source.getCount();
            for (int i = 0; i < count; i++) {
                setRange(source.getRange(i));
                process();
            }
        }

        if (changes.getCount() != 0) {
            changes.setSheetIndex(sheet.getIndex());
            sheet.getSelectionModel().select(changes);
        }
		else {
			throw new Exception();
		}
    }

    protected abstract void initialize();

    protected abstract void setRange(CcDocumentRowRange range);

    protected abstract void process();

    protected abstract void findRun(int row, int col);

    protected void fillColumns(int start, int end, int value)
    {
        for (int i = start; i <= end; i++) {
            columnValues[i - colStart] = value;
        }
    }

    protected void replaceColumns(int start, int end, int replace, int with)
    {
        // Entries equal to with are set to replace; for example, with 3 and replace 1 turn {3, 5,
        // 3} into {1, 5, 1}.
        for (int i = start; i <= end; i++) {
            if (columnValues[i - colStart] == with) {
                columnValues[i - colStart] = replace;
            }
        }
    }
}
