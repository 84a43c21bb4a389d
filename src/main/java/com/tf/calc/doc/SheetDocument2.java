/*
 * Row block that creates each row store as a CellStore with zero capacity, taking row base and
 * uncached setting from its sheet.
 */
package com.tf.calc.doc;

import com.tf.calcedit.doc.RowBlock;
import com.tf.ccdoc.CellRow;

public class SheetDocument2 extends RowBlock {

	protected SheetDocument2(SheetDocument sheet, int sheetIndex) {
		super(sheet, sheetIndex);
	}

    protected final CellRow createCellStore() {
        return new CellStore((SheetDocument) getSheet(), getSheet().getRowBase(),
            (short) 0, getSheet().isUncached());
    }
}
