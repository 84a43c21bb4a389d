package com.tf.drawing;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CoordinateConverter;

/**
 * A view of a sheet's drawing layer. It turns shape positions into the sheet's pixels at the
 * view's zoom and back: logical bounds (zoom 1.0, from cell A1) come from {@link #getBounds},
 * scaled bounds from {@link #getScaledBounds}, and a point of the view is the scaled point minus
 * {@link #getViewOrigin()}.
 */
public interface ViewportModel {

	/** The sheet shown. */
	ActiveSheet getSheet();

	/** The zoom of the view, 1.0 for 100%; by default the sheet's zoom. */
	default float getZoom() {
		ActiveSheet s = getSheet();
		float z = s == null ? 1f : s.getZoom();
		return z > 0 ? z : 1f;
	}

	/** The scaled sheet pixel shown at the view's top left corner; (0, 0) unless scrolled. */
	default Point getViewOrigin() {
		return new Point(0, 0);
	}

	/**
	 * Logical pixel bounds of a shape, a cell anchor ({@link CoordinateConverter}) or a rectangle
	 * in twips.
	 */
	default Rectangle getBounds(Object o) {
		if (o instanceof CoordinateConverter) {
			CoordinateConverter cc = (CoordinateConverter) o;
			if (cc.getAnchor() == null) {
				return new Rectangle();
			}
			if (cc.getSheet() == null) {
				return new CoordinateConverter(getSheet(), cc.getAnchor()).getBounds(1f);
			}
			return cc.getBounds(1f);
		}
		if (o instanceof IShape) {
			return ((IShape) o).getBounds();
		}
		if (o instanceof Rectangle) {
			return DrawingShape.twipsToPixels((Rectangle) o);
		}
		return new Rectangle();
	}

	/** Logical bounds scaled to the zoom of the view. */
	default Rectangle getScaledBounds(Rectangle r) {
		float z = getZoom();
		int x1 = Math.round(r.x * z);
		int y1 = Math.round(r.y * z);
		int x2 = Math.round((r.x + r.width) * z);
		int y2 = Math.round((r.y + r.height) * z);
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	/** Scaled bounds back to logical bounds. */
	default Rectangle getLogicalBounds(Rectangle r) {
		float z = getZoom();
		int x1 = Math.round(r.x / z);
		int y1 = Math.round(r.y / z);
		int x2 = Math.round((r.x + r.width) / z);
		int y2 = Math.round((r.y + r.height) / z);
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	/** Bounds of a shape in the view's own pixels. */
	default Rectangle getViewBounds(Object shape) {
		Rectangle r = getScaledBounds(getBounds(shape));
		Point o = getViewOrigin();
		r.translate(-o.x, -o.y);
		return r;
	}

	/** The view of a shape; this default builds a plain one. */
	default ShapeView getShapeView(Object shape) {
		return shape instanceof DrawingElement ? new ShapeView((DrawingElement) shape, this) : null;
	}

	/**
	 * The viewport for the children of a group. Children work out their own bounds through the
	 * group, so by default it is this viewport.
	 */
	default ViewportModel getChildViewport(GroupShape group) {
		return this;
	}

	/**
	 * Paints the shapes that meet the scaled bounds into an image of that size. With a shape
	 * only that shape is painted, otherwise every shape of the sheet.
	 */
	default DrawingPreview createImage(Object shape, Rectangle scaled) {
		int w = Math.max(1, scaled.width);
		int h = Math.max(1, scaled.height);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.translate(-scaled.x, -scaled.y);
			if (shape instanceof DrawingElement) {
				paintShape(g, (DrawingElement) shape, scaled);
			} else if (getSheet() != null && getSheet().getShapeList() != null) {
				IShapeList list = getSheet().getShapeList();
				for (int i = 0; i < list.getShapeCount(); i++) {
					paintShape(g, list.getShape(i), scaled);
				}
			}
		} finally {
			g.dispose();
		}
		return new DrawingPreview(img, scaled);
	}

	/** Paints one shape when it meets the scaled area. */
	default void paintShape(Graphics2D g, DrawingElement shape, Rectangle scaledArea) {
		Rectangle r = getScaledBounds(shape.getBounds());
		Rectangle test = new Rectangle(r.x, r.y, Math.max(1, r.width), Math.max(1, r.height));
		if (!shape.isHidden() && test.intersects(scaledArea)) {
			new ShapeView(shape, this).paint(g, r);
		}
	}

	/** Same as {@link #createImage(Object, Rectangle)}, giving the image only. */
	default Image createImage(Rectangle scaled) {
		return createImage(null, scaled).getImage();
	}

	/**
	 * The topmost visible shape under the mouse, with the part hit: {@link SelectionPart#BODY}
	 * inside, {@link SelectionPart#BORDER} on the outline of a shape, or {@link HitResult#NONE}.
	 */
	default HitResult findShape(MouseEvent e) {
		ActiveSheet sheet = getSheet();
		if (sheet == null || sheet.getShapeList() == null) {
			return HitResult.NONE;
		}
		Point o = getViewOrigin();
		int x = e.getX() + o.x;
		int y = e.getY() + o.y;
		IShapeList list = sheet.getShapeList();
		for (int i = list.getShapeCount() - 1; i >= 0; i--) {
			DrawingShape s = list.getShape(i);
			if (s.isHidden()) {
				continue;
			}
			Rectangle r = getScaledBounds(s.getBounds());
			Rectangle outer = new Rectangle(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
			if (!outer.contains(x, y)) {
				continue;
			}
			Rectangle inner = new Rectangle(r.x + 2, r.y + 2, r.width - 4, r.height - 4);
			if (s.getShapeType() == DrawingConstants.TYPE_LINE || !inner.contains(x, y)) {
				return new HitResult(SelectionPart.BORDER, s);
			}
			return new HitResult(SelectionPart.BODY, s);
		}
		return HitResult.NONE;
	}
}
