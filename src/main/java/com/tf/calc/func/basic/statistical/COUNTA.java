/*
 * Counts non-empty values for the COUNTA function. compute passes its one argument list to
 * countNonEmptyValues, which skips null entries and scans array constants, multi-sheet spans and
 * single-sheet ranges element by element. Every other entry counts once. A range cell counts when
 * the sheet reports it as neither empty nor blank. The static count applies the same test to a
 * sheet and range list through a CellIterator.
 */
package com.tf.calc.func.basic.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calcview.util.CellIterator;
import com.tf.calcview.util.CellIteratorFactory;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.xcom.ccutil.NumericValue;

/**
 * <PRE>
 * COUNTA(): Returns a count of the number of values in the expression list.
 *           COUNTA expects the following syntax:
 *           COUNTA(expression list).
 * Syntax: COUNTA(expression list)
 * </PRE>
 **/

public class COUNTA extends AbstractFunction{
	
    public COUNTA(){
        defaultParamType = 1;
        setFunctionId((byte)0x5);
        setTableIndex((byte)1);
    }

    public int[] getParamClasses() {

        return new int[]{6};
    }

    /**
     * The count of arguments is always 1.
     **/
    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return false;
    }
    
    protected final Object compute(CalcDocument aDoc, Object[] aArgs, int aCurSheet, int aCurRow, int aCurCol) {
  
		Object[] collector = (Object[]) aArgs[0];
		
    	return new Double(countNonEmptyValues(aDoc, aCurSheet, collector));
    }

    private final int countNonEmptyValues(CalcDocument aDoc, int aCurSheet, Object[] aCollector) {
		int numValues = 0;

		for(int i = 0; i < aCollector.length; i++){
		    // Null entries are skipped, and any other scalar counts once whatever its type, so {5,
		    // "x", null} gives 2.
		    if(aCollector[i] != null) {    	
    			if(aCollector[i] instanceof Object[][]) {// for array constant
    				numValues += countNonEmptyArrayValues((Object[][])aCollector[i]);	
    			}
	    		else if(aCollector[i] instanceof DialogHost) { // for sheet range (3D range)
	    			numValues += countNonEmptySheetRange(aDoc, (DialogHost)aCollector[i]);
	    		}
	    		else if(aCollector[i] instanceof CcDocumentRowRange) {    			
	    			numValues += countNonEmptyCellRange(aDoc, aCurSheet, (CcDocumentRowRange)aCollector[i]);
	    		}
	    		else {
	    		    numValues++;
	    		}
    		}
    	}
		return numValues;
	}

	private final int countNonEmptyArrayValues(Object[][] aValues) {
		// An array element counts when it is non-null, of any type. The first row's length sets
		// the column count for all rows.
		int cols = aValues[0].length;
		int rows = aValues.length;
		int result = 0;
		
		for (int j = 0; j < rows; j++) {
			for (int k = 0; k < cols; k++) {
				if(aValues[j][k] != null) {
					result++;
				}
			}
		}
		
		return result;
	}
	
	private final int countNonEmptyCellRange(CalcDocument aDoc, int aCurSheet, CcDocumentRowRange aRangeObj) {
		int result = 0;
		SheetDocument sheetDoc = (SheetDocument) aDoc.getSheet(aCurSheet);
		int startr = aRangeObj.getStartRow();
		int endr = aRangeObj.getEndRow();
		int startc = aRangeObj.getStartCol();
		int endc = aRangeObj.getEndCol();
		
		for(int i = startr; i <= endr; i++) {	
			for(int j = startc ; j<= endc; j++) {
				// A cell counts only when it is neither empty nor blank. A cell that passes either
				// test is skipped.
				if (!(sheetDoc.isEmpty(i, j) || sheetDoc.isBlank(i, j)))
					result++;
			}
		}
		
		return result;
	}
	
	private final int countNonEmptySheetRange(CalcDocument aDoc, DialogHost aRangeObj) {
		int result = 0;
		int startsheet = aRangeObj.getStartSheet();
		int endsheet = aRangeObj.getEndSheet();
		int startr = aRangeObj.getStartRow();
		int endr = aRangeObj.getEndRow();
		int startc = aRangeObj.getStartCol();
		int endc = aRangeObj.getEndCol();
		
		// The row and column rectangle is repeated on each sheet from startsheet to endsheet
		// inclusive.
		for(int sheetindex = startsheet; sheetindex <= endsheet; sheetindex++){
			SheetDocument sheetDoc = (SheetDocument) aDoc.getSheet(sheetindex);
			
			for(int i = startr; i <= endr; i++) {	
				for(int j = startc ; j<= endc; j++) {
					if (!(sheetDoc.isEmpty(i, j) || sheetDoc.isBlank(i, j)))
						result++;
				}
			}
			
		}
		
		return result;
	}


	public static double count(ActiveSheet aSheet, CcDocumentRowRange[] aRangeAddress){
	    
	    int count = 0;
	    // A null range list gives zero without creating an iterator.
	    if(aRangeAddress ==null){
	        return count;
	    }


		CellIterator cursor = CellIteratorFactory.create(aSheet, aRangeAddress);
		while (cursor.hasNext()){
		    NumericValue value = cursor.next();
		    if(!value.isEmpty() && !value.isBlank()){
		        count++;
		    }
		}
	
	    
	    return count;
	}
}
