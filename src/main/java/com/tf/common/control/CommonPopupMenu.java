package com.tf.common.control;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Context menu. It can hide the icons of its items.
 */
public class CommonPopupMenu extends JPopupMenu implements MenuContainer {

	private boolean iconsVisible = true;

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
		if (!visible) {
			Component[] comps = getComponents();
			for (int i = 0; i < comps.length; i++) {
				if (comps[i] instanceof AbstractButton) {
					((AbstractButton) comps[i]).setIcon(null);
				}
			}
		}
	}

	public JMenuItem add(JMenuItem item) {
		if (!iconsVisible && item != null) {
			item.setIcon(null);
		}
		return super.add(item);
	}
}
