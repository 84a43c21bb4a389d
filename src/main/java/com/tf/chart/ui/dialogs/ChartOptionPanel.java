package com.tf.chart.ui.dialogs;

import javax.swing.JPanel;

/**
 * A page content that offers a choice in two steps: a first option (such as the chart type) and
 * a second option depending on it (such as the sub-type).
 */
public abstract class ChartOptionPanel extends JPanel implements ChartDialogContent {

	/** Selects the first option index and its first second option. */
	public void selectOption(int index) {
		setFirstOption(index);
		setSecondOption(0);
	}

	public abstract void setFirstOption(int index);

	public abstract void setSecondOption(int index);

	public abstract int getFirstOption();

	public abstract int getSecondOption();
}
