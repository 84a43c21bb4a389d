/*
 * Toggles the visibility of cell comments across every sheet of the active book. CalcPreferences
 * keeps a shared memo mode. actionPerformed reads that mode and calls hideComments or
 * showComments, each of which updates the mode and then walks every comment record of every sheet.
 * For each record it sets the hidden flag on the drawing shape and the opposite visible flag on
 * the record itself.
 */
package com.tf.calc.action;

import com.tf.calc.CalcPreferences;
import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CommentRecord;

import java.awt.event.ActionEvent;
import java.util.Iterator;

public class CommentAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "CommentAction";
	public static final CommentAction INSTANCE = new CommentAction(new ActionBinding[] {
		CalcViewCopyAction.INSTANCE,
		CalcViewPasteAction.INSTANCE
	});
	
	public CommentAction(ActionBinding[] actionBinding) {
		super(ACTION_NAME, actionBinding);
	}

	public void actionPerformed(ActionEvent e) {
		// memo mode 2 shows all comments; toggle between it and mode 1
		if (CalcPreferences.getMemo() == 2) {
			hideComments();
		} else {
			showComments();
		}
	}
	
	public void showComments() {
		final CalcWindow window = (CalcWindow) CalcViewRegistry.getActiveFrame();
		// showComments checks for an active frame, but hideComments below does not.
		if (window != null) {
			// The mode is written only when it differs, so calling showComments twice leaves it at
			// 2.
			if (CalcPreferences.getMemo() != 2) {
				CalcPreferences.setMemo((byte) 2);
			}
			// Passing false as hide shows each comment shape and marks each record visible.
			setCommentsVisible(window.getBook(), false);
		}
	}
	
	public void hideComments() {
		final CalcWindow window = (CalcWindow) CalcViewRegistry.getActiveFrame();
		// Mode 2 drops to 1; any other mode is left unchanged before the comments are hidden.
		if (CalcPreferences.getMemo() == 2) {
			CalcPreferences.setMemo((byte) 1);
		}
		setCommentsVisible(window.getBook(), true);
	}
	
	/**
	 * Visits every sheet from index 0 to getSheetCount() - 1 and every comment on each. A book
	 * with 3 sheets of 2 comments each gets 6 updates.
	 */
	private void setCommentsVisible(CalcBook book, boolean hide) {
		int sid = book.getSheetCount();
		for (int i=0; i<sid; i++) {
			ActiveSheet activeSheet = book.getSheet(i);
			for (Iterator it=activeSheet.getComments().commentIterator(); it.hasNext();) {
				CommentRecord cm = (CommentRecord) it.next();
				// The shape is resolved against its own sheet's drawing and takes the hide flag,
				// while the record takes the inverse, so the two flags always stay opposite.
				cm.getShape(activeSheet.getDrawing()).setHidden(hide);
				cm.setVisible(!hide);
			}
		}
	}

	protected String getIconPath() {
		return null;
	}

	protected String getText() {
		return UiResources.getLongDescription(111);
	}

	protected String getAccelerator() {
		return null;
	}
	
	protected String getTooltip() {
		return UiResources.getMenuItem(52);
	}
	
	protected int getMnemonic() {
		return UiResources.getResourceString("ID_MNEMONIC_MENU_VIEW_COMMMENT").charAt(0);
	}
}
