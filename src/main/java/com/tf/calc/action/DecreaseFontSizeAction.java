/*
 * Shrinks the font size of text being typed, either in the in-cell editor while a cell is being
 * edited or in whichever caret text component has focus. actionPerformed picks the target from the
 * active window, checking edit state first and then the focused component. adjustFontSize then
 * reads that component's input attributes, replaces the size with the next smaller one and applies
 * them back. When the focused component is the sheet view itself, the work is instead wrapped in a
 * selection compound edit that is posted to the view's undo support. The class also supplies a
 * locale-dependent icon and resource-backed labels.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.ccdoc.RangeList;
import com.tf.common.i18n.LocaleManager;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.text.MutableAttributeSet;

public class DecreaseFontSizeAction extends AbstractCalcAction {
    
    public static final String ACTION_NAME = "DecreaseFontSizeAction";
    
    public static final DecreaseFontSizeAction INSTANCE = new DecreaseFontSizeAction(
        new ActionBinding[] {
            CalcViewCopyAction.INSTANCE,
            CalcViewPasteAction.INSTANCE,
            CalcViewItalicAction.INSTANCE,
            CalcViewDeleteAction.INSTANCE,
            CalcViewSelectAllAction.INSTANCE
        }
    );
    
    
    public DecreaseFontSizeAction(ActionBinding[] actionBindings) {
        super(ACTION_NAME, actionBindings);
    }
    
    
    public void actionPerformed(ActionEvent e) {
        // Without an active window the action does nothing.
        CalcWindow calcWin = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (calcWin != null) {
        	CalcSheetView view = (CalcSheetView) calcWin.getBookView();
            // While a cell is in edit mode the in-cell editor's text component is the target,
            // whichever component holds focus.
            if (view.isEditing()) {
                adjustFontSize(view.getEditorHost().getTextComponent());
            } else {
	            JComponent e2 = CharAttributeUtil.getFocusedComponent();
	            if (e2 == view) {
		            // The edit receives a clone of the selected ranges rather than the list the
		            // document holds.
		            SelectionCompoundEdit edit = new SelectionCompoundEdit("Font Size",
		                view.getSheetView(), calcWin.getDocument2(),
		                (RangeList)(calcWin.getDocument2().getSelectedRanges() .clone()));
		            edit.addChildEdits();
		            edit.end();
		            calcWin.getDocument2().toggleItalic();
		            view.getSheetView().updateView();
		            view.getSheetView().repaintCells();
		            // The edit is finished only after the view has been updated and repainted, and
		            // it is posted to undo support after that.
		            edit.finishEdits();
		            view.getUndoSupport().postEdit(edit);
		            calcWin.getBookView().repaint();
		            view.requestFocus();
	            } else {
	            	// Any other focused component is cast to CaretTextComponent, so focus must be
	            	// on such a component when the action reaches this branch.
	            	adjustFontSize((CaretTextComponent) e2);
	            }
            }
        }
    }

    private void adjustFontSize(CaretTextComponent e2) {
        MutableAttributeSet currentAttrs = e2.getInputAttributes();
        // The new size comes from CalcEditEdit.getSmallerFontSize applied to the current size, and
        // it is truncated to int before being stored.
        CharAttributeUtil.setFontSize(currentAttrs,
            (int)CalcEditEdit.getSmallerFontSize(CharAttributeUtil.getFontSize(currentAttrs)));
        e2.setCharacterAttributes(currentAttrs, false);
    }
    

    protected String getIconPath() {
        Locale currentLocale = LocaleManager.getLocale();
        // Locale.equals compares both language and country, so only ko_KR gets the Korean icon; a
        // bare ko locale falls through to the default image.
        if ( currentLocale.equals(Locale.KOREA) ){
        	return "com/tf/common/images/common_DecreaseFont_ko_18.png"; //$NON-NLS-1$
        } else {
        	return "com/tf/common/images/common_DecreaseFont_18.png"; //$NON-NLS-1$
        }
    }
    
    protected String getText(){
        return UiResources.getLongDescription(89);
    }
    
    protected String getToolTipText() {
        return UiResources.getFormattingToolTip(3);
    }
}
