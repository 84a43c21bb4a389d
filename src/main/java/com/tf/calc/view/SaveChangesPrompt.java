/*
 * Asks whether to save a modified document and passes the answer to its save handler. Only a
 * confirm result of 0 sets the global saving flag and requests a save; an unmodified document
 * completes without saving and without a prompt. After completion the sheet repaints. If the
 * document is still modified and its save was not handled, a second message appears on the calc
 * window when there is one. The saving flag is cleared at the end of every path that returns
 * normally.
 */
package com.tf.calc.view;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.ccdoc.SaveState;
import com.tf.common.control.MessageBox;

import java.awt.Component;

class SaveChangesPrompt implements Runnable {
	private final CalcViewFrame frame;
	private final CalcSheetView sheetView;

    SaveChangesPrompt(CalcSheetView sheetView, CalcViewFrame frame) {
    	this.sheetView = sheetView;
    	this.frame = frame;
    }

    public void run() {
        boolean doSave = false;
        // Prompt the user to save the document, if it has changed.
        CalcDocument doc = (CalcDocument) sheetView.getDocument();
        
        if (doc != null) {
            if (doc.isModified()) {
                doc.setSavePrompted(true);
                // Save changes?
                String message = UiResources.getMessage(63);
                int selOp = MessageBox.showConfirmDialog(frame.getBookView(),
                                       message, frame.getApplicationName(), 0, 2);
                if (selOp == 0) {
                	SaveState.setSaving(true);
                	doSave = true;
                }
            }
            
            doc.getSaveHandler().complete(doSave);

            sheetView.repaint();
            
            boolean documentSaved = doc.isModified();
            
            if(documentSaved && !doc.isSaveHandled()) {
                String msg = UiResources.getMessage(64);
            	CalcWindow calcWindow = (CalcWindow) sheetView.getWindow();
            	
            	if(calcWindow != null) {
                	MessageBox.showMessageDialog((Component) calcWindow, msg, calcWindow.getApplicationName(), 1);
            	}
            }
        }
        
		SaveState.setSaving(false);
    }        
}
