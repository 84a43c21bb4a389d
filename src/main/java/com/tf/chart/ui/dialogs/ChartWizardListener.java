package com.tf.chart.ui.dialogs;

/**
 * Listener of the whole chart wizard: handles the commands of every page.
 */
public interface ChartWizardListener extends WorksheetChartable, ChartSelection {

	void goBack(int tabIndex);

	void goNext(int tabIndex);

	void setTabIndex(byte index);

	byte getTabIndex();
}
