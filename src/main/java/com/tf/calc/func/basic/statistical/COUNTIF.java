/*
 * Counts the cells of a range that meet a criterion, for the COUNTIF function. compute resolves
 * the criterion, reading the top-left cell when the criterion is given as a range. countMatching
 * splits it with parseCriteria into an operator code and an operand, converts a textual operand
 * with parseValue, and picks the numeric, boolean or text matcher by the operand's type. Each
 * matcher scans the rectangle inclusively on one sheet and counts only cells of its own type, so a
 * text cell never matches a numeric criterion.
 */
package com.tf.calc.func.basic.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.standard.statistical.STATISTICAL;
import com.tf.calc.func.standard.text.SEARCH;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.xcom.format.DateParser;

/**
 * <p/><PRE> 
 * COUNTIF(): Counts the number of nonblank cells within a range that meet the given criteria.
 * Syntax: COUNTIF(range, criteria)
 * 
 </PRE>
 * 
 **/
public class COUNTIF extends AbstractFunction {

    /**
     * The first three codes equal the positions of '=', '>' and '<' in OPERATOR_CHARS, so indexOf
     * on a criterion's first character yields the code directly.
     */
    private static final int OP_EQUAL				= 0;
    private static final int OP_GREATER				= 1;
    private static final int OP_LESS				= 2;
    private static final int OP_GREATER_EQUAL		= 3;
    private static final int OP_LESS_EQUAL			= 4;                                                                                                

	private static final String OPERATOR_CHARS = "=><";

	/* constructor */

    public COUNTIF() {
        defaultParamType = 1;

        setFunctionId((byte) 0x26);
        setTableIndex((byte) 0x1d);
    }


    public int[] getParamClasses() {

        int[] params = new int[] { 3, 1 };

        return params;
    }


    public int getArity() {
        return 1;
    }


    public boolean isVolatile() {
        return true;
    }


    protected final Object compute(CalcDocument aDoc, Object[] aArgs, int aCurSheet, int aCurRow, int aCurCol) {

        CcDocumentRowRange range = (CcDocumentRowRange)aArgs[0];
        Object criteria;
        // A criterion given as a range uses only its top-left cell on the current sheet. A text
        // cell is taken as is and any other cell as its number, so a cell holding ">5" behaves
        // like the literal ">5".
        if (aArgs[1] instanceof CcDocumentRowRange) {
            if (aDoc.getSheet(aCurSheet).isText(((CcDocumentRowRange)aArgs[1]).getStartRow(), ((CcDocumentRowRange)aArgs[1]).getStartCol()))
                criteria = aDoc.getSheet(aCurSheet).getText(((CcDocumentRowRange)aArgs[1]).getStartRow(), ((CcDocumentRowRange)aArgs[1]).getStartCol());
            else
                criteria = new Double(aDoc.getSheet(aCurSheet).getNumber(((CcDocumentRowRange)aArgs[1]).getStartRow(), ((CcDocumentRowRange)aArgs[1]).getStartCol()));
        } else {
            criteria = aArgs[1];
        }
        
        // The document's date-order setting is passed down so parseValue reads date criteria in
        // that order.
        boolean dateYDM = aDoc.getSettings().isDateYDM();
        
        return new Double(countMatching(dateYDM, aDoc, aCurSheet, range, criteria));
    }

    /**
     * Look through the range and count the number of cells matching the given criteria.
     */
    private int countMatching(boolean aDateYDM, CalcDocument aDoc, int aCurSheet, CcDocumentRowRange aRange, Object aCriteria) {

        // params holds an Integer operator code and the operand, which is still a String for
        // textual criteria.
        Object[] params = parseCriteria(aCriteria);

        Integer op = (Integer)params[0];
        Object value = params[1];
        
                    
        int count = 0;
        // Textual operands are converted first, so "=5" becomes 5.0 and counts numeric cells only,
        // never cells holding the text 5.
        if (value instanceof String)
            value = parseValue(aDateYDM, (String)value);
            
        // An operand of any other type, such as null, leaves count at 0.
        if (value instanceof Number) {

            count = countNumericMatches(aDoc, aCurSheet, aRange, ((Number)value).doubleValue(), op.intValue());
        } else if (value instanceof Boolean) {
            count = countBooleanMatches(aDoc, aCurSheet, aRange, ((Boolean)value).booleanValue(), op.intValue());
        } else if (value instanceof String) {
            count = countStringMatches(aDoc, aCurSheet, aRange, (String)value, op.intValue());
        }
        return count;
    }

