/*
 * Renders a chart document into a Swing component with Java2D, reading series values, names and
 * categories from the data sheet last passed to setData and its formatting from the document.
 * Painting runs from paintComponent into paintChart, which fills the background, draws the title,
 * lets paintLegend take a strip on the right and hands the shrunken rectangle to the pie, XY,
 * radar or category painter chosen by chart type. Value axes come from valueRange and niceRange,
 * and colors come from each series' data format or fall back to fixed palettes. setData only
 * stores the data; refresh requests the repaint.
 */
package com.tf.chartview.view2;

import com.tf.chartview.model.ChartDataSheet;
import com.tf.chartview.model.doc.ChartDocument;
import com.tf.chartview.model.doc.ChartFormat;
import com.tf.chartview.model.doc.ChartGroup;
import com.tf.chartview.model.doc.ChartSeries;
import com.tf.chartview.view2.util.ChartTypeUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

import javax.swing.JComponent;

/**
 * Draws a chart document with Java2D: title, legend, axes with gridlines and the series as
 * columns, bars, lines, areas, pie or doughnut slices, scatter points, bubbles or a radar, from
 * the data it was last given.
 */
public class ChartView extends JComponent {

	/**
	 * Fill colors for columns, bars, areas, bubbles and legend squares, picked by series index
	 * modulo 16; pie slices and their legend rows are picked by value index instead, so the two
	 * match.
	 */
	private static final Color[] PALETTE = {new Color(0x99, 0x99, 0xFF), new Color(0x99, 0x33, 0x66),
			new Color(0xFF, 0xFF, 0xCC), new Color(0xCC, 0xFF, 0xFF), new Color(0x66, 0x00, 0x66),
			new Color(0xFF, 0x80, 0x80), new Color(0x00, 0x66, 0xCC), new Color(0xCC, 0xCC, 0xFF),
			new Color(0x00, 0x00, 0x80), new Color(0xFF, 0x00, 0xFF), new Color(0xFF, 0xFF, 0x00),
			new Color(0x00, 0xFF, 0xFF), new Color(0x80, 0x00, 0x80), new Color(0x80, 0x00, 0x00),
			new Color(0x00, 0x80, 0x80), new Color(0x00, 0x00, 0xFF)};
	/**
	 * Colors for lines, scatter markers, radar outlines and their legend swatches, picked by
	 * series index modulo 8 when the series format sets no color.
	 */
	private static final Color LINE_COLORS[] = {new Color(0x00, 0x00, 0x80), new Color(0xFF, 0x00, 0xFF),
			new Color(0xCC, 0xCC, 0x00), new Color(0x00, 0xCC, 0xCC), new Color(0x80, 0x00, 0x80),
			new Color(0x80, 0x00, 0x00), new Color(0x00, 0x80, 0x80), new Color(0x00, 0x00, 0xFF)};
	private static final Color GRID = new Color(0xC0, 0xC0, 0xC0);
	/**
	 * Background of the plot rectangle, behind the gridlines, in category and XY charts.
	 */
	private static final Color PLOT_FILL = new Color(0xF0, 0xF0, 0xF0);

	private ChartDocument document;
	private ChartDataSheet data;
	private boolean editable = true;

	public ChartView() {
		this(new ChartDocument());
	}

	public ChartView(ChartDocument document) {
		this.document = document;
		setFont(new Font("Dialog", Font.PLAIN, 11));
		// Declared non-opaque because paintChart draws nothing at all, background included, when
		// the component is under 4 pixels in either direction.
		setOpaque(false);
	}

	public ChartDocument getChartDocument() {
		return document;
	}

	public void setChartDocument(ChartDocument document) {
		this.document = document;
	}

	/** The data drawn; it does not repaint (see refresh). */
	public void setData(ChartDataSheet data) {
		this.data = data;
	}

	public ChartDataSheet getData() {
		return data;
	}

