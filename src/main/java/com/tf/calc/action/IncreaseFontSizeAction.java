/*
 * Handles a font-size action in three places. While a cell is being text-edited, or when focus is
 * in another text component, it steps the size in that component's input attributes to the next
 * value from CalcEditEdit.nextFontSize and applies it. When the sheet view itself has focus, it
 * wraps a document change to the selection in a SelectionCompoundEdit, so the whole step undoes as
 * one entry, then refreshes and repaints. The icon differs for the Korean locale.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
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

public class IncreaseFontSizeAction extends AbstractCalcAction {

    public static final String ACTION_ID = "IncreaseFontSizeAction";
    public static final IncreaseFontSizeAction INSTANCE = new IncreaseFontSizeAction( new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE,
            CalcViewItalicAction.INSTANCE, CalcViewDeleteAction.INSTANCE, CalcViewSelectAllAction.INSTANCE
    });    

    public IncreaseFontSizeAction(ActionBinding[] bindings){
        super(ACTION_ID, bindings);
    }
    
    public void actionPerformed(ActionEvent evt) {
        
        CalcWindow calcFrame = (CalcWindow)CalcViewRegistry.getActiveFrame();
        
        if (calcFrame != null) {
            
            CalcSheetView calcSheetView = (CalcSheetView)calcFrame.getBookView();
            
            // The in-cell editor takes priority; focus is not examined while text editing is
            // active.
            if (calcSheetView.isTextEditing()) {
                // on editor
                CaretTextComponent editor = calcSheetView.getEditorHost().getTextComponent();
                applyFontSize(editor);
            } else {
                // focus is in main and components

                JComponent findedComp = CharAttributeUtil.getFocusedComponent();

                // Only an identity match with the sheet view counts as the sheet case; any other
                // focused component is treated as a text component.
                if (findedComp == calcSheetView) {
                    final CellEditorView cellEditor = calcSheetView.getSheetView();
                    // The range list is cloned, so the edit holds the selection as it is now,
                    // separate from later selection changes.
                    SelectionCompoundEdit edit = new SelectionCompoundEdit("Font Size", cellEditor, calcFrame.getDocument2(),
                                                                           (RangeList)calcFrame.getDocument2().getRangeList().clone());
                    // addChildEdits and end run before the document is changed; finishEdits is
                    // called only after the editor refresh and view update.
                    edit.addChildEdits();
                    edit.end();

                    calcFrame.getDocument2().toggleBold();
                    cellEditor.refreshEditor();                    
                    cellEditor.updateView();

                    // finishEdits runs after the view update. The whole step is then posted as one undo
                    // entry.
                    edit.finishEdits();
                    calcSheetView.getUndoManager().postEdit(edit);
                    calcFrame.getBookView().repaint();
                    calcSheetView.requestFocus();
                } else {
                    // Assumes the focused component is a CaretTextComponent; anything else makes
                    // this cast fail.
                    CaretTextComponent editor = (CaretTextComponent)findedComp;
                    applyFontSize(editor);
                }
            }
        }        
    }

    /**
     * Reads the size from the editor's input attributes, asks CalcEditEdit for the following step,
     * and writes it back cast to int. A fractional step such as 10.5 would therefore be applied as
     * 10.
     */
    private void applyFontSize(CaretTextComponent editor) {
        MutableAttributeSet attrSet = editor.getInputAttributes();
        float curFontSize = CharAttributeUtil.getFontSize(attrSet);
        float nextFontSize = CalcEditEdit.nextFontSize(curFontSize);
        CharAttributeUtil.setFontSize(attrSet, (int)nextFontSize);
        editor.setCharacterAttributes(attrSet, false);
    }//end applyFontSize()

    protected String getIconPath() {

        // Only a locale equal to Locale.KOREA gets the Korean icon; every other locale uses the
        // default image.
        if (LocaleManager.getLocale().equals(Locale.KOREA)) {
            return "com/tf/common/images/common_IncreaseFont_ko_18.png";
        } else {
            return "com/tf/common/images/common_IncreaseFont_18.png";
        }
    }

    protected String getDescription() {
        return UiResources.getLongDescription(88);
    }

    protected String getToolTip() {
        return UiResources.getFormattingToolTip(2);
    }
}
