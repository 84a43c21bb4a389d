/*
 * Checks whether the current selection can be sorted and, if so, opens the sort dialog. The checks
 * run in this order: a selection of several ranges; a read-only view, or a protected sheet whose
 * active range is not editable; and an active range that matches the region at its first cell.
 * Each failure ends in a message box instead of the dialog. The first and third failures are
 * raised as a CalcException carrying a key message, which the catch block turns into a message
 * box.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.SortDialog;
import com.tf.calc.exception.CalcException;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewSortAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action that opens the sort dialog.
 */
public class SortAction extends AbstractCalcAction {
    /** Action name. */
    public static final String actionName = "SortAction"; //$NON-NLS-1$
    
    /** Action instance. */
    public static final SortAction INSTANCE = new SortAction(
            new ActionBinding[] {
                    CalcViewCopyAction.INSTANCE,
                    CalcViewPasteAction.INSTANCE,
                    CalcViewSortAction.INSTANCE,
                    CalcViewWorksheetAction.INSTANCE,
                    CalcViewDeleteAction.INSTANCE,
                    CalcViewUndoAction.INSTANCE,
                    CalcViewSelectAllAction.INSTANCE
            });
    
    /**
     * Constructor.
     * 
     * @param bindings
     */
    public SortAction(ActionBinding[] bindings) {
        super(actionName, bindings);
    }
    
    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow window = (CalcWindow) CalcViewRegistry.getActiveView();
        
        if (window != null) {
            try {
                ActiveSheet doc = window.getDocument2();
                RangeList rangeList = doc.getSelection();
                
                // a selection of several ranges cannot be sorted
                if (rangeList.getRangeCount() > 1) {
                    throw new CalcException("MULTIPLE_SELECTION"); //$NON-NLS-1$
                }
                
                // Once selections of several ranges are excluded, the active range is what the
                // remaining checks test.
                CcDocumentRowRange cr = rangeList.getActiveRange();
                
                // Read-only mode blocks sorting outright. A protected sheet blocks it only when
                // its protection settings say the active range is not editable, so a protected
                // sheet with an editable range still reaches the dialog.
                if (CalcViewAccessor.ViewModes.isReadOnly() ||
                    (CalcViewAccessor.ViewModes.isSheetProtected() && !doc.getProtection().isEditable(cr))) {
                    
                    MessageBox.showMessage(window.getBookView(), UiResources.getMessage(52), window
                            .getApplicationName(), 2);
                    
                } else {
                    // Compares the active range with the range getRegion returns for that range's
                    // own first row and column. If they are equal, NO_LIST is raised rather than
                    // the dialog being opened.
                    if (cr.equals(doc.getRegion(cr.getFirstRow(), cr.getFirstColumn()))) {
                        // Display a message to select list
                        throw new CalcException("NO_LIST"); //$NON-NLS-1$
                    }
                    
                    // Reached only when every check has passed. The dialog is packed before being
                    // centred on the window, so its final size is used for placement.
                    SortDialog dialog = new SortDialog(window, true);
                    
                    dialog.pack();
                    dialog.setLocationRelativeTo((Component) window);
                    dialog.setVisible(true);
                }
            } catch (CalcException exc) {
                // The exception message is the key that picks the reply. INVALID_MERGED_CELL is
                // not thrown by this method itself, so it can only come from a call made inside
                // the try block. A CalcException with any message other than these three shows
                // nothing.
                if(exc.getMessage().equals("INVALID_MERGED_CELL")) { //$NON-NLS-1$
                    MessageBox.showMessage(window.getBookView(), UiResources
                            .getResizeOnFreezeError(), "Warning", 2);//$NON-NLS-1$
                }
                else if (exc.getMessage().equals("MULTIPLE_SELECTION")) { //$NON-NLS-1$
                    MessageBox.showMessage(window.getBookView(), UiResources
                            .getMessage(13), window
                            .getApplicationName(), 0);
                } else if (exc.getMessage().equals("NO_LIST")) { //$NON-NLS-1$
                    MessageBox.showMessage(window.getBookView(), UiResources
                            .getMessage(12), window
                            .getApplicationName(), 0);
                }
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    protected String getIconPath() {
        return "com/tf/calc/images/calc_SortAscending_18.png"; //$NON-NLS-1$
    }
    
    /**
     * {@inheritDoc}
     */
    protected String getText() {
        return UiResources.getLongDescription(80);
    }
    
    /**
     * {@inheritDoc}
     */
    protected String getShortDescription() {
        return null;
    }
    
    protected String getMenuItemText() {
    	return UiResources.getMenuItem(74);
    }
    
    /**
     * {@inheritDoc}
     */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_TOOL_SORT").charAt(0); //$NON-NLS-1$
    }
    
    /**
     * Returns true on every call; the checks happen when the action runs, not when its enabled
     * state is queried.
     */
    public boolean isAlwaysEnabled() {
        return true;
    }
}
