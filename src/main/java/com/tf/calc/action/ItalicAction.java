/*
 * Toggles italic for whatever has focus. During in-cell editing it forwards to the editor pane's
 * font-italic action, first copying the formula bar selection over when that bar has focus.
 * Otherwise, with focus on the book view, it flips italic on the text of the selected shapes; with
 * no shapes selected, it flips the cells through an undoable compound edit. With focus anywhere
 * else, it forwards to that component's font-italic action.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.calcview.control.text.TextShape;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewFontAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.common.i18n.LocaleManager;
import com.tf.drawing.IShapeList;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

public class ItalicAction extends AbstractCalcAction {

	/** Action name    */
    public static final String NAME = "ItalicAction";
    
	/** Singleton instance. */
	public static final ItalicAction INSTANCE 
			= new ItalicAction(new ActionBinding[] {
				CalcViewCopyAction.INSTANCE,
				CalcViewPasteAction.INSTANCE,
				CalcViewItalicAction.INSTANCE,
				CalcViewFontAction.INSTANCE,
				CalcViewSelectAllAction.INSTANCE
	});
		
	public ItalicAction(ActionBinding[] bindings) {
	    super(NAME, bindings);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
		
		SheetDocument doc = frame.getDocument2();

		if( doc != null) {
			int row = doc.getSelection().getActiveRow();
			int col = doc.getSelection().getActiveColumn();

			CcFormatCellFormat cellFormat = doc.getCellFormat(row, col);
			// Despite its name, isShrink holds the active cell's italic state, and it is only
			// filled in the cell branch.
			boolean isShrink = false;
			
			CalcEditBookView bookView = (CalcEditBookView)frame.getBookView();
			
			if (bookView.isTextEditing()) {
				
				JTextArea formulaField = ((CalcDocumentView) frame.getMainBean()).getController().getTextArea();
				// type records whether the formula bar, rather than the cell editor, has focus.
				boolean type = false;
				if( formulaField.hasFocus()) {
					type = true;
				}

				JTextPane editor = bookView.getEditorHost().
				                                               getEditorView().getPane();
				
				
				if( type ) {
					// The formula bar's selection offsets are applied to the editor pane so that
					// the italic change covers that same span.
					editor.select( formulaField.getSelectionStart(), formulaField.getSelectionEnd());
				}
				// The event source is switched to the target component before its action runs.
				e.setSource(editor);
				editor.getActionMap().get("font-italic").actionPerformed(e);
			}
			else {
				JComponent fowner = CharAttributeUtil.getFocusOwner();  
				if( fowner == bookView ) {
					
					IShapeList list = doc.getSelectedShapes();
					if( list.getShapeCount() > 0) {
						
						// beginUpdate and endUpdate bracket both the shape change and the commit
						// event, so undo treats them as one step.
						bookView.getUndoSupport().beginUpdate();
						TextShape textShape = ViewUtils.findTextShape( list.getShapes(),
								bookView.getEditorHost()); 
						textShape.setItalic( !textShape.isItalic());
						// The shapeTextCommitRequest event asks the book view's property target to
						// commit the shape text once the flag has changed.
						CalcPropertyEvent pe = new CalcPropertyEvent(this, "shapeTextCommitRequest", null, null);
						bookView.getPropertyTarget().propertyChange(pe);
						bookView.getUndoSupport().endUpdate();
						
					}
					else {
						
						isShrink = doc.getFontInfo(cellFormat).isItalic();
						
						// The before state is saved ahead of the change and the after state once
						// applyShrink has run; only then is the edit posted to undo.
						SelectionCompoundEdit compoundEdit = frame.getUndoManager("Italic");
						compoundEdit.saveBeforeState();
						
						compoundEdit.end();
						// applyShrink gets the negation of the active cell's italic state, so the
						// active cell decides whether italic is turned on or off.
						frame.getDocument2().applyShrink(!isShrink);
						compoundEdit.saveAfterState();
						bookView.getUndoSupport().postEdit(compoundEdit);
						bookView.repaint();
					}
				}
				else {
					e.setSource(fowner);
					fowner.getActionMap().get("font-italic").actionPerformed(e);
				}
				// In both the book view and the other-owner branches, focus goes back to the
				// component that held it.
				fowner.requestFocus();
			}
		}
	}
	
	/**
	 * The Korean locale gets its own icon image; every other locale uses the default one.
	 */
	protected String getIconPath(){
		Locale loc = LocaleManager.getLocale();
		if (loc.equals(Locale.KOREA)) {
			return "com/tf/common/images/common_CharItalic_ko_18.png";
		}
		else {
			return "com/tf/common/images/common_CharItalic_18.png";
		}
	}
    protected String getLongDescription(){ return UiResources.getLongDescription(91); }
    protected String getShortDescription()	{ return UiResources.getFormattingToolTip(5); }
}
