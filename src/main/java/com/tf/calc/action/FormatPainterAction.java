/*
 * Drives the format painter. Each click reads the active window's book view, active sheet and
 * selected ranges, then starts, switches or cancels a paint transfer through the shared clipboard,
 * depending on which control was clicked. A started transfer is a CellPasteAction built from a
 * CVEditRequest that carries the view, book, sheet and combined ranges. When the selection gives
 * no targets, a message box is shown instead and nothing is started. INSTANCE is the shared action
 * registered under ACTION_ID with its fixed bindings.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.control.ClipboardToggleButton;
import com.tf.calc.edit.CellPasteAction;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVEditRequest;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVFormatUtil;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.common.control.CommonButton;
import com.tf.common.control.MessageBox;

import java.awt.event.ActionEvent;

/**
 * Format painter action. It also implements CVClipboard so it can use the shared clipboard through
 * clipboard to start, switch and cancel paint transfers.
 */
public class FormatPainterAction extends AbstractCalcAction implements CVClipboard {

    public static final String ACTION_ID = "FormatPainterAction";
    public static final FormatPainterAction INSTANCE = new FormatPainterAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CalcViewImageAction.INSTANCE,
            CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE, CalcViewSelectAllAction.INSTANCE,
        });

    public FormatPainterAction(ActionBinding[] bindings) {
        super(ACTION_ID, bindings);      
    }//end FormatPainterAction()
   
    /**
     * The view, sheet and ranges are gathered up front so every branch that paints uses the same
     * inputs. A source that is neither a ClipboardToggleButton nor a CommonButton is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWindow = (CalcWindow)CalcViewRegistry.getActiveFrame();
        BaseBookView baseBookView =  calcWindow.getBookView(); 
        ActiveSheet activeSheet = baseBookView.getActiveSheet();     
        CcDocumentRowRange[] ranges = activeSheet.getRangeList().toArray();

        if (e.getSource() instanceof ClipboardToggleButton) {
            ClipboardToggleButton ctb = (ClipboardToggleButton)e.getSource();
            ctb.attach(calcWindow);

            // Controls are split by index parity: even indexes manage their own selected state as
            // toggles, and odd indexes never change it here. oldPrs is the state before this
            // click, so the branches react to the press, not to the new state.
            int index = ctb.getIndex();
            boolean oldPrs = ctb.isSelected();
            CVEditTransfer editTransfer = clipboard.getTransfer();

            if (!oldPrs) {
                // clicked pressed

                if (index % 2 == 0) {
                    // clicked toggle button
                    ctb.setSelected(true);

                    // A selection edit already in mode 2 is not replaced: its delegate is moved to
                    // mode 3, so pressing an even-index toggle converts the pending transfer
                    // instead of starting a second one.
                    if (editTransfer instanceof CVSelectionEdit && editTransfer.getMode() == 2) {
                        editTransfer.getDelegate().setMode(3);
                    } else {
                        paintFormat(baseBookView, activeSheet, ranges);
                    }
                } else {
                    // clicked button
                    if (editTransfer instanceof CVSelectionEdit && (editTransfer.getMode() == 2 ||
                                                                    editTransfer.getMode() == 3)) {
                        // Pressing an odd-index button while a selection edit in mode 2 or 3 is
                        // pending only cancels it and starts nothing.
                        clipboard.cancel();
                    } else {
                        // Any other transfer is cancelled first, so the new paint replaces it
                        // rather than running beside it.
                        clipboard.cancel();
                        paintFormat(baseBookView, activeSheet, ranges);
                    }
                }

            } else {
                // released
                if (index % 2 == 0) {
                    // clicked toggle button
                    ctb.setSelected(false);
                    // Releasing an even-index toggle clears its selection and ends whatever
                    // transfer is active.
                    clipboard.cancel();
                } else {
                    // clicked button
                    paintFormat(baseBookView, activeSheet, ranges);
                }
            }
        } else {
            if (e.getSource() instanceof CommonButton) {
                paintFormat(baseBookView, activeSheet, ranges);
            }
        }
    }

    /**
     * Counts the targets the selection can receive, then packs everything CellPasteAction needs
     * into one request keyed by name, with the ranges merged by combine. ret is both the request's
     * count argument and the gate: only a positive count starts a transfer. Zero or less shows a
     * UiResources message over the active frame's book view, titled with the application name.
     */
    public void paintFormat(BaseBookView baseBookView, ActiveSheet activeSheet, CcDocumentRowRange[] ranges) {
        int ret = CVFormatUtil.countTargets(activeSheet, ranges);

        CVEditRequest er = new CVEditRequest(2, ret);
        er.setParam("bookView", baseBookView);
        er.setParam("book", baseBookView.getBook());
        er.setParam("sheet", activeSheet);
        er.setParam("ranges", CcDocumentRowRange.combine(ranges));

        if (ret > 0) {
            clipboard.start(new CellPasteAction(er));
        } else {
            CalcViewFrame calcFrame = CalcViewRegistry.getActiveFrame();
            MessageBox.show(calcFrame.getBookView(), UiResources.getMessage(53), calcFrame.getApplicationName(),
                2);
        }
    }

    protected String getIconPath() {
        return "com/tf/common/images/common_FormatPainter_18.png";
    }

    protected String getDescription() {
        return UiResources.getLongDescription(74);
    }

    protected String getToolTip() {
        return UiResources.getStandardToolTip(8);
    }

    protected String getMenuText() {
        return UiResources.getMenuItem(72);
    }

    /**
     * The mnemonic is the first character of the localized resource string.
     */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_PAINTER").charAt(0);
    }
}
