package com.tf.chart.ui.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.tf.chart.ChartPanel;

/**
 * Shows the chart panel of a chart dialog (the working copy of the chart) in the data range page.
 */
public class ChartPreviewPanel extends JPanel {

	private ChartPanel chart;

	public ChartPreviewPanel() {
		setBorder(BorderFactory.createLoweredBevelBorder());
		setBackground(Color.white);
		setPreferredSize(new Dimension(300, 150));
	}

	public ChartPreviewPanel(ChartPanel chart) {
		this();
		this.chart = chart;
	}

	public void setChart(ChartPanel chart) {
		this.chart = chart;
		repaint();
	}

	public ChartPanel getChart() {
		return chart;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		ChartPreview.paintChart(this, chart, g);
	}
}
