/*
 * Toggles the comment of the active cell. The cell comes from the sheet selection's active row and
 * column, the comment from the sheet's comment table, and the comment's drawing shape from the
 * sheet's shape list. In both branches the comment's visible flag and its shape's hidden flag are
 * flipped together, so they stay opposite.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.RangeList;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Action that shows or hides the comment of the active cell.
 */
public class ShowHideCommentAction extends AbstractCalcAction {

	/** Action name. */
	public static final String actionName = "ShowHideCommentAction"; //$NON-NLS-1$
	
	/** Action instance. */
	public static final ShowHideCommentAction INSTANCE =
        new ShowHideCommentAction(new ActionBinding[] {
    			CalcViewCopyAction.INSTANCE,
    			CalcViewPasteAction.INSTANCE
        });
	
	/**
	 * Constructor.
	 * @param bindings
	 */
	public ShowHideCommentAction(ActionBinding[] bindings) {
		super(actionName, bindings);
	}
	
	/**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow window = (CalcWindow)CalcViewRegistry.getActiveView();
        SheetDocument sheetDoc = window.getDocument2();
        IShapeList shapeList = sheetDoc.getShapeList();
        RangeList selection = sheetDoc.getSelection();
        // Only the active cell of the selection is looked at; comments on other selected cells are
        // left as they are.
        CommentRecord note = sheetDoc.getCommentTable().getComment(selection.getActiveRow(), selection.getActiveColumn());
        
        DrawingShape shape = note.getShape(shapeList);
        // The note's own flag decides the direction. For example, a visible note becomes invisible
        // and its shape hidden, while an invisible note is shown with its shape unhidden.
        if (note.isVisible()) {
            note.setVisible(false);
            shape.setHidden(true);
        } else {
            note.setVisible(true);
            shape.setHidden(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected String getIconPath() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getText() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getShortDescription() {
        return UiResources.getPopupMenuItem(16);
    }
    
    /**
     * {@inheritDoc}
     */
    protected int getMnemonic() {
        // A fixed key code for O rather than a lookup in UiResources.
        return KeyEvent.VK_O;
    }
}
