package com.tf.chart.action;

import com.tf.chart.ChartModel;
import com.tf.chart.ChartPanel;
import com.tf.chartview.view2.ChartView;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * The actions of a chart, kept in an action map by key. Subclasses add their actions in
 * initActions and adjust them in updateActions.
 */
public class ChartActionManager implements ChartActionSupport {

	protected final ChartModel chart;
	protected final Map actionMap = new HashMap();

	public ChartActionManager(ChartModel chart) {
		this.chart = chart;
		initActions();
	}

	/** Puts the actions into the action map. */
	protected void initActions() {
		actionMap.put(ChartActionKeys.DELETE, new ChartAction(chart) {
			public void actionPerformed(ActionEvent e) {
				if (getChart() instanceof ChartPanel) {
					((ChartPanel) getChart()).deleteSelection();
				}
			}
		});
		actionMap.put(ChartActionKeys.REFRESH, new ChartAction(chart) {
			public void actionPerformed(ActionEvent e) {
				if (getChart() instanceof ChartPanel) {
					((ChartPanel) getChart()).refresh();
				}
			}
		});
	}

	/** Enables the actions for the state of the view. */
	protected void updateActions(ChartView view) {
		setActionEnabled((ChartAction) actionMap.get(ChartActionKeys.DELETE), canEdit(view));
	}

	/** True when the chart may be edited: its view allows it and it is not a dialog's preview. */
	protected boolean canEdit(ChartView view) {
		if (view == null || !view.isEditable()) {
			return false;
		}
		return !(chart instanceof ChartPanel) || !((ChartPanel) chart).isPreview();
	}

	protected void setActionEnabled(ChartAction action, boolean enabled) {
		if (action != null) {
			action.setEnabled(enabled);
		}
	}

	public Action getAction(String key) {
		return (Action) actionMap.get(key);
	}

	public Map getActionMap() {
		return actionMap;
	}

	public void update() {
		updateActions(chart.getView());
	}
}
