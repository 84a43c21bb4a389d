package com.tf.calcedit.view;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.view.BaseBookView;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Builds and shows the context menus of the book view. Types: 1 cell, 2 row, 3 column, 4 range.
 */
public class PopupMenuBuilder {

	public PopupMenuBuilder() {
	}

	/** Shows the menu of the type at x, y of the invoker. */
	public void show(int type, Component invoker, int x, int y) {
		JPopupMenu menu = createMenu(type);
		if (menu != null && invoker != null && invoker.isShowing()) {
			menu.show(invoker, x, y);
		}
	}

	/** Builds the menu of a type; the base builds the clipboard menu of the book view. */
	protected JPopupMenu createMenu(int type) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		return view == null ? null : createBaseMenu(view, type);
	}

	/** The menu every cell, row, column and range menu starts with: the clipboard items. */
	protected JPopupMenu createBaseMenu(BaseBookView bookView, int type) {
		JPopupMenu menu = new com.tf.common.control.CommonPopupMenu();
		addClipboardItems(bookView, menu);
		return menu;
	}

	/** Adds cut, copy and paste. */
	protected void addClipboardItems(BaseBookView bookView, JPopupMenu menu) {
		ActionMap map = bookView.getActionMap();
		if (map == null) {
			return;
		}
		String[] keys = {"CutAction", "CopyAction", "PasteAction"};
		for (int i = 0; i < keys.length; i++) {
			Action a = map.get(keys[i]);
			if (a != null) {
				menu.add(createMenuItem(a));
			}
		}
	}

	/** A menu item of the action (its popup mnemonic, no icon). */
	protected JMenuItem createMenuItem(Action action) {
		JMenuItem item = new JMenuItem(action);
		Object m = action == null ? null : action.getValue("PopupMnemonic");
		if (m instanceof Integer) {
			item.setMnemonic(((Integer) m).intValue());
		}
		item.setIcon(null);
		item.setToolTipText(null);
		return item;
	}

	/** A check item of a toggle action. */
	protected AbstractButton createToggleItem(Action action) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		item.setIcon(null);
		item.setToolTipText(null);
		return item;
	}
}
