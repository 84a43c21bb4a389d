package com.tf.calc.view.reference;

import com.tf.calcview.view.CalcEditorView;
import com.tf.ccdoc.CellRange;

/**
 * Factory for RegionMetrics, to be used when editing
 * references.  
 */
public abstract class ReferenceFactory {
    /**
     * Builds the paint and hit-test geometry for ref as seen in view.
     */
    public abstract RegionMetrics createReferences (CalcEditorView view,
            CellRange ref);
}
