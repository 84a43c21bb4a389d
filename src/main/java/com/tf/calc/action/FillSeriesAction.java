/*
 * Opens the fill-series dialog for the active sheet after two checks on the current selection.
 * actionPerformed gets the active window from CalcViewRegistry. It stops with a message when the
 * view mode is protected and the active cell is locked. It also stops when isRangeEmpty returns
 * false. Only when both checks pass does it build the dialog for the sheet at the book's active
 * index and show it, repainting the book view afterwards unless the dialog was canceled.
 */
package com.tf.calc.action;

import com.tf.calc.dlgs.FillSeriesDialog;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.CalcWindow;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.calc.ui.UiResources;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class FillSeriesAction extends AbstractCalcAction {

    public static final String ACTION_NAME = "FillSeriesAction";

    /**
     * Shared instance whose seven view actions are handed to the superclass as bindings;
     * FillUpAction passes the same seven.
     */
    public static final FillSeriesAction INSTANCE = new FillSeriesAction(
            new ActionBinding[] { CalcViewCopyAction.INSTANCE,
                                  CalcViewPasteAction.INSTANCE,
                                  CalcViewImageAction.INSTANCE,
                                  CalcViewDeleteAction.INSTANCE,
                                  CalcViewUndoAction.INSTANCE ,
                                  CalcViewWorksheetAction.INSTANCE,
                                  CalcViewSelectAllAction.INSTANCE });

    public FillSeriesAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    public void actionPerformed(ActionEvent evt) {

        CalcWindow activeWindow = (CalcWindow)CalcViewRegistry.getActiveWindow();

        // Without an active window the action does nothing at all.
        if (activeWindow != null) {
            BaseBookView bookView = activeWindow.getBookView();
            ActiveSheet sheet = activeWindow.getDocument2();
            RangeList range = sheet.getSelection();

            // Only the active cell of the selection is tested for the lock, and only while the
            // view mode is protected; other cells of the range are not checked here.
            if (CalcViewAccessor.ViewModes.isProtected() && sheet.getCellStyle(range.getActiveRow(), range.getActiveColumn()).isLocked()) {
                MessageBox.showMessage(bookView, UiResources.getMessage(52), activeWindow.getApplicationName(), 2);
                return;
            }

            // isRangeEmpty has already shown its own message when it returns false, so this return
            // needs none.
            if (!isRangeEmpty(activeWindow.getDocument2(),activeWindow.getDocument2().getSelection())) {
                return;
            }
            // The dialog gets the sheet found at the book's active sheet index, is sized with pack
            // and is placed relative to the window before it is shown.
            FillSeriesDialog dialog = new FillSeriesDialog(activeWindow,
                    (SheetDocument)activeWindow.getBook().getSheet(activeWindow.getBook().getActiveSheetIndex()),true);
            dialog.pack();
            dialog.setLocationRelativeTo((Component)activeWindow);
            dialog.setVisible(true);

            // isCanceled is read after setVisible returns; the repaint is skipped on cancel, but
            // dispose runs in both cases.
            if (!dialog.isCanceled()) {
                activeWindow.getBookView().repaint();
            }
            dialog.dispose();
        }
    }

    /**
     * Shows a message and returns false when the range overlaps a merged region of the sheet.
     */
    public final boolean isRangeEmpty(final SheetDocument sheet, RangeList rngVector) {

        // The active window serves only as the message's parent and title source; the sheet and
        // range tested come from the caller's arguments.
        CalcWindow win = (CalcWindow)CalcViewRegistry.getActiveWindow();

        // Any merged region of the sheet overlapping the range blocks the operation. A null result
        // means no overlap, and the method returns true.
        if (sheet.getMergedRanges().findIntersecting(rngVector) != null) {
            String arrMes = UiResources.getMessage(37);
            MessageBox.showMessage((Component)win, arrMes, win.getApplicationName(), 2);
            return false;
        }
        return true;
    }

    /**
     * This action supplies no icon and no tooltip.
     */
    protected String getIconPath() {
        return null;
    }

    @Override
    protected int getMenuMnemonic() {
        // The menu mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_FILL_SERIES").charAt(0);
    }

    @Override
    public boolean opensDialog() {
        return true;
    }

    @Override
    protected String getCommandText() {
        return UiResources.getLongDescription(30);
    }

    @Override
    protected String getToolTipText() {
        return null;
    }

    @Override
    protected String getMenuText() {
        return UiResources.getMenuItem(25);
    }

}
