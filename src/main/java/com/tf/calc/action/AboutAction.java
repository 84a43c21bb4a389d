package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.common.awt.ImageLoader;
import com.tf.common.manager.ResourceManager;
import com.tf.common.util.DialogUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Menu action that shows the about dialog for the active window. Its enable state follows the
 * paste binding group only.
 */
public class AboutAction extends AbstractCalcAction {
	/**
	 * This action's action-command.
	 */
	public static final String NAME = "AboutAction";
	public static AboutAction instance = new AboutAction(new ActionBinding[] {
		CalcViewPasteAction.BINDING,
	});
	
	/**
	 * Constructs an action.
	 * 
	 * @param abs The groups of this action's enable state bindings.
	 */
	public AboutAction(ActionBinding[] abs) {
		super(NAME, abs);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// java.awt.event.ActionListener Methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Called when this action is performed.
	 * 
	 * @param e The occurred action events.
	 */
	public void actionPerformed(ActionEvent e) {
		// The cast requires the active frame to be a CalcWindow.
		CalcWindow window = (CalcWindow) CalcViewRegistry.getActiveFrame();
		// With no active frame the action does nothing, so no dialog is shown.
		if (window != null) {
			DialogUtils.showAboutDialog((Component) window,
					ImageLoader.loadImage("com/tf/calc/images/calc_CalcAbout.jpg", AboutAction.class),
					Color.BLACK, ResourceManager.getString("@@TFCALC@@"));
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// AbstractCalcAction Methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Gets this action's icon image file name.
	 * 
	 * @return Returns null always.
	 */
	protected String getImageName() {
		return null;
	}

	/**
	 * Gets this action's verbose long description.
	 * 
	 * @return Returns an internationalized string.
	 */
	protected String getLongDescription() {
		return UiResources.getLongDescription(10);
	}

	/**
	 * Gets this action's verbose tool tip description.
	 * 
	 * @return Returns null always.
	 */
	protected String getToolTipText() {
		return null;
	}

	/**
	 * Gets this action's i18n'able menu-text, or <code>null</code>.
	 * 
	 * @return Returns an internationalized string.
	 */
	protected String getMenuText() {
		return UiResources.getMenuItem(83);
	}

	/**
	 * Gets this action's current, internationalized mnemonic.
	 * 
	 * @return Returns an internationalized character.
	 */
	protected int getMnemonic() {
		// Only the first character of the resource string is used. An empty string would throw
		// StringIndexOutOfBoundsException.
		return UiResources.getResourceString("ID_MNEMONIC_MENU_HELP_ABOUT")
				.charAt(0);
	}

	/**
	 * Gets whether this action should be included in a menu or not.
	 * 
	 * @return Returns always <code>true</code>.
	 */
	public boolean isMenuItem() {
		// Always listed in menus, labelled by the menu text and mnemonic above.
		return true;
	}
}
