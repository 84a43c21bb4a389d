package com.tf.calcview.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URLDecoder;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.CalcMenu;
import com.tf.calcview.control.CalcMenuItem;
import com.tf.calcview.control.text.TextShape;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellShapeText;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.ShapeAnchor;
import com.tf.common.control.CommonMenuItem;
import com.tf.common.control.ControlRadioMenuItem;
import com.tf.common.control.TFCheckBoxMenuItem;
import com.tf.common.manager.HelpManager;
import com.tf.common.util.Platform;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ImageShape;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.ColorPalette;
import com.tf.xcom.ccformat.format.PaletteDefaults;

/**
 * Helpers of the view layer: menus and component lookup, document paths, the names of the view's
 * property changes, input events, numbers and text matching, hidden rows and columns, text
 * attributes of cells and shapes.
 */
public final class ViewUtils {

	private static final MathContext DIGITS = new MathContext(15);

	private static volatile boolean documentPending;

	private ViewUtils() {
	}

	// ---- menus and components

	public static CalcMenu createMenu(Action action) {
		return new CalcMenu(action);
	}

	public static CalcMenuItem createMenuItem(Action action) {
		return new CalcMenuItem(action);
	}

	/** A menu item for an action of a popup menu; its text may be changed afterwards. */
	public static CommonMenuItem createActionMenuItem(Action action) {
		return new CommonMenuItem(action);
	}

	public static TFCheckBoxMenuItem createCheckBoxMenuItem(Action action) {
		return new TFCheckBoxMenuItem(action);
	}

	public static ControlRadioMenuItem createRadioMenuItem(Action action) {
		return new ControlRadioMenuItem(action);
	}

	/** Adds a separator named name (so it can be found with findComponent) to popup. */
	public static void addNamedSeparator(JPopupMenu popup, String name) {
		JPopupMenu.Separator s = new JPopupMenu.Separator();
		s.setName(name);
		popup.add(s);
	}

