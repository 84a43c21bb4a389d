package com.tf.chart.ui.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.tf.chartview.ChartView;

/**
 * Shows a chart in a chart dialog page. The chart is painted into the preview at the preview's
 * size, so the chart component need not (and may not) be added to the page itself.
 */
public class ChartPreview extends JPanel {

	private ChartView chart;

	public ChartPreview() {
		setBorder(BorderFactory.createLoweredBevelBorder());
		setBackground(Color.white);
		setPreferredSize(new Dimension(300, 150));
	}

	public ChartPreview(ChartView chart) {
		this();
		this.chart = chart;
	}

	public void setChart(ChartView chart) {
		this.chart = chart;
		repaint();
	}

	public ChartView getChart() {
		return chart;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintChart(this, chart, g);
	}

	/** Paints chart (a component) into the inner area of host. */
	static void paintChart(JPanel host, Object chart, Graphics g) {
		if (!(chart instanceof Component)) {
			return;
		}
		Component c = (Component) chart;
		Insets in = host.getInsets();
		int w = host.getWidth() - in.left - in.right - 8;
		int h = host.getHeight() - in.top - in.bottom - 8;
		if (w <= 0 || h <= 0) {
			return;
		}
		if (c.getParent() == null && (c.getWidth() != w || c.getHeight() != h)) {
			c.setSize(w, h);
			c.doLayout();
		}
		Graphics cg = g.create(in.left + 4, in.top + 4, Math.min(w, c.getWidth()), Math.min(h, c.getHeight()));
		try {
			if (c.isDisplayable()) {
				c.paint(cg);
			} else {
				// outside any window: paint without the repaint manager's window buffer
				c.print(cg);
			}
		} finally {
			cg.dispose();
		}
	}
}
