package com.tf.drawing.ui;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import com.tf.common.control.TFColorChooser;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.InsertPicture;

/**
 * The drawing toolbar with its colour choosers: the drawing buttons (select objects, autoshapes,
 * line, arrow, rectangle, oval, text box, clip art, picture) followed by the fill, line and font
 * colour choosers, each made by {@link #createChooser(String)} for its action key. With
 * visibility allowed the toolbar hides itself while drawing is off.
 */
public class ColorChooserPanel extends DrawingToolBar {

	/** The choosers made, by action key. */
	public static final String[] CHOOSER_KEYS = { "FILLCOLOR", "LINECOLOR", "FONTCOLOR" };

	private static final String[] TOGGLE_KEYS = { "SELECTOBJECTS", "LINE", "ARROW", "RECTANGLE", "ELLIPSE", "TEXTBOX" };
	private static final String[] BUTTON_KEYS = { "CLIPART", "PICTURE" };

	private final DrawingMainBean mainBean;
	private final boolean allowVisibility;
	private boolean buttonsBuilt;

	/** Gives the focus back to the view when a colour popup closes. */
	protected final PopupMenuListener popupListener = new PopupMenuListener() {
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			JComponent view = viewPanel();
			if (view != null) {
				view.requestFocusInWindow();
			}
		}

		public void popupMenuCanceled(PopupMenuEvent e) {
		}
	};

	public ColorChooserPanel(DrawingMainBean mainBean, boolean allowVisibility) {
		super();
		this.mainBean = mainBean;
		this.allowVisibility = allowVisibility;
		buildControls();
	}

	public DrawingMainBean getMainBean() {
		return mainBean;
	}

	public boolean isVisibilityAllowed() {
		return allowVisibility;
	}

	private JComponent viewPanel() {
		try {
			return mainBean == null ? null : mainBean.getViewPanel();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private ActionMap actions() {
		try {
			return mainBean == null ? null : mainBean.getActions();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Adds the buttons of the drawing actions and the colour choosers. */
	protected void buildControls() {
		buildButtons();
		addSeparator();
		for (int i = 0; i < CHOOSER_KEYS.length; i++) {
			TFColorChooser c = createChooser(CHOOSER_KEYS[i]);
			if (c != null) {
				add(c);
			}
		}
	}

	private void buildButtons() {
		ActionMap map = actions();
		if (map == null || buttonsBuilt) {
			return;
		}
		buttonsBuilt = true;
		int at = 0;
		for (int i = 0; i < TOGGLE_KEYS.length; i++) {
			Action a = map.get(TOGGLE_KEYS[i]);
			if (a != null) {
				addActionButton(a, true, at++);
			}
			if (i == 0) {
				Action shapes = map.get("AUTOSHAPES");
				if (shapes != null) {
					addActionButton(shapes, false, at++);
				}
			}
		}
		for (int i = 0; i < BUTTON_KEYS.length; i++) {
			Action a = map.get(BUTTON_KEYS[i]);
			if (a != null) {
				addActionButton(a, false, at++);
			}
		}
		for (int i = 0; i < CHOOSER_KEYS.length; i++) {
			TFColorChooser c = getChooser(CHOOSER_KEYS[i]);
			if (c != null) {
				c.setColorAction(map.get(CHOOSER_KEYS[i]));
			}
		}
		updateControls();
	}

	/** The buttons are added once the actions exist, when the map was missing at first. */
	public void addNotify() {
		super.addNotify();
		buildButtons();
	}

	/** A chooser of the toolbar for the action key, bound to the action of that key. */
	protected TFColorChooser createChooser(String actionName) {
		TFColorChooser chooser = new TFColorChooser(0, 1, 2, false);
		chooser.setName(actionName);
		if ("FILLCOLOR".equals(actionName)) {
			chooser.setItemType(TFColorChooser.BACKGROUND_ITEM);
			chooser.setShowTransparent(true);
		}
		ActionMap map = actions();
		Action a = map == null ? null : map.get(actionName);
		chooser.setColorAction(a);
		chooser.getPopupMenu().addPopupMenuListener(popupListener);
		return chooser;
	}

	public void setDrawingEnabled(boolean enabled) {
		super.setDrawingEnabled(enabled);
		if (allowVisibility) {
			setVisible(enabled);
		}
		if (enabled) {
			ActionMap map = actions();
			if (map != null) {
				InsertPicture.setActionsEnabled(map, true);
				InsertPicture.updateActions(map, com.tf.drawing.action.DrawingActionUtil.getSelectedShapes(mainBean));
			}
		}
	}

	/** Finds a chooser of the panel by its name. */
	public TFColorChooser getChooser(String name) {
		Component c = findControl(name);
		return c instanceof TFColorChooser ? (TFColorChooser) c : null;
	}
}
