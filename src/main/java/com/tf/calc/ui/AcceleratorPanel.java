/*
 * A panel that, whenever its look and feel is refreshed, copies the application's key stroke to
 * action name map onto the shared actions as their accelerator keys.
 */
package com.tf.calc.ui;

import com.tf.calc.Calc;
import com.tf.calc.control.FormulaEditPane;
import com.tf.calc.view.CalcActionMap;
import com.tf.calc.view.FormulaBar;

import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class AcceleratorPanel extends JPanel {

	private FormulaEditPane control;
	private FormulaBar view;

	public AcceleratorPanel(FormulaEditPane control, FormulaBar view) {
		super();
		this.control = control;
		this.view = view;
	}

	public void updateUI() {
		super.updateUI();
		Map map = Calc.getSharedApplication().getAcceleratorMap();
		Iterator i = map.keySet().iterator();
		while (i.hasNext()) {
			KeyStroke ks = (KeyStroke) i.next();
			String name = map.get(ks).toString();
			// Each map value's string form must name an action in CalcActionMap.instance, because
			// the lookup result is used directly.
			Action action = CalcActionMap.instance.get(name);
			action.putValue(Action.ACCELERATOR_KEY, ks);
		}
	}

	/**
	 * Children may overlap, so optimized drawing is disabled.
	 */
	public boolean isOptimizedDrawingEnabled() {
		return false;
	}

}