    /**
     * Parsing the criteria, looking for an operator. Return an Object[] of [ operator, criteria ].
     */
    private Object[] parseCriteria(Object aCriteria) {

        Object value = null;
        Integer operator = null;
        int op = 0;
        // Only strings carry an operator. Any other criterion, such as a Double, is an equality
        // test on the value itself.
        if (aCriteria instanceof String) {

            String value2 = "";
            // An empty criterion means equality with the empty string.
            if (((String)aCriteria).length() == 0) {
                op = OP_EQUAL;
                value2 = "";
            } else {
                // indexOf gives 0, 1 or 2 for '=', '>' or '<', and -1 for any other first
                // character.
                op = OPERATOR_CHARS.indexOf(String.valueOf(((String)aCriteria).charAt(0)));
                // A leading '=' is dropped, so "=abc" tests equality with "abc".
                if (op == OP_EQUAL)
                    value2 = ((String)aCriteria).substring(1);
                else if ((op != OP_LESS) && (op != OP_GREATER)) {
                    // Here op is -1: with no leading operator, the whole text, such as "abc", is
                    // the operand of an equality test.
                    op = OP_EQUAL;
                    value2 = (String)aCriteria;
                } else if (((String)aCriteria).length() > 1 && OPERATOR_CHARS.indexOf(String.valueOf(((String)aCriteria).charAt(1))) == OP_EQUAL) {
                    // A '<' or '>' followed by '=' forms a two-character operator: ">=5" leaves
                    // operand "5" and becomes OP_GREATER_EQUAL.
                    value2 = ((String)aCriteria).substring(2);

                    if (op == OP_LESS)
                        op = OP_LESS_EQUAL;
                    else if (op == OP_GREATER)
                        op = OP_GREATER_EQUAL;
                } else {
                    // A lone '<' or '>' strips one character, so "<10" becomes OP_LESS with
                    // operand "10".
                    value2 = ((String)aCriteria).substring(1);
                }
            }
            operator = new Integer(op);
            value = value2;
        } else {
            operator = new Integer(OP_EQUAL);
            value = aCriteria;
        }

        return new Object[] { operator, value };
    }


    /**
     * Looks at the string in the second parameter and converts it to a Double or a Boolean, or leaves it as a String...
     */
    private Object parseValue(boolean aDateYDM, String aValue) {

        // Conversions are tried in the order number, date, boolean, each reached only when the one
        // before throws. Text that parses as a number is never read as a date. TRUE or FALSE, in
        // any case, become a Boolean only when the date parser rejects them. Anything else stays a
        // String.
        Object value = null;
        try {
            value = new Double(aValue);
        } catch (Exception e) {

            try {
                double dvalue = DateParser.parseDate(aValue, aDateYDM);
                value = new Double(dvalue);
            } catch (Exception e2) {
                try {
                    if (aValue.equalsIgnoreCase("TRUE"))
                        value = new Boolean(true);
                    else if (aValue.equalsIgnoreCase("FALSE"))
                        value = new Boolean(false);
                    else
                        value = aValue;
                } catch (Exception e3) {
                    value = aValue;
                }
            }
        }
        return value;
    }

