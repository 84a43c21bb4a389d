/*
 * Answers whether its argument is numeric. A Double is true, a range reference is true only when
 * every cell in it is a number, and anything else is false.
 */
package com.tf.calc.func.standard.info;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcFunction;
import com.tf.ccdoc.AreaReference;
import com.tf.ccdoc.Area3DReference;

public class ISNUMBER extends CalcFunction{

	public ISNUMBER(){
		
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

	protected final Object evaluate(CalcDocument calc, Object args[], int sheet, int row, int col){
	    Object in = args[0];
	    // Only a Double counts as a direct number, so a Boolean or String argument falls through
	    // to false.
	    if(in instanceof Double){
            return new Boolean(true);
		}else if(in instanceof Area3DReference){
			Area3DReference r = (Area3DReference)in;
			int startSheet = r.getStartSheet();
			int endSheet = r.getEndSheet();
			int startRow = r.getStartRow();
			int endRow = r.getEndRow();
			int startCol = r.getStartCol();
			int endCol = r.getEndCol();
			for (int s = startSheet; s <= endSheet; ++s){
				for (int x = startRow; x <= endRow; ++x){
					for (int y = startCol; y <= endCol; ++y){
						// The first cell that is not a number ends the scan with false. The same
						// row and column block is tested on each sheet from the start sheet to the
						// end sheet.
						if(!calc.getSheet(s).isNumber(x,y))
							return new Boolean(false);
					}
				}
			}
			return new Boolean(true);
			
		}else if(in instanceof AreaReference){
		    AreaReference r = (AreaReference)in;
			int startRow = r.getStartRow();
			int endRow = r.getEndRow();
			int startCol = r.getStartCol();
			int endCol = r.getEndCol();
			
			for (int x = startRow; x <= endRow; ++x){
				for (int y = startCol; y <= endCol; ++y){
					if(!calc.getSheet(sheet).isNumber(x,y))
						return new Boolean(false);
				}
			}
			return new Boolean(true);
		}

        return new Boolean(false);
    }
}