	/** The chart type code (ChartTypeUtil). */
	public int getChartType() {
		return document == null ? ChartTypeUtil.COLUMN : document.getChartType();
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** Shows the data again. */
	public void refresh() {
		repaint();
	}

	// ---- data access

	private int seriesCount() {
		// Series are the slots of the values column; no data means no series, and a negative slot
		// count is clamped to 0. The other data helpers are reached only inside loops bounded by
		// this count, or after paintChart has returned on zero series, so none of them reads null
		// data.
		if (data == null) {
			return 0;
		}
		return Math.max(data.getSlotCount(ChartDataSheet.COLUMN_VALUES), 0);
	}

	private Double[] values(int s) {
		Double[] v = data.getValues(ChartDataSheet.COLUMN_VALUES, s);
		// A missing value list becomes an empty array so callers can loop on its length.
		return v == null ? new Double[0] : v;
	}

	private String seriesName(int s) {
		String[] n = data.getStrings(ChartDataSheet.COLUMN_NAMES, s);
		// The name is the first string in the series' names slot; when that is missing, empty or
		// null the series is numbered from 1, so index 2 shows as Series3.
		return (n == null || n.length == 0 || n[0] == null) ? "Series" + (s + 1) : n[0];
	}

	private int categoryCount() {
		// The category count is the longest value list of any series: series of lengths 3 and 5
		// give 5 categories, and the shorter series simply has no value in the last two.
		int n = 0;
		for (int s = 0; s < seriesCount(); s++) {
			n = Math.max(n, values(s).length);
		}
		return n;
	}

	private String category(int i) {
		// The first series that has a categories slot decides every label; an index past its end
		// or a null entry gives an empty label. Only when no series has one are categories
		// numbered, so index 0 shows as 1.
		for (int s = 0; s < seriesCount(); s++) {
			String[] c = data.getStrings(ChartDataSheet.COLUMN_CATEGORIES, s);
			if (c != null) {
				return i < c.length && c[i] != null ? c[i] : "";
			}
		}
		return Integer.toString(i + 1);
	}

	private Color seriesColor(int s, boolean line) {
		// A color in the series' data format wins; otherwise series 9 gets LINE_COLORS[1] in line
		// styles or PALETTE[9] for fills.
		if (document != null && s < document.getSeriesCount()) {
			ChartSeries.DataFormat f = document.getSeries(s).getDataFormat();
			if (f != null && f.getColor() != null) {
				return f.getColor();
			}
		}
		return line ? LINE_COLORS[s % LINE_COLORS.length] : PALETTE[s % PALETTE.length];
	}

	// ---- painting

	protected void paintComponent(Graphics g0) {
		// Works on a copy so the antialiasing hint and font stay off the caller's Graphics; the
		// copy is released in finally even if painting throws.
		Graphics2D g = (Graphics2D) g0.create();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setFont(getFont());
			paintChart(g, new Rectangle(0, 0, getWidth(), getHeight()));
		} finally {
			g.dispose();
		}
	}

	/** Draws the whole chart into the bounds. */
	public void paintChart(Graphics2D g, Rectangle bounds) {
		// Below 4 pixels in either direction nothing is drawn, not even the background.
		if (bounds.width < 4 || bounds.height < 4) {
			return;
		}
		ChartFormat area = document == null ? null : document.getChartArea().getFormat();
		// Fill and border come from the chart area format, defaulting to white and black; the
		// border is skipped only when the format has a border marked invisible.
		g.setColor(area != null && area.getFillColor() != null ? area.getFillColor() : Color.white);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		if (area == null || area.getBorder() == null || area.getBorder().isVisible()) {
			g.setColor(area != null && area.getBorder() != null && area.getBorder().getColor() != null
					? area.getBorder().getColor() : Color.black);
			// Width and height minus 1 keep the right and bottom edges inside the bounds.
			g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		}
		if (document == null) {
			return;
		}
		// r is the layout space left after an 8-pixel margin; the title and legend each cut their
		// share from it before the plot gets the rest.
		Rectangle r = new Rectangle(bounds.x + 8, bounds.y + 8, bounds.width - 16, bounds.height - 16);
		FontMetrics fm = g.getFontMetrics();
		if (document.hasTitle()) {
			Font old = g.getFont();
			// The title is bold and 3 points larger, centered, and pushes r down by its line
			// height plus 4; the old font is restored for everything after it.
			g.setFont(old.deriveFont(Font.BOLD, old.getSize2D() + 3));
			FontMetrics tfm = g.getFontMetrics();
			g.setColor(Color.black);
			String t = document.getTitle();
			g.drawString(t, r.x + (r.width - tfm.stringWidth(t)) / 2, r.y + tfm.getAscent());
			r.y += tfm.getHeight() + 4;
			r.height -= tfm.getHeight() + 4;
			g.setFont(old);
		}
		int type = getChartType();
		int n = seriesCount();
		// With no series only the background, border and title are drawn.
		if (n == 0) {
			return;
		}
		if (document.isLegendVisible()) {
			r = paintLegend(g, r, type, fm);
		}
		// After the legend, space under 10 pixels in either direction gets no plot.
		if (r.width < 10 || r.height < 10) {
			return;
		}
		switch (type) {
		case ChartTypeUtil.PIE:
		case ChartTypeUtil.DOUGHNUT:
			paintPie(g, r, type == ChartTypeUtil.DOUGHNUT);
			break;
		case ChartTypeUtil.SCATTER:
		case ChartTypeUtil.BUBBLE:
			paintXY(g, r, type == ChartTypeUtil.BUBBLE);
			break;
		case ChartTypeUtil.RADAR:
			paintRadar(g, r);
			break;
		// Every other type, such as column, bar, line or area, goes to the category painter.
		default:
			paintCategoryChart(g, r, type);
		}
	}

