package com.tf.chart.ui.dialogs;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.tf.chart.ChartRange;
import com.tf.chart.control.ChartController;
import com.tf.chart.ui.ChartUIResourceManager;
import com.tf.chartview.ChartView;
import com.tf.chartview.model.doc.ChartDocument;
import com.tf.chartview.model.doc.ChartGroup;
import com.tf.chartview.view2.util.ChartTypeUtil;
import com.tf.chartview.view2.util.StateKinds;

/**
 * The chart type page of the wizard: the chart types (column, bar, line, pie, area, scatter) in a
 * list, the sub-types of the chosen type as buttons with a sample drawing, and a description.
 * The first option is the type, the second the sub-type. The data range and series pages it is
 * linked to are told when the type changes; they tell it when the data changed.
 */
public class ChartTypePanel extends ChartOptionPanel implements DataRangeListener, ChartChangeListener {

	public static final int TYPE_COLUMN = 0;
	public static final int TYPE_BAR = 1;
	public static final int TYPE_LINE = 2;
	public static final int TYPE_PIE = 3;
	public static final int TYPE_AREA = 4;
	public static final int TYPE_SCATTER = 5;

	/** The chart model's type code of each type of the list. */
	private static final int[] TYPE_CODES = { ChartTypeUtil.COLUMN, ChartTypeUtil.BAR, ChartTypeUtil.LINE,
			ChartTypeUtil.PIE, ChartTypeUtil.AREA, ChartTypeUtil.SCATTER };

	/** Number of sub-types of each type. */
	private static final int[] SUBTYPES = { 3, 3, 3, 2, 3, 2 };

	/** State kind the linked pages are told on a type change. */
	public static final byte KIND_CHART_TYPE = StateKinds.CHART_TYPE;

	private final ChartRange inputRange;
	private final ChartRange dataLabelRange;
	private final JList typeList;
	private final JPanel subtypePanel;
	private final JLabel description;
	private JToggleButton[] subtypeButtons = new JToggleButton[0];
	private int type = -1;
	private int subtype;
	private boolean newChart;
	private boolean dataValid = true;
	private ChartController controller;
	private ChartController workingController;
	private final Linker linker = new Linker();

