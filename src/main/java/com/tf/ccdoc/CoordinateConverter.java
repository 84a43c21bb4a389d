package com.tf.ccdoc;

import java.awt.Rectangle;

/**
 * Converts between cells and pixels of a sheet (row heights and column widths are in twips,
 * 15 twips to a pixel at zoom 1.0), and holds the cell anchor of a shape on a sheet.
 */
public class CoordinateConverter implements Cloneable {

	/** Shape property key of a shape's converter. */
	public static final String ANCHOR = "anchor";
	/** Shape property key of the converter of a shape's group. */
	public static final String GROUP_ANCHOR = "groupAnchor";

	public static final int TWIPS_PER_PIXEL = 15;

	private ActiveSheet sheet;
	private ShapeAnchor anchor;

	public CoordinateConverter(ActiveSheet sheet, ShapeAnchor anchor) {
		this.sheet = sheet;
		this.anchor = anchor;
	}

	public ActiveSheet getSheet() { return sheet; }
	public ShapeAnchor getAnchor() { return anchor; }
	public ShapeAnchor getCellAnchor() { return anchor; }
	public void setAnchor(ShapeAnchor anchor) { this.anchor = anchor; }

	/** Takes the sheet and anchor of other. */
	public void setAnchor(CoordinateConverter other) {
		this.sheet = other.sheet;
		this.anchor = other.anchor;
	}

	/** Pixel bounds of the anchored shape, measured from cell A1. */
	public Rectangle getBounds(float zoom) {
		int x1 = columnToX(0, anchor.getLeftColumn(), 0, sheet, zoom)
				+ Math.round(pixels(sheet.getColumnWidth(anchor.getLeftColumn()), zoom) * anchor.getLeftOffset() / (float) ShapeAnchor.COLUMN_OFFSET_MAX);
		int x2 = columnToX(0, anchor.getRightColumn(), 0, sheet, zoom)
				+ Math.round(pixels(sheet.getColumnWidth(anchor.getRightColumn()), zoom) * anchor.getRightOffset() / (float) ShapeAnchor.COLUMN_OFFSET_MAX);
		int y1 = rowToY(0, anchor.getTopRow(), 0, sheet, zoom)
				+ Math.round(pixels(sheet.getRowHeight(anchor.getTopRow()), zoom) * anchor.getTopOffset() / (float) ShapeAnchor.ROW_OFFSET_MAX);
		int y2 = rowToY(0, anchor.getBottomRow(), 0, sheet, zoom)
				+ Math.round(pixels(sheet.getRowHeight(anchor.getBottomRow()), zoom) * anchor.getBottomOffset() / (float) ShapeAnchor.ROW_OFFSET_MAX);
		return new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
	}

	private static float pixels(int twips, float zoom) {
		return twips * zoom / TWIPS_PER_PIXEL;
	}

	private static int round(long twips, float zoom) {
		return Math.round(twips * zoom / TWIPS_PER_PIXEL);
	}

	/** x of the left edge of col, counted from the left edge of anchorCol, plus offset. */
	public static int columnToX(int anchorCol, int col, int offset, ActiveSheet sheet, float zoom) {
		long t = 0;
		if (col >= anchorCol) {
			for (int c = anchorCol; c < col; c++) t += sheet.getColumnWidth(c);
		} else {
			for (int c = col; c < anchorCol; c++) t -= sheet.getColumnWidth(c);
		}
		return round(t, zoom) + offset;
	}

	/** y of the top edge of row, counted from the top edge of anchorRow, plus offset. */
	public static int rowToY(int anchorRow, int row, int offset, ActiveSheet sheet, float zoom) {
		long t = 0;
		if (row >= anchorRow) {
			for (int r = anchorRow; r < row; r++) t += sheet.getRowHeight(r);
		} else {
			for (int r = row; r < anchorRow; r++) t -= sheet.getRowHeight(r);
		}
		return round(t, zoom) + offset;
	}

	/**
	 * The column at x (counted from the left edge of anchorCol): out[0] the column, out[1] the
	 * pixel offset into it. Beyond the last column the last column is given.
	 */
	public static void xToColumn(ActiveSheet sheet, float zoom, int anchorCol, int x, int[] out) {
		locate(sheet, zoom, anchorCol, x, out, true);
	}

	/** The row at y (counted from the top edge of anchorRow): out[0] the row, out[1] the offset. */
	public static void yToRow(ActiveSheet sheet, float zoom, int anchorRow, int y, int[] out) {
		locate(sheet, zoom, anchorRow, y, out, false);
	}

	private static void locate(ActiveSheet sheet, float zoom, int anchor, int pos, int[] out, boolean columns) {
		int max = columns ? CcDocumentRowRange.MAX_COLUMN : CcDocumentRowRange.MAX_ROW;
		int i = anchor;
		long start = 0;
		if (pos >= 0) {
			while (i < max) {
				long end = start + (columns ? sheet.getColumnWidth(i) : sheet.getRowHeight(i));
				if (round(end, zoom) > pos) break;
				start = end;
				i++;
			}
		} else {
			while (i > 0 && round(start, zoom) > pos) {
				i--;
				start -= columns ? sheet.getColumnWidth(i) : sheet.getRowHeight(i);
			}
		}
		out[0] = i;
		if (out.length > 1) out[1] = pos - round(start, zoom);
	}

	public Object clone() {
		try {
			CoordinateConverter c = (CoordinateConverter) super.clone();
			if (anchor != null) c.anchor = (ShapeAnchor) anchor.clone();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
