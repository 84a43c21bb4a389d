/*
 * Handles Enter for the active frame, branching on what is selected. For a cell range it either
 * feeds the last mouse event to an active mouse handler, or cancels the current edit through
 * CancelAction2 and then, if the sheet view moves after Enter, moves the selection or the active
 * cell. Chart selections are ignored; for any other selection a pending drag is released or a
 * mouse handler gets the last mouse event. The static helpers finish a handler's gesture from a
 * stored MouseEvent.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.action.CancelAction2;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcViewActionKeys;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;
import com.tf.chartview.ChartSelection;
import com.tf.common.debug.DebugFlags;
import com.tf.drawing.handler.DoubleClickHandler;
import com.tf.drawing.handler.DoubleClickShapeHandler;
import com.tf.drawing.handler.DragHandler;
import com.tf.drawing.handler.DrawingHandler;
import com.tf.drawing.handler.MouseHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

public class EnterAction extends AbstractCalcAction {

    static final public String NAME = "EnterAction";

    static final public EnterAction INSTANCE = new EnterAction(
                                            new ActionBinding[] { CalcViewPasteAction.BINDING });


    /**
     * Protected, so outside code uses INSTANCE or a subclass.
     */
    protected EnterAction(ActionBinding[] actionBinder) {
        super(NAME, actionBinder);
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
        Object obj = frame.getSelection();

        CalcDocumentView bookView = (CalcDocumentView) frame.getMainBean();
        // The drawing handler currently in charge decides whether Enter finishes a drawing gesture
        // instead of acting on cells.
        DrawingHandler dw = bookView.getDrawingHandler().getCurrentHandler();
        BaseBookView bbv = frame.getBookView();
        // The book view's last recorded mouse event is replayed to handlers, so Enter finishes a
        // gesture at that event's position.
        MouseEvent me = bbv.getMouseState().getLastMouseEvent();

        if (obj instanceof RangeList) {
            if (dw instanceof MouseHandler) {
                dispatchMouseEvent((MouseHandler) dw, me);
            } else {

                Object manipul = bbv.getClientProperty("SelectionManipulationImpl");
                // The view's "SelectionManipulationImpl" client property performs the moves;
                // without a CalcViewActionKeys there, Enter does nothing for a cell selection.
                if (manipul == null || !(manipul instanceof CalcViewActionKeys)) return;

                CalcViewActionKeys impl = (CalcViewActionKeys)manipul;
                try {
                    // A RuntimeException from cancelling is printed only when debug flags are on,
                    // and it ends the action so no move follows a failed cancel.
                    CancelAction2.INSTANCE.actionPerformed(e);
                } catch (RuntimeException ex) {
                    if (DebugFlags.ENABLED) {
                        DebugFlags.printStackTrace(ex);
                    }
                    return;
                }

                CalcSheetView v = (CalcSheetView)bbv;
                if (v.isMoveAfterEnter()) {
                    ActiveSheet asheet = bbv.getActiveSheet();
                    RangeList sel = asheet.getSelection();
                    // A single-cell selection calls moveSelection; a larger range calls
                    // moveActiveCell instead.
                    if (sel.isSingleCell(asheet)) {
                        impl.moveSelection();
                    } else {
                        impl.moveActiveCell();
                    }
                }
            }
        } else if (obj instanceof ChartSelection){
            // chart selections are left alone
        } else {
            // A drag handler with a drag source is released at the last mouse event; otherwise a
            // MouseHandler gets that event through dispatchMouseEvent.
            if (dw instanceof DragHandler && ((DragHandler) dw).getDragSource() != null) {
                ((DragHandler) dw).mouseReleased(me);
            } else if (dw instanceof MouseHandler) {
                dispatchMouseEvent((MouseHandler) dw, me);
            }
        }

    }

    static final public void dispatchMouseEvent(MouseHandler handler, MouseEvent me) {
        // A null handler or no recorded mouse event makes this a no-op.
        if (handler == null || me == null) return;

        // these handlers finish on a double click, so a double-click press is simulated
        if (handler instanceof DoubleClickHandler || handler instanceof DoubleClickShapeHandler) {
            handler.mousePressed(copyMouseEvent(me));
        } else {
            handler.mouseReleased(me);
        }
    }

    static final public MouseEvent copyMouseEvent(MouseEvent me) {
        // The copy keeps source, id, modifiers, position, popup flag and button, but takes the
        // current time and a click count of 2; the source must be an AWT Component for the cast.
        return new MouseEvent((Component)me.getSource(),
                                me.getID(),
                                System.currentTimeMillis(),
                                me.getModifiers(),
                                me.getX(),
                                me.getY(),
                                2,
                                me.isPopupTrigger(),
                                me.getButton());
    }

    /**
     * {@inheritDoc}
     */
    protected String getIconPath() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getLongDescription() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getToolTip() {
        return null;
    }

}
