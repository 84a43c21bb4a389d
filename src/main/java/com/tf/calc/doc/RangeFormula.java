/*
 * Pairs a cell range with a formula held as bytes. The fields are protected, so subclasses read
 * them directly. The getters hand out the stored objects themselves, while clone builds a new
 * object around a copy of the byte array.
 */
package com.tf.calc.doc;

import com.tf.ccdoc.CcDocumentRowRange;

import java.util.Arrays;

public class RangeFormula implements Cloneable {
    protected CcDocumentRowRange range;
    protected byte[]       formula;
    
    public RangeFormula(CcDocumentRowRange r, byte[] f) {
        range   = r;
        formula = f;
    }

    public final CcDocumentRowRange getRange() {
        return range;
    }

    public final void setRange(CcDocumentRowRange r) {
        range = r;
    }

    public final byte[] getFormula() {
        return formula;
    }

    public final void setFormula(byte[] f) {
        formula = f;
    }
    
    /**
     * A null formula stays null in the copy; otherwise the bytes go into a new array of the same
     * length.
     */
    public Object clone() {
        byte f[] = null;
        
        if (formula != null) {
            f = new byte[formula.length];
            System.arraycopy(formula, 0, f, 0, formula.length);
        }
        return new RangeFormula((CcDocumentRowRange)range.clone(), f);
    }

    /**
     * Ranges must be equal and the byte arrays equal by content through Arrays.equals, so two null
     * formulas match. Any object that is not a RangeFormula is unequal.
     */
    public boolean equals(Object other)
    {
        if (other instanceof RangeFormula)
        {
            RangeFormula rf = (RangeFormula)other;
            
            if (!rf.getRange().equals(range))
                return false;

            if (!Arrays.equals(rf.getFormula(), formula))
                return false;

        } else {
            return false;
        }
        
        return true;
    }
    
    /**
     * The formula bytes are turned into text through the book's formula converter.
     */
    public String describe(CalcDocument doc) {
        return "Range=" + range.toString() 
            + ", formula=" + doc.getBook().getFormulaConverter().format(formula);
    }
}