    /**
     * Counting matches operating on a numeric value.
     */
    private int countNumericMatches(CalcDocument aDoc, int aCurSheet, CcDocumentRowRange aRange, double aValue, int aOperator) {
    	
    	// Need access to DialogHost methods
		if (aRange instanceof DialogHost){
			// A multi-sheet range is evaluated on its start sheet only. Any other range uses the
			// current sheet.
			aCurSheet= ((DialogHost)aRange).getStartSheet();
		}
 
        int startr = aRange.getStartRow();
        int endr = aRange.getEndRow();
        int startc = aRange.getStartCol();
        int endc = aRange.getEndCol();

        int count = 0;

        SheetDocument sheetDoc = (SheetDocument)aDoc.getSheet(aCurSheet);
        
        // There is one loop per operator. parseCriteria only produces these five codes, so one
        // branch always runs. Equality is an exact double comparison.
        if (aOperator == OP_EQUAL) {
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (STATISTICAL.isNumber(sheetDoc, i, j) && (STATISTICAL.getNumber(sheetDoc, i, j) == aValue))
                        count++;
                }
        } else if (aOperator == OP_GREATER) {
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (STATISTICAL.isNumber(sheetDoc, i, j) && (STATISTICAL.getNumber(sheetDoc, i, j) > aValue))
                        count++;
                }
        } else if (aOperator == OP_LESS) {
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (STATISTICAL.isNumber(sheetDoc, i, j) && (STATISTICAL.getNumber(sheetDoc, i, j) < aValue))
                        count++;
                }
        } else if (aOperator == OP_GREATER_EQUAL) {
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (STATISTICAL.isNumber(sheetDoc, i, j) && (STATISTICAL.getNumber(sheetDoc, i, j) >= aValue))
                        count++;
                }
        } else if (aOperator == OP_LESS_EQUAL) {
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (STATISTICAL.isNumber(sheetDoc, i, j) && (STATISTICAL.getNumber(sheetDoc, i, j) <= aValue))
                        count++;
                }
        }
        return count;
    }

    /**
     * Counting matches operating on a string value.
     */
    private int countStringMatches(CalcDocument aDoc, int aCurSheet, CcDocumentRowRange aRange, String aValue, int aOperator) {
    	
		// As with numbers, a multi-sheet range is read on its start sheet only.
		if (aRange instanceof DialogHost){
			aCurSheet= ((DialogHost)aRange).getStartSheet();
		}
    	
        int startr = aRange.getStartRow();
        int endr = aRange.getEndRow();
        int startc = aRange.getStartCol();
        int endc = aRange.getEndCol();

        // One SearchResult is reused for every cell. Each search overwrites it, and it is read
        // straight after the call.
        SEARCH.SearchResult searchRes = new SEARCH.SearchResult();
        int count = 0;
        if (aOperator == OP_EQUAL) {
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (aDoc.getSheet(aCurSheet).isText(i, j)) {
                        
                        String value = aDoc.getSheet(aCurSheet).getText(i, j);
                        
                        // The criterion is the search pattern and the cell text is the string
                        // searched, starting at position 1.
                        SEARCH.searchWithResult(searchRes, aValue, value, 1);
                        
                        // a match must start at the first character and cover the whole cell text
                        if (searchRes.position == 1 && searchRes.matchLength == value.length())
                            count++;
                    }
                }
        } else if (aOperator == OP_GREATER) {
            // Ordering uses String.compareTo, which compares UTF-16 code units and is
            // case-sensitive. With ">m", "pear" counts but "apple" and "Zebra" do not, since 'Z'
            // sorts before 'm'.
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (aDoc.getSheet(aCurSheet).isText(i, j) && (aDoc.getSheet(aCurSheet).getText(i, j).compareTo(aValue) > 0))
                        count++;
                }
        } else if (aOperator == OP_LESS) {
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (aDoc.getSheet(aCurSheet).isText(i, j) && (aDoc.getSheet(aCurSheet).getText(i, j).compareTo(aValue) < 0))
                        count++;
                }
        } else if (aOperator == OP_GREATER_EQUAL) {
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (aDoc.getSheet(aCurSheet).isText(i, j) && (aDoc.getSheet(aCurSheet).getText(i, j).compareTo(aValue) >= 0))
                        count++;
                }
        } else if (aOperator == OP_LESS_EQUAL) {
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (aDoc.getSheet(aCurSheet).isText(i, j) && (aDoc.getSheet(aCurSheet).getText(i, j).compareTo(aValue) <= 0))
                        count++;
                }
        }
        return count;
    }


    /**
     * Counting matches operating on a boolean value.
     */
    private int countBooleanMatches(CalcDocument aDoc, int aCurSheet, CcDocumentRowRange aRange, boolean aValue, int aOperator) {
    	
		// A multi-sheet range again uses only its start sheet.
		if (aRange instanceof DialogHost){
			aCurSheet= ((DialogHost)aRange).getStartSheet();
		}
    	 
        int startr = aRange.getStartRow();
        int endr = aRange.getEndRow();
        int startc = aRange.getStartCol();
        int endc = aRange.getEndCol();

        int count = 0;

        // Booleans order FALSE below TRUE. Only boolean cells are tested, so cells holding numbers
        // or text never match a boolean criterion.
        if (aOperator == OP_EQUAL) {
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (aDoc.getSheet(aCurSheet).isBoolean(i, j) && (aDoc.getSheet(aCurSheet).getBoolean(i, j) == aValue))
                        count++;
                }
        } else if (aOperator == OP_GREATER) {
            // Greater-than holds only for a TRUE cell against a FALSE criterion, so with a TRUE
            // criterion nothing counts.
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (aDoc.getSheet(aCurSheet).isBoolean(i, j) && (aDoc.getSheet(aCurSheet).getBoolean(i, j) == true && (aValue == false)))
                        count++;
                }
        } else if (aOperator == OP_LESS) {
            // Less-than counts FALSE cells only when the criterion is TRUE.
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (aDoc.getSheet(aCurSheet).isBoolean(i, j) && (aDoc.getSheet(aCurSheet).getBoolean(i, j) == false && (aValue == true)))
                        count++;
                }
        } else if (aOperator == OP_GREATER_EQUAL) {
            // With a FALSE criterion every boolean cell satisfies >=. With TRUE, only TRUE cells
            // do.
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (aDoc.getSheet(aCurSheet).isBoolean(i, j) && ((aDoc.getSheet(aCurSheet).getBoolean(i, j) == true) || (aValue == false)))
                        count++;
                }
        } else if (aOperator == OP_LESS_EQUAL) {
            // With a TRUE criterion every boolean cell satisfies <=. With FALSE, only FALSE cells
            // do.
            for (int i = startr; i <= endr; i++)
                for (int j = startc; j <= endc; j++) {
                    if (aDoc.getSheet(aCurSheet).isBoolean(i, j) && ((aDoc.getSheet(aCurSheet).getBoolean(i, j) == false) || (aValue == true)))
                        count++;
                }
        }
        return count;
    }
}
