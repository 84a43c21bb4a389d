/*
 * Adds or removes one displayed decimal place in the number format of the active cell. applyFormat
 * reads that cell's format pattern and rewrites it with increaseDecimals or decreaseDecimals. It
 * then registers the result in the book's format table and applies the returned index through a
 * CalcEditEdit. Both rewriters scan the pattern once, pick at most one edit point per
 * ';'-separated section, and rebuild the string around those points. A General section is replaced
 * using the cell's current number text. Any exception during a rewrite yields the unchanged
 * pattern.
 */
package com.tf.calc.edit;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.exception.CalcException;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.ccdoc.RangeList;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.format.FormatStrings;
import com.tf.xcom.format.FormatSymbols;
import com.tf.xcom.format.FormatType;
import java.util.ArrayList;

public class NumberFormatConverter {
    private SheetDocument document = null;

    public NumberFormatConverter(SheetDocument document){
        this.document = document;
    }
    
    public void applyFormat(RangeList ranges, boolean increaseDecimals) throws CalcException {
        
        CalcEditEdit e = new CalcEditEdit(document);
        // Only the active row and column are read from ranges, so only the active cell's format
        // decides the new pattern.
        int row = ranges.getActiveRow();
        int column = ranges.getActiveColumn();
        short index = document.getCellInfo(row, column).getFormatIndex();
        FormatType format = (FormatType)document.getBook().getFormatTable().getFormat(index);
        String srcFormat = format.toPattern(true); 
        
        String destFormat = null;
        if(increaseDecimals) {
            destFormat = increaseDecimals(srcFormat, row, column);
        }
        else {
            destFormat = decreaseDecimals(srcFormat, row, column);
        }
        
        if(DebugFlags.enabled){
        	System.out.println("srcFormat="+srcFormat);
        	System.out.println("destFormat="+destFormat);
        }
        
        // The rewritten pattern is registered first, so that an index rather than text can be set
        // on the edit before apply runs.
        index = document.getBook().getFormatTable().addFormat(destFormat);
        e.setFormatIndex(index);
        e.apply();
    }

    /**
     * Shared by all instances and used only for its decimal separator in countDecimals.
     */
    private static final FormatSymbols formatHelper = new FormatSymbols();
    
