package com.tf.chart.ui.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import com.tf.chart.ChartDocument;
import com.tf.chart.ChartModel;
import com.tf.chart.ui.ChartUIResourceManager;

/**
 * A wizard page whose content is a dialog model of the chart (source data, options). When the
 * model offers axis options, the page shows one check box per axis (category X, value Y, second
 * value Y); checking one calls the page's axis handler, which sets the axis style through
 * axisEditor. applyPreset sets the default axes when the page is built.
 */
public abstract class AbstractChartDialog extends ChartWizardDialog {

	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_SECOND_Y = 2;

	/** Sets the axis styles of the dialog model. */
	protected final AxisEditor axisEditor = new AxisEditor();

	private final ChartDocument chart;
	private final ChartDocument chartModel;
	private ChartDialogModel dialogModel;
	private JCheckBox[] axisBoxes;
	private boolean syncing;

	protected AbstractChartDialog(Frame owner, ChartDocument chart, ChartDocument chartModel, ChartSelection handler) {
		super(owner, chart, chartModel, handler);
		this.chart = chart;
		this.chartModel = chartModel;
		dialogModel = createDialogModel();
		if (dialogModel != null && dialogModel.hasAxisOptions()) {
			axisBoxes = new JCheckBox[3];
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					axisToggled(e.getSource());
				}
			};
			for (int i = 0; i < 3; i++) {
				axisBoxes[i] = new JCheckBox(ChartUIResourceManager.getString(60 + i));
				axisBoxes[i].addActionListener(l);
				leftBar.add(axisBoxes[i]);
			}
		}
		setPanel(dialogModel);
	}

	/** The content of the page. */
	protected abstract ChartDialogModel createDialogModel();

	/** The chart the wizard edits (the wizard's charts are chart models), or null. */
	public ChartModel getChart() {
		return chart instanceof ChartModel ? (ChartModel) chart : null;
	}

	/** The working copy of the chart, or null. */
	public ChartModel getChartModel() {
		return chartModel instanceof ChartModel ? (ChartModel) chartModel : null;
	}

	public ChartDialogModel getDialogModel() {
		return dialogModel;
	}

	public void initDefaults() {
		super.initDefaults();
		applyPreset();
	}

	private void axisToggled(Object box) {
		if (syncing) {
			return;
		}
		for (int i = 0; i < axisBoxes.length; i++) {
			if (box != axisBoxes[i]) {
				continue;
			}
			if (!axisBoxes[i].isSelected()) {
				axisEditor.setMode(i, 0);
			} else if (i == AXIS_X) {
				onAxisX();
			} else if (i == AXIS_Y) {
				onAxisY();
			} else {
				onAxisZ();
			}
		}
	}

	/** The category (X) axis was turned on. */
	protected abstract void onAxisX();

	/** The value (Y) axis was turned on. */
	protected abstract void onAxisY();

	/** The second value axis was turned on. */
	protected abstract void onAxisZ();

	/** Sets the default axes. */
	protected abstract void applyPreset();

	/**
	 * The axis styles of the page: 0 hides an axis, any other value shows it in that style. Each
	 * change goes to the dialog model and to the check boxes.
	 */
	public class AxisEditor {

		private final int[] modes = new int[3];

		public void editXAxis(int mode) {
			setMode(AXIS_X, mode);
		}

		public void editYAxis(int mode) {
			setMode(AXIS_Y, mode);
		}

		public void editSecondYAxis(int mode) {
			setMode(AXIS_SECOND_Y, mode);
		}

		/** Both main axes in the given style, no second value axis. */
		public void applyDefaults(int mode) {
			setMode(AXIS_X, mode);
			setMode(AXIS_Y, mode);
			setMode(AXIS_SECOND_Y, 0);
		}

		public int getMode(int axis) {
			return modes[axis];
		}

		void setMode(int axis, int mode) {
			modes[axis] = mode;
			if (dialogModel != null) {
				dialogModel.setAxisMode(axis, mode);
			}
			if (axisBoxes != null) {
				syncing = true;
				axisBoxes[axis].setSelected(mode != 0);
				syncing = false;
			}
		}
	}
}
