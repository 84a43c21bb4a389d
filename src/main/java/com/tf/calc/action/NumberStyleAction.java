/*
 * Calls applyFormatBorder on the sheet view of the active CalcWindow and then hands focus back to
 * the book view. Nothing happens when no frame is active. Icon, description and tooltip are all
 * null, and the shared INSTANCE is bound to the copy, paste and italic view actions.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;

import java.awt.event.ActionEvent;

/**
 *  A special style for numbers.
 *
 */
public class NumberStyleAction extends AbstractCalcAction {

	public static final String NAME = "NumberStyleAction";
	public static final NumberStyleAction INSTANCE =
			new NumberStyleAction(new ActionBinding[]{CalcViewCopyAction.INSTANCE,
					CalcViewPasteAction.INSTANCE, CalcViewItalicAction.INSTANCE});
	
	public NumberStyleAction(ActionBinding bindings[]) {
		super(NAME, bindings);
	}

	/** 
	 * @see AbstractAction#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();

	    if (calcWindow != null) {
        	// The book view must be a CalcSheetView or this cast throws ClassCastException.
        	CalcSheetView book = (CalcSheetView) calcWindow.getBookView();
        	book.getSheetView().applyFormatBorder();

    		// Focus goes back to the book view after formatting, so keyboard input continues in
    		// the sheet.
    		book.requestFocus();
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
		return null;
	}

	/** 
	 * @see AbstractCalcAction#getToolTip()
	 */
	protected String getToolTip() {
		return null;
	}
}
