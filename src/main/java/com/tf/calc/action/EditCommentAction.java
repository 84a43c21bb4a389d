/*
 * Opens the comment of the active cell for in-place text editing. It looks up the comment record
 * at the selection's active row and column, makes that comment's drawing shape visible, and
 * switches the shape view's editor into editing mode. A cell without a comment is left untouched.
 * The getters give an icon path and a popup-menu tooltip, with no long description.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CellTextEditor;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.view.CalcEditorView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.RangeList;
import com.tf.drawing.DrawingShape;

import java.awt.event.ActionEvent;

public class EditCommentAction
extends AbstractCalcAction{

    static final public String NAME = "EditCommentAction";

    /**
     * Shared instance; its five bindings are passed unchanged to the superclass constructor
     * together with NAME.
     */
    static final public EditCommentAction INSTANCE = new EditCommentAction(
                                            new ActionBinding[] {   CalcViewCopyAction.BINDING,
                                                                    CalcViewPasteAction.BINDING,
                                                                    CalcViewImageAction.BINDING,
                                                                    CalcViewWorksheetAction.BINDING,
                                                                    CalcViewSelectAllAction.BINDING });

    /**
     * @param actionBinder
     */
    public EditCommentAction(ActionBinding[] actionBinder) {
        super(NAME, actionBinder);
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();

        ActiveSheet activeSheet = calcWindow.getDocument2();
        RangeList selection = activeSheet.getSelection();

        // Only the active cell of the selection decides which comment is edited; with a multi-cell
        // selection the other cells are ignored.
        int row = selection.getActiveRow();
        int col = selection.getActiveColumn();

        // Without a comment in the active cell there is nothing to edit.
        CommentRecord comment = activeSheet.getComments().getComment(row, col);
        if (comment == null) {
            return;
        }

        CalcEditorView cellEditorView = calcWindow.getBookView().getEditorView();

        // The comment's shape is resolved within the sheet's drawing container, which holds the
        // note shapes.
        DrawingShape notes = comment.getShape(activeSheet.getDrawingContainer());

        // A hidden note becomes visible here, and nothing in this method hides it again
        // afterwards.
        notes.setVisible(true);

        // The editor view maps the note shape to its shape view, whose editor is cast to
        // CellTextEditor; setEditing(true) then puts that editor into its editing state.
        CellTextEditor editor = (CellTextEditor)cellEditorView.getShapeView(notes).getEditor();

        editor.setEditing(true);
    }

    /**
     * {@inheritDoc}
     */
    protected String getIconPath() {
        return "com/tf/calc/images/calc_CommentEdit.png";
    }

    /**
     * {@inheritDoc}
     */
    protected String getLongDescription() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getToolTip() {
        return UiResources.getPopupMenuItem(18);
    }

    /**
     * {@inheritDoc}
     */
    protected int getMnemonic() {
        // The mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_INSERT_EDITCOMMENT").charAt(0);
    }
}
