/*
 * Context menu that can strip the icons from its button items and give them back later. Hiding
 * moves each item's icon into a client property under HIDDEN_ICON_KEY. Showing restores the stored
 * icon and clears the property. The add method hides the icon of any item added while icons are
 * off.
 */
package com.tf.common.control;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Context menu. It can hide the icons of its items.
 */
public class CommonPopupMenu extends JPopupMenu implements MenuContainer {

	private boolean iconsVisible = true;

	private static final String HIDDEN_ICON_KEY = "CommonPopupMenu.hiddenIcon";

	public CommonPopupMenu() {
		super();
	}

	public CommonPopupMenu(String label) {
		super(label);
	}

	public boolean isIconsVisible() {
		return iconsVisible;
	}

	/** Shows or hides the icons of the items; hidden icons stay hidden for items added later. */
	public void setIconsVisible(boolean visible) {
		this.iconsVisible = visible;
		Component[] comps = getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) comps[i];
				if (!visible) {
					hideIcon(b);
				} else if (b.getClientProperty(HIDDEN_ICON_KEY) != null) {
					// An icon set on the item while it was hidden wins over the stored one, which
					// is then dropped.
					if (b.getIcon() == null) {
						b.setIcon((Icon) b.getClientProperty(HIDDEN_ICON_KEY));
					}
					b.putClientProperty(HIDDEN_ICON_KEY, null);
				}
			}
		}
	}

	private static void hideIcon(AbstractButton b) {
		if (b.getIcon() != null) {
			b.putClientProperty(HIDDEN_ICON_KEY, b.getIcon());
			b.setIcon(null);
		}
	}

	public JMenuItem add(JMenuItem item) {
		if (!iconsVisible && item != null) {
			hideIcon(item);
		}
		return super.add(item);
	}
}
