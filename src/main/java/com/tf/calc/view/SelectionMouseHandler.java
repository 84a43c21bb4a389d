package com.tf.calc.view;

import com.tf.calc.CalcDocumentView;
import com.tf.calcedit.view.SheetMouseHandler;
import com.tf.calcview.view.SheetView;
import com.tf.drawing.handler.DrawingTool;
import com.tf.drawing.handler.InsertShapeHandler;
import com.tf.drawing.handler.SelectTool;

import java.awt.event.MouseEvent;

public class SelectionMouseHandler extends SheetMouseHandler {
    
    public SelectionMouseHandler(SheetView sheetView) {
        super(sheetView);
    }

    /**
     * Cell selection starts only if the base check passes, no move handler is active and the
     * current select tool is not tracking, drawing nor pressed on a shape.
     */
    protected boolean canSelect(MouseEvent e) {
        if (super.canSelect(e)) {
            if (CalcMouseHandler.isMoveHandlerActive()) {
                return false;
            }
            CalcDocumentView dv = (CalcDocumentView) ((CalcSheetView) view.getSheetBean()).getDocumentView();
            DrawingTool dh = dv.getDrawingHandler().getCurrentTool();
            if (dh instanceof SelectTool) {
                SelectTool selectTool = (SelectTool) dh; 
                // the tools get the press after the grid: a press on a shape is theirs, unless a
                // cell is being edited (the press ends the edit, as elsewhere on the sheet), and
                // so are the press and drag that draw a shape with an armed drawing tool
                if (selectTool.isTracking() || dv.getDrawingHandler().getActiveTool() instanceof InsertShapeHandler
                        || !((CalcSheetView) view.getSheetBean()).isEditing() && dv.getDrawingHandler().getSelectionModel().hitTest(e) != null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
