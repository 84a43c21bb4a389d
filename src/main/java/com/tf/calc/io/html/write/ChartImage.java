package com.tf.calc.io.html.write;

import com.tf.calcview.view.SheetShapeView;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.drawing.DrawingElement;
import com.tf.drawing.ShapeView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of overlapping shapes of one sheet exported as one picture. A group that lies over
 * cells with content floats above them (an absolutely placed picture in its top-left cell); a
 * group over empty cells takes the cells of its range, with the margins between the cell bounds
 * and the picture around it.
 */
class ChartImage {

	private final ShapeRegistry registry;
	private final int sheetIndex;
	private final List shapes;
	private final List bounds;
	private final Rectangle area;
	private final CcDocumentRowRange range;
	private final boolean floating;

	private int topOffset;
	private int rightWidth;
	private int bottomHeight;
	private int leftOffset;

	private BufferedImage image;

	/**
	 * @param registry the registry the entry belongs to
	 * @param sheetIndex the sheet of the shapes
	 * @param shapes the shapes, in painting order
	 * @param bounds the pixel bounds of each shape (from cell A1)
	 * @param area the union of the bounds
	 * @param range the cells the shapes cover
	 * @param overContent whether a cell of the range has content
	 */
	ChartImage(ShapeRegistry registry, int sheetIndex, List shapes, List bounds, Rectangle area,
			CcDocumentRowRange range, boolean overContent) {
		this.registry = registry;
		this.sheetIndex = sheetIndex;
		this.shapes = new ArrayList(shapes);
		this.bounds = new ArrayList(bounds);
		this.area = new Rectangle(area);
		this.range = range;
		this.floating = overContent;
	}

	int getSheetIndex() {
		return sheetIndex;
	}

	CcDocumentRowRange getRange() {
		return range;
	}

	/** The cells an image that is not floating replaces. */
	CcDocumentRowRange getAnchorRange() {
		return (CcDocumentRowRange) range.clone();
	}

	boolean isFloating() {
		return floating;
	}

	/** Whether the picture takes the cells of its range (and so fixes their height). */
	boolean isAnchored() {
		return !floating;
	}

	/** Whether the picture starts at the given cell. */
	boolean matches(int row, int col) {
		return range.getFirstRow() == row && range.getFirstCol() == col;
	}

	/** Sets the gaps between the bounds of the cells and the picture. */
	void setMargins(int top, int right, int bottom, int left) {
		this.topOffset = Math.max(0, top);
		this.rightWidth = Math.max(0, right);
		this.bottomHeight = Math.max(0, bottom);
		this.leftOffset = Math.max(0, left);
	}

	int getTopOffset() {
		return topOffset;
	}

	int getLeftOffset() {
		return leftOffset;
	}

	int getRightWidth() {
		return rightWidth;
	}

	int getBottomHeight() {
		return bottomHeight;
	}

	int getImageWidth() {
		return Math.max(1, area.width);
	}

	int getImageHeight() {
		return Math.max(1, area.height);
	}

	int getIndex() {
		return registry.indexOf(this);
	}

	/** Paints the shapes into the picture, seen through view (set to the shapes' sheet). */
	void prepare(SheetShapeView view) {
		BufferedImage picture = new BufferedImage(getImageWidth(), getImageHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = picture.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			for (int i = 0; i < shapes.size(); i++) {
				Object shape = shapes.get(i);
				if (!(shape instanceof DrawingElement)) {
					continue;
				}
				Rectangle r = (Rectangle) bounds.get(i);
				Rectangle local = new Rectangle(r.x - area.x, r.y - area.y, r.width, r.height);
				new ShapeView((DrawingElement) shape, view).paint(g, local);
			}
		} finally {
			g.dispose();
		}
		image = picture;
	}

	/** The picture painted by prepare, or null before. */
	BufferedImage getImage() {
		return image;
	}
}