    /**
     * Marks, per section, the first digit placeholder (0, # or ?) that is followed by a decimal
     * point, an exponent, the end, or one of _ % ; \. For example, "0.00;(0.00)" becomes
     * "0.000;(0.000)" and "0%" becomes "0.0%".
     */
    private String increaseDecimals(String format, int row, int column) {
        String increasedFormat = null;
        try{
            int index = 0;
            // needInsert is true while the current section has no edit point yet. openBracket
            // turns true after a '/', so a fraction section gets no point.
            boolean needInsert = true;
            boolean openBracket = false;
            ArrayList indexes = new ArrayList(4);
            char[] fmtChars = format.toCharArray();
            for(int i=0;i<fmtChars.length;i++){
                char ch = fmtChars[i];
                if(ch == '0' || 
                   ch == '#' ||
                   ch == '?'){
                    index = i+1;
                    // a placeholder at the end or before _, %, ; or \
                    if(index==fmtChars.length || 
    	                   fmtChars[index] == '_'  || 
    	                   fmtChars[index] == '%' || 
    	                   fmtChars[index] == ';' ||
    	                   fmtChars[index] == '\\')
                    {
                        if(needInsert && !openBracket){
                            // The placeholder's own index is stored, and the rebuild appends ".0"
                            // after it, so "#,##0" becomes "#,##0.0".
                            indexes.add(new Integer(index-1));
                            needInsert = false;
                        }
                        // Skips the next char, which has already been inspected, unless it is a ';'.
                        if(index==fmtChars.length || fmtChars[index] != ';'){
                            i++;
                        }
                    }
                    // a decimal point after #, 0 or ?
                    else if(fmtChars[index] == '.'){
                        if(needInsert && !openBracket){
                            // The decimal point's index is stored, and the rebuild puts one '0'
                            // right after it, ahead of the existing decimals.
                            indexes.add(new Integer(index));
                            needInsert = false;
                        }
                        i++;
                    } else if(FormatStrings.startsWith(fmtChars, index, "E+") || 
                	  FormatStrings.startsWith(fmtChars, index, "e+") ||
                	  FormatStrings.startsWith(fmtChars, index, "E-") ||
                	  FormatStrings.startsWith(fmtChars, index, "e-")) 
                	{
                		if(needInsert && !openBracket){
                    		// The placeholder before the exponent is stored, so "0E+00" becomes
                    		// "0.0E+00". The i+=2 then skips the E and its sign.
                    		indexes.add(new Integer(i));
                    		needInsert = false;
                    	}
                    	i+=2;
                	}                
                }
                else if(ch == '_' || ch == '*'){
                	//skip _ and * symbol immediately because their operands are ignored
                	++i;
                }
                else if(ch == '[' || ch == '"'){
                    char endCh = ch=='['?']':'"';
                    // Quoted text and bracketed parts are jumped over whole, so none of their
                    // characters count as placeholders or section breaks.
                    int end = FormatStrings.indexOf(fmtChars, i+1, endCh);
                    if(end == -1){ // no closing character found
                    	i = fmtChars.length-1; // stop checking the rest characters
                    }
                    else{
                    	i = end;
                    }
                }
                else if(ch == '/'){
					//decrease the index
					if(!needInsert){
						// !needInsert means a point was added since the last ';'. That point is
						// removed because the section holds a fraction.
						indexes.remove(indexes.size() - 1);
					}
					// mark as guard condition
					openBracket = true; 
                }
                else if(ch == ';'){
                	// A new section starts, and both flags reset so it can get its own edit point.
                	openBracket = false;
                	needInsert = true;
                }
                else if(FormatStrings.startsWith(fmtChars, i, "General")){
                	if(!openBracket && needInsert) {
                		indexes.add(new Integer(i));
                        needInsert = false;
                	}
                	// Skips the other six letters of General. The rebuild replaces the whole word.
                	i+=6;
                }                
            }

            StringBuffer sb = new StringBuffer();
            int start = 0;
            int size = indexes.size();
            // Indexes were added in scan order, so they ascend and start only moves forward. The
            // text between edit points is copied unchanged.
            for(int i = 0; i < size; i++){
                index = ((Integer)indexes.get(i)).intValue();
                if(fmtChars[index] == '.'){
                    int numOfDigits = 0;
                    for(int j=index+1;j<fmtChars.length;j++){
                        char ch = fmtChars[j];
                        if(ch=='#' || ch=='0' || ch=='?'){
                            numOfDigits++;
                        }
                        else{
                            break;
                        }
                    }
                    // More than 127 existing decimals aborts the rewrite. The exception is caught
                    // below, and the original pattern is returned.
                    if(numOfDigits > 127){
                    	throw new CalcException(46);
                    }
                    sb.append(fmtChars, start, index-start+1);
                    sb.append("0");
                    start = index+1;
                }
                else if(fmtChars[index] == 'G'){
                	sb.append(fmtChars, start, index-start);
                	appendDecimalPattern(sb, row, column, true);
                	// start moves past the seven letters of General, which appendDecimalPattern
                	// has just replaced.
                	start = index+7;
                }
                else{
                    sb.append(fmtChars, start, index-start+1);
                    sb.append(".0");
                    start = index+1;
                }
            }
            
            // Copies the tail after the last edit point, or the whole pattern when no point was
            // found.
            if(start<fmtChars.length){
                sb.append(fmtChars, start, fmtChars.length-start);
            }
            increasedFormat = sb.toString();

        }catch(Exception e){
            // Any failure, including the decimal limit above, leaves the format as it was.
            increasedFormat = format;
        }
        
        return increasedFormat;
    }

	/**
	 * Builds a replacement for General from the cell's current number text, using its decimal
	 * count plus or minus one. A text of "3.14" gives "0.000_ " when increasing and "0.0_ " when
	 * decreasing. A count below zero, or a cell that is not numeric, keeps "General".
	 */
	private void appendDecimalPattern(StringBuffer sb, int row, int column, boolean increaseDecimals) {
		boolean isGeneral = false;
    	int digits = 0;
    	String numStr = "";
    	if(document.isNumericCell(row, column)){
    		numStr = document.getNumberText(row, column);
    		digits = countDecimals(numStr);
    		if(increaseDecimals) {
    		    digits++;
    		}
    		else {
    		    digits--;
    		}
    		
    		isGeneral = digits<0;
    	}
    	else{
    		isGeneral = true;
    	}
    	
    	if(isGeneral){
    		sb.append("General");
    	}
    	else{
    		// Text containing 'E' stays in exponent form, so two decimals give "0.00E+00".
    		if(numStr.indexOf('E')==-1){
    			if(digits == 0){
    				sb.append("0_ ");
    			}
    			else{
    				sb.append("0.");
    				for(int i=0;i<digits;i++){
    					sb.append('0');
    				}
    				sb.append("_ ");
    			}
    		}
    		else{
    			if(digits == 0){
    				sb.append("0E+00");
    			}
    			else{
    				sb.append("0.");
    				for(int i=0;i<digits;i++){
    					sb.append('0');
    				}
    				sb.append("E+00");
    			}
    		}
    	}
	}

