package com.tf.chart.ui.dialogs;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import com.tf.chart.ChartContext;
import com.tf.chart.control.ChartController;
import com.tf.chart.ui.ChartUIResourceManager;

/**
 * A chart dialog page whose controls come from a ".ui" layout. The constructor calls loadUi
 * (which calls loadResource) and bindControls; populate fills the controls from the controller,
 * applyLocation applies them when the dialog is confirmed.
 */
public abstract class ChartDialogPage extends JPanel implements ChartDialogContent {

	private final ChartContext chartContext;
	private final ChartContext workingContext;
	private Map controls = new HashMap();
	private ChartController controller;
	private ChartController workingController;

	protected ChartDialogPage(ChartContext chartContext, ChartContext workingContext) {
		super(null);
		this.chartContext = chartContext;
		this.workingContext = workingContext;
		loadUi();
		bindControls();
	}

	/** Loads the layout of the page, usually by loadResource. */
	protected void loadUi() {
	}

	/** Finds the controls of the layout. */
	protected void bindControls() {
	}

	/** Loads the layout at path with the texts of bundleName into the page. */
	protected void loadResource(String path, String bundleName, ClassLoader loader) {
		controls = ChartUIResourceManager.loadLayout(this, path, bundleName, loader);
	}

	/** The control of the layout with the given id, or null. */
	public Component findComponent(String id) {
		return (Component) controls.get(id);
	}

	public void setControllers(ChartController original, ChartController working) {
		this.controller = original;
		this.workingController = working;
	}

	/** The controller of the chart the page changes. */
	public ChartController getController() {
		return controller;
	}

	/** The controller of the dialog's working copy of the chart. */
	public ChartController getWorkingController() {
		return workingController;
	}

	public ChartContext getChartContext() {
		return chartContext;
	}

	public ChartContext getWorkingContext() {
		return workingContext;
	}

	public abstract void populate();

	/** Applies the page to the chart; false when that failed. */
	public abstract boolean applyLocation();

	public boolean applyChanges() {
		return applyLocation();
	}
}
