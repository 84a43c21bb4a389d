/*
 * Refreshes CellEditNotFormulaCondition whenever text is inserted into or removed from the
 * listened document while the calc bean is editing. Attribute-only changes are ignored.
 */
package com.tf.calc.view;

import com.tf.calc.ui.CellEditNotFormulaCondition;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document change listener
 */
class DocumentChangeListener implements DocumentListener {
    
    private final CalcSheetView calcBean;
    
    DocumentChangeListener(CalcSheetView calcBean) {
        
        this.calcBean = calcBean;
    }

    public void changedUpdate(DocumentEvent e) {
    }

    public void insertUpdate(DocumentEvent e) {
        
        // Outside editing, changes to the text leave the condition untouched.
        if (calcBean.isEditing()) {
            CellEditNotFormulaCondition.INSTANCE.update();   
        }
    }

    public void removeUpdate(DocumentEvent e) {
        
        if (calcBean.isEditing()) {
            CellEditNotFormulaCondition.INSTANCE.update();   
        }
    }
}
