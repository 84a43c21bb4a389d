/*
 * Adds a flag byte to a range formula. Two bits are named, always-calc and calc-on-load; the
 * getters test each bit and the setters change one bit through BitFlags.setBit.
 */
package com.tf.calc.doc;

import com.tf.ccdoc.BitFlags;
import com.tf.ccdoc.CcDocumentRowRange;

public class FlaggedRangeFormula extends RangeFormula {
    public static final byte ALWAYS_CALC = 0x01;
    public static final byte CALC_ON_LOAD = 0x02;
    
    private byte flags;

    public FlaggedRangeFormula(CcDocumentRowRange r, byte[] f, byte af) {
        super(r, f);
        flags = af;
    }

    public final byte getFlags() {
        return flags;
    }

    public final void setFlags(byte af) {
        flags = af;
    }
    
    public final boolean isAlwaysCalc() {
        return (flags & ALWAYS_CALC) == ALWAYS_CALC;
    }

    public final boolean isCalcOnLoad() {
        return (flags & CALC_ON_LOAD) == CALC_ON_LOAD;
    }

    public final void setAlwaysCalc(boolean f) {
        flags = (byte) BitFlags.setBit(f, flags, ALWAYS_CALC);
    }

    public final void setCalcOnLoad(boolean f) {
        flags = (byte) BitFlags.setBit(f, flags, CALC_ON_LOAD);
    }
    
    /**
     * Copies the formula bytes into a new array, or keeps null, and builds the copy from a clone
     * of the range with the same flags.
     */
    public Object clone() {
        byte f[] = null;
        
        if (formula != null) {
            f = new byte[formula.length];
            System.arraycopy(formula, 0, f, 0, formula.length);
        }
        return new FlaggedRangeFormula((CcDocumentRowRange) range.clone(), f, flags);
    }

    /**
     * Needs the base range and formula to match and the other object to be flagged with an equal
     * flag byte.
     */
    public boolean equals(Object other)
    {
        return super.equals(other) && other instanceof FlaggedRangeFormula
            && ((FlaggedRangeFormula) other).getFlags() == flags;
    }
    
    /**
     * The formula bytes are turned into text by the book's formula converter.
     */
    public final String describe(CalcDocument doc) 
    {
        return "Range=" + range.toString() 
            + ", alwaysCalc=" + isAlwaysCalc()
            + ", calcOnLoad=" + isCalcOnLoad()
            + ", formula=" + doc.getBook().getFormulaConverter().format(formula);
    }
}
