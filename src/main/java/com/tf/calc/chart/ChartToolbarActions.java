/*
 * Adds a chart location action and a series range dialog action to the base chart action set, both
 * bound to the same chart, and sets whether they are enabled from the view.
 */
package com.tf.calc.chart;

import com.tf.chart.action.ChartAction;
import com.tf.chart.action.ChartActionKeys;
import com.tf.chart.action.ChartActionManager;
import com.tf.chartview.view2.ChartView;

/**
 * Chart actions with the calc specific location and source data actions.
 */
public class ChartToolbarActions extends ChartActionManager{
	
	/**
	 * @param chart
	 */
	public ChartToolbarActions(SeriesFormulaChart chart) {
		super(chart);
	}	
	
	@Override
	protected void initActions() {
		// The base actions are registered first, so the two puts below replace any base entry
		// stored under the same keys.
		super.initActions();
		
		this.actionMap.put(ChartActionKeys.CHART_LOCATION, new ChartLocationAction(this.chart));		
		this.actionMap.put(ChartActionKeys.SERIES_RANGE, new SeriesRangeDialogAction(this.chart));
	}
	
	@Override
	protected void updateActions(ChartView view) {
		super.updateActions(view);
		
		boolean can = canEdit(view);
		// Location is enabled when the view can be edited or its chart type is 0 or 1, while the
		// series range action requires edit permission.
		setActionEnabled((ChartAction)actionMap.get(ChartActionKeys.CHART_LOCATION),
				(can || view.getChartType() == 0 || view.getChartType() == 1));
		setActionEnabled((ChartAction)actionMap.get(ChartActionKeys.SERIES_RANGE), can);
	}
}
