package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.event.ActionEvent;

/**
 * Toolbar action with an icon and a formatting tool tip. Its handler calls the sheet view's
 * applyFormatStyle on the active window.
 */
public class PercentStyleAction extends AbstractCalcAction {

	public static final String NAME = "PercentStyleAction";
	public static final PercentStyleAction INSTANCE =
			new PercentStyleAction(new ActionBinding[]{CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE,
					CalcViewItalicAction.INSTANCE, CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE,
					CalcViewDeleteAction.INSTANCE, CalcViewSelectAllAction.INSTANCE});
	
	public PercentStyleAction(ActionBinding bindings[]) {
		super(NAME, bindings);
	}

	/** 
	 * @see AbstractAction#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The active frame must be a CalcWindow. With no active frame nothing happens.
		CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();

	    if (calcWindow != null) {
        	CalcSheetView book = (CalcSheetView) calcWindow.getBookView();
        	// The book view must be a CalcSheetView for the cast to succeed.
        	book.getSheetView().applyFormatStyle();

    		// Focus is returned to the book view after the style is applied.
    		book.requestFocus();
	    }
	}


	/**
	 * @see AbstractCalcAction#getIconPath()
	 */
	protected String getIconPath() {
		return "com/tf/calc/images/calc_PercentStyle_18.png";
	}

	/**
	 * @see AbstractCalcAction#getDescription()
	 */
	protected String getDescription() {
		return UiResources.getLongDescription(98);
	}

	/** 
	 * @see AbstractCalcAction#getToolTip()
	 */
	protected String getToolTip() {
		return UiResources.getFormattingToolTip(15);
	}
}