	private Rectangle paintLegend(Graphics2D g, Rectangle r, int type, FontMetrics fm) {
		boolean pie = ChartTypeUtil.isPieType(type);
		// A pie legend lists the categories of the first series, one row per value, to match the
		// slices; other charts list one row per series.
		int count = pie ? (seriesCount() > 0 ? values(0).length : 0) : seriesCount();
		if (count == 0) {
			return r;
		}
		String[] labels = new String[count];
		int w = 0;
		for (int i = 0; i < count; i++) {
			labels[i] = pie ? category(i) : seriesName(i);
			w = Math.max(w, fm.stringWidth(labels[i]));
		}
		int rowH = fm.getHeight() + 2;
		// The box is the widest label plus 30 pixels for swatch and padding, capped at half of r:
		// 60-pixel labels give 90, or 75 when r is 150 wide.
		int lw = w + 30;
		int lh = count * rowH + 8;
		if (lw > r.width / 2) {
			lw = r.width / 2;
		}
		int x = r.x + r.width - lw;
		// Centered vertically, but never above r's top when the box is taller than r.
		int y = r.y + Math.max(0, (r.height - lh) / 2);
		g.setColor(Color.white);
		g.fillRect(x, y, lw, lh);
		g.setColor(Color.black);
		g.drawRect(x, y, lw, lh);
		// Line, scatter and radar charts show a short line with a marker in line colors; the
		// others show a filled square with a black outline.
		boolean lineType = type == ChartTypeUtil.LINE || type == ChartTypeUtil.SCATTER || type == ChartTypeUtil.RADAR;
		for (int i = 0; i < count; i++) {
			int cy = y + 4 + i * rowH;
			Color c = pie ? PALETTE[i % PALETTE.length] : seriesColor(i, lineType);
			if (lineType) {
				g.setColor(c);
				g.drawLine(x + 4, cy + rowH / 2, x + 18, cy + rowH / 2);
				g.fillRect(x + 9, cy + rowH / 2 - 2, 5, 5);
			} else {
				g.setColor(c);
				g.fillRect(x + 6, cy + 3, 8, 8);
				g.setColor(Color.black);
				g.drawRect(x + 6, cy + 3, 8, 8);
			}
			g.setColor(Color.black);
			g.drawString(labels[i], x + 22, cy + fm.getAscent());
		}
		// The plot keeps r minus the legend width and an 8-pixel gap.
		return new Rectangle(r.x, r.y, r.width - lw - 8, r.height);
	}

	/** Lowest and highest value over all series, always including 0. */
	private double[] valueRange(boolean stacked) {
		// Starting min and max at 0 keeps zero inside the axis. Stacked ranges sum each category's
		// positives and negatives apart: values 3, -2 and 4 stack to 7 and -2, while unstacked
		// they give -2 and 4.
		double min = 0;
		double max = 0;
		int cats = categoryCount();
		for (int c = 0; c < cats; c++) {
			double pos = 0;
			double neg = 0;
			for (int s = 0; s < seriesCount(); s++) {
				Double[] v = values(s);
				if (c < v.length && v[c] != null) {
					double d = v[c].doubleValue();
					if (stacked) {
						if (d >= 0) {
							pos += d;
						} else {
							neg += d;
						}
					} else {
						min = Math.min(min, d);
						max = Math.max(max, d);
					}
				}
			}
			if (stacked) {
				min = Math.min(min, neg);
				max = Math.max(max, pos);
			}
		}
		return niceRange(min, max);
	}

