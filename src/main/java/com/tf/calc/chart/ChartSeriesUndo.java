/*
 * Undo support for chart series edits: every ChartPropertyEvent is accepted as undoable, and edits
 * are recorded as SeriesUndoEdit instances bound to this object and the chart context.
 */
package com.tf.calc.chart;

import com.tf.chart.ChartContext;
import com.tf.chart.control.ChartPropertyEvent;
import com.tf.chart.undo.ChartUndoSupport;
import com.tf.chart.undo.UndoableChartEdit;

public class ChartSeriesUndo extends ChartUndoSupport {

    public ChartSeriesUndo(ChartContext chart) {
        super(chart);
    }

    protected UndoableChartEdit createEdit() {
        return new SeriesUndoEdit(this, getChartContext(), getEditSupport());
    }

    protected boolean isUndoable(ChartPropertyEvent e) {
        return true;
    }
}
