/*
 * When an active CalcWindow exists, asks the sheet's cell editor view to apply its format
 * alignment, then returns keyboard focus to the sheet view. It has no icon, description or tooltip
 * of its own.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;

import java.awt.event.ActionEvent;

public class GeneralStyleAction extends AbstractCalcAction {

    public static final String ACTION_ID = "GeneralStyleAction";
    public static final GeneralStyleAction INSTANCE = new GeneralStyleAction( new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CalcViewItalicAction.INSTANCE
    });    

    public GeneralStyleAction(ActionBinding[] bindings){
        super(ACTION_ID, bindings);
    }
    
    public void actionPerformed(ActionEvent evt) {
        
        CalcWindow calcFrame = (CalcWindow)CalcViewRegistry.getActiveFrame();
        
        if (calcFrame != null) {                
            
            // Assumes the book view is a CalcSheetView; the cast fails for any other view.
            CalcSheetView calcSheetView = (CalcSheetView)calcFrame.getBookView();        
            CellEditorView cellEditor = calcSheetView.getSheetView();
            
            cellEditor.applyFormatAlignment();
            // Focus goes back to the sheet so keyboard input continues in the grid after the
            // toolbar or menu click.
            calcSheetView.requestFocus();
        }
    }

    protected String getIconPath() {
        return null;
    }

    protected String getDescription() {
        return null;
    }

    protected String getToolTip() {
        return null;
    }
}
