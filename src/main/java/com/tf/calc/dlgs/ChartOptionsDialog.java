/*
 * Configures a chart dialog that shows only a chart type panel built from the input and data label
 * ranges. After the base class updates its controls, the option button is disabled. Resetting the
 * selection and choosing the first or second option all pick index 0. The title comes from the
 * chart UI resource strings, and nothing runs before showing.
 */
package com.tf.calc.dlgs;

import com.tf.chart.ChartRange;
import com.tf.chart.ui.ChartUIResourceManager;
import com.tf.chart.ui.dialogs.ChartDialog;
import com.tf.chart.ui.dialogs.ChartOptionPanel;
import com.tf.chart.ui.dialogs.ChartTypePanel;
import com.tf.chart.ui.dialogs.WorksheetChartable;

import java.awt.Frame;

public class ChartOptionsDialog extends ChartDialog {

	public ChartOptionsDialog(Frame owner, ChartRange inputR, ChartRange dataLabelR, final WorksheetChartable worksheetChartable) {
		super(owner, inputR, dataLabelR, worksheetChartable);
	}

	/**
	 * @see ChartDialog#createPanel()
	 */
	protected ChartOptionPanel createPanel() {
			return new ChartTypePanel(getInputRange(), getDataLabelRange());
	}

	/**
	 * @see com.tf.chart.ui.dialogs.ChartDialog#updateControls()
	 */
	public void updateControls() {
    	super.updateControls();

    	optionButton.setEnabled(false);
	}

	public String getDialogTitle() {
		return ChartUIResourceManager.getString(6) ;
	}

	/**
	 * @see com.tf.chart.ui.dialogs.ChartDialog#resetSelection()
	 */
	protected void resetSelection() {
		optionPanel.selectOption(0) ;
	}

	/**
	 * @see com.tf.chart.ui.dialogs.ChartDialog#onPreShow()
	 */
	protected void onPreShow() {
	}

	protected void selectFirstOption() {
         optionPanel.setFirstOption(0);
	}

	protected void selectSecondOption() {
		optionPanel.setSecondOption(0);
	}

}
