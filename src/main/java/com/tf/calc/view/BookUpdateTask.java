package com.tf.calc.view;

import com.tf.calc.control.FormulaEditPane;

/**
 * Colors the references in the edit pane's text with the highlighter of the listener's editor.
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
    	FormulaDocumentListener.getEditorOf(this.listener).getRefHighlighter()
    			.highlightReferences(this.editPane.getText());
    }
}
