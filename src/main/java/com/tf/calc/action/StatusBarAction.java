package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.CalcPreferences;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.util.ViewUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

/**
 * The action for view/hide status bar.
 */
public class StatusBarAction extends AbstractCalcAction {
	
	/**
	 * Action's name.
	 */
	public static final String NAME = "StatusBarAction";
	
	/**
	 * Shared instance.
	 */
	public static final StatusBarAction INSTANCE = new StatusBarAction(new ActionBinding[] { 
					CalcViewPasteAction.INSTANCE, CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE }
			);
		
	/**
	 * Creates a new instance of StatusBarAction
	 */
	public StatusBarAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}
	
	/**
	 * enables or disables status bar.
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow wb = (CalcWindow) CalcViewRegistry.getCurrent();
		if (wb != null) {
			Object source = e.getSource();	
			// Only a checkbox menu item supplies the new state. Any other event source is ignored.
			if (source != null && source instanceof JCheckBoxMenuItem) {
				final JCheckBoxMenuItem comp = (JCheckBoxMenuItem) source;
				final boolean enable = comp.getState();
				// Full-screen mode and normal mode store separate preferences, so toggling in one
				// mode does not change the other mode's setting.
				if(CalcPreferences.isFullScreenMode()) {
					CalcPreferences.setStatusBarInFull(enable);
					// Visibility comes from the preference just stored, so the "StatusBar"
					// component always matches the saved setting for the current mode.
					ViewUtils.findComponent((Container) wb, "StatusBar").setVisible(CalcPreferences.isStatusBarInFull());
				} else {
					CalcPreferences.setStatusBarToolBar(enable);
					ViewUtils.findComponent((Container) wb, "StatusBar").setVisible(CalcPreferences.isStatusBarToolBar());
				}
			}
		}
	}
	
	/**
	 * returns icon path.
	 * 
	 * - return
	 * 	String icon path
	 */
	protected String getIconPath() {
		return null;
	}
	
	/**
	 * returns text.
	 * 
	 * - return
	 * 	String text
	 */
	protected String getText() {
		return UiResources.getLongDescription(44);
	}
	
	/**
	 * returns description.
	 * 
	 * - return
	 * 	String description
	 */
	protected String getDescription() {
		return null;
	}
	
	/**
	 * returns menu text.
	 * 
	 * - return
	 * 	String menu text
	 */
	protected String getMenuText() {
		return UiResources.getMenuItem(40);
	}
	
	/**
	 * returns mnemonic.
	 * 
	 * - return
	 * 	int mnemonic
	 */
	protected int getMnemonic() {
		// The first character of the resource string is the mnemonic, so that string must not be
		// empty.
		return UiResources.getResourceString("ID_MNEMONIC_MENU_VIEW_STATUSBAR").charAt(0);
	}
}
