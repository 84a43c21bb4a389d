/*
 * Chart property dialog whose content is a ChartSourceDataDialog over the chart and its working
 * chart, titled with resource string 1.
 */
package com.tf.calc.dlgs;

import com.tf.chart.Chart;
import com.tf.chart.ui.ChartUIResourceManager;
import com.tf.chart.ui.dialogs.ChartDialogContent;
import com.tf.chart.ui.dialogs.ChartPropertyDialog;

public class ChartTitleDialog extends ChartPropertyDialog {
  
    public ChartTitleDialog(Chart chart) {
        super(chart);
    }

    protected ChartDialogContent createContent() {
        // The dialog passes itself as the third argument, so the content keeps a reference back to
        // its host dialog.
        return new ChartSourceDataDialog(getChart(), getWorkingChart(), this);
    }
    
    protected String getDialogTitle() {
        return ChartUIResourceManager.getString(1);
    }
}
