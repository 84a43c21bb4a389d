package com.tf.drawing;

import javax.swing.Action;
import javax.swing.ActionMap;

/**
 * Turns the drawing actions of an action map on and off: all of them with drawing, and those that
 * work on selected shapes after the selection. Keys missing from the map are skipped.
 */
public final class InsertPicture {

	/** Actions that insert or draw new shapes. */
	public static final String[] INSERT_ACTIONS = {
		"PICTURE", "CLIPART", "ADDTEXT", "TEXTBOX", "LINE", "ARROW", "RECTANGLE", "ELLIPSE",
		"AUTOSHAPES", "SELECTOBJECTS"
	};

	/** Actions that need at least one selected shape. */
	public static final String[] SELECTION_ACTIONS = {
		"BRINGTOFRONT", "SENDTOBACK", "BRINGFORWARD", "SENDBACKWARD", "FORMATOBJECT",
		"LINECOLOR", "SHADOWCOLOR", "deleteShapeAction"
	};

	public static final String GROUP = "GROUP";
	public static final String UNGROUP = "UNGROUP";
	public static final String SET_DEFAULTS = "SETAUTOSHAPEDEFAULTS";
	public static final String ADD_TEXT = "ADDTEXT";

	private InsertPicture() {
	}

	/** Turns every drawing action on or off. */
	public static void setActionsEnabled(ActionMap map, boolean enabled) {
		if (map == null) {
			return;
		}
		setEnabled(map, INSERT_ACTIONS, enabled);
		setEnabled(map, SELECTION_ACTIONS, enabled);
		setEnabled(map, new String[] { GROUP, UNGROUP, SET_DEFAULTS }, enabled);
	}

	/** Turns the actions that work on selected shapes on or off after the selection. */
	public static void updateActions(ActionMap map, ShapeList selected) {
		if (map == null) {
			return;
		}
		int n = selected == null ? 0 : selected.getShapeCount();
		setEnabled(map, SELECTION_ACTIONS, n > 0);
		boolean anyGroup = false;
		boolean anyNote = false;
		for (int i = 0; i < n; i++) {
			DrawingShape s = selected.getShape(i);
			anyGroup |= s.isGroup();
			anyNote |= s.getProperty(com.tf.ccdoc.CommentRecord.KEY) != null;
		}
		setEnabled(map, new String[] { GROUP }, n > 1 && !anyNote);
		setEnabled(map, new String[] { UNGROUP }, anyGroup);
		setEnabled(map, new String[] { SET_DEFAULTS },
			n == 1 && selected.getShape(0) instanceof AutoShape && !anyNote);
		if (n > 1) {
			setEnabled(map, new String[] { ADD_TEXT }, false);
		} else if (n == 1) {
			int type = selected.getShape(0).getShapeType();
			setEnabled(map, new String[] { ADD_TEXT }, type != DrawingConstants.TYPE_PICTURE
				&& type != DrawingConstants.TYPE_LINE && !selected.getShape(0).isGroup());
		} else {
			setEnabled(map, new String[] { ADD_TEXT }, false);
		}
	}

	private static void setEnabled(ActionMap map, String[] keys, boolean enabled) {
		for (int i = 0; i < keys.length; i++) {
			Action a = map.get(keys[i]);
			if (a != null) {
				a.setEnabled(enabled);
			}
		}
	}
}