	/** Widens the range to round steps: {min, max, step}. */
	private static double[] niceRange(double min, double max) {
		// Equal ends would give a zero span, so the range is widened by 1.
		if (max == min) {
			max = min + 1;
		}
		// The raw step splits the span in five; its power of ten is found and the step is snapped
		// to 1, 2, 5 or 10 times it. For 0 to 37: raw 7.4, magnitude 1, step 10, axis 0 to 40.
		double raw = (max - min) / 5;
		double mag = Math.pow(10, Math.floor(Math.log(raw) / Math.log(10)));
		double norm = raw / mag;
		double step = (norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10) * mag;
		// Ends are rounded outward to whole steps, so the axis starts and ends on multiples of the
		// step.
		double lo = Math.floor(min / step) * step;
		double hi = Math.ceil(max / step) * step;
		// Keeps the span non-zero for the later divisions by hi minus lo.
		if (hi == lo) {
			hi = lo + step;
		}
		return new double[] {lo, hi, step};
	}

	private static String label(double d) {
		// Whole numbers within 1e-9 print without decimals, so 40.0 shows as 40; others are
		// rounded to 6 decimals, turning 0.30000000000000004 into 0.3. Magnitudes of 1e15 and
		// above use the decimal form.
		if (Math.abs(d - Math.rint(d)) < 1e-9 && Math.abs(d) < 1e15) {
			return Long.toString(Math.round(d));
		}
		return Double.toString(Math.round(d * 1e6) / 1e6);
	}

