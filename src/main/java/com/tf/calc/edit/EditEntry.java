/*
 * Holds a value, a cell range and a boolean flag, set once by the constructor and only read back
 * through getters.
 */
package com.tf.calc.edit;

import com.tf.ccdoc.CcDocumentRowRange;

public class EditEntry
{
    private Object value;
    private CcDocumentRowRange range;
    private boolean flagged;

    public EditEntry(Object o, CcDocumentRowRange r, boolean b)
    {
        value = o;
        range = r;
        flagged = b;
    }

    public Object getValue()
    {
        return value;
    }

    public CcDocumentRowRange getRange()
    {
        return range;
    }

    public boolean isFlagged()
    {
        return flagged;
    }
}
