/*
 * Rebuilds the window menu from scratch on each refresh: when a book is open, split and freeze
 * items whose labels follow the active sheet's state; then, unless help is active, a separator and
 * one radio item per open frame.
 */
package com.tf.calc.ui;

import com.tf.calc.action.SplitAction;
import com.tf.calcview.CalcViewApplication;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.action.CVFreezePanesAction;
import com.tf.calcview.action.CVWindowMenuItemAction;
import com.tf.calcview.control.ControlUtils;
import com.tf.calcview.ui.FilterMessages;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.common.control.ControlMenuItem;
import com.tf.common.control.ControlRadioMenuItem;
import com.tf.common.manager.HelpManager;

public class WindowMenu extends UpdatableMenu {
	
	protected void refresh() {
		// Clearing first keeps items from piling up, since refresh runs every time the menu is
		// opened.
		menu.removeAll();
		
		CalcViewFrame activeFrame = CalcViewRegistry.getCurrent();
		CalcBook activeBook = activeFrame.getBook();
		
		if (activeBook != null) { // null if no active workbook
			ActiveSheet activeSheet = activeBook.getActiveSheet();

			String mItemStr = null;
			
			// The split item's label reads as remove split when the sheet is already split, and as
			// the action's own text otherwise.
			if (activeSheet.isSplit()) {
				mItemStr = FilterMessages.getMessage("ID_TOGGLE_ITEM_REMOVESPLIT");
			} else { 
				mItemStr = SplitAction.INSTANCE.getMenuText(); 
			}
			ControlMenuItem splitMenuItem = ViewUtils.createMenuItem(SplitAction.INSTANCE);
			splitMenuItem.setName("SplitMenuItem");
			splitMenuItem.setText(mItemStr);
			ControlUtils.prepare(splitMenuItem);
			menu.add(splitMenuItem);
					
			boolean frozen = activeSheet.isFrozen();
			
			mItemStr = CVFreezePanesAction.INSTANCE.getMenuText();     					
			if (frozen) {
				mItemStr = FilterMessages.getMessage("ID_TOGGLE_ITEM_UNFREEZEPANE");
			}
						
			ControlMenuItem freezeMenuItem = ViewUtils.createMenuItem(CVFreezePanesAction.INSTANCE);
			freezeMenuItem.setName("FreezePanesMenuItem");
			freezeMenuItem.setText(mItemStr);
			ControlUtils.prepare(freezeMenuItem);
			menu.add(freezeMenuItem);
		}
		
		// While help is active the menu stops after the sheet items, with no separator or frame
		// list.
		if (HelpManager.isHelpActive() == true) {
			return;
		}
		
		menu.addSeparator();
		
		CalcViewApplication app = activeFrame.getApplication();
		int n = app.getFrameCount();
		
		for (int i = 0; i < n; i++) {
			CalcViewFrame frame = app.getFrame(i);
			// Frames are numbered from 1, and only the current frame's item starts selected.
			ControlRadioMenuItem mi = ViewUtils.createRadioMenuItem(new CVWindowMenuItemAction(i + 1, frame));
			if (activeFrame == frame) mi.setSelected(true);
			menu.add(mi);
		}
	}
}
