/*
 * Shows help topic 101 through HelpManager with the active frame as parent, and does nothing when
 * no frame is active. Its menu text and mnemonic come from UiResources.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.common.manager.HelpManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * The action which opens the website.
 */
public class WebsiteAction extends AbstractCalcAction {

	/** The action's command key constants */
	public static final String NAME = "WebsiteAction";

	/** singleton */
	public static final WebsiteAction INSTANCE = new WebsiteAction(
			new ActionBinding[] {CalcViewPasteAction.INSTANCE, CalcViewSelectAllAction.INSTANCE});

	/**
	 * Constructor.
	 */
	public WebsiteAction(ActionBinding aBinding[]) {
		super(NAME, aBinding);
	}

	public void actionPerformed(ActionEvent ae) {
		CalcViewFrame window = CalcViewRegistry.getActiveFrame();
		if (window != null) {
			// The frame is cast to Component for the showHelp parent; 101 selects the help entry.
			HelpManager.getInstance().showHelp((Component)window, 101);
		}
	}

	protected String getIconPath() {
		return null;
	}

	protected String getLongDescription() {
		return null;
	}

	protected String getShortDescription() {
		return null;
	}

	protected int getMnemonic() {
        // The mnemonic is the first character of the resource string, so that string must not be
        // empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_HELP_WEBSITE").charAt(0);
	}

	protected String getMenuText() {
		// The menu label is menu item 100 from UiResources.
		return UiResources.getMenuItem(100);
	}

}
