/*
 * Answers whether its argument is text. A String is true, a range reference is true only when
 * every cell in it is text, and any other value is false.
 */
package com.tf.calc.func.standard.info;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcFunction;
import com.tf.ccdoc.AreaReference;
import com.tf.ccdoc.Area3DReference;

public class ISTEXT extends CalcFunction{

	public ISTEXT( ){
		
		setFunctionClass((byte)25);
		setArgumentClass((byte)19);
		
	}
	/**
	 * Declared final, so subclasses cannot change this answer.
	 */
	public final boolean propagatesErrors(){
		return false;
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
	    if(in instanceof String)
	        return new Boolean(true);
		if(in instanceof Area3DReference){
			Area3DReference r = (Area3DReference)in;
			int startSheet = r.getStartSheet();
			int endSheet = r.getEndSheet();
			int startRow = r.getStartRow();
			int endRow = r.getEndRow();
			int startCol = r.getStartCol();
			int endCol = r.getEndCol();
			// Across a span of sheets, each cell is tested with isText on every sheet, and the
			// first cell that is not text returns false.
			for (int s = startSheet; s <= endSheet; ++s){
				for (int x = startRow; x <= endRow; ++x){
					for (int y = startCol; y <= endCol; ++y){
						if(!calc.getSheet(s).isText(x,y))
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
	        
			// A plain area is tested on the formula's own sheet by cell type rather than isText. A
			// range whose start exceeds its end skips both loops and yields true.
			for (int x = startRow; x <= endRow; ++x){
				for (int y = startCol; y <= endCol; ++y){
					// cell type 2 is text
					if(calc.getSheet(sheet).getCellType(x,y) != 2)
						return new Boolean(false);
				}
			}
			return new Boolean(true);
		}

        return new Boolean(false);
    }
}
