package com.tf.chart;

import com.tf.chartview.AbstractChart;
import com.tf.chartview.model.ChartDataSheet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Timer;

/**
 * Keeps the charts shown on screen in step with their sheets: a timer on the event thread reads
 * the data of every registered chart and redraws those whose cells changed. shutdown stops it
 * when the application exits.
 */
public final class ChartSupport {

	/** Milliseconds between two checks of the chart data. */
	public static final int CHECK_DELAY = 400;

	private static final ArrayList charts = new ArrayList();
	private static final Map lastData = new HashMap();
	private static Timer timer;
	private static boolean shutDown;

	private ChartSupport() {
	}

	/** Starts watching the chart; called when it is shown. */
	public static synchronized void watch(AbstractChart chart) {
		if (shutDown || charts.contains(chart)) {
			return;
		}
		charts.add(chart);
		if (timer == null) {
			timer = new Timer(CHECK_DELAY, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkCharts();
				}
			});
			timer.setRepeats(true);
		}
		if (!timer.isRunning()) {
			timer.start();
		}
	}

	/** Stops watching the chart; called when it is hidden or removed. */
	public static synchronized void unwatch(AbstractChart chart) {
		charts.remove(chart);
		lastData.remove(chart);
		if (charts.isEmpty() && timer != null) {
			timer.stop();
		}
	}

	public static synchronized boolean isWatched(AbstractChart chart) {
		return charts.contains(chart);
	}

	/** Redraws every watched chart whose data differs from the data it showed last. */
	public static void checkCharts() {
		Object[] list;
		synchronized (ChartSupport.class) {
			list = charts.toArray();
		}
		for (int i = 0; i < list.length; i++) {
			AbstractChart chart = (AbstractChart) list[i];
			if (chart instanceof ChartPanel && ((ChartPanel) chart).isUpdateLocked()) {
				continue;
			}
			ChartDataSheet data;
			try {
				data = chart.getChartData();
			} catch (RuntimeException e) {
				continue;
			}
			Object old;
			synchronized (ChartSupport.class) {
				old = lastData.put(chart, data);
			}
			if (old != null && !old.equals(data)) {
				chart.updateChart(data);
			}
		}
	}

	/** Stops the timer and forgets every chart; charts shown afterwards are not watched. */
	public static synchronized void shutdown() {
		shutDown = true;
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		charts.clear();
		lastData.clear();
	}
}
