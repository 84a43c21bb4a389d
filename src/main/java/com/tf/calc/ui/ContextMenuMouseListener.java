package com.tf.calc.ui;

import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.view.BaseBookView;
import com.tf.common.swing.MouseUtils;
import com.tf.common.util.Platform;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Shows the status bar's context menu.
 * On the Mac the popup is armed on mouse press and shown on click;
 * elsewhere it is shown on a right click.
 */
class ContextMenuMouseListener extends MouseAdapter {
	
	private final StatusBar owner;
	
	ContextMenuMouseListener(final StatusBar owner) {
		super();
		this.owner = owner;
	}
	
	/**
	 * On the Mac the menu opens on a click with Control held, or when the preceding press armed
	 * it. The flag is cleared before the menu is shown, so one press opens it once.
	 */
	public void mouseClicked(MouseEvent e) {
		final boolean isMac = Platform.isMac();
		if ((isMac && (e.isControlDown() || StatusBar.isRefreshing(owner))) ||
			(!isMac && SwingUtilities.isRightMouseButton(e))) {
			StatusBar.setRefreshing(owner, false);
			BaseBookView activeSheetView = CalcViewRegistry.getCurrent().getBookView();
			if (activeSheetView != null) {
				// The current book view gets event code 8 with the status bar as source and the
				// click position.
				activeSheetView.getInputHandler().handle(8, owner,
					    e.getX(), e.getY());
			}
		}
	}

	/**
	 * A press only arms the refreshing flag; the menu itself appears on the following click.
	 */
	public void mousePressed(MouseEvent e) {
		final boolean isMac = Platform.isMac();
		if ((isMac && (e.isControlDown() || MouseUtils.isPopupTrigger(e))) ||
			(!isMac && SwingUtilities.isRightMouseButton(e))) {
			StatusBar.setRefreshing(owner, true);
		}
	}
}
