package com.tf.drawing.action;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.tf.ccdoc.CellShapeText;
import com.tf.ccdoc.CommentRecord;
import com.tf.xcom.cctext.TextPosition;
import com.tf.common.control.TFColorChooser;
import com.tf.drawing.AutoShape;
import com.tf.drawing.ColorMap;
import com.tf.drawing.DrawingConstants;
import com.tf.drawing.DrawingDocument;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ImageInserter;
import com.tf.drawing.ImageShape;
import com.tf.drawing.InsertPicture;
import com.tf.drawing.ShapeFormat;
import com.tf.drawing.ShapeList;
import com.tf.drawing.ShapeView;
import com.tf.drawing.ViewportModel;
import com.tf.drawing.handler.DrawingTool;
import com.tf.drawing.handler.InsertShapeHandler;
import com.tf.drawing.handler.SelectTool;
import com.tf.drawing.handler.ShapeEditHandler;
import com.tf.drawing.handler.ShapeHandler;
import com.tf.drawing.handler.ShapeSelectionHandler;
import com.tf.drawing.undo.DrawingUndoBase;
import com.tf.drawing.util.ColorUtils;

/**
 * The actions of the drawing toolbar and the shape menus, put into a main bean's action map by
 * {@link #install(DrawingMainBean)} under the keys of {@link InsertPicture}: drawing lines,
 * arrows, rectangles, ovals, text boxes and the other autoshapes, selecting objects, pictures
 * and clip art, text, fill, line and font colours, group and ungroup, the z-order, the autoshape
 * defaults, deleting and formatting shapes. Keys the map already holds keep their actions.
 * Every change is one undo step.
 */
public final class DrawingActions {

	/** Property of a shape holding the RGB colour of its text (an Integer). */
	public static final String FONT_COLOR_KEY = "fontColor";
	/** Property of a line shape: true when it ends in an arrow head. */
	public static final String ARROW_KEY = "arrow";

	public static final String FILLCOLOR = "FILLCOLOR";
	public static final String FONTCOLOR = "FONTCOLOR";
	public static final String LINECOLOR = "LINECOLOR";
	public static final String SELECT_OBJECTS = "SELECTOBJECTS";
	public static final String AUTOSHAPES = "AUTOSHAPES";

	/** The keys of the actions that draw a shape, each with its shape type. */
	static final String[] SHAPE_KEYS = { "LINE", "ARROW", "RECTANGLE", "ELLIPSE", "TEXTBOX" };
	static final int[] SHAPE_TYPES = { DrawingConstants.TYPE_LINE, DrawingConstants.TYPE_LINE,
		DrawingConstants.TYPE_RECTANGLE, DrawingConstants.TYPE_ELLIPSE, DrawingConstants.TYPE_TEXT_BOX };

	/** The presets of the AutoShapes menu: name key and shape type. */
	static final String[] PRESET_KEYS = { "RECTANGLE", "ROUNDRECTANGLE", "ELLIPSE", "LINE", "ARROW", "TEXTBOX" };
	static final int[] PRESET_TYPES = { DrawingConstants.TYPE_RECTANGLE, DrawingConstants.TYPE_ROUND_RECTANGLE,
		DrawingConstants.TYPE_ELLIPSE, DrawingConstants.TYPE_LINE, DrawingConstants.TYPE_LINE,
		DrawingConstants.TYPE_TEXT_BOX };

	private DrawingActions() {
	}

	/** Puts the drawing actions of the main bean into its action map. */
	public static void install(DrawingMainBean bean) {
		ActionMap map = bean == null ? null : bean.getActionMap();
		if (map == null) {
			return;
		}
		Map actions = createActions(bean);
		for (java.util.Iterator it = actions.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			Object[] own = map.keys();
			if (own == null || !java.util.Arrays.asList(own).contains(e.getKey())) {
				map.put(e.getKey(), (Action) e.getValue());
			}
		}
	}

