package com.tf.drawing;

import java.awt.Rectangle;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.ShapeAnchor;

/**
 * A shape of a sheet: an autoshape, line, picture, comment note or chart frame.
 * <p>
 * Where it sits is kept in the {@link #ANCHOR} property: for a shape of the sheet a
 * {@link CoordinateConverter} (the cells of its corners with offsets), for a shape inside a group
 * a rectangle in twips in the coordinate frame of the group ({@link #GROUP_ANCHOR} of the group).
 * Bounds are in logical pixels (zoom 1.0) measured from cell A1. The fill and line are kept as a
 * {@link ShapeFormat} under {@link #FORMAT}, the text under {@link #TEXT}. A shape is selected
 * when it is active.
 */
public class DrawingShape extends BaseShape implements DrawingElement, AnchoredShape {

	public static final String FORMAT = "format";
	public static final String TEXT = "text";
	public static final String ANCHOR = CoordinateConverter.ANCHOR;
	public static final String GROUP_ANCHOR = CoordinateConverter.GROUP_ANCHOR;

	private static final int TWIPS_PER_PIXEL = CoordinateConverter.TWIPS_PER_PIXEL;

	private int shapeType = DrawingConstants.TYPE_RECTANGLE;
	private ActiveSheet sheet;
	private boolean hidden;
	private boolean locked = true;
	private boolean active;
	private boolean groupMode = true;
	private double rotation;
	private int deleteMode;
	private Rectangle bounds;

	public DrawingShape() {
	}

	public DrawingShape(int shapeType) {
		this.shapeType = shapeType;
	}

	// ---- kind and identity

	public int getShapeType() {
		return shapeType;
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}

	/** Same as {@link #getShapeId()}. */
	public long getId() {
		return getShapeId();
	}

	public boolean isGroup() {
		return false;
	}

	public ActiveSheet getSheet() {
		return sheet;
	}

	/** Puts the shape on a sheet; the sheet also becomes its container. */
	public void setSheet(ActiveSheet sheet) {
		setContainer(sheet);
	}

	/** A sheet as container also becomes the sheet of the shape and of its cell anchor. */
	public void setContainer(Object container) {
		super.setContainer(container);
		if (container instanceof ActiveSheet || container == null) {
			sheet = (ActiveSheet) container;
			Object a = getAnchor();
			if (sheet != null && a instanceof CoordinateConverter) {
				CoordinateConverter cc = (CoordinateConverter) a;
				if (cc.getSheet() != sheet && cc.getAnchor() != null) {
					putProperty(ANCHOR, new CoordinateConverter(sheet, cc.getAnchor()));
				}
			}
		}
	}

