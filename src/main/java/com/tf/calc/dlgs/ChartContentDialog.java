/*
 * Chart property dialog whose content is a ChartLocationDlg built from getChart() and
 * getWorkingChart(), titled with resource string 3.
 */
package com.tf.calc.dlgs;

import com.tf.chart.Chart;
import com.tf.chart.ui.ChartUIResourceManager;
import com.tf.chart.ui.dialogs.ChartDialogContent;
import com.tf.chart.ui.dialogs.ChartPropertyDialog;

public class ChartContentDialog extends ChartPropertyDialog {
  
    public ChartContentDialog(Chart chart) {
        super(chart);
    }

    protected ChartDialogContent createContent() {
        return new ChartLocationDlg(getChart(), getWorkingChart());
    }

    protected String getDialogTitle() {
        // The title is looked up by index in ChartUIResourceManager rather than held as literal
        // text.
        return ChartUIResourceManager.getString(3);
    }
  
}
