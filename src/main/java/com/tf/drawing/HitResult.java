package com.tf.drawing;

/**
 * What lies under a point of the drawing layer: a part code of {@link SelectionPart} (-1 when
 * nothing was hit) and the shape.
 */
public class HitResult {

	public static final HitResult NONE = new HitResult(SelectionPart.NONE, null);

	private final int type;
	private final DrawingShape shape;

	public HitResult(int type, DrawingShape shape) {
		this.type = type;
		this.shape = shape;
	}

	public int getType() {
		return type;
	}

	public DrawingShape getShape() {
		return shape;
	}
}
