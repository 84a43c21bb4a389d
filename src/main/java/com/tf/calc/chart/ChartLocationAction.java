/*
 * Builds and shows the chart dialog for the current chart. The chart and the dialog's preview
 * chart each get a series controller, and one undo listener is registered on both the real
 * controller and the dialog. The dialog is then initialized, the source-data page's panels are
 * linked, and the dialog is shown.
 */
package com.tf.calc.chart;

import com.tf.calc.dlgs.ChartSourceDataDialog;
import com.tf.calc.dlgs.ChartTitleDialog;
import com.tf.chart.control.ChartEditController;
import com.tf.chart.control.ChartPreviewController;

import java.awt.event.ActionEvent;

/**
 * Opens the chart dialog with controllers for the chart and its preview.
 */
public class ChartLocationAction extends com.tf.chart.action.ChartAction {

	public ChartLocationAction(com.tf.chart.Chart chart) {
		super(chart);
	}

	public void actionPerformed(ActionEvent e) {
		ChartTitleDialog editer = new ChartTitleDialog(getChart());
		ChartEditController itemHolder = ChartControlFactory.createSeriesController((SeriesFormulaChart) getChart());
		ChartPreviewController source = ChartControlFactory.createSeriesController((SeriesFormulaChart)editer.getPreviewChart());
		ChartSeriesUndo seriesUndo = new ChartSeriesUndo(getChart());
		itemHolder.addItem(seriesUndo);
		editer.addEditListener(seriesUndo);
		editer.setControllers(itemHolder, source);
		editer.initialize();

		// The cast expects initialize() to leave the source-data page selected; its range and
		// series panels are linked in both directions.
		ChartSourceDataDialog dataDialog = ((ChartSourceDataDialog) editer.getSelectedPage());
		dataDialog.getRangePanel().setLinkedPanel(dataDialog.getSeriesPanel());
		dataDialog.getSeriesPanel().setLinkedPanel(dataDialog.getRangePanel());
		editer.setVisible(true);
	}
}
