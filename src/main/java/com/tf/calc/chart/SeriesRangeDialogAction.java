/*
 * Action that opens a source data dialog on the chart, pairs a label controller on the live chart
 * with one on the dialog's working chart, and then clears the undo history.
 */
package com.tf.calc.chart;

import com.tf.calc.dlgs.ChartContentDialog;
import com.tf.calcview.CalcViewRegistry;
import com.tf.chart.ChartModel;
import com.tf.chart.action.ChartAction;
import com.tf.chart.control.LabelController;

import java.awt.event.ActionEvent;

/**
 * Show the data source dialog action.
 */
public class SeriesRangeDialogAction extends ChartAction {

	/**
	 * Default ctor
	 */
	public SeriesRangeDialogAction(ChartModel target) {
		super(target);
	}

	public void actionPerformed(ActionEvent e) {
		ChartContentDialog dialog = new ChartContentDialog(getChart());
		
		// The live chart and the dialog's working chart must both be SeriesFormulaChart instances,
		// or these casts fail.
		LabelController labelController = ChartControlFactory.createLabelController((SeriesFormulaChart) getChart());
		LabelController dialogLabelController = ChartControlFactory.createLabelController((SeriesFormulaChart) dialog.getWorkingChart());
		
		dialog.setControllers(labelController, dialogLabelController);
		dialog.initData();
		dialog.setVisible(true);

		// Runs after setVisible returns and discards every edit held by the active view's undo
		// manager.
		clearUndoHistory();
	}
	
	/**
	 * Clear undo history, including this edit.
	 */
	private void clearUndoHistory() {
		CalcViewRegistry.getActive().getActiveUndoManager().discardAllEdits();
	}
}