	/**
	 * Counts the characters between the decimal separator and the 'E' or the end of the text.
	 * "1.25E+03" gives 2, and text without a separator gives 0.
	 */
	private int countDecimals(String numStr) {
    	int digits = 0;
    	int pointIndex = numStr.indexOf(formatHelper.getDecimalSeparator());
    	int eIndex = numStr.indexOf('E');
    	if(pointIndex!=-1){
    		int endIndex = eIndex==-1?numStr.length():eIndex;
    		digits = endIndex-pointIndex-1;
    	}
    	return digits;
	}

	/**
	 * Removes one decimal placeholder per section. If the first placeholder after a '.' is
	 * followed by another, only that one is dropped, so "0.00" becomes "0.0". Otherwise the '.'
	 * goes too, so "0.0%" becomes "0%".
	 */
	private String decreaseDecimals(String format, int row, int column) {
        String decreasedFormat = null;
        try{
            int index = 0;
            // Here needInsert is true once the current section has an edit point, the reverse of
            // its sense in increaseDecimals.
            boolean needInsert = false;
            ArrayList indexes = new ArrayList(4);
            char[] fmtChars = format.toCharArray();
            for(int i=0;i<fmtChars.length;i++){
                char ch = fmtChars[i];
                if(ch == '.'){
                    index = i+1;
                    if(index<fmtChars.length && 
                       (fmtChars[index]=='0' || 
                        fmtChars[index]=='#'  || 
                        fmtChars[index]=='?') && 
                      needInsert==false)
                    {
                        // Stores the first placeholder after the point, not the point itself.
                        indexes.add(new Integer(index));
                        needInsert = true;
                    }
                }
                else if(ch == '_' || ch == '*'){
                	//skip _ and * symbol immediately because their operands are ignored
                	++i;
                }
                else if(ch == '[' || ch == '"'){
                    // [...]，想减也没得减
                    char endCh = ch=='['?']':'"';
                    int end = FormatStrings.indexOf(fmtChars, i+1, endCh);
                    if(end == -1){ // no closing character found
                    	i = fmtChars.length-1; // stop checking the rest characters, we do nothing for this broken case
                    }
                    else{
                    	i = end;
                    }
                }
                else if(ch == '/'){
					//decrease the index
					if(needInsert){
						// Drops the point found earlier in this section. needInsert stays true, so
						// no later point in the section is recorded.
						indexes.remove(indexes.size() - 1);
					}
					// don't skip, we still need the numbers before '/'
                }
                else if(FormatStrings.startsWith(fmtChars, i, "General")){
                	if(needInsert==false) {
                		indexes.add(new Integer(i));
                        needInsert = true;
                	}
                	i+=6;
                }
                else if(ch== ';'){
                	// A ';' opens a new section, which may record its own edit point.
                	needInsert = false;
                }
            }

            int start = 0;
            int size = indexes.size();
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < size; i++){
                index = ((Integer)indexes.get(i)).intValue();
                // Another placeholder follows, so only this one is cut out.
                if(index+1<fmtChars.length && 
                   (fmtChars[index+1]=='0' || 
                    fmtChars[index+1]=='#'  || 
                    fmtChars[index+1]=='?'))
                {
                    sb.append(fmtChars, start, index-start);
                    start = index+1;
                }
                else if(fmtChars[index]=='G'){
                	sb.append(fmtChars, start, index-start);
                	appendDecimalPattern(sb, row, column, false);
                	start = index+7;
                }
                else{
                    // index-start-1 stops before the decimal point, so the point and its single
                    // placeholder are both dropped.
                    sb.append(fmtChars, start, index-start-1);
                    start = index+1;
                }
            }
            
            if(start<fmtChars.length){
                sb.append(fmtChars, start, fmtChars.length-start);
            }
            decreasedFormat = sb.toString();

        }catch(Exception e){
            decreasedFormat = format;
        }
        
        return decreasedFormat;
    }
}