	// ---- state

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		if (this.hidden != hidden) {
			this.hidden = hidden;
			refresh();
		}
	}

	public boolean isVisible() {
		return !hidden;
	}

	public void setVisible(boolean visible) {
		setHidden(!visible);
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** True when the shape is selected. */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		if (this.active != active) {
			this.active = active;
			refresh();
		}
	}

	/** True when a group is handled as a whole (the default), false while its children are. */
	public boolean isGroupMode() {
		return groupMode;
	}

	public void setGroupMode(boolean groupMode) {
		this.groupMode = groupMode;
	}

	/** How the shape is being removed; one of the delete mode codes of the views. */
	public int getDeleteMode() {
		return deleteMode;
	}

	public void setDeleteMode(int deleteMode) {
		this.deleteMode = deleteMode;
	}

	/** Clockwise rotation in degrees. */
	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
		propertyChanged(null);
	}

	/** Asks the views to repaint the shape. */
	public void refresh() {
		fireDrawingEvent(new DrawingEvent(this, DrawingEvent.REFRESH));
	}

	// ---- format and text

	public ShapeFormat getFormat() {
		Object f = getProperty(FORMAT);
		return f instanceof ShapeFormat ? (ShapeFormat) f : null;
	}

	public void setFormat(ShapeFormat format) {
		setProperty(FORMAT, format);
	}

	public ShapeText getText() {
		Object t = getProperty(TEXT);
		return t instanceof ShapeText ? (ShapeText) t : null;
	}

	public void setText(ShapeText text) {
		setProperty(TEXT, text);
	}

	/** Same as {@link #getText()}. */
	public Object getTextData() {
		return getText();
	}

	/** Sets the shape's value, its text. */
	public void setValue(Object value) {
		setText((ShapeText) value);
	}

	// ---- position

	/** The anchor: a {@link CoordinateConverter}, a rectangle in twips inside a group, or null. */
	public Object getAnchor() {
		return getProperty(ANCHOR);
	}

	/** Same as {@link #getAnchor()}. */
	public Object getAnchorInfo() {
		return getAnchor();
	}

	/** Same as {@link #getAnchor()}. */
	public Object getConverter() {
		return getAnchor();
	}

	/** Replaces the anchor. */
	public void setConverter(Object converter) {
		bounds = null;
		setProperty(ANCHOR, converter);
	}

	/** The cell anchor of the shape, or null when it is not anchored to cells. */
	public ShapeAnchor getCellAnchor() {
		Object a = getAnchor();
		return a instanceof CoordinateConverter ? ((CoordinateConverter) a).getAnchor() : null;
	}

	public Rectangle getBounds() {
		Object a = getAnchor();
		GroupShape parent = getParent();
		if (parent != null && a instanceof Rectangle) {
			return parent.toGroupBounds((Rectangle) a);
		}
		if (a instanceof CoordinateConverter) {
			CoordinateConverter cc = (CoordinateConverter) a;
			if (cc.getSheet() != null && cc.getAnchor() != null) {
				return cc.getBounds(1f);
			}
		}
		if (a instanceof Rectangle) {
			return twipsToPixels((Rectangle) a);
		}
		return bounds != null ? new Rectangle(bounds) : new Rectangle();
	}

	/**
	 * Moves or resizes the shape to the given logical pixel bounds. A shape of a sheet gets the
	 * cell anchor of those bounds; a shape in a group a rectangle in the group's frame.
	 */
	public void setBounds(Rectangle r) {
		bounds = new Rectangle(r);
		updateAnchor();
		fireDrawingEvent(new DrawingEvent(this, DrawingEvent.BOUNDS_CHANGED));
	}

	/** Places the shape at the bounds of a new shape: its anchor when it has one, else its rectangle. */
	public void setBounds(DrawingBounds b) {
		if (b == null) {
			return;
		}
		if (b.getAnchor() != null) {
			setConverter(b.getAnchor());
			if (b.getBounds() != null) {
				bounds = new Rectangle(b.getBounds());
			}
		} else if (b.getBounds() != null) {
			setBounds(b.getBounds());
		}
	}

	public void resetRows() {
		if (bounds != null) {
			updateAnchor();
		}
	}

	private void updateAnchor() {
		GroupShape parent = getParent();
		if (parent != null) {
			putProperty(ANCHOR, parent.toFrameRect(bounds));
			return;
		}
		ActiveSheet s = sheet;
		Object a = getAnchor();
		if (s == null && a instanceof CoordinateConverter) {
			s = ((CoordinateConverter) a).getSheet();
		}
		if (s != null) {
			putProperty(ANCHOR, new CoordinateConverter(s, anchorFor(s, bounds)));
		} else if (a instanceof Rectangle) {
			putProperty(ANCHOR, pixelsToTwips(bounds));
		}
	}

	/** The cell anchor of logical pixel bounds on a sheet. */
	public static ShapeAnchor anchorFor(ActiveSheet sheet, Rectangle r) {
		int[] left = new int[2];
		int[] top = new int[2];
		int[] right = new int[2];
		int[] bottom = new int[2];
		CoordinateConverter.xToColumn(sheet, 1f, 0, Math.max(0, r.x), left);
		CoordinateConverter.yToRow(sheet, 1f, 0, Math.max(0, r.y), top);
		CoordinateConverter.xToColumn(sheet, 1f, 0, Math.max(0, r.x + r.width), right);
		CoordinateConverter.yToRow(sheet, 1f, 0, Math.max(0, r.y + r.height), bottom);
		return new ShapeAnchor(top[0], offset(top[1], sheet.getRowHeight(top[0]), ShapeAnchor.ROW_OFFSET_MAX),
			left[0], offset(left[1], sheet.getColumnWidth(left[0]), ShapeAnchor.COLUMN_OFFSET_MAX),
			bottom[0], offset(bottom[1], sheet.getRowHeight(bottom[0]), ShapeAnchor.ROW_OFFSET_MAX),
			right[0], offset(right[1], sheet.getColumnWidth(right[0]), ShapeAnchor.COLUMN_OFFSET_MAX));
	}

	private static int offset(int pixels, int sizeTwips, int max) {
		float size = sizeTwips / (float) TWIPS_PER_PIXEL;
		if (size <= 0) {
			return 0;
		}
		return Math.max(0, Math.min(max, Math.round(pixels * max / size)));
	}

	public static Rectangle twipsToPixels(Rectangle t) {
		int x = Math.round(t.x / (float) TWIPS_PER_PIXEL);
		int y = Math.round(t.y / (float) TWIPS_PER_PIXEL);
		return new Rectangle(x, y, Math.round((t.x + t.width) / (float) TWIPS_PER_PIXEL) - x,
			Math.round((t.y + t.height) / (float) TWIPS_PER_PIXEL) - y);
	}

	public static Rectangle pixelsToTwips(Rectangle p) {
		return new Rectangle(p.x * TWIPS_PER_PIXEL, p.y * TWIPS_PER_PIXEL,
			p.width * TWIPS_PER_PIXEL, p.height * TWIPS_PER_PIXEL);
	}

	// ---- copies

	/** A copy that is not selected and belongs to no group; see {@link DrawingObject#copy()}. */
	public DrawingShape duplicate() {
		return (DrawingShape) copy();
	}

	public DrawingObject copy() {
		DrawingShape c = (DrawingShape) super.copy();
		c.active = false;
		if (bounds != null) {
			c.bounds = new Rectangle(bounds);
		}
		return c;
	}

	public String toString() {
		return getClass().getSimpleName() + "[id=" + getShapeId() + ",type=" + shapeType + "]";
	}
}
