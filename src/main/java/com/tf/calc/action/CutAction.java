/*
 * Cut action for Calc that picks its path from what is active in the current frame. If a text
 * component is active, that component cuts the text. Otherwise a RangeList selection is cut
 * through cutCells, with error messages for two cut exceptions. A chart selection is ignored, and
 * any other selection is treated as a shape and removed in cutShape. cutShape copies the shape
 * into transfer data, removes it from the sheet drawing inside a drawing-undo update, and puts the
 * data on the shared clipboard. createEdit supplies CellPasteAction as the edit for cut cells.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.CellPasteAction;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.action.BaseCutAction;
import com.tf.calcedit.exception.CutNotAllowedException;
import com.tf.calcedit.exception.InvalidCutRangeException;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.edit.EditData;
import com.tf.calcview.edit.ShapeTransferData;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewClipboardAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.ShapeGroup;
import com.tf.drawing.undo.DrawingUndoBase;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

/**
 * Extends the {@link BaseCutAction} class for carrying out cut operation
 * on Calc. Checks whether the selected object is a {@link RangeList} or
 * a shape and accordingly performs the cut operation.
 */
public class CutAction extends BaseCutAction {
    
    //---------------------------------------------------------------------------
    // Constants & Static Fields
    
    public static final String ACTION_NAME = "CutAction";
    
    public static final CutAction INSTANCE = new CutAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE,
            CalcViewPasteAction.INSTANCE,
            CalcViewClipboardAction.INSTANCE});
    
    //---------------------------------------------------------------------------
    // Constructors & Initializers
    
    public CutAction(ActionBinding[] actionBindings) {
    	super(ACTION_NAME, actionBindings);
    }
    
    //---------------------------------------------------------------------------
    // Method Overriding
    
    @Override
    public void actionPerformed(ActionEvent e) {
        CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
        JTextComponent text = frame.getActiveTextComponent();
        // A text component that has focus takes priority over any sheet selection.
        if (text == null) {
				
			Object object = frame.getSelection();
			// Only a RangeList selection goes through the cell cut.
			if (object instanceof RangeList) {
				// cut cell
				try {
					cutCells(frame);
				} catch (CutNotAllowedException nce) {
					// Each exception type maps to its own UiResources message, and the cut is not
					// applied.
					UiResources.showMessage(54);
				} catch (InvalidCutRangeException ncce) {
					UiResources.showMessage(36);
				}
			}else if(object instanceof com.tf.chartview.ChartSelection){
				// chart selections are not cut here
			} else {
				// Every selection that is neither a range list nor a chart selection is assumed to
				// be a shape.
				cutShape(frame);
			}
        } else {
			// cut text
			text.cut();
		}
    }
    
    /**
     * Returns false only when the sheet is in mode 2, and true once the shape has been removed and
     * placed on the clipboard.
     */
    public boolean cutShape(CalcViewFrame fme) {
    	
		CalcSheetView view = (CalcSheetView)fme.getBookView();
		SheetDocument sheetdoc = (SheetDocument) view.getSheet();
		// shapes are not cut in sheet mode 2
		if (sheetdoc.getMode() == 2) {
			return false;
		}
		
		// Packs the view, book, sheet and selected shape into EditData for ShapeTransferData.
		EditData eventData = new EditData(1);
		eventData.put("bookView", view);
		eventData.put("book", view.getBook());
		eventData.put("sheet", sheetdoc);
		eventData.put("shape", fme.getSelection());
		// The transfer data is built before the removal, so its shape group is taken while the
		// shape is still on the drawing.
		ShapeTransferData shapeData = new ShapeTransferData(eventData);
		
		ShapeGroup cutGroup = shapeData.getContent().getShapeGroup();
		
		CalcDocumentView dwrapView = (CalcDocumentView) view.getDocumentView();
		DrawingUndoBase dundoManager = dwrapView.getUndoManager();
        // The removal runs between beginUpdate and endUpdate on the document view's drawing undo
        // manager, so it is recorded as one update. flush runs afterwards.
        dundoManager.beginUpdate();
        
		
		ShapeGroup drawing = (ShapeGroup) sheetdoc.getDrawing();
		drawing.remove(cutGroup);
		// Marks the book modified because the drawing changed.
		sheetdoc.getBook().setModified(true);
		
		dundoManager.endUpdate();
        dundoManager.flush();
        
    	// The clipboard content is replaced only after the shape has been removed.
    	CVClipboard.INSTANCE.setContent(shapeData);
		return true;
    }
    
    /**
     * Each call returns a new CellPasteAction wrapping the given data.
     */
    protected CVSelectionEdit createEdit(EditData data) {
    	return new CellPasteAction(data);
    }
    
    @Override
    protected String getIconPath() {
        return "com/tf/common/images/common_Cut_18.png";
    }
    
    @Override
    protected String getText() {
        return UiResources.getLongDescription(23);
    }
    
    @Override
    protected String getAccelerator() {
        return UiResources.getPopupMenuItem(0);
    }
    
    @Override
    protected String getTooltip() {
        return UiResources.getMenuItem(17);
    }
}