	public ChartTypePanel(ChartRange inputRange, ChartRange dataLabelRange) {
		super();
		this.inputRange = inputRange;
		this.dataLabelRange = dataLabelRange;
		setLayout(new BorderLayout(8, 8));

		String[] names = new String[SUBTYPES.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = ChartUIResourceManager.getString(20 + i);
		}
		typeList = new JList(names);
		typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		typeList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting() && typeList.getSelectedIndex() >= 0
						&& typeList.getSelectedIndex() != type) {
					setFirstOption(typeList.getSelectedIndex());
					setSecondOption(0);
				}
			}
		});
		JScrollPane scroll = new JScrollPane(typeList);
		scroll.setPreferredSize(new Dimension(140, 220));
		JPanel left = new JPanel(new BorderLayout(0, 4));
		left.add(new JLabel(ChartUIResourceManager.getString(16)), BorderLayout.NORTH);
		left.add(scroll, BorderLayout.CENTER);

		subtypePanel = new JPanel(new GridLayout(0, 2, 6, 6));
		JPanel right = new JPanel(new BorderLayout(0, 4));
		right.add(new JLabel(ChartUIResourceManager.getString(17)), BorderLayout.NORTH);
		right.add(subtypePanel, BorderLayout.CENTER);
		description = new JLabel(" ");
		description.setBorder(BorderFactory.createEtchedBorder());
		description.setPreferredSize(new Dimension(300, 40));
		right.add(description, BorderLayout.SOUTH);

		add(left, BorderLayout.WEST);
		add(right, BorderLayout.CENTER);
		setPreferredSize(new Dimension(460, 280));
		selectOption(0);
	}

	public ChartRange getInputRange() {
		return inputRange;
	}

	public ChartRange getDataLabelRange() {
		return dataLabelRange;
	}

	/** Sets the page up for a chart that does not exist yet: the first type and sub-type. */
	public void initForNewChart() {
		newChart = true;
		selectOption(0);
	}

	public boolean isNewChart() {
		return newChart;
	}

	/** The linker that tells the linked pages of a type change. */
	public Linker getLinker() {
		return linker;
	}

	public void setControllers(ChartController original, ChartController working) {
		this.controller = original;
		this.workingController = working;
	}

	public ChartController getController() {
		return controller;
	}

	public ChartController getWorkingController() {
		return workingController;
	}

	public void setFirstOption(int index) {
		if (index < 0 || index >= SUBTYPES.length) {
			return;
		}
		boolean changed = index != type;
		type = index;
		if (typeList.getSelectedIndex() != index) {
			typeList.setSelectedIndex(index);
		}
		if (changed) {
			buildSubtypes();
			linker.fireStateChanged(KIND_CHART_TYPE, dataValid ? -1 : 1);
		}
	}

	public void setSecondOption(int index) {
		if (type < 0 || index < 0 || index >= SUBTYPES[type]) {
			return;
		}
		subtype = index;
		subtypeButtons[index].setSelected(true);
		description.setText(ChartUIResourceManager.getString(30 + type * 3 + index));
		applyType(inputRange);
		applyType(dataLabelRange);
	}

	/** The chart document of a chart of the wizard, or null. */
	private static ChartDocument documentOf(Object chart) {
		return chart instanceof ChartView ? ((ChartView) chart).getChartDocument() : null;
	}

	/** Gives the chart the chosen type and sub-type (stacked, 100% stacked) and repaints it. */
	private void applyType(Object chart) {
		ChartDocument doc = documentOf(chart);
		if (doc == null || type < 0) {
			return;
		}
		doc.setChartType(TYPE_CODES[type]);
		boolean stackable = type == TYPE_COLUMN || type == TYPE_BAR || type == TYPE_AREA || type == TYPE_LINE;
		for (int i = 0; i < doc.getChartGroups().size(); i++) {
			ChartGroup.TypeOptions options = doc.getChartGroup(i).getTypeOptions();
			if (options != null) {
				options.setStacked(stackable && subtype >= 1 && !(type == TYPE_LINE && subtype == 2));
				options.setPercent(stackable && type != TYPE_LINE && subtype == 2);
			}
		}
		if (chart instanceof java.awt.Component) {
			((java.awt.Component) chart).repaint();
		}
	}

	/** Selects the type and sub-type of the chart being edited. */
	public void populate() {
		ChartDocument doc = documentOf(inputRange);
		if (doc == null || newChart) {
			return;
		}
		int code = doc.getChartType();
		for (int i = 0; i < TYPE_CODES.length; i++) {
			if (TYPE_CODES[i] == code) {
				setFirstOption(i);
				int sub = 0;
				ChartGroup.TypeOptions options = doc.getChartGroups().isEmpty() ? null : doc.getChartGroup(0).getTypeOptions();
				if (options != null && options.isStacked()) {
					sub = options.isPercent() ? 2 : 1;
				}
				setSecondOption(Math.min(sub, SUBTYPES[i] - 1));
				return;
			}
		}
	}

	/** The chart model's type code of the chosen type. */
	public int getChartTypeCode() {
		return type < 0 ? -1 : TYPE_CODES[type];
	}

	/** The chosen chart type, one of the TYPE_ constants. */
	public int getFirstOption() {
		return type;
	}

	/** The chosen sub-type of the type. */
	public int getSecondOption() {
		return subtype;
	}

	public int getChartType() {
		return type;
	}

	public int getSubtype() {
		return subtype;
	}

	private void buildSubtypes() {
		subtypePanel.removeAll();
		ButtonGroup group = new ButtonGroup();
		subtypeButtons = new JToggleButton[SUBTYPES[type]];
		for (int i = 0; i < subtypeButtons.length; i++) {
			final int sub = i;
			JToggleButton b = new JToggleButton();
			b.setLayout(new BorderLayout());
			b.add(new Sample(type, i), BorderLayout.CENTER);
			b.setPreferredSize(new Dimension(90, 64));
			b.setToolTipText(ChartUIResourceManager.getString(30 + type * 3 + i));
			b.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setSecondOption(sub);
				}
			});
			group.add(b);
			subtypeButtons[i] = b;
			subtypePanel.add(b);
		}
		subtypePanel.revalidate();
		subtypePanel.repaint();
	}

	public boolean validateInput() {
		return type >= 0;
	}

	/** The data range page changed the data: the type page follows its validity. */
	public void dataRangeChanged() {
		repaint();
	}

	/** The series page changed the chart. */
	public void applyChartChanges() {
		repaint();
	}

	/** Whether the linked pages last reported valid data; passed on with the next type change. */
	public void setDataValid(boolean valid) {
		dataValid = valid;
	}

	/**
	 * Keeps the pages linked to the type page and tells them of its state changes.
	 */
	public static class Linker {

		private final ArrayList pages = new ArrayList();

		public void link(StateChangeListener page) {
			if (page != null && !pages.contains(page)) {
				pages.add(page);
			}
		}

		public void unlink(StateChangeListener page) {
			pages.remove(page);
		}

		public void fireStateChanged(byte kind, int state) {
			Object[] ls = pages.toArray();
			for (int i = 0; i < ls.length; i++) {
				((StateChangeListener) ls[i]).onStateChanged(kind, state);
			}
		}
	}

	/** Draws a small sample of a chart type and sub-type. */
	private static class Sample extends JComponent {

		private static final Color[] COLORS = { new Color(0x5070c0), new Color(0xc05050), new Color(0x70a050) };
		private static final int[][] DATA = { { 3, 5, 4, 6 }, { 2, 3, 3, 2 }, { 1, 2, 2, 3 } };

		private final int type;
		private final int sub;

		Sample(int type, int sub) {
			this.type = type;
			this.sub = sub;
		}

		protected void paintComponent(Graphics g0) {
			Graphics2D g = (Graphics2D) g0.create();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int w = getWidth() - 8, h = getHeight() - 8;
			g.translate(4, 4);
			switch (type) {
			case TYPE_COLUMN:
			case TYPE_BAR:
				paintBars(g, w, h, type == TYPE_BAR);
				break;
			case TYPE_LINE:
				paintLines(g, w, h);
				break;
			case TYPE_PIE:
				paintPie(g, w, h);
				break;
			case TYPE_AREA:
				paintArea(g, w, h);
				break;
			default:
				paintScatter(g, w, h);
			}
			g.dispose();
		}

		/** The value of series s at point p as drawn: stacked sub-types add up, 100% ones scale. */
		private double value(int s, int p, double max) {
			if (sub == 0) {
				return DATA[s][p] / max;
			}
			double base = 0, total = 0;
			for (int i = 0; i < DATA.length; i++) {
				total += DATA[i][p];
				if (i <= s) {
					base += DATA[i][p];
				}
			}
			return sub == 2 ? base / total : base / max;
		}

		private double max() {
			boolean stacked = sub == 1 || (sub == 2 && type != TYPE_LINE);
			double m = 0;
			for (int p = 0; p < 4; p++) {
				double t = 0;
				for (int s = 0; s < DATA.length; s++) {
					t = stacked ? t + DATA[s][p] : Math.max(t, DATA[s][p]);
				}
				m = Math.max(m, t);
			}
			return m;
		}

		private void paintBars(Graphics2D g, int w, int h, boolean horizontal) {
			double max = max();
			int n = 4;
			int len = horizontal ? h : w;
			int slot = len / n;
			for (int p = 0; p < n; p++) {
				for (int s = DATA.length - 1; s >= 0; s--) {
					double v = value(s, p, max);
					int thick = sub == 0 ? Math.max(2, (slot - 4) / DATA.length) : Math.max(2, slot - 6);
					int off = p * slot + 2 + (sub == 0 ? s * thick : 0);
					g.setColor(COLORS[s]);
					if (horizontal) {
						g.fillRect(0, off, (int) (v * w), thick);
					} else {
						int bh = (int) (v * h);
						g.fillRect(off, h - bh, thick, bh);
					}
				}
			}
		}

		private void paintLines(Graphics2D g, int w, int h) {
			double max = max();
			g.setStroke(new BasicStroke(1.5f));
			for (int s = 0; s < DATA.length; s++) {
				g.setColor(COLORS[s]);
				int px = 0, py = 0;
				for (int p = 0; p < 4; p++) {
					int x = p * w / 3;
					int y = h - (int) ((sub == 1 ? value(s, p, max) : DATA[s][p] / max) * h);
					if (sub == 2) {
						g.fillRect(x - 2, y - 2, 4, 4);
					}
					if (p > 0) {
						g.drawLine(px, py, x, y);
					}
					px = x;
					py = y;
				}
			}
		}

		private void paintPie(Graphics2D g, int w, int h) {
			int d = Math.min(w, h) - 4;
			int x0 = (w - d) / 2, y0 = (h - d) / 2;
			int total = 0;
			for (int p = 0; p < 3; p++) {
				total += DATA[0][p];
			}
			int start = 90;
			for (int p = 0; p < 3; p++) {
				int arc = p == 2 ? 360 - (start - 90) : DATA[0][p] * 360 / total;
				int dx = 0, dy = 0;
				if (sub == 1) {
					double mid = Math.toRadians(start + arc / 2.0);
					dx = (int) Math.round(Math.cos(mid) * 3);
					dy = (int) -Math.round(Math.sin(mid) * 3);
				}
				g.setColor(COLORS[p]);
				g.fillArc(x0 + dx, y0 + dy, d, d, start, arc);
				start += arc;
			}
		}

		private void paintArea(Graphics2D g, int w, int h) {
			double max = max();
			for (int s = DATA.length - 1; s >= 0; s--) {
				int[] xs = new int[6];
				int[] ys = new int[6];
				for (int p = 0; p < 4; p++) {
					xs[p] = p * w / 3;
					ys[p] = h - (int) (value(s, p, max) * h);
				}
				xs[4] = w;
				ys[4] = h;
				xs[5] = 0;
				ys[5] = h;
				g.setColor(COLORS[s]);
				g.fillPolygon(xs, ys, 6);
			}
		}

		private void paintScatter(Graphics2D g, int w, int h) {
			int[][] pts = { { 1, 2 }, { 2, 4 }, { 4, 3 }, { 5, 6 }, { 7, 5 } };
			int px = 0, py = 0;
			g.setColor(COLORS[0]);
			for (int i = 0; i < pts.length; i++) {
				int x = pts[i][0] * w / 8;
				int y = h - pts[i][1] * h / 7;
				g.fillOval(x - 2, y - 2, 5, 5);
				if (sub == 1 && i > 0) {
					g.drawLine(px, py, x, y);
				}
				px = x;
				py = y;
			}
			g.setColor(Color.gray);
			g.drawLine(0, h, w, h);
			g.drawLine(0, 0, 0, h);
		}
	}
}
