package com.tf.drawing.action;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ShapeList;

/**
 * Helpers of the drawing actions: their icons and tool tips by action key, the selected shapes of
 * a main bean, and repainting its view.
 */
public final class DrawingActionUtil {

	private static final int SIZE = 18;

	private DrawingActionUtil() {
	}

	public static String getIconPath(String key) {
		return DrawingActionResources.getIconPath(key);
	}

	public static String getToolTip(String key) {
		return DrawingActionResources.getToolTip(key);
	}

	/** The icon of an action: its image when there is one, else a small drawing of it. */
	public static Icon getIcon(String key) {
		String path = getIconPath(key);
		if (path != null) {
			URL url = DrawingActionUtil.class.getClassLoader().getResource(path);
			if (url != null) {
				return new ImageIcon(url);
			}
		}
		return new DrawnIcon(key);
	}

	/** The selected shapes of the main bean's sheet; empty when there is no sheet. */
	public static ShapeList getSelectedShapes(DrawingMainBean bean) {
		IShapeList list = getShapeList(bean);
		return list == null ? new ShapeList() : list.getSelectedShapes();
	}

	/** The shapes of the main bean's sheet, or null. */
	public static IShapeList getShapeList(DrawingMainBean bean) {
		if (bean == null) {
			return null;
		}
		try {
			return bean.getDrawingDocument() == null ? null : bean.getDrawingDocument().getShapeList();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Repaints the main bean's view and tells its mouse support that the shapes changed. */
	public static void repaint(DrawingMainBean bean) {
		if (bean == null) {
			return;
		}
		try {
			if (bean.getDrawingHandler() != null) {
				bean.getDrawingHandler().fireDrawingChanged(com.tf.drawing.handler.DrawingChangeEvent.SHAPES);
			}
			JComponent panel = bean.getViewPanel();
			if (panel != null) {
				panel.repaint();
			}
		} catch (RuntimeException e) {
			// no view yet
		}
	}

	/** A small drawing of a drawing action for toolbar buttons without an image. */
	static class DrawnIcon implements Icon {

		private final String key;

		DrawnIcon(String key) {
			this.key = key;
		}

		public int getIconWidth() {
			return SIZE;
		}

		public int getIconHeight() {
			return SIZE;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.translate(x, y);
				Color fg = c != null && !c.isEnabled() ? Color.gray : Color.darkGray;
				g2.setColor(fg);
				g2.setStroke(new BasicStroke(1.2f));
				if ("LINE".equals(key)) {
					g2.drawLine(3, 15, 15, 3);
				} else if ("ARROW".equals(key)) {
					g2.drawLine(3, 15, 15, 3);
					g2.fillPolygon(new int[] { 15, 9, 13 }, new int[] { 3, 5, 9 }, 3);
				} else if ("RECTANGLE".equals(key)) {
					g2.drawRect(3, 4, 12, 10);
				} else if ("ROUNDRECTANGLE".equals(key)) {
					g2.drawRoundRect(3, 4, 12, 10, 5, 5);
				} else if ("ELLIPSE".equals(key)) {
					g2.drawOval(3, 4, 12, 10);
				} else if ("TEXTBOX".equals(key) || "ADDTEXT".equals(key)) {
					g2.drawRect(2, 2, 14, 14);
					g2.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
					g2.drawString("A", 6, 13);
				} else if ("SELECTOBJECTS".equals(key)) {
					g2.fillPolygon(new int[] { 5, 5, 8, 10, 12, 10, 14 }, new int[] { 2, 15, 12, 16, 15, 11, 11 }, 7);
				} else if ("AUTOSHAPES".equals(key)) {
					g2.drawOval(2, 2, 8, 8);
					g2.drawRect(8, 8, 8, 8);
				} else if ("GROUP".equals(key) || "UNGROUP".equals(key)) {
					g2.drawRect(3, 3, 7, 7);
					g2.drawRect(8, 8, 7, 7);
				} else if ("LINECOLOR".equals(key)) {
					g2.drawLine(3, 12, 12, 3);
				} else {
					g2.drawRect(3, 3, 12, 12);
				}
			} finally {
				g2.dispose();
			}
		}
	}
}
