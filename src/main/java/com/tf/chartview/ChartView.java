package com.tf.chartview;

import com.tf.ccdoc.ActiveSheet;
import com.tf.chartview.model.doc.ChartDocument;
import com.tf.chartview.view2.util.ChartTypeUtil;

/**
 * A chart shown on a sheet: the sheet it belongs to, its document and its chart type.
 */
public interface ChartView {

	ActiveSheet getOwnerSheet();

	ChartDocument getChartDocument();

	ChartTypeUtil.ChartType getChartType();
}
