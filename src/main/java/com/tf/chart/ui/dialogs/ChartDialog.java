package com.tf.chart.ui.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

import com.tf.chart.ChartRange;
import com.tf.chart.ui.ChartUIResourceManager;

/**
 * A wizard page whose content is an option panel (the chart type page). The option button at the
 * left puts the panel back to its default choice.
 */
public abstract class ChartDialog extends ChartWizardDialog {

	protected ChartOptionPanel optionPanel;
	protected JButton optionButton;

	private final ChartRange inputRange;
	private final ChartRange dataLabelRange;

	protected ChartDialog(Frame owner, ChartRange inputRange, ChartRange dataLabelRange, WorksheetChartable handler) {
		super(owner, inputRange, dataLabelRange, handler);
		this.inputRange = inputRange;
		this.dataLabelRange = dataLabelRange;
		optionButton = new JButton(ChartUIResourceManager.getString(15));
		optionButton.addActionListener(this);
		leftBar.add(optionButton);
		optionPanel = createPanel();
		setPanel(optionPanel);
	}

	/** The option panel of the page. */
	protected abstract ChartOptionPanel createPanel();

	/** The range the chart is made of. */
	public ChartRange getInputRange() {
		return inputRange;
	}

	/** The range of the data labels. */
	public ChartRange getDataLabelRange() {
		return dataLabelRange;
	}

	public void initDefaults() {
		super.initDefaults();
		if (optionPanel != null) {
			selectFirstOption();
			selectSecondOption();
		}
	}

	public void updateControls() {
		super.updateControls();
		optionButton.setEnabled(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == optionButton) {
			selectFirstOption();
			selectSecondOption();
			return;
		}
		super.actionPerformed(e);
	}

	/** Selects the default first option of the panel. */
	protected void selectFirstOption() {
	}

	/** Selects the default second option of the panel. */
	protected void selectSecondOption() {
	}
}
