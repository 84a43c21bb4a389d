package com.tf.chart.ui.dialogs;

import java.awt.Component;

import com.tf.chart.control.ChartController;

/**
 * The content of a chart dialog or wizard page. The dialog hands it the controllers of the
 * original chart and of the working chart, asks it to fill its controls (populate), to check
 * them (validateInput) and to apply them to the chart (applyChanges).
 */
public interface ChartDialogContent {

	/** The controllers of the chart being edited and of the dialog's working copy. */
	default void setControllers(ChartController original, ChartController working) {
	}

	/** Fills the controls from the chart. */
	default void populate() {
	}

	/** True when the controls hold valid input. */
	default boolean validateInput() {
		return true;
	}

	/** Applies the controls to the chart; false when that failed (the dialog stays open). */
	default boolean applyChanges() {
		return true;
	}

	/** The component the dialog shows. */
	default Component getContentComponent() {
		return (Component) this;
	}
}
