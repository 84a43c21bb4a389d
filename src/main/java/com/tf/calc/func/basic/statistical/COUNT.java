/*
 * Counts numeric values for the COUNT function. compute hands its one argument list to
 * countValues, which dispatches each entry by type. Array constants, multi-sheet spans and
 * single-sheet ranges are scanned element by element. A scalar counts when it is a Number, a
 * string that parses as a number, or a BOOLEAN. The static count does the same job for a sheet and
 * range list through a CellIterator, and rangesContainCell tests one cell against a range list.
 */
package com.tf.calc.func.basic.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.formula.BOOLEAN;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.standard.statistical.STATISTICAL;
import com.tf.calcview.util.CellIterator;
import com.tf.calcview.util.CellIteratorFactory;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.xcom.ccutil.NumericValue;

/**
 * <PRE>
 * COUNT(): Returns a count of the number of numeric values in the expression list.
 *          COUNT expects the following syntax:
 *          COUNT(expression list).
 * Syntax: COUNT(expression list)
 * </PRE>
 **/
public class COUNT extends AbstractFunction{
	
    public COUNT(){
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
		
    	return new Double(countValues(aDoc, aCurSheet, collector));
    }

    private int countValues(CalcDocument aDoc, int aCurSheet, Object[] aCollector) {
		int numValues = 0;
		
    	for(int i = 0; i < aCollector.length; i++){
    	    // The DialogHost test comes before the CcDocumentRowRange test, so an entry that is
    	    // both is counted over its whole sheet span rather than only the current sheet.
    	    if(aCollector[i] instanceof Object[][]) {// for array constant
    	    	numValues += countArrayValues((Object[][])aCollector[i]); 
    	    }
    	    else if(aCollector[i] instanceof DialogHost) { // for sheet range (3D range)
    	    	numValues += countSheetRange(aDoc, (DialogHost)aCollector[i]);
    	    }
    	    else if(aCollector[i] instanceof CcDocumentRowRange) {    			
    	    	numValues += countCellRange(aDoc, aCurSheet, (CcDocumentRowRange)aCollector[i]);
    	    }
    	    else {
    	        if (aCollector[i] instanceof Number) {
    	            numValues++;
    	        }else if( aCollector[i] instanceof String ){
    	            // A string counts only when Double.valueOf accepts it: "3.5" and " 1e3 "
    	            // count, "abc" does not. The exception is swallowed, so one bad string never
    	            // stops the loop.
    	            try{Double.valueOf( (String)aCollector[i] ); numValues++;}catch(Exception e){/*do nothing*/}
    	        }
    	        else if( aCollector[i] instanceof BOOLEAN ){
    	        	numValues++;
    	        }
    	    }
    	}
		return numValues;
	}

	private final int countArrayValues(Object[][] aValues) {
		// Only Number elements of an array constant count, whereas numeric strings and booleans
		// also count when they are scalar arguments. The column count is taken from the first row
		// and used for every row.
		int cols = aValues[0].length;
		int rows = aValues.length;
		int result = 0;
		
		for (int j = 0; j < rows; j++) {
			for (int k = 0; k < cols; k++) {
				if(aValues[j][k] instanceof Number){
					result++;
				}
			}
		}
		
		return result;
	}
	
	private final int countCellRange(CalcDocument aDoc, int aCurSheet, CcDocumentRowRange aRangeObj) {
		int result = 0;
		SheetDocument sheetDoc = (SheetDocument) aDoc.getSheet(aCurSheet);
		int startr = aRangeObj.getStartRow();
		int endr = aRangeObj.getEndRow();
		int startc = aRangeObj.getStartCol();
		int endc = aRangeObj.getEndCol();
		
		// Bounds are inclusive and cells are read from the sheet at aCurSheet.
		for(int i = startr; i <= endr; i++) {	
			for(int j = startc ; j<= endc; j++) {
				if(STATISTICAL.isNumber(sheetDoc, i, j)){
					result++;
				}
			}
		}
		
		return result;
	}
	
	private final int countSheetRange(CalcDocument aDoc, DialogHost aRangeObj) {
		int result = 0;
		int startsheet = aRangeObj.getStartSheet();
		int endsheet = aRangeObj.getEndSheet();
		int startr = aRangeObj.getStartRow();
		int endr = aRangeObj.getEndRow();
		int startc = aRangeObj.getStartCol();
		int endc = aRangeObj.getEndCol();
		
		// The same rectangle is scanned on every sheet from startsheet to endsheet inclusive. For
		// example, sheets 0 to 2 with rows 0 to 1 in one column check six cells.
		for(int sheetindex = startsheet; sheetindex <= endsheet; sheetindex++){
			SheetDocument sheetDoc = (SheetDocument) aDoc.getSheet(sheetindex);
			
			for(int i = startr; i <= endr; i++) {	
				for(int j = startc ; j<= endc; j++) {
					if(STATISTICAL.isNumber(sheetDoc, i, j)){
						result++;
					}					
				}
			}			
		}
		
		return result;
	}


	public static double count(ActiveSheet aSheet, CcDocumentRowRange[] aRangeAddress){
        
		int count = 0;
        // A null range list counts as zero cells. The result is a double so callers such as
        // AVERAGE.averageRange can divide by it directly.
        if(aRangeAddress ==null){
            return count;
        }

		CellIterator cursor = CellIteratorFactory.create(aSheet, aRangeAddress);

        while(cursor.hasNext()){
            NumericValue value = cursor.next();
            if( value.isNumber()){
                count++;
            }
        }
        
        return count;
	}


	public static boolean rangesContainCell(CcDocumentRowRange[] aDestRanges, int aRow, int aCol){
        
        if(aDestRanges == null){
            return false;
        }

        // Returns true as soon as any range holds the cell. A null or empty array gives false.
        for(int i=0; i<aDestRanges.length; i++){
            if(aDestRanges[i].contains(aRow, aCol)){
                return true;
            }
        }
        
        return false;
    }
}
