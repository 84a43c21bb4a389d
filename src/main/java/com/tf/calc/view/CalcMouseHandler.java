/*
 * Adapts the drawing layer's shape selection handling to the spreadsheet document view. Attaching
 * first takes this handler's own tool listeners off the component and then lets the superclass
 * attach. Detaching clears the current tool before the superclass detaches. The default tool is a
 * CalcSelectTool, made on first request. The static queries find the active frame through the
 * registry and test the type of its active drawing tool, returning false when no frame is active.
 */
package com.tf.calc.view;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

import com.tf.calc.CalcDocumentView;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.drawing.handler.ShapeSelectionHandler;

public class CalcMouseHandler extends ShapeSelectionHandler {
    
    private CalcDocumentView documentView;

    public CalcMouseHandler(CalcDocumentView documentView) {
        super(documentView);
        this.documentView = documentView;
    }
    
    public void attach(com.tf.drawing.handler.DrawingCanvas handler, JComponent component) {
        // Runs before super.attach, so tool instances left on the component from an earlier attach
        // are removed first.
        removeOwnMouseListeners(component);
        super.attach(handler, component);
    }
    
    public void detach(com.tf.drawing.handler.DrawingCanvas handler) {
        // Cleared before the superclass detaches, so no tool stays current once the handler is off
        // the canvas.
        currentTool = null;
        super.detach(handler);
    }
    
    private void removeOwnMouseListeners(JComponent acceptor) {
        // getMouseListeners returns an array, so removing listeners inside the loop does not
        // disturb the iteration.
        MouseListener[] mcs = acceptor.getMouseListeners();
        for (int i = 0; i < mcs.length; i++) {
            MouseListener elem = mcs[i];
            if (isOwnMouseListener(elem)) {
                acceptor.removeMouseListener(elem);
            }
        }
    }
    
    /**
     * Matches by identity against the seven inherited tool fields; a field that is still null can
     * match no registered listener.
     */
    private boolean isOwnMouseListener(MouseListener mc) {
        if (mc == selectTool) {
            return true;
        }
        if (mc == resizeTool) {
            return true;
        }
        if (mc == moveTool) {
            return true;
        }
        if (mc == rotateTool) {
            return true;
        }
        if (mc == textTool) {
            return true;
        }
        if (mc == lineTool) {
            return true;
        }
        if (mc == connectorTool) {
            return true;
        }
        return false;
    }
    
    public com.tf.drawing.handler.DrawingTool getDefaultHandler() {
        // A selectTool that is already set, here or elsewhere, is returned as it is.
        if(selectTool == null) {
            selectTool = new CalcSelectTool(owner);
        }
        return selectTool;
    }
    
    /**
     * Uses instanceof, so subclasses of SelectHandler also count as active.
     */
    public static final boolean isSelectionHandlerActive() {
        CalcViewFrame activeWindow = CalcViewRegistry.getActiveFrame();
        if (activeWindow != null) {
            // Assumes the active frame's main bean is a CalcDocumentView; any other type throws
            // ClassCastException.
            CalcDocumentView docView = (CalcDocumentView)activeWindow.getMainBean();
            if (docView.
                getDrawingHandler().getActiveTool() instanceof 
                                                    com.tf.drawing.handler.SelectHandler) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same lookup as isSelectionHandlerActive, testing for ResizeHandler.
     */
    public static final boolean isResizeHandlerActive() {
        CalcViewFrame activeWindow = CalcViewRegistry.getActiveFrame();
        if (activeWindow != null) {
            CalcDocumentView docView = (CalcDocumentView)activeWindow.getMainBean();
            if (docView.
                getDrawingHandler().getActiveTool() instanceof 
                                                    com.tf.drawing.handler.ResizeHandler) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup, testing for MoveHandler.
     */
    public static final boolean isMoveHandlerActive() {
        CalcViewFrame activeWindow = CalcViewRegistry.getActiveFrame();
        if (activeWindow != null) {
            CalcDocumentView docView = (CalcDocumentView)activeWindow.getMainBean();
            if (docView.getDrawingHandler().getActiveTool() instanceof com.tf.drawing.handler.MoveHandler) {
                return true;
            }
        }
        return false;
    }
}
