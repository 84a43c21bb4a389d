package com.tf.calcview.view;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPopupMenu;

/**
 * Shows the context menus of a book view. The menus come from a menu factory (the view's menu
 * builder); without one, a menu of the clipboard actions found in the view's action map is shown.
 */
public class PopupMenuController {

	/** Builds the context menu of a kind (1 cell, 2 row, 3 column, 4 range, 5 sheet tab, 9 shape...). */
	public interface MenuFactory {
		JPopupMenu createMenu(int type);
	}

	private static final String[] DEFAULT_KEYS = {"CutAction", "CopyAction", "PasteAction"};

	private final BaseBookView bookView;
	private MenuFactory factory;
	private JPopupMenu current;

	public PopupMenuController(BaseBookView bookView) {
		this.bookView = bookView;
	}

	public void setMenuFactory(MenuFactory factory) {
		this.factory = factory;
	}

	public MenuFactory getMenuFactory() {
		return factory;
	}

	public JPopupMenu getCurrentMenu() {
		return current;
	}

	/** Shows the menu of a kind at x, y of the invoker. */
	public void showPopup(int type, Component invoker, int x, int y) {
		JPopupMenu menu = factory != null ? factory.createMenu(type) : createDefaultMenu();
		if (menu == null || menu.getComponentCount() == 0 || invoker == null || !invoker.isShowing()) {
			return;
		}
		current = menu;
		menu.show(invoker, x, y);
	}

	protected JPopupMenu createDefaultMenu() {
		JPopupMenu menu = new JPopupMenu();
		ActionMap map = bookView.getActionMap();
		for (int i = 0; i < DEFAULT_KEYS.length; i++) {
			Action a = map == null ? null : map.get(DEFAULT_KEYS[i]);
			if (a != null) {
				menu.add(a);
			}
		}
		return menu;
	}
}