	/** The menu item of action in menu (a menu, popup menu or menu bar, searched deeply), or null. */
	public static JMenuItem findMenuItem(Container menu, Action action) {
		if (menu == null || action == null) {
			return null;
		}
		Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
		for (int i = 0; i < items.length; i++) {
			Component c = items[i];
			if (c instanceof JMenuItem && ((JMenuItem) c).getAction() == action) {
				return (JMenuItem) c;
			}
			if (c instanceof Container) {
				JMenuItem found = findMenuItem((Container) c, action);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The component named name in parent or below it (menus included, also the content of a root
	 * pane container), or null.
	 */
	public static Component findComponent(Container parent, String name) {
		if (parent == null || name == null) {
			return null;
		}
		if (name.equals(parent.getName())) {
			return parent;
		}
		if (parent instanceof javax.swing.RootPaneContainer) {
			Component c = findComponent(((javax.swing.RootPaneContainer) parent).getRootPane(), name);
			if (c != null) {
				return c;
			}
		}
		Component[] items = parent instanceof JMenu ? ((JMenu) parent).getMenuComponents() : parent.getComponents();
		for (int i = 0; i < items.length; i++) {
			Component c = items[i];
			if (name.equals(c.getName())) {
				return c;
			}
			if (c instanceof Container) {
				Component found = findComponent((Container) c, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static Component findComponentByName(Container parent, String name) {
		return findComponent(parent, name);
	}

	/** The tool bar named name in parent, or null. */
	public static JToolBar findToolBar(Container parent, String name) {
		Component c = findComponent(parent, name);
		return c instanceof JToolBar ? (JToolBar) c : null;
	}

	/** Puts action into map under its name. */
	public static void registerAction(ActionMap map, Action action) {
		if (map == null || action == null) {
			return;
		}
		Object name = action.getValue(Action.NAME);
		if (name != null) {
			map.put(name, action);
		}
	}

	/** Updates the enabled state of the frame's actions in map. */
	public static void updateActions(ActionMap map) {
		if (map == null) {
			return;
		}
		Object[] keys = map.allKeys();
		for (int i = 0; keys != null && i < keys.length; i++) {
			Action a = map.get(keys[i]);
			if (a instanceof AbstractCalcAction) {
				((AbstractCalcAction) a).update();
			}
		}
	}

	/** Shows message in a read-only text area that looks like a label and wraps at words. */
	public static void setMessageText(JTextArea area, String message) {
		if (area == null) {
			return;
		}
		area.setText(message);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(false);
		area.setFocusable(false);
		area.setBorder(null);
		area.setFont(javax.swing.UIManager.getFont("Label.font"));
	}

	/** The frame window of a view frame (the frame itself or the window it sits in), or null. */
	public static Frame getFrame(Object frame) {
		Window w = getWindow(frame);
		while (w != null && !(w instanceof Frame)) {
			w = w.getOwner();
		}
		return (Frame) w;
	}

	/** The window of a view frame (the frame itself or the window it sits in), or null. */
	public static Window getWindow(Object frame) {
		if (frame instanceof Window) {
			return (Window) frame;
		}
		if (frame instanceof Component) {
			return SwingUtilities.getWindowAncestor((Component) frame);
		}
		return null;
	}

	/** The bounds of a new frame window: most of the screen, centred. */
	public static Rectangle getDefaultBounds() {
		Rectangle screen;
		try {
			screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		} catch (Throwable e) {
			screen = new Rectangle(0, 0, 1024, 768);
		}
		int w = Math.min(screen.width, Math.max(640, screen.width * 4 / 5));
		int h = Math.min(screen.height, Math.max(480, screen.height * 4 / 5));
		return new Rectangle(screen.x + (screen.width - w) / 2, screen.y + (screen.height - h) / 2, w, h);
	}

	// ---- application modes

	/** One book per frame (inside an applet host): a new or opened book replaces the shown one. */
	public static boolean isSingleBookMode() {
		return HelpManager.isAppletMode();
	}

	/** Whether "beforeBookClose" is announced before a book is replaced (in single-book mode). */
	public static boolean isBookEventEnabled() {
		return isSingleBookMode();
	}

	/** Whether a document is about to be opened into the frame being built (no default book then). */
	public static boolean isDocumentPending() {
		return documentPending;
	}

	public static void setDocumentPending(boolean pending) {
		documentPending = pending;
	}

	/** The folder of the user's settings (the settings files of the frame's application). */
	public static String getUserSettings(Object frame) {
		return HelpManager.getInstance().getConfigDirectory();
	}

	// ---- paths

	/** The path of a file URL or an encoded path as a plain path; other paths are only trimmed. */
	public static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		String p = path.trim();
		if (p.regionMatches(true, 0, "file:", 0, 5)) {
			p = p.substring(5);
			while (p.startsWith("//")) {
				p = p.substring(1);
			}
			if (p.length() > 2 && p.charAt(0) == '/' && p.charAt(2) == ':') {
				p = p.substring(1);
			}
			p = decode(p);
			return new File(p).getPath();
		}
		if (p.indexOf('%') >= 0 && !isRemote(p)) {
			p = decode(p);
		}
		return p;
	}

	private static String decode(String p) {
		try {
			return URLDecoder.decode(p.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return p;
		} catch (IllegalArgumentException e) {
			return p;
		}
	}

	/** The path of a book for display: "" for none, a plain path for file URLs. */
	public static String toPathString(Object path) {
		if (path == null) {
			return "";
		}
		String p = normalizePath(path.toString());
		return p == null ? "" : p;
	}

	private static int lastSeparator(String path) {
		return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
	}

	/** The last part of path (the file name with its extension); "" for null. */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		String p = path;
		int q = p.indexOf('?');
		if (q >= 0 && isRemote(p)) {
			p = p.substring(0, q);
		}
		return p.substring(lastSeparator(p) + 1);
	}

	/** path without the extension of its file name ("a/b.xls" gives "a/b"); null stays null. */
	public static String removeExtension(String path) {
		if (path == null) {
			return null;
		}
		int dot = path.lastIndexOf('.');
		if (dot > lastSeparator(path)) {
			return path.substring(0, dot);
		}
		return path;
	}

	/** The file name of path without its extension. */
	public static String getBaseName(String path) {
		return removeExtension(getFileName(path));
	}

	/** The folder of path, without a trailing separator; "" when path has none. */
	public static String getParentDir(String path) {
		if (path == null) {
			return "";
		}
		int sep = lastSeparator(path);
		return sep < 0 ? "" : path.substring(0, sep);
	}

	/** The folder of path with its trailing separator, or null when path has none. */
	public static String getDirectoryPart(String path) {
		if (path == null || isRemote(path)) {
			return null;
		}
		int sep = lastSeparator(path);
		return sep < 0 ? null : path.substring(0, sep + 1);
	}

	/** Whether path names no file: null, empty, or the bare name of a new book ("Book1"). */
	public static boolean isEmptyPath(String path) {
		if (path == null || path.trim().length() == 0) {
			return true;
		}
		return lastSeparator(path) < 0 && path.indexOf('.') < 0 && path.indexOf(':') < 0;
	}

	/** Whether the book with path was never saved (see isEmptyPath). */
	public static boolean isNewDocument(String path) {
		return isEmptyPath(path);
	}

	/**
	 * Whether the book was opened from a place that does not last: a file in the temporary folder
	 * or the autosave folder, or a remote file. A new book (never saved) is not.
	 */
	public static boolean isTemporaryPath(String path) {
		if (isEmptyPath(path)) {
			return false;
		}
		if (isRemote(path)) {
			return true;
		}
		return isInside(path, System.getProperty("java.io.tmpdir"))
				|| isInside(path, HelpManager.getInstance().getAutoSaveDirectory());
	}

	private static boolean isInside(String path, String dir) {
		if (dir == null || dir.length() == 0) {
			return false;
		}
		try {
			String f = new File(path).getCanonicalPath();
			String d = new File(dir).getCanonicalPath();
			return f.startsWith(d.endsWith(File.separator) ? d : d + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/** Whether path is a URL of a protocol other than file (http, https, ftp, ...). */
	public static boolean isRemote(String path) {
		if (path == null) {
			return false;
		}
		int colon = path.indexOf("://");
		if (colon <= 1) {
			return false;
		}
		String scheme = path.substring(0, colon).toLowerCase(Locale.US);
		return !scheme.equals("file");
	}

	/**
	 * Whether path names no local file the book can be written back to: a URL, or the bare name of
	 * a book never saved ("Book1"), which must be saved under a name chosen first.
	 */
	public static boolean isRemoteFile(String path) {
		return isRemote(path) || isNewDocument(path);
	}

	// ---- property names of the view's changes

	/** Changes of the cell selection (after which the active cell may differ). */
	public static boolean isSelectionProperty(String name) {
		return "selction".equals(name) || "selection".equals(name) || "activeSheet".equals(name)
				|| "activeBook".equals(name);
	}

	/** A change of the selected ranges only. */
	public static boolean isSelectionChange(String name) {
		return "selction".equals(name) || "selection".equals(name);
	}

	/** A change of the active sheet whose old and new values are the sheets. */
	public static boolean isSheetProperty(String name) {
		return "activeSheet".equals(name);
	}

	/** A change of the active sheet (its values are the sheets or their indexes). */
	public static boolean isActiveSheetProperty(String name) {
		return "activeSheet".equals(name) || "activeSheetIndex".equals(name);
	}

	/** A change of the sheets of the book: inserted, deleted, moved, renamed, hidden or shown. */
	public static boolean isSheetListChange(String name) {
		return "sheetInserted".equals(name) || "sheetDeleted".equals(name) || "sheetMoved".equals(name)
				|| "sheetRenamed".equals(name) || "sheetList".equals(name) || "sheetHidden".equals(name)
				|| "activeBook".equals(name);
	}

	/** A change of the visible part of the sheet. */
	public static boolean isScrollProperty(String name) {
		return "scroll".equals(name) || "scrolled".equals(name) || "viewport".equals(name)
				|| "zoom".equals(name) || "sizeChanged".equals(name);
	}

	/**
	 * A change of the book's content, after which the book counts as modified. ("sizeChanged" is
	 * not one: a window sends it for every book it shows.)
	 */
	public static boolean isModifyingProperty(String name) {
		return "cellData".equals(name) || "insertDelete".equals(name)
				|| "hiddenAttributeChanged".equals(name) || "miscModified".equals(name)
				|| "referenceChanged".equals(name) || "protectionPermission".equals(name)
				|| "shapeListChanged".equals(name) || "bookPalette".equals(name)
				|| "sheetInserted".equals(name) || "sheetDeleted".equals(name)
				|| "sheetMoved".equals(name) || "sheetRenamed".equals(name);
	}

	// ---- input events

	/** Ctrl, or the command key on the Mac. */
	public static boolean isCtrlDown(InputEvent e) {
		return Platform.isMac() ? e.isMetaDown() : e.isControlDown();
	}

	/** The left mouse button without the Mac's control-click. */
	public static boolean isPrimaryButton(MouseEvent e) {
		return SwingUtilities.isLeftMouseButton(e) && !(Platform.isMac() && e.isControlDown());
	}

	/** The modifier that makes an autofill drag count on (Ctrl, Option on the Mac) is held. */
	public static boolean isIncrementModifierDown(InputEvent e) {
		return Platform.isMac() ? e.isAltDown() : e.isControlDown();
	}

	/** The key of the autofill modifier (see isIncrementModifierDown). */
	public static boolean isEditKey(KeyEvent e) {
		return e.getKeyCode() == (Platform.isMac() ? KeyEvent.VK_ALT : KeyEvent.VK_CONTROL);
	}

	// ---- numbers and text

	/** value rounded to 15 significant digits, as cells keep numbers. */
	public static double round(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value) || value == 0) {
			return value;
		}
		return new BigDecimal(value).round(DIGITS).doubleValue();
	}

	/** The result of an addition or subtraction rounded to 15 significant digits (0.1+0.2 = 0.3). */
	public static double roundResult(double value) {
		return round(value);
	}

	/** The int of a Number or a numeric text, or def. */
	public static int toInt(Object value, int def) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}

	public static int parseInt(Object value, int def) {
		return toInt(value, def);
	}

	/** text with every from replaced by to. */
	public static String replaceString(String text, String from, String to) {
		if (text == null || from == null || from.length() == 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int i;
		while ((i = text.indexOf(from, start)) >= 0) {
			sb.append(text, start, i).append(to);
			start = i + from.length();
		}
		return sb.append(text.substring(start)).toString();
	}

	/**
	 * Whether text matches pattern, where '*' stands for any characters, '?' for one character
	 * and '~' makes the next character literal. Case counts.
	 */
	public static boolean matchesWildcard(String text, String pattern) {
		if (text == null || pattern == null) {
			return false;
		}
		return match(text, 0, pattern, 0);
	}

	private static boolean match(String t, int ti, String p, int pi) {
		while (pi < p.length()) {
			char c = p.charAt(pi);
			if (c == '*') {
				while (pi < p.length() && p.charAt(pi) == '*') {
					pi++;
				}
				if (pi == p.length()) {
					return true;
				}
				for (int k = ti; k <= t.length(); k++) {
					if (match(t, k, p, pi)) {
						return true;
					}
				}
				return false;
			}
			if (ti >= t.length()) {
				return false;
			}
			if (c == '?') {
				ti++;
				pi++;
				continue;
			}
			if (c == '~' && pi + 1 < p.length()) {
				c = p.charAt(++pi);
			}
			if (t.charAt(ti) != c) {
				return false;
			}
			ti++;
			pi++;
		}
		return ti == t.length();
	}

	/** Whether a cell text equals a criteria text, ignoring case, with the wildcards of matchesWildcard. */
	public static boolean matchesText(String text, String criteria) {
		if (text == null || criteria == null) {
			return false;
		}
		return matchesWildcard(text.toUpperCase(Locale.getDefault()), criteria.toUpperCase(Locale.getDefault()));
	}

	// ---- hidden rows and columns, repainting

	/** Hides or shows the shapes that lie within the rows of range (the rows were hidden or shown). */
	public static void setRowHidden(ActiveSheet sheet, CcDocumentRowRange range, boolean hidden) {
		applyShapes(sheet, range, hidden, true, false);
	}

	/** Hides or shows the shapes that lie within the columns of range. */
	public static void applyColumnHidden(ActiveSheet sheet, CcDocumentRowRange range, boolean hidden) {
		applyShapes(sheet, range, hidden, false, true);
	}

	/** Hides or shows the shapes that lie within range (whole rows or whole columns of it). */
	public static void applyHidden(ActiveSheet sheet, CcDocumentRowRange range, boolean hidden) {
		applyShapes(sheet, range, hidden, true, true);
	}

	private static void applyShapes(ActiveSheet sheet, CcDocumentRowRange range, boolean hidden,
			boolean rows, boolean cols) {
		if (sheet == null || range == null) {
			return;
		}
		IShapeList shapes = sheet.getShapeList();
		if (shapes == null) {
			return;
		}
		for (int i = 0; i < shapes.getShapeCount(); i++) {
			DrawingShape s = shapes.getShape(i);
			ShapeAnchor a = s == null ? null : s.getCellAnchor();
			if (a == null) {
				continue;
			}
			boolean inRows = a.getTopRow() >= range.getFirstRow() && a.getBottomRow() <= range.getLastRow();
			boolean inCols = a.getLeftColumn() >= range.getFirstColumn() && a.getRightColumn() <= range.getLastColumn();
			if ((rows && inRows) || (cols && inCols)) {
				s.setHidden(hidden);
			}
		}
	}

	/** After rows of area were hidden (hidden true) or shown again: updates their shapes and repaints. */
	public static void repaintRows(ActiveSheet sheet, CcDocumentRowRange area, boolean hidden) {
		setRowHidden(sheet, area, hidden);
		repaintActive();
	}

	/** Lays view out again and repaints it after the cells of area changed in sheet. */
	public static void refreshView(Object view, ActiveSheet sheet, CcDocumentRowRange area, CcDocumentRowRange shown) {
		revalidate(view);
	}

	/** Lays view out again and repaints it after the cells of ranges changed in sheet. */
	public static void refresh(Object view, ActiveSheet sheet, RangeList ranges, Object viewState) {
		revalidate(view);
	}

	/**
	 * After an edit over snapshot was undone or redone: selects postState (the ranges the view
	 * showed when the edit covered whole rows, columns or the sheet) when there is one, and lays
	 * the view out again.
	 */
	public static void applyRangeState(Object view, ActiveSheet sheet, RangeList snapshot, RangeList postState) {
		if (sheet != null && postState != null) {
			sheet.setSelection((RangeList) postState.clone());
		}
		revalidate(view);
	}

	private static void revalidate(Object view) {
		if (view instanceof javax.swing.JComponent) {
			((javax.swing.JComponent) view).revalidate();
		}
		if (view instanceof Component) {
			((Component) view).repaint();
		} else {
			repaintActive();
		}
	}

	private static void repaintActive() {
		CalcViewFrame f = CalcViewRegistry.getActiveFrame();
		if (f != null && f.getBookView() != null) {
			f.getBookView().revalidate();
			f.getBookView().repaint();
		}
	}

	// ---- text attributes

	private static Color color(int index, int[] colors) {
		index &= 0xff;
		if (colors != null && index < colors.length) {
			return new Color(colors[index]);
		}
		Color c = PaletteDefaults.getSystemColor(index);
		if (c == null) {
			int[] def = PaletteDefaults.getDefaultColors();
			return index < def.length ? new Color(def[index]) : Color.black;
		}
		return c;
	}

	private static void apply(SimpleAttributeSet set, CellFormat f, int[] colors) {
		if (set == null || f == null) {
			return;
		}
		if (f.getName() != null) {
			StyleConstants.setFontFamily(set, f.getName());
		}
		StyleConstants.setFontSize(set, Math.round(f.getSize()));
		StyleConstants.setBold(set, f.isBold());
		StyleConstants.setItalic(set, f.isItalic());
		StyleConstants.setUnderline(set, f.getUnderline() != CellFormat.UNDERLINE_NONE);
		StyleConstants.setStrikeThrough(set, f.isStrikeout());
		StyleConstants.setSuperscript(set, f.isSuperscript());
		StyleConstants.setSubscript(set, f.isSubscript());
		StyleConstants.setForeground(set, color(f.getColor(), colors));
	}

	/** Puts the font of a cell (with its color from palette) into set. */
	public static void applyCellAttributes(SimpleAttributeSet set, CellFormat font, ColorPalette palette) {
		apply(set, font, palette == null ? null : palette.getColors());
	}

	/** Puts the font of format into set (colors of the default palette); fonts is not needed. */
	public static void applyCellFormat(SimpleAttributeSet set, CellFormat format, Object fonts) {
		apply(set, format, null);
	}

	public static void applyFormat(SimpleAttributeSet set, CellFormat format, Object fonts) {
		apply(set, format, null);
	}

	/** The font format of text attributes; the color becomes the nearest color of the default palette. */
	public static CellFormat toCellFormat(AttributeSet as, CalcBook book) {
		String name = StyleConstants.getFontFamily(as);
		float size = StyleConstants.getFontSize(as);
		Color fg = StyleConstants.getForeground(as);
		byte color = nearest(fg == null ? Color.black : fg);
		byte underline = StyleConstants.isUnderline(as) ? CellFormat.UNDERLINE_SINGLE : CellFormat.UNDERLINE_NONE;
		byte script = StyleConstants.isSuperscript(as) ? (byte) 1 : StyleConstants.isSubscript(as) ? (byte) 2 : 0;
		return new CellFormat(name, size, color, StyleConstants.isBold(as), StyleConstants.isItalic(as),
				underline, StyleConstants.isStrikeThrough(as), script);
	}

	private static byte nearest(Color c) {
		int[] colors = PaletteDefaults.getDefaultColors();
		int best = 0;
		long bestDist = Long.MAX_VALUE;
		for (int i = 0; i < colors.length; i++) {
			int r = ((colors[i] >> 16) & 0xff) - c.getRed();
			int g = ((colors[i] >> 8) & 0xff) - c.getGreen();
			int b = (colors[i] & 0xff) - c.getBlue();
			long d = (long) r * r + (long) g * g + (long) b * b;
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return (byte) best;
	}

	/**
	 * The text formatting of shapes (a shape list or one shape), as one TextShape over the texts
	 * of those shapes; view is the view that shows them.
	 */
	public static TextShape getTextShape(Object shapes, Object view) {
		java.util.ArrayList texts = new java.util.ArrayList();
		CalcBook book = null;
		if (shapes instanceof IShapeList) {
			IShapeList list = (IShapeList) shapes;
			for (int i = 0; i < list.getShapeCount(); i++) {
				book = addText(list.getShape(i), texts, book);
			}
		} else if (shapes instanceof DrawingShape) {
			book = addText((DrawingShape) shapes, texts, book);
		}
		if (book == null) {
			CalcViewFrame f = CalcViewRegistry.getActiveFrame();
			book = f == null ? null : f.getBook();
		}
		return new TextShape(book, (CellShapeText[]) texts.toArray(new CellShapeText[texts.size()]));
	}

	private static CalcBook addText(DrawingShape shape, java.util.List texts, CalcBook book) {
		if (shape == null) {
			return book;
		}
		if (shape.getText() instanceof CellShapeText) {
			texts.add(shape.getText());
		}
		if (book == null && shape.getSheet() != null) {
			book = shape.getSheet().getBook();
		}
		return book;
	}

	public static TextShape findTextShape(Object shapes, Object view) {
		return getTextShape(shapes, view);
	}

	/** The text attributes of one shape shown in a view. */
	public static TextShape getTextAttributes(Object shape, Object view) {
		return getTextShape(shape, view);
	}

	/** A picture shape of image at the active cell of sheet, in its natural size. */
	public static ImageShape createImageShape(Image image, ActiveSheet sheet) {
		ImageShape shape = new ImageShape(image);
		if (image instanceof BufferedImage) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write((BufferedImage) image, "png", out);
				shape.setData(out.toByteArray());
				shape.setFileName("image.png");
			} catch (IOException e) {
				// the shape keeps the image without encoded data
			}
		}
		int x = 0, y = 0;
		if (sheet != null) {
			RangeList sel = sheet.getSelection();
			int row = sel == null ? 0 : sel.getActiveRow();
			int col = sel == null ? 0 : sel.getActiveColumn();
			// Shapes lie in pixels at 100% zoom, as the views paint them.
			x = com.tf.ccdoc.CoordinateConverter.columnToX(0, col, 0, sheet, 1f);
			y = com.tf.ccdoc.CoordinateConverter.rowToY(0, row, 0, sheet, 1f);
		}
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		if (w <= 0 || h <= 0) {
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			w = Math.max(w, Math.min(200, d.width));
			h = Math.max(h, Math.min(200, d.height));
		}
		shape.setBounds(new Rectangle(x, y, w, h));
		return shape;
	}
}