	/** The drawing actions of a main bean by key. */
	public static Map createActions(DrawingMainBean bean) {
		Map m = new HashMap();
		for (int i = 0; i < SHAPE_KEYS.length; i++) {
			m.put(SHAPE_KEYS[i], new InsertShapeAction(bean, SHAPE_KEYS[i], SHAPE_TYPES[i], -1));
		}
		m.put(AUTOSHAPES, new AutoShapesAction(bean));
		m.put(SELECT_OBJECTS, new SelectObjectsAction(bean));
		m.put("PICTURE", new PictureAction(bean, "PICTURE"));
		m.put("CLIPART", new PictureAction(bean, "CLIPART"));
		m.put(InsertPicture.ADD_TEXT, new AddTextAction(bean));
		m.put("BRINGTOFRONT", new OrderAction(bean, "BRINGTOFRONT"));
		m.put("SENDTOBACK", new OrderAction(bean, "SENDTOBACK"));
		m.put("BRINGFORWARD", new OrderAction(bean, "BRINGFORWARD"));
		m.put("SENDBACKWARD", new OrderAction(bean, "SENDBACKWARD"));
		m.put(InsertPicture.GROUP, new GroupAction(bean, true));
		m.put(InsertPicture.UNGROUP, new GroupAction(bean, false));
		m.put(InsertPicture.SET_DEFAULTS, new DefaultsAction(bean));
		m.put("FORMATOBJECT", new FormatAction(bean));
		m.put("deleteShapeAction", new DeleteAction(bean));
		m.put(FILLCOLOR, new ColorAction(bean, FILLCOLOR));
		m.put(LINECOLOR, new ColorAction(bean, LINECOLOR));
		m.put(FONTCOLOR, new ColorAction(bean, FONTCOLOR));
		return m;
	}

	/** The text of a key. */
	public static String getString(String key) {
		return DrawingActionResources.getString(key);
	}

	/**
	 * The key of the title of the Format dialog for the selected shapes: a comment, a picture, a
	 * text box, a control, an autoshape or, for several shapes or a group, an object; null when
	 * nothing is selected or the shape is a chart frame.
	 */
	public static String getFormatTitleKey(ShapeList shapes) {
		if (shapes == null || shapes.getShapeCount() == 0) {
			return null;
		}
		if (shapes.getShapeCount() > 1) {
			return "FORMATOBJECT";
		}
		DrawingShape s = shapes.getShape(0);
		int type = s.getShapeType();
		if (s.getProperty(CommentRecord.KEY) != null) {
			return "FORMATCOMMENT";
		}
		if (type == DrawingConstants.TYPE_HOST_CONTROL) {
			return null;
		}
		if (s.isGroup()) {
			return "FORMATOBJECT";
		}
		if (s instanceof ImageShape || type == DrawingConstants.TYPE_PICTURE) {
			return "FORMATPICTURE";
		}
		if (type == DrawingConstants.TYPE_TEXT_BOX) {
			return "FORMATTEXTBOX";
		}
		if (DrawingConstants.isControlType(type)) {
			return "FORMATCONTROL";
		}
		return "FORMATAUTOSHAPE";
	}

	// ---- helpers

	static ShapeSelectionHandler handlerOf(DrawingMainBean bean) {
		try {
			return bean.getDrawingHandler();
		} catch (RuntimeException e) {
			return null;
		}
	}

	static DrawingUndoBase undoOf(DrawingMainBean bean) {
		try {
			return bean.getUndoManager();
		} catch (RuntimeException e) {
			return null;
		}
	}

