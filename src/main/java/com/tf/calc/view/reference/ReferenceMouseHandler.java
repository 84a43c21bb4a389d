/*
 * Drives interactive editing of highlighted references from mouse input on the cell editor view.
 * Movement hit-tests the view's RegionMetrics to pick a cursor and the hovered range. A press
 * records in the shared ReferenceState which range and which part (body or one of four corners)
 * was hit, plus the starting cell. Drags turn pixels into cells and pass them to ReferenceEditor's
 * move or resize methods. A Swing timer and scroll property changes repeat the last drag.
 * attachView must run before any event, as it sets the view, sheet, state and timer.
 */
package com.tf.calc.view.reference;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.AutoFillMouseHandler;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.CellPointer;
import com.tf.calcview.view.ViewCursors;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.SheetHost;
import com.tf.common.util.Platform;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Timer;

/**
 * Listener that observes all mouse events from the cell
 * editor view.
 */
public class ReferenceMouseHandler implements MouseListener, MouseMotionListener, SheetHost, ActionListener, CalcViewListener {
    
    // is not a handle
    static final int NO_HIT = -1;
    
    /**
     * Part codes compared against the results of RegionBounds.hitTest in the cursor switch and the
     * drag dispatch, so they must match its return values.
     */
    static final int HIT_MOVE = 0;
    static final int HIT_NW = 1;
    static final int HIT_NE = 2;
    static final int HIT_SW = 3;
    static final int HIT_SE = 4;
    
    private ReferenceController view;
    private CalcSheetView sheet;
    private ReferenceEditor editor;
    private ReferenceState state;
        
    private Point lastPoint = new Point ();
    /**
     * Read once when the class loads; computeScrollDelay measures the room between the pane and
     * the screen edges against it.
     */
    private static final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    private Timer timer;
    
    public ReferenceMouseHandler (ReferenceEditor editor) {
        this.editor = editor;
    }

    public ReferenceEditor getEditor () {
        return this.editor;
    }
    public final void attachView (ReferenceController view) {
        this.view = view;
        this.sheet = (CalcSheetView) view.getView().getOwner();
        this.state = (ReferenceState) sheet.getReferenceState();
        
        // Starts with a zero delay; scheduleAutoScroll sets the real delay before starting it, and
        // each tick calls actionPerformed.
        this.timer = new Timer (0, this);
    }

    public void mouseClicked (MouseEvent mevt) {
    }
    
    public void mouseEntered (MouseEvent mevt) {
    }
    
    public void mouseExited (MouseEvent mevt) {
        // Stops auto-scrolling when the pointer leaves; the next drag event restarts it through
        // scheduleAutoScroll if the pointer is still past an edge.
        if (timer.isRunning()) timer.stop();
    }