	private void paintCategoryChart(Graphics2D g, Rectangle r, int type) {
		// Only BAR lays the categories down the left side with values running right; the first
		// group's stacked option is ignored for lines.
		boolean horizontal = type == ChartTypeUtil.BAR;
		ChartGroup group = document.getGroup(0);
		boolean stacked = group.getTypeOptions().isStacked() && type != ChartTypeUtil.LINE;
		double[] range = valueRange(stacked);
		FontMetrics fm = g.getFontMetrics();
		// At least one category, so the slot width below never divides by zero.
		int cats = Math.max(1, categoryCount());
		// space for the value labels and the category labels
		int valueLabelW = Math.max(fm.stringWidth(label(range[0])), fm.stringWidth(label(range[1]))) + 6;
		// valueLabelW is the widest end-of-axis label plus 6 pixels, the left margin of vertical
		// charts.
		Rectangle p;
		// Bars put category labels in the left margin instead, limited to a third of r; both
		// layouts reserve a text line below the plot for labels.
		if (horizontal) {
			int catW = 0;
			for (int c = 0; c < cats; c++) {
				catW = Math.max(catW, fm.stringWidth(category(c)));
			}
			catW = Math.min(catW + 6, r.width / 3);
			p = new Rectangle(r.x + catW, r.y + 4, r.width - catW - 8, r.height - fm.getHeight() - 8);
		} else {
			p = new Rectangle(r.x + valueLabelW, r.y + 4, r.width - valueLabelW - 4, r.height - fm.getHeight() - 8);
		}
		p = withAxisTitles(g, p, horizontal);
		if (p.width < 4 || p.height < 4) {
			return;
		}
		g.setColor(PLOT_FILL);
		g.fillRect(p.x, p.y, p.width, p.height);
		// value gridlines and labels
		for (double v = range[0]; v <= range[1] + range[2] / 2; v += range[2]) {
			// Each tick gets a gray gridline across the plot and a black label, below the plot for
			// bars and left of it otherwise.
			g.setColor(GRID);
			String s = label(v);
			if (horizontal) {
				int x = p.x + (int) Math.round((v - range[0]) / (range[1] - range[0]) * p.width);
				g.drawLine(x, p.y, x, p.y + p.height);
				g.setColor(Color.black);
				g.drawString(s, x - fm.stringWidth(s) / 2, p.y + p.height + fm.getAscent() + 2);
			} else {
				int y = p.y + p.height - (int) Math.round((v - range[0]) / (range[1] - range[0]) * p.height);
				g.drawLine(p.x, y, p.x + p.width, y);
				g.setColor(Color.black);
				g.drawString(s, p.x - fm.stringWidth(s) - 4, y + fm.getAscent() / 2 - 1);
			}
		}
		g.setColor(Color.black);
		g.drawRect(p.x, p.y, p.width, p.height);
		// category labels
		double slot = (horizontal ? p.height : p.width) / (double) cats;
		// slot is each category's share of the category axis: 400 pixels and 5 categories give 80,
		// with centers at 40, 120 and so on.
		for (int c = 0; c < cats; c++) {
			String s = category(c);
			if (horizontal) {
				int y = p.y + (int) ((c + 0.5) * slot);
				g.drawString(s, p.x - fm.stringWidth(s) - 4, y + fm.getAscent() / 2 - 1);
			} else {
				int x = p.x + (int) ((c + 0.5) * slot);
				int sw = fm.stringWidth(s);
				// Labels wider than their slot are thinned to every ceil(width/slot)-th one:
				// 100-pixel labels in 40-pixel slots show categories 0, 3, 6 and so on.
				if (sw < slot || c % Math.max(1, (int) Math.ceil(sw / slot)) == 0) {
					g.drawString(s, x - sw / 2, p.y + p.height + fm.getAscent() + 2);
				}
			}
		}
		int n = seriesCount();
		if (type == ChartTypeUtil.COLUMN || type == ChartTypeUtil.BAR) {
			// Running stack heights per category, positive and negative apart, so negative values
			// stack down from zero while positive ones stack up.
			double[] posBase = new double[cats];
			double[] negBase = new double[cats];
			// A stacked bar is one bar at 60% of the slot, centered; otherwise 70% of the slot is
			// shared by the series after a 15% margin. With slot 80 and two series each bar is 28
			// wide, at offsets 12 and 40.
			double barW = stacked ? slot * 0.6 : slot * 0.7 / n;
			for (int s = 0; s < n; s++) {
				Double[] v = values(s);
				g.setColor(seriesColor(s, false));
				for (int c = 0; c < v.length && c < cats; c++) {
					if (v[c] == null) {
						continue;
					}
					double d = v[c].doubleValue();
					double from = 0;
					if (stacked) {
						// from is the stack top before this value, read before the running base is
						// advanced.
						from = d >= 0 ? posBase[c] : negBase[c];
						if (d >= 0) {
							posBase[c] += d;
						} else {
							negBase[c] += d;
						}
					}
					double offset = stacked ? (slot - barW) / 2 : slot * 0.15 + s * barW;
					Rectangle bar = barRect(p, horizontal, range, c * slot + offset, barW, from, from + d);
					g.setColor(seriesColor(s, false));
					g.fill(bar);
					g.setColor(Color.black);
					g.draw(bar);
				}
			}
		} else if (type == ChartTypeUtil.AREA) {
			// base holds the top of all series drawn so far at each category, the floor of the
			// next stacked area.
			double[] base = new double[cats];
			for (int s = 0; s < n; s++) {
				Double[] v = values(s);
				GeneralPath path = new GeneralPath();
				int[] xs = new int[cats];
				for (int c = 0; c < cats; c++) {
					// Areas spread categories edge to edge rather than at slot centers, a single
					// category sitting in the middle.
					xs[c] = p.x + (int) (cats == 1 ? p.width / 2 : c * (p.width / (double) (cats - 1)));
				}
				// Missing values count as 0. The path runs along the tops left to right, back
				// along the floor (the previous stack, or zero) right to left, and is closed.
				for (int c = 0; c < cats; c++) {
					double d = (c < v.length && v[c] != null) ? v[c].doubleValue() : 0;
					double top = stacked ? base[c] + d : d;
					float y = valueY(p, range, top);
					if (c == 0) {
						path.moveTo(xs[c], y);
					} else {
						path.lineTo(xs[c], y);
					}
				}
				for (int c = cats - 1; c >= 0; c--) {
					path.lineTo(xs[c], valueY(p, range, stacked ? base[c] : 0));
				}
				path.closePath();
				g.setColor(seriesColor(s, false));
				g.fill(path);
				g.setColor(Color.black);
				g.draw(path);
				// The floor rises only after drawing, so the next series sits on this one; areas
				// are drawn in series order and later ones cover earlier ones where they overlap.
				if (stacked) {
					for (int c = 0; c < cats; c++) {
						base[c] += (c < v.length && v[c] != null) ? v[c].doubleValue() : 0;
					}
				}
			}
		} else {
			Stroke old = g.getStroke();
			// Lines use a 2-pixel stroke, restored after all series are drawn.
			g.setStroke(new BasicStroke(2f));
			for (int s = 0; s < n; s++) {
				Double[] v = values(s);
				Color c0 = seriesColor(s, true);
				g.setColor(c0);
				int px = -1;
				int py = -1;
				for (int c = 0; c < v.length && c < cats; c++) {
					if (v[c] == null) {
						// A missing value breaks the line: the next point starts a new segment
						// instead of joining across the gap.
						px = -1;
						continue;
					}
					// Points sit at slot centers, in line with the category labels.
					int x = p.x + (int) ((c + 0.5) * slot);
					int y = (int) valueY(p, range, v[c].doubleValue());
					if (px >= 0) {
						g.drawLine(px, py, x, y);
					}
					g.fillRect(x - 3, y - 3, 7, 7);
					px = x;
					py = y;
				}
			}
			g.setStroke(old);
		}
	}

