package com.tf.calc.view;

import com.tf.calc.control.FormulaEditPane;

/**
 * Applies the edit pane's text as the formula of the sheet that setCurrentSheet selects for the
 * listener's editor.
 */
class BookUpdateTask implements Runnable 
{
    private final FormulaDocumentListener listener;
    private final FormulaEditPane editPane;

    BookUpdateTask(FormulaDocumentListener listener, FormulaEditPane editPane) 
    {
        this.listener = listener;
        this.editPane = editPane;
    }

    public void run() {
    	CalcSheetView.setCurrentSheet(FormulaDocumentListener.getEditor(this.listener))
    			.updateFormula(this.editPane.getText());
    }
}