    public void mousePressed (final MouseEvent mevt) {
        // Without a pending reference there is nothing to grab, and the state indexes are left
        // untouched.
        if (sheet.getPendingReference() == null) {
            return;
        }
        
        final SheetDocument doc = getDocument();
        final CellEditorView pane = getSheetPane();
        selectHandleAt (mevt);
        
        // figure out where this event took place
        int mx = mevt.getX();
        int my = mevt.getY();

        CcDocumentRowRange vpr = pane.getVisibleRange();
        int topR = vpr.getFirstRow();
        int leftC = vpr.getFirstColumn();

        // The pressed cell comes from CellPointer, not from mx and my, which only feed the
        // snapping below and lastPoint.
        CellPointer pclt = CellPointer.getInstance ();
        int pr = pclt.getRow();
        int pc = pclt.getColumn();
        
        lastPoint.x = mx;
        lastPoint.y = my;
                
        // ReferenceState slots as used here: second holds the metrics index of the hit range and
        // first the part hit, both from selectHandleAt; fourth and third keep them for the drag;
        // ninth and tenth hold the last cell applied.
        int handle = state.getSecondIndex();
        int selHandle = state.getFirstIndex();
        if (selHandle == HIT_MOVE) {
            // moveReference stores the press cell and its offset from the range's top-left corner,
            // which adjustReference later subtracts.
            editor.moveReference (handle, pr, pc);
            
            // save handle's geometry
            state.setNinthIndex (pr);
            // Storing the press cell as the last applied cell makes applyDrag ignore motion until
            // the pointer reaches another cell.
            state.setTenthIndex (pc);
            state.setFourthIndex (handle);
            state.setState (ReferenceState.SET);
        } else if (selHandle != NO_HIT) {
            state.setState (ReferenceState.RESIZE);
            
            // Measured to the bottom edge of row pr (pr + 1), as in applyDrag.
            int ylimit = doc.getRowOffset (topR, pr + 1) - my;
            // ylimit is how far the pointer is above the bottom edge of row pr, and xlimit how far
            // it is left of the right edge of column pc.
            int xlimit = doc.getColumnOffset (leftC, pc + 1) - mx;

            int rowHeight = doc.getRowHeight (pr);
            short colWidth = (short) doc.getColumnWidth (pc);
            
            CcDocumentRowRange r = sheet.getPendingReference().getRange (handle);
            // Snaps to the nearest cell boundary: below the range's first row, a pointer in the
            // upper half of its row takes the row above; otherwise, above the last row, a pointer
            // in the lower half takes the row below. Example: row height 20 and pointer 5 pixels
            // under the row top give ylimit 15, above 10, so pr drops by one.
            if (pr > r.getFirstRow()) {
                if (ylimit > rowHeight/2) {
                    pr--;
                }
            } else if (pr < r.getLastRow()) {
                if (ylimit < rowHeight/2) {
                    pr++;
                }
            }
                
            // Columns snap the same way, using half the column width.
            if (pc > r.getFirstColumn()) {
                if (xlimit > colWidth/2) {
                    pc--;
                }
            } else if (pc < r.getLastColumn()) {
                if (xlimit < colWidth/2) {
                    pc++;
                }
            }

            // send out the drag events
            state.setNinthIndex (pr);
            state.setTenthIndex (pc);
            state.setFourthIndex (handle);
            // The part hit decides which begin method runs; each records pr and pc again as the
            // handle geometry.
            if (selHandle == HIT_NW) {
                editor.beginDragFirst (handle, pr, pc);
            } else if (selHandle == HIT_NE) {
                editor.beginDragSecond (handle, pr, pc);
            } else if (selHandle == HIT_SW) {
                editor.beginDragThird (handle, pr, pc);
            } else if (selHandle == HIT_SE) {
                editor.beginDragFourth (handle, pr, pc);
            }
        }

        if (selHandle != NO_HIT) {

            // force highlight rectangles to repaint
            final CalcSheetView csv = (CalcSheetView) pane.getOwner();
            csv.setCurrentSheet ((RangeList) null);
            final CellRange ref = sheet.getPendingReference();
            if (ref != null) {
                // Repaints the bounding range of all the reference's ranges so every highlight
                // reflects the new selection.
                csv.repaintRange (ref.getBoundingRange());
            }

            // notify somebody that the selection has changed
            CalcPropertyEvent ev = new CalcPropertyEvent (sheet, "referenceChanged", null, null);
            // Listeners get a referenceChanged event with null old and new values, so they must
            // read the current state themselves.
            sheet.getPropertyListener().propertyChange (ev);
        }
        // Recorded even on a miss, so a later drag with NO_HIT moves nothing but still reports
        // referenceChanged when the cell changes.
        state.setThirdIndex (selHandle);
    }
    
    public void mouseReleased (MouseEvent mevt) {
        if (timer.isRunning()) {
            timer.stop();
        }
        
        // Updates cursor and hover for the release point, then resets the state, ending the drag.
        mouseMoved (mevt);
        state.reset();
    }
    
