/*
 * Carries the type and value of a TypedValue, copied into the superclass at construction, together
 * with a cell range.
 */
package com.tf.calc.edit;

import com.tf.ccdoc.CcDocumentRowRange;

class RangeEditWrapper extends TypedValue {

    private CcDocumentRowRange range;

    RangeEditWrapper(TypedValue typedValue, CcDocumentRowRange range) {
        super(typedValue.getType(), typedValue.getValue());
        this.range = range;
    }

    /**
     * @return the range
     */
    CcDocumentRowRange getRange() {
        return range;
    }
}
