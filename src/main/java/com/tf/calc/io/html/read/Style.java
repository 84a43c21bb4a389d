package com.tf.calc.io.html.read;

import com.tf.ccdoc.CalcBook;

/**
 * A style that can be merged and written to a book.
 */
public interface Style extends Cloneable {
    
    /**
     * Merge two styles into a new one. The other's properties has higher
     * precedence than this's. The result style is a new style.
     */
    public Style merge(Style other);

    /**
     * @return the index of the written record
     */
    public short writeTo(CalcBook book);

    /**
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone();
}
