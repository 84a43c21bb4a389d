/*
 * Selection tool for shapes on a calc sheet. editShape refuses to edit while a range of the active
 * sheet refers to the shape or to any shape on the sheet's drawing layer. mousePressed filters out
 * presses, maps the event to canvas coordinates, and hit-tests the selection model. It then
 * updates the selection according to the part code that was hit and, unless it returned early,
 * starts tracking with the pressed part. getTextHandler lazily creates a single ShapeDragHandler
 * that is reused afterwards.
 */
package com.tf.calc.view;

import com.tf.calc.CalcWindow;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.view.ViewModes;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeCollector;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.SelectionGroup;
import com.tf.drawing.SelectionPart;
import com.tf.drawing.ShapeList;
import com.tf.drawing.handler.SelectTool;
import com.tf.drawing.handler.TextHandler;
import com.tf.drawing.util.ShapeUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A drawing tool for selecting and dragging shapes on a calc sheet.
 */
public class CalcSelectTool extends SelectTool {
    
    public CalcSelectTool(DrawingMainBean dmb) {
        super(dmb);
    }
    
    protected TextHandler getTextHandler() {
        // Created on the first call only; later calls return the same handler.
        if (textHandler == null) {
            textHandler = new ShapeDragHandler();
        }
        return textHandler;
    }
    
    /**
     * Does nothing while the given shape or any shape of the sheet is
     * referenced by a range.
     */
    protected void editShape(DrawingShape s) {
        // Without a current window, no range check runs and the edit goes straight to
        // super.editShape.
        CalcWindow window = (CalcWindow) CalcViewRegistry.current();
        if (window != null) {
            ActiveSheet activeSheet = window.getDocument2();
            RangeCollector rc = activeSheet.getRangeCollector();
            ShapeList sl = activeSheet.getDrawingLayer();
            int len = sl.size();
            // On an empty drawing layer even s itself is not checked. Example: with three shapes
            // where only the second is found by findRange, the loop returns at i = 1 and the edit
            // never happens.
            if (len > 0) {
                Object o = rc.findRange(s);
                if (o != null) {
                    return;
                }
                for (int i = 0; i < len; i++) {
                    o = rc.findRange(sl.getShape(i));
                    if (o != null) {
                        return;
                    }
                }
            }
        }
        super.editShape(s);
    }
    
    public void mousePressed(MouseEvent _event) {
        // Each of these guards returns before any selection change or tracking, so the press is
        // ignored.
        if (!ViewModes.INSTANCE.isDrawingEnabled()) {
            return;
        }
        if (getDrawingBean().getCurrentContainer() == null) {
            return;
        }
        if (this.currentHandler != null) {
            return;
        }
        // The hit test, the drag anchor and pressedPart all use this canvas-relative event rather
        // than the original.
        MouseEvent event = SwingUtilities.convertMouseEvent((Component) _event.getSource(), _event, getDrawingBean().getCanvas());
        Point apt = event.getPoint();
        SelectionPart selectionPart = getDrawingBean().getSelectionModel().hitTest(event);
                
        // A miss gives part code -1 with null group and shape. The non-negative cases below
        // dereference shape and selectionGroup without null checks, so they rely on a hit part
        // carrying both.
        int partCode = selectionPart != null ? selectionPart.getPartCode() : -1;
        SelectionGroup selectionGroup = selectionPart != null ? selectionPart.getGroup() : null;
        DrawingShape shape = selectionGroup != null ? selectionGroup.getShape() : null;
        // A right press on a selected shape keeps the selection, for the shape menu.
        if (shape != null && SwingUtilities.isRightMouseButton(event)
                && (shape.isGrouped() ? ShapeUtils.getRootGroup(shape) : shape).isActive()) {
            // This return also skips startTracking.
            return;
        }
        switch (partCode) {
            // After clearing, control still reaches startTracking with a null group and part code
            // -1.
            case -1: {
                ShapeUtils.deselectAll(getDrawingBean().getSelectionModel());
                clearActiveShape();
                break;
            }

            // Without Shift or Ctrl, the top-level group of a grouped shape is considered; it is
            // selected only when it is not itself a group. Tracking follows in both cases.
            case 9:
            case 17: {
                if (!event.isShiftDown() && !event.isControlDown()) {
                    DrawingShape activeShape = shape;
                    if (activeShape.isGrouped()) {
                        activeShape = ShapeUtils.getRootGroup(shape);
                    }
                    if (!activeShape.isGroup()) {
                        selectShape(activeShape);
                    }
                }
                break;
            }

            // With Shift or Ctrl, this only breaks to the tracking code. Otherwise the branch ends
            // with a return, so no tracking starts.
            case 18: {
                if (event.isShiftDown() || event.isControlDown()) {
                    break;
                }

                ShapeUtils.deselectAll(getDrawingBean().getSelectionModel());
                // The drag anchor is the press point in canvas coordinates.
                selectionGroup.getDragState().setActive(true);
                selectionGroup.getDragState().setAnchor(apt);

                DrawingShape newActiveShape = shape;
                if (newActiveShape.isGrouped()) {
                    newActiveShape = ShapeUtils.getRootGroup(shape);
                }

                boolean isGroup = newActiveShape.isGroup();
                if (isGroup) {
                    ShapeList selectedShapes = new ShapeList();
                    newActiveShape.setGroupMode(false);
                    selectedShapes.add(newActiveShape);
                    // The same one-element list is selected twice, first with group mode off and
                    // then with it on.
                    selectShapes(getDrawingBean().getCurrentContainer(), selectedShapes, 1);

                    newActiveShape.setGroupMode(true);
                    selectShapes(getDrawingBean().getCurrentContainer(), selectedShapes, 1);
                } else {
                    selectShape(newActiveShape);
                }
                
                return;
            }
        }
        
        // shouldUpdateSelection decides whether the hit part becomes the active part; tracking
        // below starts either way.
        if (shouldUpdateSelection(event)) {
            getDrawingBean().setActivePart(selectionPart);
        }

        // Records the group, part code and converted event of this press before tracking begins.
        this.pressedPart = new SelectionPart(selectionGroup, partCode, event);
        startTracking(getDrawingBean(), this.pressedPart);
    }
}
