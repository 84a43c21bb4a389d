/*
 * Pastes into the active frame. If the frame has an active text component, the component's own
 * paste is used. Otherwise the frame's selection type picks a cell paste through PasteSpecialEdit
 * or a shape paste through ClipboardPasteEdit. Both paths put the view, sheet and selected ranges
 * into a PasteSpecialOptions map and run the edit inside a begin, end and commit bracket on the
 * document's DrawingUndoBase. The cell path also opens an UndoableEditSupport update, attaches an
 * UndoRecorder to the sheet's RangeCollector while the edit runs, and posts the edit's undoable
 * result.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.ClipboardPasteEdit;
import com.tf.calc.edit.PasteSpecialEdit;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.action.CalcEditPasteAction;
import com.tf.calcedit.edit.AbstractCalcEdit;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewClipboardAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.util.UndoRecorder;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeCollector;
import com.tf.ccdoc.RangeList;
import com.tf.drawing.IShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.undo.DrawingUndoBase;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * Action for pasting a cell or graphic.
 */
public class PasteAction extends CalcEditPasteAction {

	public static final PasteAction INSTANCE =
			new PasteAction(new ActionBinding[]{CalcViewCopyAction.INSTANCE,
					CalcViewPasteAction.INSTANCE, CalcViewClipboardAction.INSTANCE});
	
	public PasteAction(ActionBinding bindings[]) {
		super(bindings);
	}

	/**
	 * @see AbstractAction#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		CalcViewFrame theFrame = CalcViewRegistry.getActiveFrame();
		JTextComponent textComp = theFrame.getActiveTextComponent();
        // When the frame reports an active text component, the paste goes to that component and
        // the sheet is left untouched.
        if (textComp == null) {

            CalcSheetView view = (CalcSheetView)theFrame.getBookView();
            SheetDocument doc = (SheetDocument)theFrame.getBook().getActiveSheet();
            
            // The ranges are read from the sheet document even for a shape selection, and both
            // paste paths receive them.
            RangeList ranges = doc.getSelectedRanges();
            
            Object range = CalcViewRegistry.getActiveFrame().getSelection();

            // The selection's runtime type picks the path. A selection that is neither a RangeList
            // nor an IShape or IShapeList matches no branch, and nothing is pasted.
            if (range instanceof RangeList) {
                pasteCells(view, doc, ranges);
            } else if (range instanceof IShape || range instanceof IShapeList) {
                pasteShapes((BaseBookView)view, (ActiveSheet)doc, ranges);
            }
        } else {
            textComp.paste();
        }
	}
	
	/**
	 * @see com.tf.calcview.ui.AbstractCalcAction#getDescription()
	 */
	protected String getDescription() {
		return UiResources.getLongDescription(24);
	}
	
	/** 
     * @see AbstractCalcAction#getMenuText()
     */
    protected String getMenuText() {
        return UiResources.getMenuItem(19);
    }
    
    /**
     * @param view
     * @param sheet
     * @param ranges
     */
    public void pasteShapes(BaseBookView view, ActiveSheet sheet, RangeList ranges) {
        
        PasteSpecialOptions options = new PasteSpecialOptions();
        options.put("bookView", view);
        options.put("sheet", sheet);
        options.put("ranges", CcDocumentRowRange.copyOf(ranges.getRanges()));

        AbstractCalcEdit edit = new ClipboardPasteEdit();
        
        // When the edit reports itself disabled, nothing is performed and no undo bracket is
        // opened.
        if(edit.isEnabled()) {
            DrawingUndoBase undoManager = ((CalcDocumentView) view.getDocumentView()).getUndoManager();
            undoManager.beginUpdate();
            try {
                edit.perform(options);
            } finally {
                undoManager.endUpdate();
                undoManager.commitUpdate();
            }
        }
    }
    
	/**
	 * @param view
	 * @param sheet
	 * @param ranges
	 */
	public void pasteCells(CalcSheetView view, ActiveSheet sheet, RangeList ranges) {
		PasteSpecialOptions fOptions = new PasteSpecialOptions();
		fOptions.put("bookView", view);
		fOptions.put("sheet", sheet);
		fOptions.put("ranges", CcDocumentRowRange.copyOf(ranges.getRanges()));

		// In an active view mode, pasting is refused with message 52 when the active cell's style
		// is locked. Only the active row and column are checked, not every cell in the ranges.
		if ( CalcViewAccessor.ViewModes.isActive() 
                && sheet.getCellStyle(ranges.getActiveRow(), ranges.getActiveColumn()).isLocked() ) {
		    UiResources.showMessage(52);
		    return;
		}

        AbstractCalcEdit edit = new PasteSpecialEdit();

        if(edit.isEnabled()) {

            
            // Any exception thrown inside this block is printed and swallowed, so callers of
            // pasteCells never see a failure. In that case view.repaint is skipped.
            try {
                // begin undoability
                UndoableEditSupport support = view.getUndoSupport();
                support.beginUpdate();
                
                CalcViewFrame frame = view.getFrame();
                RangeCollector collector = sheet.getRangeCollector();
                // The recorder is built from the sheet's collector and the same undo support, and
                // it stays attached only while the edit runs. The inner finally removes it.
                UndoRecorder recorder = RangeCollector.createRecorder(collector, support);
                collector.addRecorder(recorder);
                try {
                             
                // The frame's main bean must be a CalcDocumentView. Its DrawingUndoBase bracket is
                // nested inside the UndoableEditSupport update opened above.
                CalcDocumentView calcDocumentView =  (CalcDocumentView)frame.getMainBean();  
                
                DrawingUndoBase undoManager = calcDocumentView.getUndoManager();
                undoManager.beginUpdate();
                try {
                    edit.perform(fOptions);
                } finally {
                    undoManager.endUpdate();
                    undoManager.commitUpdate();
                }
                
                // post the edit
                if(edit.getUndoableEdit() != null) {
                    // The edit is posted only when perform produced an undoable edit. It is posted
                    // before endUpdate, so it joins the compound update that support.beginUpdate
                    // opened.
                    support.postEdit(edit.getUndoableEdit());
                }
                // end undoability
                
                } finally {
                    // endUpdate and removeRecorder run even when perform or posting fails. This
                    // keeps beginUpdate and endUpdate paired and leaves no recorder attached to
                    // the collector.
                    support.endUpdate();
                    collector.removeRecorder(recorder);
                }
                
                view.repaint();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Performs a paste action with undo/redo behavior.
	 */
	public void pasteUndoable(final PasteSpecialOptions options) {

		// This path runs the edit directly from the caller's options. It uses no locked-cell
		// check, DrawingUndoBase bracket or range recorder, and posts the undoable edit as a
		// single edit.
		AbstractCalcEdit edit = new PasteSpecialEdit();
		if (edit.isEnabled()) {

			edit.perform(options);

			// The active frame's book view must be a CalcEditBookView. It is looked up only after
			// perform, and only when the edit is enabled.
			CalcEditBookView bookView = (CalcEditBookView) CalcViewRegistry.getActiveFrame().getBookView();

			// post the edit
			final AbstractUndoableEdit undoableEdit = edit.getUndoableEdit();
			if (undoableEdit != null) {
			     bookView.getUndoSupport().postEdit(undoableEdit);
            }
		}
	}
}
