/*
 * Builds the tree of Escher records for one drawing shape. getContainer calls build, which for a
 * group makes a group container holding a shape container (group frame, shape atom, anchor) and
 * then, recursively, one built record per child. For any other shape it makes a shape container
 * with a shape atom, a property table, an anchor and an empty client data atom. The helper methods
 * write little-endian bytes into a ByteArrayOutputStream to make each atom's body.
 */
package com.tf.drawing.filter;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;

import com.tf.ccdoc.ShapeAnchor;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.GroupShape;
import com.tf.drawing.ShapeFormat;

/**
 * A shape in Escher form: its shape container (shape atom, properties, anchor and client data),
 * or for a group the group container with the containers of its children.
 */
public class EscherShape {

	/** Property ids of the property table. */
	public static final int PROP_ROTATION = 0x0004;
	public static final int PROP_FILL_COLOR = 0x0181;
	public static final int PROP_FILL_BOOLEANS = 0x01BF;
	public static final int PROP_LINE_COLOR = 0x01C0;
	public static final int PROP_LINE_WIDTH = 0x01CB;
	public static final int PROP_LINE_BOOLEANS = 0x01FF;

	/** Shape flags. */
	public static final int FLAG_GROUP = 0x0001;
	public static final int FLAG_CHILD = 0x0002;
	public static final int FLAG_HAVE_ANCHOR = 0x0200;
	public static final int FLAG_HAVE_SPT = 0x0800;

	private static final int EMU_PER_POINT = 12700;

	private final DrawingShape shape;

	public EscherShape(DrawingShape shape) {
		this.shape = shape;
	}

	public DrawingShape getShape() {
		return shape;
	}

	/** Builds the records of the shape. */
	public EscherContainer getContainer() {
		return build(shape, false);
	}

	/**
	 * child is true only for shapes reached through a group, which sets FLAG_CHILD and makes
	 * addAnchor skip the cell anchor.
	 */
	private static EscherContainer build(DrawingShape s, boolean child) {
		if (s instanceof GroupShape) {
			GroupShape g = (GroupShape) s;
			EscherContainer group = new EscherContainer(EscherContainer.SPGR_CONTAINER);
			EscherContainer sp = new EscherContainer(EscherContainer.SP_CONTAINER);
			Object f = g.getProperty(DrawingShape.GROUP_ANCHOR);
			// When GROUP_ANCHOR holds no Rectangle, the frame falls back to the group's bounds
			// converted by pixelsToTwips.
			Rectangle frame = f instanceof Rectangle ? (Rectangle) f : DrawingShape.pixelsToTwips(g.getBounds());
			sp.add(new EscherContainer.Atom(EscherContainer.SPGR, 1, 0, rect(frame)));
			sp.add(shapeAtom(g, FLAG_GROUP | FLAG_HAVE_ANCHOR | (child ? FLAG_CHILD : 0)));
			addAnchor(sp, g, child);
			group.add(sp);
			for (int i = 0; i < g.getChildCount(); i++) {
				group.add(build(g.getChild(i), true));
			}
			return group;
		}
		EscherContainer sp = new EscherContainer(EscherContainer.SP_CONTAINER);
		sp.add(shapeAtom(s, FLAG_HAVE_ANCHOR | FLAG_HAVE_SPT | (child ? FLAG_CHILD : 0)));
		sp.add(properties(s));
		addAnchor(sp, s, child);
		sp.add(new EscherContainer.Atom(EscherContainer.CLIENT_DATA, 0, 0, new byte[0]));
		return sp;
	}

	private static EscherContainer.Atom shapeAtom(DrawingShape s, int flags) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		putInt(b, (int) s.getShapeId());
		putInt(b, flags);
		// The atom's instance value carries the shape type, and the body holds the shape id, cast
		// to int, followed by the flags.
		return new EscherContainer.Atom(EscherContainer.SP, 2, s.getShapeType(), b.toByteArray());
	}

	private static EscherContainer.Atom properties(DrawingShape s) {
		ShapeFormat f = s.getFormat();
		if (f == null) {
			f = new ShapeFormat(true);
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int n = 0;
		if (s.getRotation() != 0) {
			// Rotation is stored in 16.16 fixed point, so 1.5 becomes 98304; it is written only
			// when non-zero.
			n += prop(b, PROP_ROTATION, (int) Math.round(s.getRotation() * 65536));
		}
		// The property count n starts at 5 fixed properties, plus 1 when rotation is written. It
		// becomes the OPT atom's instance.
		n += prop(b, PROP_FILL_COLOR, bgr(f.getFillColor()));
		n += prop(b, PROP_FILL_BOOLEANS, f.isFilled() ? 0x00100010 : 0x00100000);
		n += prop(b, PROP_LINE_COLOR, bgr(f.getLineColor()));
		// Points are converted to EMU at 12700 per point, so a 0.75 point line is written as 9525.
		n += prop(b, PROP_LINE_WIDTH, Math.round(f.getLineWidth() * EMU_PER_POINT));
		n += prop(b, PROP_LINE_BOOLEANS, f.isLined() ? 0x00080008 : 0x00080000);
		return new EscherContainer.Atom(EscherContainer.OPT, 3, n, b.toByteArray());
	}

	private static void addAnchor(EscherContainer sp, DrawingShape s, boolean child) {
		// Only top-level shapes use the cell anchor. Children, or shapes without one, get a child
		// anchor built from their rectangle.
		ShapeAnchor a = child ? null : s.getCellAnchor();
		if (a != null) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			putShort(b, 0);
			putShort(b, a.getLeftColumn());
			putShort(b, a.getLeftOffset());
			putShort(b, a.getTopRow());
			putShort(b, a.getTopOffset());
			putShort(b, a.getRightColumn());
			putShort(b, a.getRightOffset());
			putShort(b, a.getBottomRow());
			putShort(b, a.getBottomOffset());
			sp.add(new EscherContainer.Atom(EscherContainer.CLIENT_ANCHOR, 0, 0, b.toByteArray()));
		} else {
			Object r = s.getAnchor();
			Rectangle t = r instanceof Rectangle ? (Rectangle) r : DrawingShape.pixelsToTwips(s.getBounds());
			sp.add(new EscherContainer.Atom(EscherContainer.CHILD_ANCHOR, 0, 0, rect(t)));
		}
	}

	private static byte[] rect(Rectangle r) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		putInt(b, r.x);
		putInt(b, r.y);
		// The right and bottom values are the far edges, so x 10 with width 5 is written as 15.
		putInt(b, r.x + r.width);
		putInt(b, r.y + r.height);
		return b.toByteArray();
	}

	private static int prop(ByteArrayOutputStream b, int id, int value) {
		putShort(b, id);
		putInt(b, value);
		return 1;
	}

	private static int bgr(int rgb) {
		// Swaps the red and blue bytes and drops the top byte, so 0x112233 becomes 0x332211.
		return ((rgb & 0xFF) << 16) | (rgb & 0xFF00) | ((rgb >> 16) & 0xFF);
	}

	private static void putShort(ByteArrayOutputStream b, int v) {
		b.write(v & 0xFF);
		b.write((v >>> 8) & 0xFF);
	}

	private static void putInt(ByteArrayOutputStream b, int v) {
		putShort(b, v);
		// The low word is written first, so 0x12345678 becomes the bytes 78 56 34 12.
		putShort(b, v >>> 16);
	}
}