    public void mouseDragged (MouseEvent mevt) {
        
        lastPoint.x = mevt.getX();
        lastPoint.y = mevt.getY();
        boolean platformCheck = Platform.isMac();
        // The drag is applied for any button except the right one, and always on Mac platforms;
        // auto-scroll is scheduled either way.
        if (((mevt.getModifiers() & InputEvent.BUTTON3_MASK) != InputEvent.BUTTON3_MASK) || (platformCheck == true)) {
            applyDrag (lastPoint.x, lastPoint.y);
        }
        
        scheduleAutoScroll (mevt);
    }

    private void applyDrag (int mx, int my) {
        if (sheet.getPendingReference() == null) {
            return;
        }

        final SheetDocument doc = getDocument();
        final CellEditorView pane = getSheetPane();

        if (doc.getSheetCount() == 0) {
            return;
        }

        CcDocumentRowRange vpr = pane.getVisibleRange();
        int topR = vpr.getFirstRow();
        int leftC = vpr.getFirstColumn();

        // getColumnAt and getRowAt return offsets from the first visible column and row, so that
        // index is added; results are clamped to 0..MAX_COLUMN and 0..MAX_ROW for points outside
        // the sheet.
        int pc = leftC + doc.getColumnAt (leftC, mx);
        if (pc < 0) {
            pc = 0;
        } else if (pc > CcDocumentRowRange.MAX_COLUMN) {
            pc = CcDocumentRowRange.MAX_COLUMN;
        }
        int pr = topR + doc.getRowAt (topR, my);
        if (pr < 0) {
            pr = 0;
        } else if (pr > CcDocumentRowRange.MAX_ROW) {
            pr = CcDocumentRowRange.MAX_ROW;
        }
                
        int savedRow = state.getNinthIndex();
        int savedColumn = state.getTenthIndex();
        int handle = state.getFourthIndex();
        int selHandle = state.getThirdIndex();

        // Work is done only when the pointer cell differs from the last one applied, so motion
        // within one cell costs nothing.
        if (pr != savedRow || pc != savedColumn) {

            if (selHandle == HIT_MOVE) {
                if (handle != -1 && (savedRow != pr || savedColumn != pc)) {
                                        
                    // The new cell is saved before adjustReference so the next event compares
                    // against it.
                    state.setNinthIndex (pr);
                    state.setTenthIndex (pc);
                    editor.adjustReference (handle, pr, pc);
                }
            } else if (selHandle != NO_HIT) {
                                
                // Same half-cell snapping as mousePressed, so a corner follows the nearest
                // boundary rather than the cell under the pointer.
                int ylimit = doc.getRowOffset (topR, pr + 1) - my;
                int xlimit = doc.getColumnOffset (leftC, pc + 1) - mx;

                int rowHeight = doc.getRowHeight (pr);
                short colWidth = (short) doc.getColumnWidth (pc);

                CcDocumentRowRange r = sheet.getPendingReference().getRange (handle);
                if (pr > r.getFirstRow()) {
                    if (ylimit > rowHeight/2) {
                        pr--;
                    }
                } else if (pr < r.getLastRow()) {
                    if (ylimit < rowHeight/2) {
                        pr++;
                    }
                }

                if (pc > r.getFirstColumn()) {
                    if (xlimit > colWidth/2) {
                        pc--;
                    }
                } else if (pc < r.getLastColumn()) {
                    if (xlimit < colWidth/2) {
                        pc++;
                    }
                }

                // send out the drag events only if mouse pointer moved
                if (handle != -1 && (savedRow != pr || savedColumn != pc)) {
                    // After snapping the cell may equal the saved one again, and then no resize is
                    // sent; the event below is still fired.
                    state.setNinthIndex (pr);
                    state.setTenthIndex (pc);
                    if (selHandle == HIT_NW) {
                        editor.dragFirst (handle, pr, pc);
                    } else if (selHandle == HIT_NE) {
                        editor.dragSecond (handle, pr, pc);
                    } else if (selHandle == HIT_SW) {
                        editor.dragThird (handle, pr, pc);
                    } else if (selHandle == HIT_SE) {
                        editor.dragFourth (handle, pr, pc);
                    }
                }
            }

            // notify somebody that the selection has changed
            CalcPropertyEvent ev = new CalcPropertyEvent (sheet, "referenceChanged", null, null);
            sheet.getPropertyListener().propertyChange (ev);
        }
    }
    
