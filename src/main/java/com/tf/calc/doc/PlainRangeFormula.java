/*
 * A RangeFormula with no state of its own; the constructor only passes the range and bytes on.
 */
package com.tf.calc.doc;

import com.tf.ccdoc.CcDocumentRowRange;

public class PlainRangeFormula extends RangeFormula {
    public PlainRangeFormula(CcDocumentRowRange r, byte[] f) {
        super(r, f);
    }
}
