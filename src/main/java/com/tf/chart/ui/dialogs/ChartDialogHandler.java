package com.tf.chart.ui.dialogs;

/**
 * Receives the button commands of the chart wizard pages. Each page is shown by index (0 to 3);
 * the handler keeps the index of the page on screen.
 */
public interface ChartDialogHandler {

	/** Back was pressed on the page tabIndex. */
	void goBack(int tabIndex);

	/** Next was pressed on the page tabIndex. */
	void goNext(int tabIndex);

	/** Cancel was pressed on the page tabIndex: nothing is applied. */
	void closeDialog(int tabIndex);

	/** Finish was pressed on the page tabIndex: the pages are validated and applied. */
	void applyChanges(int tabIndex);

	void setTabIndex(byte index);

	byte getTabIndex();
}