    public void mouseMoved (MouseEvent mevt) {
        
        // check with reference renderers
        RegionMetrics metrics = view.getMetrics();
        if (metrics == null) {
            return;
        }

        int n = metrics.size();
        int mx = mevt.getX();
        int my = mevt.getY();

        boolean hit = false;

        int hr = NO_HIT;
        int i;
        // The first range in metrics order whose bounds report a hit wins, and i keeps its index.
        for (i = 0; i < n; i++) {
            RegionBounds bounds = metrics.get (i);
            hr = bounds.hitTest (mx, my);
            if (hr != NO_HIT) {
                hit = true;
                break;
            }
        }

        if (hit == true && hr != NO_HIT) {
            state.setHoverMode (AutoFillMouseHandler.autoFillMode);
            switch (hr) {
            case HIT_MOVE:
                editor.showHandCursor (i);
                break;

            case HIT_NW:
                editor.showNwResizeCursor (i);
                break;

            case HIT_NE:
                editor.showNeResizeCursor (i);
                break;

            case HIT_SW:
                editor.showSwResizeCursor (i);
                break;

            default:
                editor.showSeResizeCursor (i);
            }

            // startHover only selects when nothing is selected, so sliding from one range straight
            // onto another keeps the first selected until the pointer leaves every range.
            startHover (i);
        } else {
            // Outside every range the hover mode is cleared and the sheet view gets the default
            // cursor, set only if it differs.
            state.setHoverMode ((byte)0);
            CellEditorView cellEditorView = sheet.getSheetView();
            Cursor onCursor = ViewCursors.DEFAULT_CURSOR;
            if (cellEditorView.getCursor() != onCursor) {
                cellEditorView.setCursor (onCursor);
            }
            stopHover();
        }
        
        // notify somebody that the selection has changed if mouse cursor was moved over entry
        CalcPropertyEvent ev = new CalcPropertyEvent (sheet, "referenceChanged", null, null);
        sheet.getPropertyListener().propertyChange (ev);
    }

    private void selectHandleAt (MouseEvent mevt) {

        RegionMetrics metrics = view.getMetrics();
        // With no metrics both indexes become -1 and n is 0, so the loop is skipped.
        if (metrics == null) {
            state.setSecondIndex (-1);
            state.setFirstIndex (-1);
        }
        
        int n = metrics == null ? 0 : metrics.size();
        int mx = mevt.getX();
        int my = mevt.getY();

        int hr = NO_HIT;
        boolean hit = false;

        int i;
        for (i = 0; i < n; i++) {
            RegionBounds bounds = metrics.get (i);
            hr = bounds.hitTest (mx, my);
            if (hr != NO_HIT) {
                hit = true;
                break;
            }
        }
        if (hit == true) {
            state.setSecondIndex (i);
            state.setFirstIndex (hr);
        } else {
            // On a miss only the part is cleared; the range index keeps its earlier value, which
            // mousePressed reads but uses only when a part was hit.
            state.setFirstIndex (-1);
        }
    }
    
    private void startHover (int index) {
        // -1 means no range is selected; RangeHighlightPainter compares against the selected index
        // to draw thick edges.
        if (view.getSelectedIndex() == -1) {
            editor.beginRangeEdit (index);
            view.setSelectedIndex (index);
        }
    }

    private void stopHover () {
        int index = view.getSelectedIndex();
        if (index != -1) {
            editor.endRangeEdit (index);
            view.setSelectedIndex (-1);
        }
    }

    // Auto Scrolling
    
