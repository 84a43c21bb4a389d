/*
 * Orders row ranges by ascending index using the index difference, so indexes 3 and 5 give -2.
 */
package com.tf.calc.util;

import com.tf.ccdoc.CcDocumentRowRange;

import java.util.Comparator;

public class RowRangeComparator implements Comparator {

    public int compare(Object first, Object second) {
        return ((CcDocumentRowRange) first).getIndex() - ((CcDocumentRowRange) second).getIndex();
    }
}
