/*
 * Supplies the menu name, tool tip, mnemonic and icon path of each drawing action key. Every
 * lookup first asks a resource bundle for the key, or the key plus a suffix, and otherwise falls
 * back to the built-in row in TABLE. The bundle is loaded on first use, and that result is kept
 * even when no bundle exists. Tool tips fall back to the name, and names fall back to the key
 * itself. So any non-null key always yields a non-null name and tool tip.
 */
package com.tf.drawing.action;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the drawing actions, by action key: the name shown in menus and on buttons, the tool
 * tip, the mnemonic and the icon. A bundle "com.tf.drawing.action.DrawingActions" on the class
 * path, when there is one, overrides the built-in English texts (keys KEY, KEY.tooltip,
 * KEY.mnemonic, KEY.icon).
 */
public final class DrawingActionResources {

	private static final String BUNDLE = "com.tf.drawing.action.DrawingActions";

	private static final String INSERT_IMAGE_ICON = "com/tf/common/images/common_InsertImage_18.png";

	/** key, name, tool tip, mnemonic, icon path */
	private static final String[][] TABLE = {
		{ "PICTURE", "From File...", "Insert Picture From File", "F", INSERT_IMAGE_ICON },
		{ "CLIPART", "Clip Art...", "Insert Clip Art", "C", INSERT_IMAGE_ICON },
		{ "ADDTEXT", "Add Text", "Add Text", "X", null },
		{ "EDITTEXT", "Edit Text", "Edit Text", "E", null },
		{ "EXITEDITTEXT", "Exit Edit Text", "Exit Edit Text", "X", null },
		{ "TEXTBOX", "Text Box", "Text Box", "T", null },
		{ "LINE", "Line", "Line", "L", null },
		{ "ARROW", "Arrow", "Arrow", "A", null },
		{ "RECTANGLE", "Rectangle", "Rectangle", "R", null },
		{ "ROUNDRECTANGLE", "Rounded Rectangle", "Rounded Rectangle", "D", null },
		{ "ELLIPSE", "Oval", "Oval", "O", null },
		{ "AUTOSHAPES", "AutoShapes", "AutoShapes", "U", null },
		{ "SELECTOBJECTS", "Select Objects", "Select Objects", "S", null },
		{ "BRINGTOFRONT", "Bring to Front", "Bring to Front", "F", null },
		{ "SENDTOBACK", "Send to Back", "Send to Back", "K", null },
		{ "BRINGFORWARD", "Bring Forward", "Bring Forward", "W", null },
		{ "SENDBACKWARD", "Send Backward", "Send Backward", "B", null },
		{ "GROUPING", "Grouping", "Grouping", "G", null },
		{ "GROUP", "Group", "Group", "G", null },
		{ "UNGROUP", "Ungroup", "Ungroup", "U", null },
		{ "ORDER", "Order", "Order", "R", null },
		{ "SETAUTOSHAPEDEFAULTS", "Set AutoShape Defaults", "Set AutoShape Defaults", "D", null },
		{ "FORMATOBJECT", "Format Object...", "Format Object", "O", "com/tf/common/images/common_FillColor_18.png" },
		{ "FORMATAUTOSHAPE", "Format AutoShape...", "Format AutoShape", "O", null },
		{ "FORMATPICTURE", "Format Picture...", "Format Picture", "O", null },
		{ "FORMATTEXTBOX", "Format Text Box...", "Format Text Box", "O", null },
		{ "FORMATCOMMENT", "Format Comment...", "Format Comment", "O", null },
		{ "FORMATCONTROL", "Format Control...", "Format Control", "O", null },
		{ "FILLCOLOR", "Fill Color", "Fill Color", "I", "com/tf/common/images/common_FillColor_18.png" },
		{ "LINECOLOR", "Line Color", "Line Color", "L", null },
		{ "FONTCOLOR", "Font Color", "Font Color", "C", "com/tf/common/images/common_CharColor_18.png" },
		{ "SHADOWCOLOR", "Shadow Color", "Shadow Color", "S", null },
		{ "deleteShapeAction", "Delete", "Delete", "D", null },
		{ "DRAWING", "Drawing", "Drawing", "D", null },
		{ "FORMATTITLE", "Format", "Format", "F", null },
		{ "COLORS", "Colors and Lines", "Colors and Lines", "C", null },
		{ "OK", "OK", "OK", "O", null },
		{ "CANCEL", "Cancel", "Cancel", "C", null },
	};

	/**
	 * Rows of TABLE keyed by their first column; filled once by the static block below and only
	 * read afterwards.
	 */
	private static final Map ROWS = new HashMap();
	/**
	 * Null both before loading and after a failed load; bundleLoaded tells these apart so a
	 * missing bundle is not searched for again on every call.
	 */
	private static ResourceBundle bundle;
	private static boolean bundleLoaded;

	static {
		for (int i = 0; i < TABLE.length; i++) {
			ROWS.put(TABLE[i][0], TABLE[i]);
		}
	}

	private DrawingActionResources() {
	}

	/**
	 * Synchronized so that concurrent first callers load the bundle once and all see both fields
	 * set.
	 */
	private static synchronized ResourceBundle bundle() {
		if (!bundleLoaded) {
			// The flag is set before the load, so if getBundle throws anything other than
			// MissingResourceException, later calls still return null instead of retrying.
			bundleLoaded = true;
			try {
				bundle = ResourceBundle.getBundle(BUNDLE);
			} catch (MissingResourceException e) {
				bundle = null;
			}
		}
		return bundle;
	}

	/**
	 * The column picks the built-in value (1 name, 2 tool tip, 3 mnemonic, 4 icon path), and a
	 * null suffix means the bare key; e.g. lookup("LINE", "tooltip", 2) tries "LINE.tooltip" in
	 * the bundle, else returns "Line".
	 */
	private static String lookup(String key, String suffix, int column) {
		if (key == null) {
			return null;
		}
		ResourceBundle b = bundle();
		if (b != null) {
			try {
				// A bundle entry overrides the built-in text; an entry missing from the bundle
				// throws and drops through to the table.
				return b.getString(suffix == null ? key : key + "." + suffix);
			} catch (MissingResourceException e) {
				// the built-in text is used
			}
		}
		String[] row = (String[]) ROWS.get(key);
		// An unknown key gives null, which the public getters turn into the key itself, 0 or no
		// icon.
		return row == null ? null : row[column];
	}

	/** The name of the action; the key itself when it is unknown. */
	public static String getString(String key) {
		String s = lookup(key, null, 1);
		return s != null ? s : key;
	}

	public static String getName(String key) {
		return getString(key);
	}

	public static String getToolTip(String key) {
		String s = lookup(key, "tooltip", 2);
		// With no tool tip in either source, the name is used, so the tool tip of an unknown key
		// is the key.
		return s != null ? s : getString(key);
	}

	public static String getShortDescription(String key) {
		return getToolTip(key);
	}

	/** The mnemonic as a key code, 0 when there is none. */
	public static int getMnemonic(String key) {
		String s = lookup(key, "mnemonic", 3);
		if (s == null || s.length() == 0) {
			return 0;
		}
		// Only the first character counts, upper-cased; e.g. "f" gives 'F', 70, which equals the
		// AWT key code of that letter.
		return Character.toUpperCase(s.charAt(0));
	}

	/** The class path of the icon image, or null. */
	public static String getIconPath(String key) {
		// Null unless the bundle or the row supplies a path; in the table only a few rows have
		// one.
		return lookup(key, "icon", 4);
	}
}