	static Component viewOf(DrawingMainBean bean) {
		try {
			ShapeSelectionHandler h = bean.getDrawingHandler();
			if (h != null && h.getCanvas() != null) {
				return h.getCanvas();
			}
			return bean.getViewPanel();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Whether a toggle action is on after the event: the button's state, else the opposite. */
	static boolean toggled(Action a, ActionEvent e) {
		Object src = e == null ? null : e.getSource();
		if (src instanceof AbstractButton && ((AbstractButton) src).getModel() != null
				&& (src instanceof javax.swing.JToggleButton || src instanceof javax.swing.JCheckBoxMenuItem)) {
			return ((AbstractButton) src).isSelected();
		}
		return !Boolean.TRUE.equals(a.getValue(Action.SELECTED_KEY));
	}

	/** The base of the drawing actions: texts from {@link DrawingActionResources}. */
	abstract static class DrawingAction extends AbstractAction {

		protected final DrawingMainBean bean;
		protected final String key;

		DrawingAction(DrawingMainBean bean, String key) {
			super(DrawingActionResources.getString(key));
			this.bean = bean;
			this.key = key;
			putValue(Action.ACTION_COMMAND_KEY, key);
			putValue(Action.SHORT_DESCRIPTION, DrawingActionResources.getToolTip(key));
			int m = DrawingActionResources.getMnemonic(key);
			if (m != 0) {
				putValue(Action.MNEMONIC_KEY, Integer.valueOf(m));
			}
			putValue(Action.SMALL_ICON, DrawingActionUtil.getIcon(key));
		}

		ShapeList selected() {
			return DrawingActionUtil.getSelectedShapes(bean);
		}

		/** Runs a change of the shapes as one undo step and repaints. */
		void change(Runnable r) {
			DrawingUndoBase undo = undoOf(bean);
			if (undo != null) {
				undo.beginRecord();
			}
			try {
				r.run();
			} finally {
				if (undo != null) {
					undo.endRecord();
					undo.commit();
				}
			}
			DrawingActionUtil.repaint(bean);
		}
	}

	/** Draws a new shape of a type with the next drag (a toggle). */
	static class InsertShapeAction extends DrawingAction {

		private final int type;
		private final int preset;

		InsertShapeAction(DrawingMainBean bean, String key, int type, int preset) {
			super(bean, key);
			this.type = type;
			this.preset = preset;
			putValue(Action.SELECTED_KEY, Boolean.FALSE);
		}

		public void actionPerformed(ActionEvent e) {
			start(toggled(this, e));
		}

		void start(boolean on) {
			ShapeSelectionHandler h = handlerOf(bean);
			putValue(Action.SELECTED_KEY, Boolean.valueOf(on));
			if (h == null) {
				return;
			}
			ShapeHandler active = h.getActiveHandler();
			if (!on) {
				if (active instanceof InsertShapeHandler) {
					h.deactivate(active);
				}
				return;
			}
			InsertShapeHandler ih = new InsertShapeHandler(bean, type, preset, this);
			if ("ARROW".equals(key)) {
				ih = new ArrowHandler(bean, this);
			}
			h.activate(ih, viewOf(bean));
		}
	}

	/** Draws a line that ends in an arrow head. */
	static class ArrowHandler extends InsertShapeHandler {

		ArrowHandler(DrawingMainBean bean, Action action) {
			super(bean, DrawingConstants.TYPE_LINE, -1, action);
		}

		protected DrawingShape insert(Rectangle bounds) {
			DrawingShape s = super.insert(bounds);
			if (s != null) {
				s.putProperty(ARROW_KEY, Boolean.TRUE);
			}
			return s;
		}
	}

	/** Opens the menu of autoshapes under the button; each entry draws its shape. */
	static class AutoShapesAction extends DrawingAction {

		AutoShapesAction(DrawingMainBean bean) {
			super(bean, AUTOSHAPES);
		}

		public void actionPerformed(ActionEvent e) {
			JPopupMenu menu = new JPopupMenu();
			for (int i = 0; i < PRESET_KEYS.length; i++) {
				final InsertShapeAction a = new InsertShapeAction(bean, PRESET_KEYS[i], PRESET_TYPES[i], i);
				JMenuItem item = new JMenuItem(a);
				item.setIcon(DrawingActionUtil.getIcon(PRESET_KEYS[i]));
				menu.add(item);
			}
			Object src = e == null ? null : e.getSource();
			Component c = src instanceof Component ? (Component) src : viewOf(bean);
			if (c != null && c.isShowing()) {
				menu.show(c, 0, c.getHeight());
			}
		}
	}

	/** Turns "select objects" mode of the select tool on or off (a toggle). */
	static class SelectObjectsAction extends DrawingAction {

		SelectObjectsAction(DrawingMainBean bean) {
			super(bean, SELECT_OBJECTS);
			putValue(Action.SELECTED_KEY, Boolean.FALSE);
		}

		public void actionPerformed(ActionEvent e) {
			boolean on = toggled(this, e);
			putValue(Action.SELECTED_KEY, Boolean.valueOf(on));
			ShapeSelectionHandler h = handlerOf(bean);
			if (h == null) {
				return;
			}
			DrawingTool t = h.getDefaultHandler();
			if (!(t instanceof SelectTool)) {
				return;
			}
			SelectTool tool = (SelectTool) t;
			tool.setActive(on);
			if (on) {
				h.activate(tool, viewOf(bean));
			} else {
				h.deactivate(tool);
			}
		}
	}

	/** Inserts a picture from a file, or from the clip-art folder. */
	static class PictureAction extends DrawingAction {

		PictureAction(DrawingMainBean bean, String key) {
			super(bean, key);
		}

		public void actionPerformed(ActionEvent e) {
			if ("CLIPART".equals(key)) {
				ImageInserter.insertImage(bean, true, true);
			} else {
				ImageInserter.insertImage(bean, (String) null, true, true);
			}
			DrawingActionUtil.repaint(bean);
		}
	}

	/** Edits the text of the one selected shape; a shape without text gets an empty one. */
	static class AddTextAction extends DrawingAction {

		AddTextAction(DrawingMainBean bean) {
			super(bean, InsertPicture.ADD_TEXT);
		}

		public void actionPerformed(ActionEvent e) {
			ShapeList sel = selected();
			if (sel.getShapeCount() != 1) {
				return;
			}
			DrawingShape s = sel.getShape(0);
			if (s.getText() == null) {
				s.setText(new CellShapeText("", new TextPosition[] {new TextPosition((short) 0, (short) 0)}));
			}
			ShapeSelectionHandler h = handlerOf(bean);
			if (h != null) {
				h.activate(new ShapeEditHandler(bean, s), viewOf(bean));
			}
			// the text is edited in place by the shape's view
			ShapeView v = viewOf(bean) instanceof ViewportModel ? ((ViewportModel) viewOf(bean)).getShapeView(s) : null;
			if (v != null) {
				v.beginTextEdit();
			}
		}
	}

	/** Changes the z-order of the selected shapes. */
	static class OrderAction extends DrawingAction {

		OrderAction(DrawingMainBean bean, String key) {
			super(bean, key);
		}

		public void actionPerformed(ActionEvent e) {
			IShapeList l = DrawingActionUtil.getShapeList(bean);
			if (l == null) {
				return;
			}
			final ShapeList list = l.getShapes();
			final ShapeList sel = list.getSelectedShapes();
			if (sel.getShapeCount() == 0) {
				return;
			}
			change(new Runnable() {
				public void run() {
					int n = sel.getShapeCount();
					if ("BRINGTOFRONT".equals(key)) {
						for (int i = 0; i < n; i++) {
							list.bringToFront(sel.getShape(i));
						}
					} else if ("SENDTOBACK".equals(key)) {
						for (int i = n - 1; i >= 0; i--) {
							list.sendToBack(sel.getShape(i));
						}
					} else if ("BRINGFORWARD".equals(key)) {
						for (int i = n - 1; i >= 0; i--) {
							list.bringForward(sel.getShape(i));
						}
					} else {
						for (int i = 0; i < n; i++) {
							list.sendBackward(sel.getShape(i));
						}
					}
				}
			});
		}
	}

	/** Groups the selected shapes, or ungroups the selected groups. */
	static class GroupAction extends DrawingAction {

		private final boolean group;

		GroupAction(DrawingMainBean bean, boolean group) {
			super(bean, group ? InsertPicture.GROUP : InsertPicture.UNGROUP);
			this.group = group;
		}

		public void actionPerformed(ActionEvent e) {
			IShapeList l = DrawingActionUtil.getShapeList(bean);
			if (l == null) {
				return;
			}
			final ShapeList list = l.getShapes();
			final ShapeList sel = list.getSelectedShapes();
			if (group ? sel.getShapeCount() < 2 : sel.getShapeCount() == 0) {
				return;
			}
			change(new Runnable() {
				public void run() {
					if (group) {
						group(list, sel);
					} else {
						ungroup(list, sel);
					}
				}
			});
		}

		private static void group(ShapeList list, ShapeList sel) {
			int at = list.indexOf(sel.getShape(sel.getShapeCount() - 1)) - sel.getShapeCount() + 1;
			for (int i = 0; i < sel.getShapeCount(); i++) {
				list.removeShape(sel.getShape(i));
			}
			GroupShape g = new GroupShape(sel);
			list.insert(Math.max(0, at), g);
			g.setActive(true);
		}

		private static void ungroup(ShapeList list, ShapeList sel) {
			for (int i = 0; i < sel.getShapeCount(); i++) {
				DrawingShape s = sel.getShape(i);
				if (!s.isGroup()) {
					continue;
				}
				GroupShape g = (GroupShape) s;
				int at = list.indexOf(g);
				List kids = new ArrayList();
				List bounds = new ArrayList();
				for (int k = 0; k < g.getChildCount(); k++) {
					kids.add(g.getChild(k));
					bounds.add(g.getChild(k).getBounds());
				}
				list.removeShape(g);
				for (int k = 0; k < kids.size(); k++) {
					DrawingShape c = (DrawingShape) kids.get(k);
					g.removeChild(c);
					c.removeProperty(DrawingShape.ANCHOR);
					list.insert(at + k, c);
					c.setBounds((Rectangle) bounds.get(k));
					c.setActive(true);
				}
			}
		}
	}

	/** Makes the format of the selected autoshape the format of new autoshapes. */
	static class DefaultsAction extends DrawingAction {

		DefaultsAction(DrawingMainBean bean) {
			super(bean, InsertPicture.SET_DEFAULTS);
		}

		public void actionPerformed(ActionEvent e) {
			ShapeList sel = selected();
			if (sel.getShapeCount() == 1 && sel.getShape(0) instanceof AutoShape) {
				ImageInserter.setAutoShapeDefaults(bean.getDrawingDocument(), sel.getShape(0));
			}
		}
	}

	/** Opens the Format dialog of the selected shapes. */
	static class FormatAction extends DrawingAction {

		FormatAction(DrawingMainBean bean) {
			super(bean, "FORMATOBJECT");
		}

		public void actionPerformed(ActionEvent e) {
			if (selected().getShapeCount() > 0) {
				bean.setColorDialogVisible(true);
			}
		}
	}

	/** Deletes the selected shapes. */
	static class DeleteAction extends DrawingAction {

		DeleteAction(DrawingMainBean bean) {
			super(bean, "deleteShapeAction");
		}

		public void actionPerformed(ActionEvent e) {
			IShapeList l = DrawingActionUtil.getShapeList(bean);
			if (l == null) {
				return;
			}
			final ShapeList list = l.getShapes();
			final ShapeList sel = list.getSelectedShapes();
			if (sel.getShapeCount() == 0) {
				return;
			}
			change(new Runnable() {
				public void run() {
					for (int i = 0; i < sel.getShapeCount(); i++) {
						list.removeShape(sel.getShape(i));
					}
				}
			});
		}
	}

	/** Gives the selected shapes the colour picked in a chooser (the event source). */
	static class ColorAction extends DrawingAction {

		ColorAction(DrawingMainBean bean, String key) {
			super(bean, key);
		}

		public void actionPerformed(ActionEvent e) {
			Object src = e == null ? null : e.getSource();
			if (!(src instanceof TFColorChooser)) {
				return;
			}
			final TFColorChooser chooser = (TFColorChooser) src;
			final ShapeList sel = selected();
			if (sel.getShapeCount() == 0) {
				return;
			}
			DrawingDocument doc = bean.getDrawingDocument();
			final ColorMap map = doc == null ? null : doc.getColorMap();
			change(new Runnable() {
				public void run() {
					for (int i = 0; i < sel.getShapeCount(); i++) {
						applyColor(bean, sel.getShape(i), key, chooser, map);
					}
				}
			});
		}
	}

	/** Gives a shape the colour of a chooser as its fill, line or text colour. */
	public static void applyColor(DrawingMainBean bean, DrawingShape s, String key, TFColorChooser chooser,
			ColorMap map) {
		if (FONTCOLOR.equals(key)) {
			int index = chooser.getSelectedColorIndex();
			int rgb = index == TFColorChooser.AUTOMATIC ? 0 : ColorUtils.toRGB(index, chooser, map, bean);
			if (rgb >= 0) {
				s.setProperty(FONT_COLOR_KEY, Integer.valueOf(rgb));
			}
			return;
		}
		ShapeFormat f = s.getFormat() != null ? s.getFormat().copy()
			: new ShapeFormat(s.getShapeType() != DrawingConstants.TYPE_LINE);
		if (FILLCOLOR.equals(key)) {
			if (s.getShapeType() == DrawingConstants.TYPE_LINE) {
				return;
			}
			ColorUtils.applyFillColor(f, chooser, map, bean);
		} else {
			ColorUtils.applyLineColor(f, chooser, map, bean);
		}
		s.setFormat(f);
	}
}
