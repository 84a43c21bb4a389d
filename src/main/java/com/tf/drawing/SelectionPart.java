package com.tf.drawing;

import java.awt.event.MouseEvent;

/**
 * The part of a selected shape under the mouse when a press started: a part code and the
 * selection group of the shape.
 * <p>
 * Part codes: {@link #NONE} nothing; 0 to 7 the resize handles clockwise from the top left
 * corner; {@link #ROTATE} the rotation handle; {@link #TEXT} the text of the shape;
 * {@link #BORDER} its outline; {@link #BODY} its inside.
 */
public class SelectionPart {

	public static final int NONE = -1;
	public static final int HANDLE_TOP_LEFT = 0;
	public static final int HANDLE_TOP = 1;
	public static final int HANDLE_TOP_RIGHT = 2;
	public static final int HANDLE_RIGHT = 3;
	public static final int HANDLE_BOTTOM_RIGHT = 4;
	public static final int HANDLE_BOTTOM = 5;
	public static final int HANDLE_BOTTOM_LEFT = 6;
	public static final int HANDLE_LEFT = 7;
	public static final int ROTATE = 8;
	public static final int TEXT = 9;
	public static final int BORDER = 17;
	public static final int BODY = 18;

	private final SelectionGroup group;
	private final int partCode;
	private final MouseEvent event;

	public SelectionPart(SelectionGroup group, int partCode, MouseEvent event) {
		this.group = group;
		this.partCode = partCode;
		this.event = event;
	}

	public SelectionGroup getGroup() {
		return group;
	}

	public int getPartCode() {
		return partCode;
	}

	public MouseEvent getEvent() {
		return event;
	}

	public boolean isHandle() {
		return partCode >= HANDLE_TOP_LEFT && partCode <= HANDLE_LEFT;
	}

	public DrawingShape getShape() {
		return group == null ? null : group.getShape();
	}
}