	/** Adds the axis titles of the first group around the plot area and returns what is left. */
	private Rectangle withAxisTitles(Graphics2D g, Rectangle p, boolean horizontal) {
		FontMetrics fm = g.getFontMetrics();
		String xTitle = document.getCategoryAxisTitle();
		String yTitle = document.getValueAxisTitle();
		g.setColor(Color.black);
		// A category-axis title takes one text line off the plot's bottom and is drawn below the
		// row of tick labels.
		if (xTitle != null && xTitle.length() > 0) {
			p = new Rectangle(p.x, p.y, p.width, p.height - fm.getHeight());
			g.drawString(xTitle, p.x + (p.width - fm.stringWidth(xTitle)) / 2,
					p.y + p.height + fm.getHeight() * 2 + 2);
		}
		if (yTitle != null && yTitle.length() > 0) {
			// The value-axis title is drawn on a copy rotated a quarter turn counterclockwise
			// about a point one line left of the plot, so it reads bottom to top; the plot then
			// moves right by one line height.
			Graphics2D g2 = (Graphics2D) g.create();
			int cx = p.x - fm.getHeight();
			int cy = p.y + p.height / 2;
			g2.rotate(-Math.PI / 2, cx, cy);
			g2.drawString(yTitle, cx - fm.stringWidth(yTitle) / 2, cy);
			g2.dispose();
			p = new Rectangle(p.x + fm.getHeight(), p.y, p.width - fm.getHeight(), p.height);
		}
		return p;
	}

	/**
	 * Maps a value linearly onto the plot height with the low end at the bottom: with y 10, height
	 * 200 and range 0 to 40, the value 10 lands at 160.
	 */
	private static float valueY(Rectangle p, double[] range, double v) {
		return (float) (p.y + p.height - (v - range[0]) / (range[1] - range[0]) * p.height);
	}

	private static Rectangle barRect(Rectangle p, boolean horizontal, double[] range, double pos, double size,
			double from, double to) {
		// Ends are ordered so negative values, whose to lies below from, still give a positive
		// size; both sizes are at least 1 pixel so zero values stay visible. pos and size are
		// offsets along the category axis.
		double lo = Math.min(from, to);
		double hi = Math.max(from, to);
		double span = range[1] - range[0];
		if (horizontal) {
			int x0 = p.x + (int) Math.round((lo - range[0]) / span * p.width);
			int x1 = p.x + (int) Math.round((hi - range[0]) / span * p.width);
			return new Rectangle(x0, p.y + (int) pos, Math.max(1, x1 - x0), Math.max(1, (int) size));
		}
		// Vertical bars take their top from the higher value because screen y grows downward.
		int y0 = p.y + p.height - (int) Math.round((hi - range[0]) / span * p.height);
		int y1 = p.y + p.height - (int) Math.round((lo - range[0]) / span * p.height);
		return new Rectangle(p.x + (int) pos, y0, Math.max(1, (int) size), Math.max(1, y1 - y0));
	}

