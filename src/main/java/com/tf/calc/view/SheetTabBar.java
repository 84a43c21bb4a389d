package com.tf.calc.view;

import com.tf.calc.action.SheetTabColorChangeAction;
import com.tf.calc.control.FormulaTextField;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.ui.CalcResources;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.SheetTabBase;
import com.tf.calcview.view.ViewEvents;
import com.tf.ccdoc.CalcBook;
import com.tf.common.awt.GraphicsUtils;
import com.tf.common.control.MessageBox;
import com.tf.common.swing.MouseUtils;
import com.tf.common.util.Platform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A Sheet tab component.
 */
public class SheetTabBar extends SheetTabBase
        implements com.tf.calcedit.event.EditListener, MouseMotionListener {

    /** Set once a sheet selection has been started and announced. */
    private boolean renaming = false;

    /** An edit field. It is used to rename sheets. */
    private FormulaTextField renameField;

    /** The start index of the sheet selection */
    private int dragStartIndex;

    /** The index of the most recently active sheet */
    private int lastSheetIndex;

    /** The x position of the drop target tab. */
    private int dragTargetX = -1;

    /** Whether a drag may start on the next mouse drag */
    private boolean dragging;

    /** Whether a drag may start on the next mouse drag */
    private boolean dragArmed;

    /** Whether the pointer is inside the valid drop area */
    private boolean overTab;

    /** Whether the pointer is over the scroll area */
    private boolean overScrollArea;

    /** Whether the auto-scrolling timer is running */
    private boolean autoScrolling;

    /**
     * Flag indicating whether user is currently selection mass tabs
     */
    private boolean selecting;

    // Tells if user selected the mass tabs
    private boolean[] selected;

    // Marks existing mass tab selections
    private boolean[] marked;

    /** Whether the last mouse press opened the context menu */
    private boolean rightButtonDrag;

    /** A cursor for hinting the moving sheet DnD */
    private static Cursor moveCursor;

    /** A cursor for hinting the copying sheet DnD */
    private static Cursor copyCursor;

    /** A cursor for hinting the invalid sheet DnD */
    private static Cursor invalidCursor;

    /** A auto-scrolling timer. */
    private Timer autoScrollTimer;

    /** A marker for the scroll button region of this sheet tab bar */
    private static final int REGION_OUTSIDE = 0;

    /** A marker for the scroll button region of this sheet tab bar */
    private static final int REGION_LEFT = 1;

    /** A marker for the scroll button region of this sheet tab bar */
    private static final int REGION_RIGHT = 2;

    /** The region the drag pointer is currently in */
    private int dragRegion;

    /** a mode value. */
    private static final int MODE_SELECT = 0;

    /** a mode value. */
    private static final int MODE_TOGGLE = 1;

    /** reusable sheet select task. */
    private DeferredScrollTask selectTask = new DeferredScrollTask(this);

    static {
        // The cursors are created once and shared by all bars, with the hotspot at the top-left
        // pixel.
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Point offset = new Point(0, 0);
        moveCursor = toolkit.createCustomCursor(
                CalcResources.getSheetDnDMoveImage(), offset, "Move"); //$NON-NLS-1$
        copyCursor = toolkit.createCustomCursor(
                CalcResources.getSheetDnDCopyImage(), offset, "Copy"); //$NON-NLS-1$
        invalidCursor = toolkit.createCustomCursor(
                CalcResources.getSheetDnDInvalidImage(), offset, "Invalid"); //$NON-NLS-1$
    }

    /** a component enabled status */
    private boolean enabledState = true;

    /**
     * Create a sheet tab.
     *
     * @param  rv  the book view this tab bar belongs to
     */
    public SheetTabBar(BaseBookView rv) {
        super(rv);

        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        addMouseMotionListener(this);

        // initiate the selection array
        resetSelection();
        // The timer must exist before any mouse event arrives, because the drag and release
        // handlers use it without a null check.
        initAutoScrollTimer();

        setFont(SheetTabBase.DEFAULT_FONT);
    }

    /**
     * Initiates an edit field for renaming the sheet.
     */
    public void initRenameField() {
        // The field is created lazily by startRename. Adding it to this bar positions it in the
        // bar's coordinates.
        renameField = new FormulaTextField();
        renameField.setVisible(false);
        renameField.getTextField().setFont(getFont());
        add(renameField);

        renameField.addEditListener(this);
    }

    /**
     * Sets the flag that marks a started sheet selection.
     * @param   b  the new flag value
     */
    public final void setRenaming(boolean b) {
        renaming = b;
    }

    /**
     * Gets the flag that marks a started sheet selection.
     * @return   the flag value
     */
    public final boolean isRenaming() {
        return renaming;
    }

    /**
     * Returns the field for renaming the sheet.
     * @return  the editing field
     */
    public FormulaTextField getRenameField() {
        return renameField;
    }

    /**
     * Handles editor events.
     * @param einfo the edit event
     */
    public void onEditEvent(com.tf.calcedit.event.EditEvent einfo) {
    	// Any edit event commits. On failure the field stays open.
    	if(commitRename() == false) {
    		return;
    	}
    }
    
    /**
     * Clears and hides the rename field.
     */
    public void clearRename() {
        renameField.setText(""); //$NON-NLS-1$
        renameField.setVisible(false);
        getView().requestFocus();
        repaint();
    }

    /**
     * Applies the edit to the selected sheet name.
     */
    public boolean commitRename() {
        // Commit the sheet rename
        if (renameField != null && renameField.isVisible()) {
            final String name = renameField.getText();
            if (commitSheetName(name) == false) {
                renameField.requestFocus();
                return false;
            }
            renameField.setVisible(false);
        }

        // reset the editor.
        if (renameField != null) {
            renameField.setText(""); //$NON-NLS-1$
        }

        // rightButtonDrag still holds the value from the previous press at this point.
        if (rightButtonDrag != true) {
            getView().requestFocus();
        }
        
    	return true;
    }
    /**
     * Determines whether Window has at least one visible owned dialog
     *
     * @param owner check Window
     *
     * @return true if has at least one visible
     */
    private boolean hasVisibleOwnedDialog(Window owner) {
        // Only visible JDialog windows count; other owned windows are ignored.
        Window[] windows = owner.getOwnedWindows();

        for (int i = 0; i < windows.length; i++) {
            if ((windows[i] instanceof JDialog) && windows[i].isVisible()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Commit the specified sheet name.
     * @param  name  the sheet name
     * @return A boolean if sheet name is committed successfully
     */
    private final boolean commitSheetName(String name) {
        CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
        Window window = ViewUtils.getWindow(frame);
        
        // a visible owned dialog blocks the commit
        if(hasVisibleOwnedDialog(window)) {
            return false;    
        }
        
        final String text;
        // Only the exact empty string is rejected here; names made of spaces pass this check.
        if (name.equals("")) { //$NON-NLS-1$
        	text = UiResources.getMessage(6);
            MessageBox.showMessage((Component) frame, text, frame.getApplicationName(),
                             2);
            return false;
        }

        // reject a name that another sheet already uses
        if (!getBook().getActiveSheet().getName().equalsIgnoreCase(renameField.getText())
                && ((CalcDocument) getBook()).hasSheetNamed(name)) {
        	text = UiResources.getMessage(5);

            // The message box owner is found five parents up and cast to JFrame. This depends on
            // the exact container nesting around this bar; a different nesting throws
            // ClassCastException here.
            MessageBox.showMessage((JFrame) getParent().getParent().getParent()
                    .getParent().getParent(), text,
                    frame.getApplicationName(), 2);

            renameField.setVisible(true);
            renameField.getTextField().selectAll();
            // Deferred to a later event-queue turn, so it runs after the current event has been
            // handled.
            SwingUtilities.invokeLater(new GridFocusRequester(this));
          
            return false;
        }

        ((CalcDocument) getBook()).getSheet(getBook().getActiveSheetIndex()).setName(name);
        renameField.setVisible(false);
        renameField.setText(""); //$NON-NLS-1$
        getView().requestFocus();
        repaint();
        
        return true;
    }

    /**
     * Parses sheet index from sheet name like "xxxSheet1yyy".
     * @param  name  the name String
     * @return       the sheet index, or -1
     */
    private static final int parseSheetIndex(String name) {
        final int p = name.indexOf("Sheet"); //$NON-NLS-1$

        if (p == -1) {
            return -1;
        }

        // "Sheet" is five characters, so q + 1 is the index just past it. For example "Sheet12"
        // gives p = 0, q = 4 and parses "12" to 12. Any non-digit after the number, as in
        // "Sheet1a", makes parsing fail and returns -1.
        final int q = p + 4;

        if (name.length() <= q) {
            return -1;
        }

        // An empty tail, as for the bare name "Sheet", also throws NumberFormatException and
        // yields -1.
        try {
            return Integer.parseInt(name.substring(q + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Marks the region between the active sheet and
     * the sheet at the cursor current position.
     * @param x the cursor's x coordinate
     * @param y the cursor's y coordinate
     */
    private void extendSelection(final int x, final int y) {
        final CalcBook book = bookView.getBook();
        final int start = book.getActiveSheetIndex();
        int end = tabIndexAt(x, y);
        // A negative index means there is no tab under the point, and nothing changes.
        if (end < 0) {
            return;
        }

        // A point in the leading area stands for the sheet just before the first shown tab.
        if (isInLeadingArea(x, y)) {
            end = book.getPreviousSheetIndex(book.getFirstTabIndex());
        }

        ensureTabVisible(end);

        // Outside selecting mode the marks are cleared and the loops below mark the range; while
        // selecting they select it.
        if (isSelecting()) {
            resetSelectionArray();
        } else {
            resetMarked();
        }

        // The range is inclusive in either direction. With active sheet 5 and end 2, sheets 2 to 5
        // are selected.
        if (start > end) {
            for (int i = end; i <= start; i++) {
                if (isSelecting()) {
                    selected[i] = true;
                } else {
                    marked[i] = true;
                }
            }
        } else {
            for (int i = start; i <= end; i++) {
                if (isSelecting()) {
                    selected[i] = true;
                } else {
                    marked[i] = true;
                }
            }
        }
    }

    /**
     * Handles a CTRL click on the sheet tab at the cursor.
     * @param x the x coordinate of cursor
     * @param y the y coordinate of cursor
     */
    private void ctrlSelect(int x, int y) {
        final CalcBook book = bookView.getBook();
        int end = tabIndexAt(x, y);
        if (end < 0) {
            return;
        }

        if (isInLeadingArea(x, y)) {
            end = book.getPreviousSheetIndex(book.getFirstTabIndex());
        }

        ensureTabVisible(end);

        if (end != book.getActiveSheetIndex()) {
        }
    }

    /**
     * Sets the selected array
     */
    private void resetSelectionArray() {
        // The array length follows the current sheet count. It must be rebuilt whenever sheets are
        // added or removed, as propertyChange does, or indexing by sheet fails. Before a book is
        // shown (the tab bar is built with the view) it is empty.
        selected = new boolean[bookView.getBook() == null ? 0 : bookView.getBook().getSheetCount()];
    }

    /**
     * returns true if special selecting was started
     * by pressing modify key and click in sheet tab
     * (especially marks are important when true)
     */
    public boolean isSelecting() {
        return selecting;
    }

    /**
     * returns the begin value of whole selection
     */
    public int getDragStartIndex() {
        return dragStartIndex;
    }

    /**
     * returns the index of the most recently active sheet
     */
    public int getLastSheetIndex() {
        return lastSheetIndex;
    }

    /**
     * changes selecting to true or false <br>
     * false => marks are not changed <br>
     * true => sheet which marks existed are always marked
     */
    public void setSelecting(boolean b) {
        // Starting records the active sheet as the anchor and marks it. Stopping rebuilds
        // selected, makes the anchor active again and unmarks it.
        if (b) {
            dragStartIndex = bookView.getBook().getActiveSheetIndex();
            lastSheetIndex = dragStartIndex;
            marked[dragStartIndex] = true;
        } else {
            resetSelectionArray();
            getBook().setActiveSheetIndex(dragStartIndex);
            marked[dragStartIndex] = false;
        }

        selecting = b;
    }

    /**
     * returns the first sheet selected by user
     */
    public int getFirstSelected() {
        // Returns -1 when nothing is selected.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * returns the last sheet selected by user
     */
    public int getLastSelected() {
        for (int i = selected.length - 1; i >= 0; i--) {
            if (selected[i]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * returns all marked sheets
     */
    public boolean[] getMarked() {
        return marked;
    }

    /**
     * reset complete marked array
     */
    private void resetMarked() {
        marked = new boolean[bookView.getBook() == null ? 0 : bookView.getBook().getSheetCount()];
    }

    /**
     * returns true if all sheets are marked
     */
    public boolean allMarked() {
        // An empty array, with no sheets, counts as all marked.
        for (int i = 0; i < marked.length; i++) {
            if (marked[i] == false)
                return false;
        }

        return true;
    }

    /**
     * resets both the selected and the marked sheets
     */
    public void resetSelection() {
        resetSelectionArray();
        resetMarked();
    }

    /**
     * Sets the enabled state of this component
     * @param enabled true to enable
     */
    public void setEnabled(boolean enabled) {
        // Only this flag is stored. isEnabled is overridden to report it.
        this.enabledState = enabled;
    }

    /**
     * Returns true if this sheet tab is enabled
     */
    public boolean isEnabled() {
        return enabledState;
    }

    /**
     * Processes the mouse input events
     */
    public void processMouseEvent(MouseEvent e) {
        // Only events routed through processMouseEvent are dropped. Motion events still reach
        // mouseDragged, but stay inert because only a press sets dragArmed.
        if (enabledState == false) {
            return;
        }

        super.processMouseEvent(e);
    }

    /**
     * Tells whether we are dragging tabs
     */
    public final boolean isDragging() {
        return dragging;
    }

    /**
     * Tells whether we are dropping tabs
     */
    public final boolean isDropAllowed() {
        return dragging && overTab && !overScrollArea && !autoScrolling;
    }

    /**
     * Returns the x position of the drop target tab
     */
    public final int getDragTarget() {
        return dragTargetX;
    }

    /**
     * Move or copy the sheet.
     * 
     * @param move if <code>true</code>, move the current sheet, otherwise copy it to the specified index.
     * @param toIndex the target sheet index.
     */
    private final void moveOrCopySheet(final boolean move, final int toIndex) {
        final CalcSheetView currentView = (CalcSheetView) getView();

        // Dropping onto the active sheet's own index does nothing and keeps the current selection
        // and marks.
        if (toIndex != bookView.getBook().getActiveSheetIndex()) {
            if (move) { // move
                currentView.moveSheet(toIndex);
                // Clamped so that a move to index 0 selects sheet 0 rather than -1.
                selectTab(Math.max(0, toIndex - 1));
            } else { // copy
                currentView.copySheet(toIndex);
                selectTab(toIndex);
            }

            // Selection and marks are cleared after a move or copy, because sheet indices have
            // shifted.
            resetSelection();
        }
    }

    /**
     * Returns the sheet index where the specified tab position belongs
     * @param tabPos
     * @return  the index at the pos<br>
     * if the pos is inside the last tab, returns the SheetCount
     */
    private final int sheetIndexAt(int tabPos) {
        final int start = bookView.getBook().getFirstTabIndex();
        final int end = bookView.getBook().getSheetCount();
        int index;
        int posIter = 0;
        FontMetrics fm = getTabFontMetrics();

        for (index = start; index < end; index++) {
            // A position at or left of the first tab's origin maps to the first tab index.
            if (tabPos <= 0) {
                return start;
            }
            if (!bookView.getBook().isSheetHidden(index)) {
                // Each visible tab is the name's pixel width plus 18 (10 + 5 + 3). A 40 px name
                // makes a 58 px tab. Hidden sheets add no width and so can never be returned
                // below.
                final int totalWidth = 0xA + 5 + 3;
                posIter += fm.stringWidth(bookView.getBook().getSheet(index).getName())
                        + totalWidth;
            }

            // The first tab whose right edge lies beyond tabPos owns the position.
            if (tabPos < posIter) {
                return index;
            }
        }

        // A position past the last tab yields the sheet count, which acts as the append-at-end
        // drop index.
        return end;
    }

    /**
     * Returns the edge's x position of the tab which contains the specified
     * x position
     * @param tabPos the x position
     * @return  the edge position of the tab at tabPos
     */
    private final int tabPositionOf(int tabPos) {
        final int start = bookView.getBook().getFirstTabIndex();
        final int end = bookView.getBook().getSheetCount();
        int index;
        FontMetrics fm = getTabFontMetrics();
        int posIter = 0;
        int preIter = 0;

        for (index = start; index < end; index++) {
            if (!bookView.getBook().isSheetHidden(index)) {
                final int totalWidth = 10 + 5 + 3;
                posIter += fm.stringWidth(bookView.getBook().getSheet(index).getName())
                        + totalWidth;
            }

            // The tab strip begins 64 px into the bar. This returns the left edge of the tab under
            // tabPos, plus 3. Example: with a 58 px first tab, tabPos 100 is below 58 + 64 = 122,
            // so the result is 0 + 64 + 3 = 67.
            if (tabPos < posIter + 64) {
                return preIter + 64 + 3;
            }

            preIter = posIter;
        }

        // A position beyond the last tab reports the left edge of the last tab walked.
        return preIter + 64 + 3;
    }

    private final void setCursorIfChanged(Cursor cursor) {
        CalcViewFrame window = bookView.getFrame();
        final Component w = (Component) window;
        if (!w.getCursor().equals(cursor)) {
            w.setCursor(cursor);
        }
    }

    /**
     * Returns the scroll region at the specified position, if it is around the
     * sheet left/right scroll buttons
     * @param x the x position
     * @param y the y position
     * @return  the region at the position
     */
    private final int dragRegionAt(final int x, final int y) {
        // Both y bounds are exclusive, so the bar's top and bottom rows count as outside.
        if (y <= 0 || y >= getHeight()) {
            return REGION_OUTSIDE;
        }

        // REGION_LEFT is the 64 px strip before the tabs. REGION_RIGHT is past the bar's width and
        // up to 5 px short of the view's right edge.
        if (x > 0 && x < 64) {
            return REGION_LEFT;
        } else if (x > getWidth() && x < getView().getWidth() - 5) {
            return REGION_RIGHT;
        } else {
            return REGION_OUTSIDE;
        }
    }

    /**
     * Initializes the <code>autoScrollTimer</code>.
     */
    private final void initAutoScrollTimer() {
        // While running, the timer fires every 100 ms.
        autoScrollTimer = new Timer(100, new ScrollAnimationListener(this));
    }

    /**
     * Repainting when the mouse is dragged
     */
    public void mouseDragged(MouseEvent e) {
        if (dragArmed == false) {
            return;
        }

        if (CalcMouseHandler.isResizeHandlerActive()) {
            return;
        }

        dragging = true;

        final int x = e.getX();
        final int y = e.getY();

        final int newDragTarget = tabPositionOf(x);
        final boolean oldOverTab = overTab;
        final boolean oldOverScrollArea = overScrollArea;
        final boolean oldAutoScrolling = autoScrolling;

        final CalcSheetView tv = (CalcSheetView) getView();
        // The copy modifier is Meta on Mac and Ctrl elsewhere. The drop in mouseReleased tests the
        // same key, so the cursor shown matches the operation performed.
        Cursor cursorToUse = Platform.isMac() ? e.isMetaDown() ? copyCursor : moveCursor
                : e.isControlDown() ? copyCursor : moveCursor;

        // if the mouse cursor is currently over the scroll buttons,
        // disable immediate drag targeting
        if (x > 0 && x < tv.getWidth() - 5
                && y > -(tv.getHeight() - getHeight()) && y < getHeight()) {
            // Only a point above the bar and right of its width counts as over the scroll area,
            // and only while scrolling right is possible. This disables dropping while it is true.
            overScrollArea = (x > getWidth()) && canScrollRight() && (y < 0);
            overTab = true;
        } else {
            overTab = false;
            cursorToUse = invalidCursor;
        }

        setCursorIfChanged(cursorToUse);

        // is mouse being currently in the drag region?
        dragRegion = dragRegionAt(x, y);

        // The timer runs only while the pointer is over a scroll region that can actually scroll
        // in that direction.
        if ((dragRegion == REGION_LEFT && canScrollLeft()) ||
                (dragRegion == REGION_RIGHT && canScrollRight())) {
            autoScrollTimer.start();
            autoScrolling = true;
        } else if (autoScrollTimer.isRunning()) {
            // mouse out of scroll regions, remove timer
            autoScrollTimer.stop();
            autoScrolling = false;
        }

        // Repainting only when the target or a state flag changes avoids a repaint for every drag
        // event.
        if (newDragTarget != dragTargetX) {
            dragTargetX = newDragTarget;
            tv.repaint();
        } else if ((oldOverTab != overTab) ||
                (oldOverScrollArea != overScrollArea) ||
                (oldAutoScrolling != autoScrolling)) {
            tv.repaint();
        }
    }

    /**
     * Stub method.
     */
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Resets D&D status when the mouse was released
     */
    public void mouseReleased(MouseEvent e) {
        if (dragging) {
            // Subtracting 64 converts to tab-strip coordinates, the same shift mousePressed
            // applies before tabIndexAt.
            final int sheetIdx = sheetIndexAt(e.getX() - 64);
            if (sheetIdx >= 0 && isDropAllowed()) {
                // Move unless the copy modifier is held. This must stay in step with the cursor
                // choice in mouseDragged.
                final boolean move = Platform.isMac() ? !e
                        .isMetaDown()
                        : !e.isControlDown();
                moveOrCopySheet(move, sheetIdx);
            }

            // reset DnD
            setCursorIfChanged(new Cursor(Cursor.DEFAULT_CURSOR));
            bookView.repaint();
        }

        // The flags are reset even without a drag, so a press that never moved cannot arm a later
        // drag.
        dragging = false;
        dragArmed = false;
        overTab = false;
        overScrollArea = false;
        dragTargetX = -1;
        autoScrollTimer.stop();
        autoScrolling = false;
    }

    /**
     * Starts renaming the active sheet when its tab is double clicked.
     */
    public void mouseClicked(MouseEvent e) {
        if (activateSheet(bookView.getBook().getActiveSheetIndex()) == false) {
            return;
        }

        super.mouseClicked(e);

        // Shifted by 64 into tab-strip coordinates for tabIndexAt and isInLeadingArea.
        final int x = e.getX() - 64;
        final int y = e.getY();

        if (e.getClickCount() == 2 && bookView.getBook().getViewOptions().isSheetTabsVisible()
                && !getView().isCellEditing()
                && !isInLeadingArea(x, y)
                && tabIndexAt(x, y) == bookView.getBook().getActiveSheetIndex()) // check if target is
                                               // selected sheet in SheetTabBar
        {
            // Renaming is refused while a formula being edited still holds picked references.
            if (((CalcSheetView) getView()).getPendingReference() != null) {
                return;
            }

            startRename();
        }
    }

    /**
     * Returns the context menu builder of the view.
     */
    private final ContextMenuBuilder getActiveSheetPart() {
        return (ContextMenuBuilder) ((CalcSheetView) getView()).getContextMenu();
    }

    /**
     * Mouse pressed.
     * 
     * @param e A mouse event
     */
    public void mousePressed(MouseEvent e) {
        // when is on the state of cell auto resize
        if (CalcMouseHandler.isResizeHandlerActive()) {
            return;
        }

        // MODE_TOGGLE marks a context-menu press: Ctrl-click or right button on Mac, right button
        // elsewhere.
        int mode = MODE_SELECT;
        // popup the menu.
        if ((Platform.isMac() &&
             (e.isControlDown() || MouseUtils.isRightButton(e)))
                || (!Platform.isMac() && SwingUtilities.isRightMouseButton(e))) {
            mode = MODE_TOGGLE;
        }

        final int x = e.getX();
        final int y = e.getY();

        final Object source = e.getSource();
        final CalcSheetView tv = (CalcSheetView) getView();

        // A context-menu press on a scroll button shows menu 0 and skips tab selection entirely.
        if (source instanceof com.tf.calcview.control.TabScrollButton && mode == MODE_TOGGLE) {
            tv.getContextMenu().show(
                    0, this,
                    x, y);

            return;
        }

        int i = tabIndexAt(x - 64, y);
        if (i < 0) {
            return;
        }

        // if ctrl or shift is down, do nothing when is in selection mode.
        if (isSelecting()
                && (e.isControlDown() || e.isShiftDown())) {
            return;
        }

        if (activateSheet(i) == false) {
            return;
        }

        // A pending rename is committed first. If the name is rejected, the press selects nothing
        // and the field stays open.
        if (commitRename() == false) {
            return;
        }

        if (e.isControlDown()) // selection-add with CONTROL
        {
            // do nothing and return if is in selection mode.
            if (isSelecting()) {
                return;
            }
            ctrlSelect(x - 64, y);
        } else if (e.isShiftDown()) // mark-range with SHIFT
        {
            extendSelection(x - 64, y);
        } else // default
        {
            if (isInLeadingArea(x - 64, y)) {
                i = bookView.getBook().getPreviousSheetIndex(bookView.getBook().getFirstTabIndex());
                // A press in the leading area keeps the existing marks only if the target sheet is
                // already marked.
                if (marked[i] != true) {
                    resetMarked();
                }
            }

            // One task object is reused, so a later press before it runs overwrites sheetIndex and
            // the latest index wins.
            selectTask.row = i;
            SwingUtilities.invokeLater(selectTask);
        }

        // After selection changes, prepare DnD if selection mode mode isn't turned on.
        if (!isSelecting() && mode != MODE_TOGGLE) {
            dragArmed = true;
        }

        if (mode == MODE_TOGGLE && !tv.isCellEditing()) {
            // set event's location.
            SheetTabColorChangeAction.INSTANCE.menuX = x;
            SheetTabColorChangeAction.INSTANCE.menuY = y;
            tv.getContextMenu().show(
                    5, (JComponent) source, x, y);
            // commitRename reads this flag on the next press. While it is set, focus is not pulled
            // back to the view.
            rightButtonDrag = true;
        } else {
            rightButtonDrag = false;
        }
    }
    /**
     * select sheet which pressed last mouse event
     * 
     * @param index - sheet index to select
     */
    void selectSheet(int index){
        // The selected array is rebuilt on every call. Outside selecting mode the marks are
        // dropped unless this sheet is already marked and not every sheet is marked. With all
        // three of three sheets marked, a click clears them all.
        int old = getBook().getActiveSheetIndex();
        getBook().setActiveSheetIndex(index);
        // the view shows the sheet and the window hears of it, as with Next Sheet
        bookView.showSheet(index);
        bookView.getFrame().propertyChange(new CalcPropertyEvent(bookView, "activeSheet", new Integer(old), new Integer(index)));
        resetSelectionArray();
        if (isSelecting()) {
            selected[index] = true;
        }
        if (!isSelecting() && (marked[index] != true || allMarked())) {
            resetMarked();
        }
    }
    /**
     * Activates the sheet tab while a cell is being edited.
     * 
     * @param sheetIdx the index of sheet tab to be activated
     * @return always true
     */
    public boolean activateSheet(int sheetIdx) {
    	
        final CalcSheetView tv = (CalcSheetView) getView();
        CellEditorView ev = tv.getSheetView();
        
        // Nothing happens unless a cell is being edited, and the method returns true either way.
        if (tv.isCellEditing()) {
            if (!tv.hasCurrentSheet() && 
                    !tv.getSelectionState().isEditingReference()) {
                if (tv.getDialogHost() == null) {
                	ev.commit();
                }
            } else {  
                beginSelection(sheetIdx, sheetIdx);
            }

            getBook().setActiveSheetIndex(sheetIdx);
        }

        return true;
    }

    /**
     * Starts the sheet selection for the given tab range.
     */
    private void beginSelection(int startSheetTab, int endSheetTab) {
        final CalcSheetView tv = (CalcSheetView) getView();
        // SHEET_SELECTION_STARTED is sent only once per selection; the renaming flag suppresses
        // repeats.
        if (!isRenaming()) {
            setRenaming(true);
            setReferenceMode(true);
            tv.getPropertyListener().propertyChange(ViewEvents.SHEET_SELECTION_STARTED); // begin
        }

        if (!isSelecting()) {
            setSelecting(true);
        }

        // The anchor flag is set only when the range starts at the sheet recorded by setSelecting.
        tv.setFormulaSheetActive(startSheetTab == getDragStartIndex());
        tv.getSelectionState().insertReference(startSheetTab, endSheetTab);
    }

    /**
     * Starts to rename the current sheet.
     */
    public final void startRename() {
        // Renaming is allowed only for a tab that is shown (active index not before the first
        // shown tab) and outside selecting mode.
        if (bookView.getBook().getActiveSheetIndex() >= bookView.getBook().getFirstTabIndex() && !isSelecting()) {
            if (renameField == null) {
                initRenameField();
            }
            // The field starts 13 px into the active tab, as wide as the name plus 3 px and 14 px tall.
            renameField.setBounds(getTabsEndX() + 13, 0,
                    getTabFontMetrics().stringWidth(getBook().getSheet(getBook().getActiveSheetIndex()).getName())
                            + 3, 14);
            renameField.setText(getBook().getSheet(getBook().getActiveSheetIndex()).getName());
            renameField.getTextField().selectAll();
            renameField.setVisible(true);
            renameField.requestFocus();
        }
    }

    /**
     * Returns the x position where the active sheet tab starts.
     * 
     * @return the x position of the active sheet tab.
     */
    private int getTabsEndX() {
        // The result is the left edge of the active tab: 64 plus 18 plus the name width for each
        // visible tab from the first shown tab up to the active one. Two visible tabs with 30 px
        // and 40 px names give 64 + 48 + 58 = 170.
        int width = 64; // start position.
        int sheetIdx = getBook().getFirstTabIndex();
        FontMetrics fm = getTabFontMetrics();
        int lastSheetIdx = getBook().getActiveSheetIndex();

        for (int idx = sheetIdx; idx < lastSheetIdx; idx++) {
            if (!bookView.getBook().isSheetHidden(idx)) {
                // sheetIdx advances in step with idx, so this reads the same sheet as idx.
                width += fm.stringWidth(getBook().getSheet(sheetIdx).getName()) + 18;
            }
            sheetIdx++;
        }

        return width;
    }

    /**
     * Paints this component.
     */
    protected void paintComponent(final Graphics g) {
        // When sheet tabs are hidden, not even the background is painted.
        if (!bookView.getBook().getViewOptions().isSheetTabsVisible()) {
            return;
        }

        Graphics g2 = GraphicsUtils.prepare(g);

        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setColor(Color.black);

        int paintSheet = bookView.getBook().getFirstTabIndex();
        // The tab origin is reset to 64 on every paint, and all painters below read it.
        tabStartX = 64;
        if (renameField != null && renameField.isVisible()) {
            int rPosX = 64 + 9;
            for (int sheet = bookView.getBook().getFirstTabIndex(); sheet < bookView.getBook()
                    .getActiveSheetIndex(); sheet++) {
                if (!bookView.getBook().isSheetHidden(sheet)) {
                    rPosX += getTabFontMetrics().stringWidth(bookView.getBook()
                            .getSheet(sheet).getName()) + 18;
                }
            }
            int renameWidth = getTabFontMetrics().stringWidth(renameField.getText())
                    + 18;

            // When the rename field would run past the right edge but could fit in the bar, the
            // tabs scroll by one and the bar repaints. Repeated paints keep scrolling until it
            // fits. The second condition stops the scrolling when the field is too wide ever to
            // fit.
            if (getWidth() < rPosX + renameWidth && getWidth() > renameWidth + 64 + 9) {
                bookView.getBook().setFirstTabIndex(paintSheet + 1);
                renameField.setBounds(getTabsEndX() + 10, 1,
                        getTabFontMetrics().stringWidth(getBook().getSheet(getBook().getActiveSheetIndex()).getName())
                                + 3, 14);
                repaint();
            }
        }
        // The layers are painted in this order, each drawn over the previous ones, so the active
        // tab comes last and sits on top.
        paintTabDividers(g2);
        paintSelectedMarkers(g2);
        paintTabColors(g2);
        paintTabSeparators(g2);
        paintActiveTabArrow(g2);
    }

    /**
     * renders marks of selected and marked sheets
     */
    private void paintSelectedMarkers(Graphics g) {
        int length = 0;
        g.setColor(Color.white);
        int location = tabStartX; // start position.
        int paintSheet = bookView.getBook().getFirstTabIndex();

        // The first-sheet marker is drawn only when sheet 0 is shown first but is not active.
        if (paintSheet == 0 && paintSheet != bookView.getBook().getActiveSheetIndex()) {
            if (selected[0] || marked[0]) {
                // show marking on sheet0, if marked and another sheet is active
                int t_x[ ] = {location, location + 4, location + 7};
                int t_y[ ] = {1, 8, 1};
                g.fillPolygon(t_x, t_y, 3);
            }
        }

        // A marked sheet scrolled off the left edge is hinted by a wedge at the strip's start.
        if (paintSheet != 0 && marked[paintSheet - 1]) {
            int t_x[ ] = {location, location, location + 7};
            int t_y[ ] = {1, 15, 1};
            g.fillPolygon(t_x, t_y, 3);
        }

        for (int idx = 0; location < getWidth()
                && idx < bookView.getBook().getSheetCount()
                        - bookView.getBook().getFirstTabIndex(); idx++) {
            if (selected[paintSheet] || marked[paintSheet]) {
                // While renaming, the active tab's width follows the typed text, so markers grow
                // with it.
                if (paintSheet == bookView.getBook().getActiveSheetIndex() && renameField != null
                        && renameField.isVisible()) {
                    length = 10 + getTabFontMetrics().stringWidth(renameField
                            .getText());
                } else if (!bookView.getBook().isSheetHidden(paintSheet)) {
                    length = 10 + getTabFontMetrics().stringWidth(bookView.getBook()
                            .getSheet(paintSheet).getName());
                }

                int x[ ] = {location + 7, location + 4, location + 7,
                        location + length + 8, location + length + 15};
                int y[ ] = {1, 8, 15, 15, 1};
                g.fillPolygon(x, y, 5);
            }

            if (paintSheet == bookView.getBook().getActiveSheetIndex() && renameField != null
                    && renameField.isVisible()) {
                location += 10
                        + getTabFontMetrics().stringWidth(renameField.getText()) + 8;
            } else if (!bookView.getBook().isSheetHidden(paintSheet)) {
                location += 10
                        + getTabFontMetrics().stringWidth(bookView.getBook().getSheet(paintSheet)
                                .getName()) + 8;
            }
            paintSheet++;
        }
    }

    /**
     * renders the tab delimiter lines
     */
    private void paintTabDividers(Graphics g) {
        int w1 = 0;
        int length = 0;
        int location = tabStartX; // start position.
        int paintSheet = bookView.getBook().getFirstTabIndex();

        g.setColor(Color.gray);
        g.drawLine(location - 1, 0, getWidth(), 0); // top
        g.drawLine(location - 1, 15, location - 1, 15); // left

        location += 7;
        for (int idx = 0; location < getWidth()
                && idx < bookView.getBook().getSheetCount()
                        - bookView.getBook().getFirstTabIndex(); idx++) {
            if (!bookView.getBook().isSheetHidden(paintSheet)) {
                if (paintSheet == bookView.getBook().getActiveSheetIndex()
                        && renameField != null
                        && renameField.isVisible()) {
                    length = 10 + getTabFontMetrics().stringWidth(renameField
                            .getText());
                } else {
                    length = 10 + getTabFontMetrics().stringWidth(bookView.getBook()
                            .getSheet(paintSheet).getName());
                }
                g.drawLine(location, 15, location + length, 15); // bottom

                // Selected or marked tabs get no right edge line, so their marker joins the next
                // tab.
                if (!selected[paintSheet] && !marked[paintSheet]) {
                    // only for tabs that are neither selected nor marked
                    g
                            .drawLine(location + length + 7, 1, location
                                    + length, 15); // right
                }

                if (paintSheet == bookView.getBook().getActiveSheetIndex()
                        && renameField != null
                        && renameField.isVisible()) {
                    location += 10
                            + getTabFontMetrics().stringWidth(renameField.getText())
                            + 8;
                } else {
                    location += 10
                            + getTabFontMetrics().stringWidth(bookView.getBook().getSheet(
                                    paintSheet).getName()) + 8;
                }
            }
            paintSheet++;
        }
    }

    /**
     * renders colored tabs
     */
    private void paintTabColors(final Graphics g) {
        int w3 = -1;
        int oldLineX = -1;
        int location = tabStartX; // start position.
        int paintSheet = bookView.getBook().getFirstTabIndex();

        g.setColor(Color.black);

        //top left
        if (paintSheet != 0 && bookView.getBook().hasVisibleSheets(0, paintSheet)) {
            g.drawLine(location, 15, location + 7, 1);
        } else {
            g.drawLine(tabStartX, 0, tabStartX + 4, 8);
        }

        final Color defaultBackground = getBackground();
        for (int k = 0; location < getWidth()
                && k <= bookView.getBook().getSheetCount()
                        - bookView.getBook().getFirstTabIndex() - 1; k++) {
            if (!bookView.getBook().isSheetHidden(paintSheet)) {
                int tabWidth;

                if (paintSheet == bookView.getBook().getActiveSheetIndex()
                        && renameField != null && renameField.isVisible()) {
                    tabWidth = 10 + getTabFontMetrics().stringWidth(renameField
                            .getText());
                } else {
                    tabWidth = 10 + getTabFontMetrics().stringWidth(bookView.getBook().getSheet(
                            paintSheet).getName());
                }

                int w2 = location;
                int tabEnd;
                if (paintSheet == bookView.getBook().getActiveSheetIndex()
                        && renameField != null
                        && renameField.isVisible()) {
                    location += 10
                            + getTabFontMetrics().stringWidth(renameField.getText()) + 8;
                } else {
                    location += 10
                            + getTabFontMetrics().stringWidth(bookView.getBook().getSheet(paintSheet)
                                    .getName()) + 8;
                }
                tabEnd = location;

                // draw colour
                final int tabColorIndex = bookView.getBook().getSheet(paintSheet).getTabColor();
                Color tabColor = defaultBackground;
                // A colour index of -1 means no tab colour, and the bar background is used.
                if (tabColorIndex != -1) {
                    tabColor = bookView.getBook().getPalette()
                            .getColor((byte) tabColorIndex);
                }

                {
                    g.setColor(tabColor);
                    // Sheet 0 starts flush at its left edge; later tabs start 7 px in, overlapping
                    // the previous slant.
                    final int topXPos = paintSheet == 0 ? w2 : w2 + 7;
                    int w[ ] = {topXPos, w2 + 4, w2 + 8, tabEnd, tabEnd + 7};
                    int h[ ] = {1, 8, 15, 15, 1};
                    g.fillPolygon(w, h, 5);

                    if (k < bookView.getBook().getSheetCount()
                            - bookView.getBook().getFirstTabIndex()) {
                        // draw text.
                        if (paintSheet != bookView.getBook().getActiveSheetIndex()
                                || renameField == null
                                || !renameField.isVisible()) {
                            float hsb[ ] = new float[3];
                            // Convert RGB to HSB.
                            Color.RGBtoHSB(tabColor.getRed(),
                                    tabColor.getGreen(), tabColor.getBlue(),
                                    hsb);
                            // Coloured tabs with brightness at or below 0.7 get white text, for
                            // example a brightness of 0.5. Brighter tabs and uncoloured ones get
                            // black text.
                            if (tabColorIndex != -1 && !(hsb[2] > 0.7)) {
                                g.setColor(Color.WHITE);
                            } else {
                                g.setColor(Color.BLACK);
                            }
                            g.drawString(bookView.getBook().getSheet(paintSheet)
                                    .getName(), w2 + 12, 13);
                        }
                        g.setColor(Color.BLACK); //restore solid line color
                        g.drawLine(w2 + 4, 8, w2 + 8, 15);
                    }

                    g.setColor(Color.BLACK); //restore solid line color
                    g.drawLine(tabEnd, 15, tabEnd + 7, 1);
                }
            }
            paintSheet++;
        }
    }

    private void paintTabSeparators(Graphics g) {
        int length = 0;
        g.setColor(Color.white);
        int location = tabStartX + 4; // start position.

        int paintSheet = bookView.getBook().getFirstTabIndex();

        // The extra left highlight is drawn only when the first sheet is the first tab shown.
        if (paintSheet == 0) {
            g.drawLine(tabStartX + 1, 0, tabStartX + 5, 8);
        }

        for (int idx = 0; location < getWidth()
                && idx < bookView.getBook().getSheetCount()
                        - bookView.getBook().getFirstTabIndex(); idx++) {
            if (!bookView.getBook().isSheetHidden(paintSheet)) {
                if (paintSheet == bookView.getBook().getActiveSheetIndex()
                        && renameField != null
                        && renameField.isVisible()) {
                    length = 10 + getTabFontMetrics().stringWidth(renameField
                            .getText());
                } else {
                    length = 10 + getTabFontMetrics().stringWidth(bookView.getBook()
                            .getSheet(paintSheet).getName());
                }
                int x1 = location;
                int x2 = location;
                x1 += 1;
                x2 += 4;
                g.drawLine(x1, 8, x2, 15);

                if (paintSheet == bookView.getBook().getActiveSheetIndex()
                        && renameField != null
                        && renameField.isVisible()) {
                    location += 10
                            + getTabFontMetrics().stringWidth(renameField.getText())
                            + 8;
                } else {
                    location += 10
                            + getTabFontMetrics().stringWidth(bookView.getBook().getSheet(
                                    paintSheet).getName()) + 8;
                }
            }
            paintSheet++;
        }
    }

    /**
     * paints the active tab
     */
    private void paintActiveTabArrow(Graphics g) {
        int length = 0;
        g.setColor(Color.white);
        int location = 0;
        int paintSheet = bookView.getBook().getActiveSheetIndex();

        if (bookView.getBook().getActiveSheetIndex() - bookView.getBook().getFirstTabIndex() >= 0) {
            if (paintSheet == bookView.getBook().getActiveSheetIndex()
                    && renameField != null && renameField.isVisible()) {
                length = 10 + getTabFontMetrics().stringWidth(renameField
                        .getText());
            } else {
                length = 10 + getTabFontMetrics().stringWidth(bookView.getBook().getSheet(
                        paintSheet).getName());
            }

            // clear the active tab area.
            int i[ ] = {
                    getTabsEndX(),
                    getTabsEndX() + 9,
                    getTabsEndX() + length
                            + 8,
                    getTabsEndX() + length
                            + 16};
            int t_y[ ] = {0, 15, 15, 0};
            // The white polygon clears the area behind the active tab before its outline is drawn.
            g.fillPolygon(i, t_y, 4);

            g.setColor(Color.black);
            g.drawLine(getTabsEndX(), 0, getTabsEndX() + 8, 16);

            if (renameField != null && renameField.isVisible()) {
                g.drawLine(getTabsEndX()
                        + getTabFontMetrics().stringWidth(renameField.getText())
                        + 19, 16,
                        getTabsEndX()
                                + getTabFontMetrics().stringWidth(renameField
                                        .getText()) + 18 + 8, 1);
            } else {
                g.drawLine(getTabsEndX()
                        + getTabFontMetrics()
                                .stringWidth(bookView.getBook().getSheet(paintSheet)
                                        .getName()) + 19, 15,
                        getTabsEndX()
                                + getTabFontMetrics().stringWidth(bookView.getBook()
                                        .getSheet(paintSheet).getName()) + 18 + 8, 1);
                g.drawString(bookView.getBook().getSheet(
                        bookView.getBook().getActiveSheetIndex()).getName(),
                        getTabsEndX() + 13, 13);
            }
        } else if (bookView.getBook().getActiveSheetIndex() - bookView.getBook().getFirstTabIndex() == -1) {
            int[ ] i_x = {tabStartX - 1, tabStartX + 7, tabStartX - 1};
            int[ ] i_y = {0, 0, 15};
            g.fillPolygon(i_x, i_y, 3);
        }
    }

    /*============================================================
     *  Methods from event listeners.
     *===========================================================*/

    /**
     * Handles the action of sheet buttons.
     */
    public void actionPerformed(ActionEvent e) {
        // A pending rename is committed on any button action. Its result is not checked, so the
        // button action still runs when the name is rejected.
        if (e.getSource() instanceof JButton) {
            commitRename();
        }

        super.actionPerformed(e);
    }

    /**
     * Resets the marks when the sheet list changes and remembers the active sheet.
     */
    public void propertyChange(PropertyChangeEvent e) {
        if (bookView.getBook() != null) {

            final String preName = e.getPropertyName();

            // Rebuilding both arrays keeps their lengths equal to the new sheet count.
            if (ViewUtils.isSheetListChange(preName)) {
                // clear all mark information
                resetSelection();
            }

            // Every property change records the active sheet, not only sheet-list changes.
            lastSheetIndex = bookView.getBook().getActiveSheetIndex();
        }
        
        super.propertyChange(e);

    }

    /**
     * These package-level accessors expose private state to classes in this package without
     * widening field access.
     */
    static FormulaTextField getRenameFieldOf(SheetTabBar bar) {
        return bar.renameField;
    }

    static int getDragRegionOf(SheetTabBar bar) {
        return bar.dragRegion;
    }

    static boolean canScrollLeftOf(SheetTabBar bar) {
        return bar.canScrollLeft();
    }

    static Timer getAutoScrollTimerOf(SheetTabBar bar) {
        return bar.autoScrollTimer;
    }

    /**
     * Returns the value it stored.
     */
    static boolean setAutoScrollingOf(SheetTabBar bar, boolean autoScrolling) {
        bar.autoScrolling = autoScrolling;
        return autoScrolling;
    }

    static void runFocusUpdateOf(SheetTabBar bar) {
        bar.updateFocus();
    }

    static boolean canScrollRightOf(SheetTabBar bar) {
        return bar.canScrollRight();
    }

    static int setDragTargetOf(SheetTabBar bar, int dragTargetX) {
        bar.dragTargetX = dragTargetX;
        return dragTargetX;
    }

    static int getTabPositionOf(SheetTabBar bar, int tabPos) {
        return bar.tabPositionOf(tabPos);
    }

    static void runSelectionUpdateOf(SheetTabBar bar) {
        bar.updateSelection();
    }
}
