package com.tf.chart.ui;

import com.tf.calcview.CalcViewRegistry;
import com.tf.chart.ChartPanel;
import com.tf.chart.ChartSelection;
import com.tf.chart.action.ChartActionKeys;
import com.tf.chart.action.ChartActionSupport;
import com.tf.chart.action.ChartSelectionListener;
import com.tf.common.control.TFToolBar;

import java.awt.Component;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * The chart toolbar of a window: the actions of the selected chart (its action support), shown
 * while a chart of the window is selected and hidden when the chart selection is cleared.
 */
public class ChartToolBar extends TFToolBar implements ChartSelectionListener {

	/** The keys of the buttons, in their order on the bar. */
	private static final String[] KEYS = {ChartActionKeys.CHART_LOCATION, ChartActionKeys.SERIES_RANGE,
			ChartActionKeys.DELETE, ChartActionKeys.REFRESH};

	private ChartPanel chart;

	public ChartToolBar(String name) {
		super(name);
		setVisible(false);
	}

	public void addNotify() {
		super.addNotify();
		ChartSelection.getInstance().addSelectionListener(this);
	}

	public void removeNotify() {
		ChartSelection.getInstance().removeSelectionListener(this);
		super.removeNotify();
	}

	public void onSelectionChanged(final com.tf.chartview.view2.ChartSelection selection) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					onSelectionChanged(selection);
				}
			});
			return;
		}
		Object selected = selection.getChart();
		ChartPanel shown = selected instanceof ChartPanel && windowOf((ChartPanel) selected) == SwingUtilities
				.getWindowAncestor(this) ? (ChartPanel) selected : null;
		if (shown != chart) {
			removeAll();
			if (shown != null) {
				ChartActionSupport actions = shown.getActionSupport();
				for (int i = 0; i < KEYS.length; i++) {
					Action a = actions.getAction(KEYS[i]);
					if (a != null) {
						JButton b = add(a);
						b.setText(ChartUIResourceManager.getString("IDS_CHART_ACTION_" + KEYS[i]));
					}
				}
			}
			chart = shown;
			setVisible(shown != null);
			revalidate();
			repaint();
		}
		if (shown != null) {
			shown.getActionSupport().update();
		}
	}

	/** The window a chart is shown in: the window of its own component, else of its host view. */
	private static Window windowOf(ChartPanel chart) {
		Window w = SwingUtilities.getWindowAncestor(chart);
		if (w == null && chart.getHost() != null) {
			w = chart.getHost() instanceof Window ? (Window) chart.getHost() : SwingUtilities.getWindowAncestor(chart.getHost());
		}
		if (w == null && CalcViewRegistry.getActiveFrame() instanceof Component) {
			w = SwingUtilities.getWindowAncestor((Component) CalcViewRegistry.getActiveFrame());
			if (w == null && CalcViewRegistry.getActiveFrame() instanceof Window) {
				w = (Window) CalcViewRegistry.getActiveFrame();
			}
		}
		return w;
	}
}