	private void paintPie(Graphics2D g, Rectangle r, boolean doughnut) {
		// Only the first series is drawn, and only its positive values count toward the total and
		// get slices.
		Double[] v = values(0);
		double total = 0;
		for (int i = 0; i < v.length; i++) {
			if (v[i] != null && v[i].doubleValue() > 0) {
				total += v[i].doubleValue();
			}
		}
		int d = Math.min(r.width, r.height) - 8;
		// Nothing is drawn when the circle has no room or no value is positive.
		if (d <= 0 || total <= 0) {
			return;
		}
		double x = r.x + (r.width - d) / 2.0;
		double y = r.y + (r.height - d) / 2.0;
		// Slices start at 12 o'clock and negative extents run clockwise: values 1 and 3 give a
		// total of 4, so the first slice spans -90 degrees and the second -270.
		double start = 90;
		for (int i = 0; i < v.length; i++) {
			if (v[i] == null || v[i].doubleValue() <= 0) {
				continue;
			}
			double extent = -v[i].doubleValue() / total * 360.0;
			Arc2D arc = new Arc2D.Double(x, y, d, d, start, extent, Arc2D.PIE);
			// Colors follow the value index, skipped values included, so they match the pie
			// legend.
			g.setColor(PALETTE[i % PALETTE.length]);
			g.fill(arc);
			g.setColor(Color.black);
			g.draw(arc);
			start += extent;
		}
		if (doughnut) {
			// The hole is half the diameter, inset by a quarter on each side so it stays centered.
			double h = d / 2.0;
			Ellipse2D hole = new Ellipse2D.Double(x + h / 2, y + h / 2, h, h);
			g.setColor(Color.white);
			g.fill(hole);
			g.setColor(Color.black);
			g.draw(hole);
		}
	}

	private void paintXY(Graphics2D g, Rectangle r, boolean bubble) {
		int n = seriesCount();
		double xmin = Double.MAX_VALUE;
		double xmax = -Double.MAX_VALUE;
		double maxSize = 0;
		// First pass: the X extent over every value index, missing Y values included, and the
		// largest absolute bubble size, which scales every bubble.
		for (int s = 0; s < n; s++) {
			Double[] v = values(s);
			Double[] xs = data.getValues(ChartDataSheet.COLUMN_CATEGORIES, s);
			Double[] bs = data.getValues(ChartDataSheet.COLUMN_BUBBLES, s);
			for (int i = 0; i < v.length; i++) {
				double x = xValue(xs, i);
				xmin = Math.min(xmin, x);
				xmax = Math.max(xmax, x);
				if (bs != null && i < bs.length && bs[i] != null) {
					maxSize = Math.max(maxSize, Math.abs(bs[i].doubleValue()));
				}
			}
		}
		// Still at its start value only when no series has any value entries; the chart then stays
		// empty.
		if (xmin == Double.MAX_VALUE) {
			return;
		}
		// The X axis always reaches down to 0: X values 3 to 12 become niceRange(0, 12), step 5,
		// axis 0 to 15.
		double[] xr = niceRange(Math.min(0, xmin), xmax);
		double[] yr = valueRange(false);
		FontMetrics fm = g.getFontMetrics();
		int lw = Math.max(fm.stringWidth(label(yr[0])), fm.stringWidth(label(yr[1]))) + 6;
		Rectangle p = new Rectangle(r.x + lw, r.y + 4, r.width - lw - 4, r.height - fm.getHeight() - 8);
		p = withAxisTitles(g, p, false);
		if (p.width < 4 || p.height < 4) {
			return;
		}
		g.setColor(PLOT_FILL);
		g.fillRect(p.x, p.y, p.width, p.height);
		// The half-step tolerance on the bound keeps the last tick despite floating-point drift: 0
		// to 40 by 10 draws 0, 10, 20, 30 and 40.
		for (double v = yr[0]; v <= yr[1] + yr[2] / 2; v += yr[2]) {
			int y = (int) valueY(p, yr, v);
			g.setColor(GRID);
			g.drawLine(p.x, y, p.x + p.width, y);
			g.setColor(Color.black);
			String s = label(v);
			g.drawString(s, p.x - fm.stringWidth(s) - 4, y + fm.getAscent() / 2 - 1);
		}
		for (double v = xr[0]; v <= xr[1] + xr[2] / 2; v += xr[2]) {
			int x = p.x + (int) Math.round((v - xr[0]) / (xr[1] - xr[0]) * p.width);
			String s = label(v);
			g.drawString(s, x - fm.stringWidth(s) / 2, p.y + p.height + fm.getAscent() + 2);
		}
		g.drawRect(p.x, p.y, p.width, p.height);
		// The largest bubble gets a radius of an eighth of the smaller plot side, and radii grow
		// with the square root of size so bubble area tracks it: size 25 against a largest of 100
		// gives half that radius.
		double maxR = Math.min(p.width, p.height) / 8.0;
		for (int s = 0; s < n; s++) {
			Double[] v = values(s);
			Double[] xs = data.getValues(ChartDataSheet.COLUMN_CATEGORIES, s);
			Double[] bs = data.getValues(ChartDataSheet.COLUMN_BUBBLES, s);
			for (int i = 0; i < v.length; i++) {
				// Points without a Y value are skipped; missing X values fall back to their
				// 1-based position.
				if (v[i] == null) {
					continue;
				}
				double x = p.x + (xValue(xs, i) - xr[0]) / (xr[1] - xr[0]) * p.width;
				double y = valueY(p, yr, v[i].doubleValue());
				if (bubble) {
					double size = (bs != null && i < bs.length && bs[i] != null) ? Math.abs(bs[i].doubleValue()) : 0;
					double rad = maxSize > 0 ? Math.sqrt(size / maxSize) * maxR : 0;
					Ellipse2D e = new Ellipse2D.Double(x - rad, y - rad, rad * 2, rad * 2);
					g.setColor(seriesColor(s, false));
					g.fill(e);
					g.setColor(Color.black);
					g.draw(e);
				} else {
					g.setColor(seriesColor(s, true));
					g.fill(new Rectangle((int) x - 3, (int) y - 3, 7, 7));
				}
			}
		}
	}

