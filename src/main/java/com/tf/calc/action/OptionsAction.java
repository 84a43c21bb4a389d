/*
 * Repaints the active CalcWindow's book view and then shows an OptionDialog over that window. It
 * supplies description, menu text and mnemonic from UiResources, with null icon and tooltip.
 * opensDialog reports true. The shared INSTANCE is bound to the copy, paste, worksheet, undo and
 * select-all view actions, and nothing happens when no frame is active.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.OptionDialog;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action for displaying the options dialog.
 * 
 */
public class OptionsAction extends AbstractCalcAction {

	public static final String NAME = "OptionsAction";
	public static final OptionsAction INSTANCE =
			new OptionsAction(new ActionBinding[]{CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE,
					CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE, CalcViewSelectAllAction.INSTANCE});
	
	public OptionsAction(ActionBinding bindings[]) {
		super(NAME, bindings);
	}
	
	/**
	 * @see AbstractAction#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
		if (frame != null) {
			// In Swing, repaint only queues a paint request, so the actual redraw happens later on
			// the event thread, not before the dialog is built.
			frame.getBookView().repaint();
			OptionDialog dialog = new OptionDialog(frame, true);
			// pack runs before setLocationRelativeTo, so the dialog is centered on the frame using
			// its final size.
			dialog.pack();
			dialog.setLocationRelativeTo((Component) frame);
			dialog.setVisible(true);
		}
	}


	/**
	 * @see AbstractCalcAction#getIconPath()
	 */
	protected String getIconPath() {
		return null;
	}

	/**
	 * @see AbstractCalcAction#getDescription()
	 */
	protected String getDescription() {
		return UiResources.getLongDescription(82);
	}

	/** 
	 * @see AbstractCalcAction#getToolTip()
	 */
	protected String getToolTip() {
		return null;
	}

	/** 
     * @see AbstractCalcAction#getMenuText()
	 */
	protected String getMenuText() {
		return UiResources.getMenuItem(80);
	}
	
    /**
     * @see AbstractCalcAction#getMnemonic()
     */
    protected int getMnemonic() {
        // Only the first character of the resource string is used, so that resource must be
        // non-empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_TOOL_OPTIONS").charAt(0);
    }
    
    public boolean opensDialog() {
    	return true;
    }
}
