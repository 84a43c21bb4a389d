package com.tf.ccfilter;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.ShapeAnchor;

import java.awt.Rectangle;

/**
 * Anchors of rotated shapes. Files anchor a shape turned by about a quarter turn (45 to 135 or
 * 225 to 315 degrees) by the box it covers on the sheet, which has width and height swapped
 * around the shape's center.
 */
public final class ShapeAnchorUtil {

	private ShapeAnchorUtil() {
	}

	/**
	 * The anchor of shape s covering the cells under it when turned by angle degrees (0..360);
	 * the shape's own anchor is read from its ANCHOR property.
	 */
	public static CoordinateConverter rotatedAnchor(com.tf.drawing.ViewportModel model, double angle,
			com.tf.drawing.DrawingShape s) {
		Object o = s.getProperty(CoordinateConverter.ANCHOR);
		if (!(o instanceof CoordinateConverter)) {
			return null;
		}
		CoordinateConverter cc = (CoordinateConverter) o;
		double a = angle % 180;
		if (a < 45 || a >= 135) {
			return (CoordinateConverter) cc.clone();
		}
		ActiveSheet sheet = cc.getSheet();
		Rectangle r = cc.getBounds(1f);
		int cx = r.x + r.width / 2;
		int cy = r.y + r.height / 2;
		Rectangle turned = new Rectangle(cx - r.height / 2, cy - r.width / 2, r.height, r.width);
		if (turned.x < 0) {
			turned.x = 0;
		}
		if (turned.y < 0) {
			turned.y = 0;
		}
		int[] left = new int[2];
		int[] top = new int[2];
		int[] right = new int[2];
		int[] bottom = new int[2];
		CoordinateConverter.xToColumn(sheet, 1f, 0, turned.x, left);
		CoordinateConverter.yToRow(sheet, 1f, 0, turned.y, top);
		CoordinateConverter.xToColumn(sheet, 1f, 0, turned.x + turned.width, right);
		CoordinateConverter.yToRow(sheet, 1f, 0, turned.y + turned.height, bottom);
		ShapeAnchor anchor = new ShapeAnchor(top[0], rowOffset(sheet, top), left[0], columnOffset(sheet, left),
				bottom[0], rowOffset(sheet, bottom), right[0], columnOffset(sheet, right));
		return new CoordinateConverter(sheet, anchor);
	}

	private static int columnOffset(ActiveSheet sheet, int[] at) {
		int width = Math.max(1, Math.round(sheet.getColumnWidth(at[0]) / (float) CoordinateConverter.TWIPS_PER_PIXEL));
		return Math.min(ShapeAnchor.COLUMN_OFFSET_MAX, at[1] * ShapeAnchor.COLUMN_OFFSET_MAX / width);
	}

	private static int rowOffset(ActiveSheet sheet, int[] at) {
		int height = Math.max(1, Math.round(sheet.getRowHeight(at[0]) / (float) CoordinateConverter.TWIPS_PER_PIXEL));
		return Math.min(ShapeAnchor.ROW_OFFSET_MAX, at[1] * ShapeAnchor.ROW_OFFSET_MAX / height);
	}
}