	/** The X value of point i: its number in xs, else its position 1, 2, 3, ... */
	private static double xValue(Double[] xs, int i) {
		if (xs != null && i < xs.length && xs[i] != null) {
			return xs[i].doubleValue();
		}
		return i + 1;
	}

	private void paintRadar(Graphics2D g, Rectangle r) {
		int cats = categoryCount();
		if (cats < 1) {
			return;
		}
		double[] range = valueRange(false);
		FontMetrics fm = g.getFontMetrics();
		// The radius leaves a text line plus 4 pixels around the web for category labels; nothing
		// is drawn unless it exceeds 4 pixels.
		double radius = Math.min(r.width, r.height) / 2.0 - fm.getHeight() - 4;
		if (radius <= 4) {
			return;
		}
		double cx = r.x + r.width / 2.0;
		double cy = r.y + r.height / 2.0;
		g.setColor(GRID);
		// Rings start one step above the minimum, which sits at the center. Spokes start straight
		// up at -π/2 and, since screen y grows downward, proceed clockwise.
		for (double v = range[0] + range[2]; v <= range[1] + range[2] / 2; v += range[2]) {
			Polygon ring = new Polygon();
			double rr = (v - range[0]) / (range[1] - range[0]) * radius;
			for (int c = 0; c < cats; c++) {
				double a = -Math.PI / 2 + c * 2 * Math.PI / cats;
				ring.addPoint((int) (cx + Math.cos(a) * rr), (int) (cy + Math.sin(a) * rr));
			}
			g.drawPolygon(ring);
		}
		g.setColor(Color.black);
		for (int c = 0; c < cats; c++) {
			double a = -Math.PI / 2 + c * 2 * Math.PI / cats;
			g.drawLine((int) cx, (int) cy, (int) (cx + Math.cos(a) * radius), (int) (cy + Math.sin(a) * radius));
			String s = category(c);
			int lx = (int) (cx + Math.cos(a) * (radius + 6));
			int ly = (int) (cy + Math.sin(a) * (radius + 6));
			// Labels left of center are right-aligned, those right of it left-aligned and
			// near-vertical ones centered; labels below center move down by the ascent to clear
			// the web.
			g.drawString(s, lx - (Math.cos(a) < -0.1 ? fm.stringWidth(s) : Math.cos(a) > 0.1 ? 0 : fm.stringWidth(s) / 2),
					ly + (Math.sin(a) > 0.1 ? fm.getAscent() : 0));
		}
		Stroke old = g.getStroke();
		g.setStroke(new BasicStroke(2f));
		for (int s = 0; s < seriesCount(); s++) {
			Double[] v = values(s);
			Polygon poly = new Polygon();
			for (int c = 0; c < cats; c++) {
				// A missing value is drawn at the range minimum, the center of the web.
				double d = (c < v.length && v[c] != null) ? v[c].doubleValue() : range[0];
				double rr = (d - range[0]) / (range[1] - range[0]) * radius;
				double a = -Math.PI / 2 + c * 2 * Math.PI / cats;
				poly.addPoint((int) (cx + Math.cos(a) * rr), (int) (cy + Math.sin(a) * rr));
			}
			g.setColor(seriesColor(s, true));
			g.drawPolygon(poly);
		}
		g.setStroke(old);
	}
}
