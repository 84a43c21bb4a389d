/*
 * Edits a drawing shape's text in place and records each editing session as one undo step. The
 * constructor registers the editor on its text document. Every insert, remove or attribute change
 * sets the modified flag and refreshes the shape while the text flow is not shown in the editor
 * view. Entering edit mode adds the flow pane and the shared caret notifier. Leaving it ends input
 * composition, posts the undo edit and removes the pane. CalcShapeTextView.dispose calls
 * detachDocumentListener to undo the constructor's registration.
 */
package com.tf.calc.view;

import com.tf.calc.undo.ShapeChangeEdit;
import com.tf.calcedit.control.ElementCollector;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.control.text.TextFlow;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcEditorView;
import com.tf.calcview.view.CalcShapeView;
import com.tf.calcview.view.ShapeDeleteMode;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CellShapeText;
import com.tf.drawing.ShapeModel;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.cctext.TextPosition;

import java.awt.Container;
import java.util.ArrayList;

import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
 * A class to represent editor of text box object.
 */

public class CellTextEditor 
		extends ShapeDeleteMode 
		implements DocumentListener {
	
	/** Whether the text changed since editing began. */
	private boolean modified;
	
	public CellTextEditor(CalcShapeView cellm, BaseBookView bb) {
		super(cellm, true, bb, bb.getDocument());
		TextFlow textFlow = getTextFlow();
		Document document = textFlow.getTextComponent().getDocument();
		document.addDocumentListener(this);
	}
	
	public void setEditing(boolean isEditing) {
		CalcEditorView sv = findEditorView(shapeView.getViewModel());
		TextFlow textFlow = getTextFlow();
		CaretTextComponent textComponent = textFlow.getTextComponent();
		
		if(isEditing) {
			if(!isEditing()) {
				// Reset on every entry, so pushUndoEdit on exit records only changes made during
				// this session.
				modified = false;
				sv.add(flowPane);
				textComponent.addCaretListener(
						CaretPositionNotifier.getInstance());
				updateTextBounds();
				
                // caret 위치 전달.
				fireCaretUpdates(textComponent);
				
				textComponent.requestFocus();
			}
		} else {
			if(isEditing()) {
				textComponent.removeCaretListener(
						CaretPositionNotifier.getInstance());
				
				// Ends any pending input-method composition before pushUndoEdit reads the
				// document, so composed characters are part of the recorded text.
				textComponent.getInputContext().endComposition();
				textComponent.select(0, 0);
				
				pushUndoEdit();
				
				Container parent = flowPane.getParent();
				parent.remove(flowPane);
				// Focus and repaint go to the pane's former grandparent, because the pane itself
				// has just been removed.
				parent = parent.getParent();
				parent.requestFocus();
				parent.repaint();
			}
		}
	}

    private void fireCaretUpdates(CaretTextComponent textComponent) {
        CaretListener[] listeners = textComponent.getCaretListeners();
        TextCaretEvent evt = new TextCaretEvent(this, 
                textComponent, textComponent);
        for(int i = 0; i < listeners.length; i++) 
        {
            listeners[i].caretUpdate(evt);
        }
    }

    /**
     * Editing state is not stored in a field: it means the text flow has a parent, which
     * setEditing adds and removes.
     */
    public boolean isEditing() {
		TextFlow textFlow = getTextFlow();
		return textFlow.getParent() != null;
	}

    /**
     * Copies the styled document back into the shape's text model. It writes the plain string,
     * then one run per leaf element with that leaf's start offset and the index of its format in
     * the active book's font list. A closing run at the text length reuses the last font index.
     * For example, leaves starting at 0 and 5 in an 8-character text give runs (0,f0), (5,f1),
     * (8,f1).
     */
    private void syncDocumentAttributes(StyledDocument document)
    {
        CellShapeText cellText = (CellShapeText) shapeView.getShape().getText();
        try {
            String newStr = document.getText(0, document.getLength());
            cellText.setText(newStr);

            ArrayList<Element> list = new ArrayList<Element>();
            ElementCollector.collectLeaves(list, document, document.getDefaultRootElement());
            int size = list.size();
            TextPosition[] positions = new TextPosition[size + 1];

            short modelIdx = 0;
            for (int idx = 0; idx < size; idx++) 
            {
                Element el = list.get(idx);
                int offset = el.getStartOffset();
                AttributeSet as = el.getAttributes();
                
                CalcBook doc = CalcViewRegistry.getActiveFrame().getBook();
                                
                CellFormat format = ViewUtils.toCellFormat(as, doc);
                modelIdx = (short) doc.getFonts().indexOf(format);
                
                positions[idx] = new TextPosition((short) offset, modelIdx);
            }
            short endIdx = (short) cellText.getText().length();
            positions[positions.length - 1] = new TextPosition(endIdx, modelIdx);
            cellText.setRuns(positions);
        } catch (BadLocationException e) { 
            e.printStackTrace();
        }
    }

    protected void onTextChanged(final int offset, final int length) {
		final BaseBookView bb = (BaseBookView)flowPane.getParent().getParent();
		bb.getEditHandler().handleTextEdit(9, flowPane.getTextComponent(), offset, length);
	}
	
	private void updateView() {
        TextFlow textComponent = getTextFlow();
        
		// Refreshes only when the text flow is not in the editor view, so document changes made
		// outside edit mode still reach the drawn shape.
		if (textComponent.getParent() != findEditorView(shapeView.getViewModel())) {
    		if (textComponent != null) {
    			findEditorView(shapeView.getViewModel()).refreshShape(shapeView.getShape());
    		}
		}
	}
	
	public void insertUpdate(DocumentEvent e) {
		modified = true;
		updateView();
	}

	public void removeUpdate(DocumentEvent e) {
		modified = true;
		updateView();
	}

	public void changedUpdate(DocumentEvent e) {
		modified = true;
		updateView();
	}
	
	/**
	 * Posts a ShapeChangeEdit to the sheet view's undo manager. The edit holds a clone of the text
	 * taken before the sync and the synced text.
	 */
	public void pushUndoEdit() {
		// Leaving the editor without a change makes no undo step (it would hide the step before it).
		if (!modified) {
			return;
		}
		ShapeModel shape = shapeView.getShape();
		CellShapeText opt = (CellShapeText) shape.getText();
		// The clone must come before syncDocumentAttributes, which overwrites opt in place.
		CellShapeText backupOpt = (CellShapeText) opt.clone();
		
		CaretTextComponent textComponent = getTextFlow().getTextComponent();
		StyledDocument document = (StyledDocument) textComponent.getDocument();
		syncDocumentAttributes(document);
		
        CellEditorView ce = (CellEditorView) findEditorView(shapeView.getViewModel());
        CalcSheetView view = (CalcSheetView) ce.getBookView();
        
		ShapeChangeEdit ce_edit = new ShapeChangeEdit(ce.getSheet(), (com.tf.drawing.DrawingShape) shape, backupOpt, opt);
        view.getUndoManager().postEdit(ce_edit);
	}
	
	public void detachDocumentListener() {
		TextFlow textFlow = getTextFlow();
		Document document = textFlow.getTextComponent().getDocument();
		document.removeDocumentListener(this);
	}	
}
