package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.CalcPreferences;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.util.ViewUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

/**
 * The action for view/hide standard tool bar.
 */
public class StandardToolBarAction extends AbstractCalcAction {
	
	/**
	 * Action's name.
	 */
	public static final String NAME = "StandardToolBarAction";
	
	/**
	 * Shared instance.
	 */
	public static final StandardToolBarAction INSTANCE = new StandardToolBarAction(new ActionBinding[]
					{ CalcViewPasteAction.INSTANCE }
			);
	
	/**
	 * Creates a new instance of StandardToolBarAction
	 */
	public StandardToolBarAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}
	
	/**
	 * enables or disables tool bar.
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow wb = (CalcWindow) CalcViewRegistry.getCurrent();
		if(wb != null) {
			Object source = e.getSource();	
			// Only a checkbox menu item carries the new state. Events from any other source are
			// ignored.
			if (source != null && source instanceof JCheckBoxMenuItem) {
				JCheckBoxMenuItem comp = (JCheckBoxMenuItem) source;
				boolean enable = comp.getState();
				// Full-screen mode and normal mode keep separate preferences, so a toggle in one
				// mode leaves the other mode's setting unchanged.
				if(CalcPreferences.isFullScreenMode()) {
					CalcPreferences.setStandardInFull(enable);
					// Visibility is read back from the preference just written, which keeps the
					// "Standard" component in step with the stored value.
					ViewUtils.findComponent((Container) wb, "Standard").setVisible(CalcPreferences.isStandardInFull());
				} else {
					CalcPreferences.setStandardToolBar(enable);
					ViewUtils.findComponent((Container) wb, "Standard").setVisible(CalcPreferences.isStandardToolBar());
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
		return UiResources.getLongDescription(41);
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
		return UiResources.getMenuItem(37);
	}
	
	/**
	 * returns mnemonic.
	 * 
	 * - return
	 * 	int mnemonic
	 */
	protected int getMnemonic() {
		// Only the first character of the resource string is used, so that string must not be
		// empty.
		return UiResources.getResourceString("ID_MNEMONIC_MENU_VIEW_STANDARDTOOLBAR").charAt(0);
	}
}
