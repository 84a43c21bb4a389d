/*
 * Handles cancel in the spreadsheet window. It first runs the shared enter/cell-edit action, then
 * deals with the drawing layer according to what is selected. A cell range selection only cancels
 * an active shape handler. Any other selection except a chart cancels a targeted selection handler
 * or shape handler, or else ends cell editing, and then repaints.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.view.CalcSelectTool;
import com.tf.calcedit.action.EnterAction2;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.RangeList;
import com.tf.chartview.ChartSelection;
import com.tf.drawing.handler.DrawingHandler;
import com.tf.drawing.handler.SelectionHandler;
import com.tf.drawing.handler.ShapeHandler;

import java.awt.event.ActionEvent;

public class CancelAction extends AbstractCalcAction {
    public static final String ACTION_NAME = "cancelAction";
    /**
     * The constructor is private, so this field is the only instance.
     */
    public static final CancelAction INSTANCE = new CancelAction(
                                            new ActionBinding[] {
                                                CalcViewPasteAction.BINDING
                                            });
                                                 
    private CancelAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    protected String getIconPath() {
        return null;
    }

    protected String getLongDescription() {
        return null;
    }

    protected String getShortDescription() {
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        // the cell edit action handles its part of the cancel first,
        // the drawing and selection parts are handled below.
        EnterAction2 eAction = EnterAction2.INSTANCE;
        // Runs before any of the drawing handling below, so the cell editor's state is settled
        // first.
        eAction.actionPerformed(e);
        
        CalcViewFrame cvframe = CalcViewRegistry.getActiveFrame();
        // Kind of selection: a RangeList means cells are selected; a ChartSelection means a chart
        // is.
        Object mainBook = cvframe.getSelection();
        CalcDocumentView docView = (CalcDocumentView)cvframe.getMainBean();
        DrawingHandler handler = docView.getDrawingHandler().getActiveHandler();
        BaseBookView bookView = cvframe.getBookView();
        
        // An active selection tool is switched off and the drawing panel reset whatever the
        // selection type is.
        if ( handler instanceof CalcSelectTool) {
            ((CalcSelectTool)handler).setActive(false);
            docView.getDrawingPanel().reset();
        } 

        if(mainBook instanceof RangeList){
            // With cells selected, only a shape handler is cancelled, and the selection mode is
            // set to -1; a selection handler is left alone in this branch.
            if(handler instanceof ShapeHandler){
                handler.cancel();
                bookView.getSelectionMode().setMode((byte)-1);
            }
        } else if (!(mainBook instanceof ChartSelection)) {
            // a selected chart is left as it is
            if( (handler instanceof SelectionHandler && ((SelectionHandler)handler).getTarget() != null) 
                    || handler instanceof ShapeHandler ){
                // Cancels a selection handler only when it has a target; a shape handler is
                // cancelled regardless.
                handler.cancel();
            } else {
                // With no drawing operation to cancel, cancel ends cell editing instead.
                bookView.getSheetPane().getContent().getCellEditor().setEditing(false);
            }
            // Repaint happens only in this branch; the cell-range branch above does not repaint.
            bookView.repaint();
        }
    }
}
