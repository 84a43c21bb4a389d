package com.tf.calc;

import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.drawing.handler.DrawingChangeEvent;
import com.tf.drawing.handler.DrawingChangeListener;

/**
 * This class listens to drawing changes to refresh the view.
 */
class CalcRepaintListener implements DrawingChangeListener {

    private final CalcDocumentView owner;

    CalcRepaintListener(CalcDocumentView owner) {
        this.owner = owner;
    }

    /**
     * This method repaints the book view when its event is fired.
     */
    public void repaint2(DrawingChangeEvent event) {
        // Any drawing change repaints the whole book view of the owner. A change of the selected
        // shapes is told to the owner's window (key map, controls).
        if (event.getType() == DrawingChangeEvent.SELECTION || event.getType() == DrawingChangeEvent.SHAPES) {
            owner.getSheetView().getFrame().propertyChange(new CalcPropertyEvent(owner, "shapeSelection", null, null));
        }
        owner.getSheetView().repaint();
    }
}