    private void scheduleAutoScroll (MouseEvent mevt) {
        // Only runs once a press has moved the state away from UNSPECIFIED.
        if (state.getState() == ReferenceState.UNSPECIFIED) {
            return;
        }
        
        CellEditorView pane = getSheetPane();
        // Each overlap is how many pixels the pointer lies beyond that edge; a positive value
        // means outside.
        int bottomOverlap = mevt.getY() - pane.getHeight();
        int rightOverlap = mevt.getX() - pane.getWidth();

        int topOverlap;
        int leftOverlap;
        if (getDocument().hasFrozenPanes()) {
            // With frozen panes the top and left limits move outward by the pixel span from the
            // freeze row and column to the current top row and left column.
            int left = getDocument().getColumnOffset (getDocument().getFreezeColumn(), getDocument().getLeftColumn());
            int top = getDocument().getRowOffset (getDocument().getFreezeRow(), getDocument().getTopRow());
            topOverlap = -(mevt.getY() + top);
            leftOverlap = -(mevt.getX() + left);
        } else {
            int left = 0;
            int top = 0;
            topOverlap = -mevt.getY ();
            leftOverlap = -mevt.getX ();
        }

        // Passing any edge starts or keeps the timer at a delay set by the depth; back inside, the
        // timer stops.
        if (topOverlap > 0 || bottomOverlap > 0 || leftOverlap > 0 || rightOverlap > 0) {
            int d = computeScrollDelay (topOverlap, bottomOverlap, leftOverlap, rightOverlap);
            if (d != timer.getDelay()) {
                timer.setDelay (d);
            }
            if (!timer.isRunning()) {
                timer.start();
            }
        } else {
            if (timer.isRunning()) {
                timer.stop();
            }
        }
    }
    
    private int computeScrollDelay (int topOverlap,
            int bottomOverlap,
            int leftOverlap,
            int rightOverlap) {
        
        CellEditorView pane = getSheetPane();
        Point location = pane.getLocationOnScreen();
        
        double vd;
        if (topOverlap > 0) {
            // The overlap is divided by the screen room on that side of the pane, so the ratio
            // reaches 1 at the screen edge; a pane flush with that edge gives an infinite ratio
            // and thus a 0 ms delay.
            vd = (double) topOverlap / location.y;
        } else {
            vd = (double) bottomOverlap / (screenSize.height - (location.y + pane.getHeight()));
        }
        
        double hd;
        if (leftOverlap > 0) {
            hd = (double) leftOverlap / location.x;
        } else {
            hd = (double) rightOverlap / (screenSize.width - (location.x + pane.getWidth()));
        }
        
        // p is the larger ratio in percent, and the delay falls as 200/e^(p/30), rounded down to
        // tens of milliseconds: p 0 gives 200, p 30 gives 73.6 and thus 70, p 100 gives about 7
        // and thus 0.
        int p = (int) (Math.max (hd, vd) * 100);
        int d = Math.max (0, (int) (200.0 / Math.exp (p / 30.0)));
        return (int) (d * 0.1) * 10;
    }
    
    public void stopTimer () {
        if (timer.isRunning()) {
            timer.stop();
        }
    }
    
    // Utility methods to convert component to model
        
    private SheetDocument getDocument() {
        return (SheetDocument) this.sheet.getActiveSheet();
    }

    private CellEditorView getSheetPane() {
        return view.getView();
    }

    /**
     * Auto-scroll timer tick: re-applies the drag at the last mouse position.
     */
    public void actionPerformed (ActionEvent aevt) {
        // applyDrag maps pixels through the current visible range, so the same point yields a new
        // cell whenever that range has changed between ticks.
        applyDrag (lastPoint.x, lastPoint.y);
    }

    /**
     * Re-applies the drag at the last mouse position when a matching
     * view property changes while a reference is being edited.
     */
    public void propertyChange (PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        // Acts only while editing, with a drag in progress, and only for the pane showing the
        // document's active sheet.
        if (ViewUtils.isScrollProperty (property)
                && sheet.isEditing()
                && state.getState() != ReferenceState.UNSPECIFIED
                && getSheetPane().getSheetIndex() == sheet.getDocument().getActiveSheetIndex()) {
            applyDrag (lastPoint.x, lastPoint.y);
        }
    }
}
