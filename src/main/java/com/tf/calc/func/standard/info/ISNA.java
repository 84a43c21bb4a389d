/*
 * Reports whether its single argument is the error with code 42: an error value is tested by its
 * own code, and a range reference is scanned cell by cell on one sheet or across a span of sheets.
 * TRUE needs every scanned cell to hold that error, and any other input type gives FALSE.
 */
package com.tf.calc.func.standard.info;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcFunction;
import com.tf.ccdoc.AreaReference;
import com.tf.ccdoc.Area3DReference;
import com.tf.ccformula.ErrorValue;

public class ISNA extends CalcFunction{

	public ISNA( ){
		
		setFunctionClass((byte)25);
		setArgumentClass((byte)19);
		
	}
	public int[] getParameterTypes(){
	    int[] args  ={1};
	    return args;
	}
	public int getResultType(){
	    return 1;
	}
	public boolean evaluatesReferences(){
	    return true;
	}

	// 42 is the error code of #N/A
	protected final Object evaluate(CalcDocument calc, Object args[], int sheet, int row, int col){
	    Object in = args[0];
	    // This is tested before the reference branches, so an error passed in directly is judged
	    // by its code and no cell is read.
	    if(in instanceof ErrorValue){
	    	if( ((ErrorValue)in).getCode()  == 42)
				return Boolean.TRUE;
	    	return Boolean.FALSE;
		}else if(in instanceof Area3DReference){
			Area3DReference r = (Area3DReference)in;
			int startSheet = r.getStartSheet();
			int endSheet = r.getEndSheet();
			int startRow = r.getStartRow();
			int endRow = r.getEndRow();
			int startCol = r.getStartCol();
			int endCol = r.getEndCol();
			// The first cell that is not an error, or that holds another code, ends the scan with
			// FALSE. A range whose start exceeds its end skips the loops and yields TRUE.
			for (int s = startSheet; s <= endSheet; ++s){
				for (int x = startRow; x <= endRow; ++x){
					for (int y = startCol; y <= endCol; ++y){
						if(!calc.getSheet(s).isError(x,y))
							return Boolean.FALSE;
						if(calc.getSheet(s).getErrorCode(x,y) != 42)
							return Boolean.FALSE;
					}
				}
			}
			return Boolean.TRUE;
		}else if(in instanceof AreaReference){
			AreaReference r = (AreaReference)in;
			int startRow = r.getStartRow();
			int endRow = r.getEndRow();
			int startCol = r.getStartCol();
			int endCol = r.getEndCol();
			// A plain area is read from the sheet the formula is evaluated on.
			for (int x = startRow; x <= endRow; ++x){
				for (int y = startCol; y <= endCol; ++y){
					if(!calc.getSheet(sheet).isError(x,y))
						return Boolean.FALSE;
					if(calc.getSheet(sheet).getErrorCode(x,y) != 42)
						return Boolean.FALSE;
				}
			}
			return Boolean.TRUE;
		}
        return Boolean.FALSE;
    }
}
