package com.tf.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * The view of one shape in a viewport. It paints the shape (fill, line, picture, text, rotation)
 * into bounds given in the viewport's scaled pixels.
 */
public class ShapeView {

	/** Fill of cell comment notes when they carry no format of their own. */
	public static final int NOTE_FILL = 0xFFFFE1;

	private DrawingElement element;
	private ViewportModel viewport;

	public ShapeView() {
	}

	public ShapeView(DrawingElement element, ViewportModel viewport) {
		this.element = element;
		this.viewport = viewport;
	}

	public DrawingElement getElement() {
		return element;
	}

	public void setElement(DrawingElement element) {
		this.element = element;
	}

	public ViewportModel getViewport() {
		return viewport;
	}

	public void setViewport(ViewportModel viewport) {
		this.viewport = viewport;
	}

	/** Starts an in-place edit of the shape's text; a plain view has none. */
	public void beginTextEdit() {
	}

	/** Ends an in-place edit of the shape's text; a plain view has none. */
	public void endTextEdit() {
	}

	/** Whether the shape's text is being edited in place (the editor then shows the text). */
	protected boolean isTextEditing() {
		return false;
	}

	/** The shape of the view, or null when its element is no drawing shape. */
	public DrawingShape getDrawingShape() {
		return element instanceof DrawingShape ? (DrawingShape) element : null;
	}

	/** The shape's bounds in the viewport's scaled pixels. */
	public Rectangle getViewBounds() {
		Rectangle r = element == null ? new Rectangle() : element.getBounds();
		return viewport == null ? r : viewport.getScaledBounds(r);
	}

	/** Paints the shape into its scaled bounds. */
	public void paint(Graphics2D g) {
		paint(g, getViewBounds());
	}

	public void paint(Graphics2D g, Rectangle r) {
		DrawingShape s = getDrawingShape();
		if (s == null || s.isHidden() || r.width < 0 || r.height < 0) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			double angle = s.getRotation();
			if (angle != 0) {
				g2.rotate(Math.toRadians(angle), r.getCenterX(), r.getCenterY());
			}
			if (s instanceof GroupShape) {
				paintChildren(g2, (GroupShape) s);
				return;
			}
			if (s instanceof ImageShape && ((ImageShape) s).getImage() != null) {
				g2.drawImage(((ImageShape) s).getImage(), r.x, r.y, r.width, r.height, null);
			} else {
				paintGeometry(g2, s, r);
			}
			if (s instanceof com.tf.ccdoc.ChartShape && ((com.tf.ccdoc.ChartShape) s).getChart() instanceof java.awt.Component) {
				paintChart(g2, (java.awt.Component) ((com.tf.ccdoc.ChartShape) s).getChart(), r);
			}
			if (!isTextEditing()) {
				paintText(g2, s, r);
			}
		} finally {
			g2.dispose();
		}
	}

	/** Draws the chart of a chart frame into the frame's bounds. */
	private static void paintChart(Graphics2D g, java.awt.Component chart, Rectangle r) {
		if (r.width <= 0 || r.height <= 0) {
			return;
		}
		if (chart.getParent() == null) {
			chart.setBounds(0, 0, r.width, r.height);
			layoutTree(chart);
		}
		Graphics2D cg = (Graphics2D) g.create(r.x, r.y, r.width, r.height);
		try {
			chart.print(cg);
		} finally {
			cg.dispose();
		}
	}

	private static void layoutTree(java.awt.Component c) {
		if (c instanceof java.awt.Container) {
			java.awt.Container container = (java.awt.Container) c;
			container.doLayout();
			for (int i = 0; i < container.getComponentCount(); i++) {
				layoutTree(container.getComponent(i));
			}
		}
	}

	private void paintChildren(Graphics2D g, GroupShape group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			new ShapeView(group.getChild(i), viewport).paint(g);
		}
	}

	private static ShapeFormat formatOf(DrawingShape s) {
		ShapeFormat f = s.getFormat();
		if (f != null) {
			return f;
		}
		f = new ShapeFormat(true);
		if (s.getProperty(com.tf.ccdoc.CommentRecord.KEY) != null) {
			f.setFillColor(NOTE_FILL);
		}
		if (s.getShapeType() == DrawingConstants.TYPE_LINE) {
			f.setFilled(false);
		}
		return f;
	}

	private void paintGeometry(Graphics2D g, DrawingShape s, Rectangle r) {
		ShapeFormat f = formatOf(s);
		float scale = viewport == null ? 1f : viewport.getZoom();
		g.setStroke(new BasicStroke(Math.max(1f, f.getLineWidth() * 4 / 3 * scale)));
		int type = s.getShapeType();
		if (type == DrawingConstants.TYPE_LINE) {
			if (f.isLined()) {
				g.setColor(new Color(f.getLineColor()));
				g.drawLine(r.x, r.y, r.x + r.width, r.y + r.height);
			}
			return;
		}
		if (f.isFilled()) {
			g.setColor(new Color(f.getFillColor()));
			if (type == DrawingConstants.TYPE_ELLIPSE) {
				g.fillOval(r.x, r.y, r.width, r.height);
			} else if (type == DrawingConstants.TYPE_ROUND_RECTANGLE) {
				g.fillRoundRect(r.x, r.y, r.width, r.height, r.width / 5, r.height / 5);
			} else {
				g.fillRect(r.x, r.y, r.width, r.height);
			}
		}
		if (f.isLined()) {
			g.setColor(new Color(f.getLineColor()));
			if (type == DrawingConstants.TYPE_ELLIPSE) {
				g.drawOval(r.x, r.y, r.width, r.height);
			} else if (type == DrawingConstants.TYPE_ROUND_RECTANGLE) {
				g.drawRoundRect(r.x, r.y, r.width, r.height, r.width / 5, r.height / 5);
			} else {
				g.drawRect(r.x, r.y, r.width, r.height);
			}
		}
	}

	private void paintText(Graphics2D g, DrawingShape s, Rectangle r) {
		ShapeText t = s.getText();
		String text = t == null ? null : t.toString();
		if (text == null || text.length() == 0) {
			return;
		}
		float scale = viewport == null ? 1f : viewport.getZoom();
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(1, Math.round(11 * scale))));
		AffineTransform keep = g.getTransform();
		g.clipRect(r.x, r.y, r.width + 1, r.height + 1);
		FontMetrics fm = g.getFontMetrics();
		int inset = Math.max(1, Math.round(3 * scale));
		int y = r.y + inset + fm.getAscent();
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length && y <= r.y + r.height; i++) {
			g.drawString(lines[i], r.x + inset, y);
			y += fm.getHeight();
		}
		g.setTransform(keep);
	}
}
