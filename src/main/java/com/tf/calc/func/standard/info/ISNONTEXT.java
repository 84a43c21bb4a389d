/*
 * Answers whether its argument is not text. A string gives false, a range reference gives true as
 * soon as one cell is not text, and any other value gives true.
 */
package com.tf.calc.func.standard.info;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcFunction;
import com.tf.ccdoc.AreaReference;
import com.tf.ccdoc.Area3DReference;

public class ISNONTEXT extends CalcFunction{

	
	public ISNONTEXT(){
	    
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
	    // A literal string is the only direct value that gives false, since it is already text.
	    if(in instanceof String)
	        return new Boolean(false);
		if(in instanceof Area3DReference){
			Area3DReference r = (Area3DReference)in;
			int startSheet = r.getStartSheet();
			int endSheet = r.getEndSheet();
			int startRow = r.getStartRow();
			int endRow = r.getEndRow();
			int startCol = r.getStartCol();
			int endCol = r.getEndCol();
			
			// Scans each sheet in the span row by row. False comes back only if every cell is
			// text, so an inverted range whose start exceeds its end also gives false.
			for (int s = startSheet; s <= endSheet; ++s){
				for (int x = startRow; x <= endRow; ++x){
					for (int y = startCol; y <= endCol; ++y){
						if(!calc.getSheet(s).isText(x,y))
							return new Boolean(true);
					}
				}
			}
			return new Boolean(false);
			
		}else if(in instanceof AreaReference){
		    AreaReference r = (AreaReference)in;
			int startRow = r.getStartRow();
			int endRow = r.getEndRow();
			int startCol = r.getStartCol();
			int endCol = r.getEndCol();
			
			for (int x = startRow; x <= endRow; ++x){
				for (int y = startCol; y <= endCol; ++y){
					if(!calc.getSheet(sheet).isText(x,y))
						return new Boolean(true);
				}
			}
			return new Boolean(false);
		}
		
	    
        return new Boolean(true);
    }
}
