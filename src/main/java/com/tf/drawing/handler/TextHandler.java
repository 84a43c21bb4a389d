package com.tf.drawing.handler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import com.tf.drawing.DrawingConstants;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ViewportModel;

/**
 * The handler that paints over the sheet view what the drawing tools show besides the shapes:
 * the handles of the selected shapes and the outlines ("ranges", in logical pixels) of a gesture
 * under way, such as shapes being dragged, a new shape being drawn or a shape whose text is
 * edited. The view calls {@link #paintTextRanges(Graphics2D)} after painting its cells.
 */
public class TextHandler extends SelectionHandler {

	static final int HANDLE = 7;
	static final int ROTATE_OFFSET = 16;

	private static final Stroke DASH = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
		new float[] { 3f, 3f }, 0f);

	private final List ranges = new ArrayList();
	private boolean ellipse;

	public TextHandler() {
	}

	public TextHandler(DrawingMainBean owner) {
		super(owner);
	}

	public TextHandler getTextHandler() {
		return this;
	}

	/** The outlines shown, logical pixel rectangles. */
	public List getRanges() {
		return new ArrayList(ranges);
	}

	public void setRange(Rectangle r) {
		ranges.clear();
		if (r != null) {
			ranges.add(new Rectangle(r));
		}
	}

	public void addRange(Rectangle r) {
		if (r != null) {
			ranges.add(new Rectangle(r));
		}
	}

	public void clearRanges() {
		ranges.clear();
	}

	/** Outlines drawn as ellipses instead of rectangles. */
	public void setEllipse(boolean ellipse) {
		this.ellipse = ellipse;
	}

	/** Paints the handles of the selected shapes and the outlines of the gesture. */
	public void paintTextRanges(Graphics2D g) {
		ViewportModel vp = getViewport();
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			paintSelection(g2, vp);
			if (!ranges.isEmpty()) {
				g2.setStroke(DASH);
				for (int i = 0; i < ranges.size(); i++) {
					Rectangle r = toView(vp, (Rectangle) ranges.get(i));
					g2.setColor(Color.white);
					paintOutline(g2, r, 1);
					g2.setColor(Color.black);
					paintOutline(g2, r, 0);
				}
			}
		} finally {
			g2.dispose();
		}
	}

	private void paintOutline(Graphics2D g, Rectangle r, int shift) {
		if (ellipse) {
			g.drawOval(r.x + shift, r.y + shift, r.width, r.height);
		} else {
			g.drawRect(r.x + shift, r.y + shift, r.width, r.height);
		}
	}

	/** The handles of the selected shapes of the current sheet. */
	protected void paintSelection(Graphics2D g, ViewportModel vp) {
		IShapeList list = getShapes();
		if (list == null || vp == null) {
			return;
		}
		for (int i = 0; i < list.getShapeCount(); i++) {
			DrawingShape s = list.getShape(i);
			if (!s.isActive() || s.isHidden()) {
				continue;
			}
			Rectangle r = toView(vp, s.getBounds());
			boolean line = s.getShapeType() == DrawingConstants.TYPE_LINE;
			if (!line) {
				g.setColor(Color.gray);
				g.drawRect(r.x, r.y, r.width, r.height);
			}
			int[][] pts = handlePoints(r, line);
			for (int k = 0; k < pts.length; k++) {
				if (pts[k] == null) {
					continue;
				}
				int x = pts[k][0] - HANDLE / 2;
				int y = pts[k][1] - HANDLE / 2;
				if (k == 8) {
					g.setColor(Color.green);
					g.fillOval(x, y, HANDLE, HANDLE);
					g.setColor(Color.black);
					g.drawOval(x, y, HANDLE, HANDLE);
				} else {
					g.setColor(Color.white);
					g.fillRect(x, y, HANDLE, HANDLE);
					g.setColor(Color.black);
					g.drawRect(x, y, HANDLE, HANDLE);
				}
			}
		}
	}

	/**
	 * The centres of the handles of view bounds, indexed by part code: 0 to 7 clockwise from the
	 * top left corner, 8 the rotation handle. A line has only its two end handles (0 and 4).
	 */
	static int[][] handlePoints(Rectangle r, boolean line) {
		int x1 = r.x;
		int y1 = r.y;
		int x2 = r.x + r.width;
		int y2 = r.y + r.height;
		int cx = r.x + r.width / 2;
		int cy = r.y + r.height / 2;
		int[][] p = new int[9][];
		p[0] = new int[] { x1, y1 };
		p[4] = new int[] { x2, y2 };
		if (!line) {
			p[1] = new int[] { cx, y1 };
			p[2] = new int[] { x2, y1 };
			p[3] = new int[] { x2, cy };
			p[5] = new int[] { cx, y2 };
			p[6] = new int[] { x1, y2 };
			p[7] = new int[] { x1, cy };
			p[8] = new int[] { cx, y1 - ROTATE_OFFSET };
		}
		return p;
	}
}
