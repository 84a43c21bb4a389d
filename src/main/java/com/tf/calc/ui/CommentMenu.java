package com.tf.calc.ui;

import com.tf.calc.action.EditCommentAction;
import com.tf.calc.action.InsertCommentAction;
import com.tf.calcview.CalcViewRegistry;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.RangeList;

public class CommentMenu extends UpdatableMenu {
	
	/**
	 * Be smart about showing a new comment or edit comment
	 */
	protected void refresh() {
		// With no current book, the items keep whatever visibility they had last.
		final CalcBook book = CalcViewRegistry.getCurrent().getBook();
		if (book == null) {
			return;
		}
		final ActiveSheet activeSheet = book.getActiveSheet();
		final RangeList selection = activeSheet.getSelection();
		// x holds the active row and y the active column, and the comment lookup takes them in
		// that order. The check is true when a comment exists at the active position.
		final int x = selection.getActiveRow();
		final int y = selection.getActiveColumn();
		final boolean hasComment =  activeSheet.getComments().get(x, y) != null;
		// The edit comment item will be shown if the active cell has a comment
		setItemVisible(EditCommentAction.INSTANCE, hasComment);
		// The insert comment item will be shown if the cell doesn't have a comment
		setItemVisible(InsertCommentAction.instance, !hasComment);
	}
}
