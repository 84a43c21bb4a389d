/*
 * Opens the chart dialog for the document of the current calc window. A ChartDialogManager is
 * built for the frame each time the action runs, and nothing happens when no frame is current. The
 * remaining overrides supply the toolbar icon, descriptions, menu text and mnemonic, and mark the
 * action as a sheet action.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.chart.ChartDialogManager;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;

import java.awt.event.ActionEvent;

/**
 * This action is attached to the Insert Chart toolbar item
 */
public class InsertChartAction extends AbstractCalcAction {

    /**
     * the command name of this action.
     */
    static public final String commandName = "InsertChartAction"; //$NON-NLS-1$

    /**
     * The shared instance; its bindings to copy, paste, worksheet, undo and select-all actions
     * govern its enabled state.
     */
    public final static InsertChartAction instance = new InsertChartAction(new ActionBinding[] { CalcViewCopyAction.instance,
            CalcViewPasteAction.instance, CalcViewWorksheetAction.instance, CalcViewUndoAction.instance, CalcViewSelectAllAction.instance });

    public InsertChartAction(ActionBinding[] bindings) {
        super(commandName, bindings);
    }

    /**
     * Opens the chart dialog for the current document.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        CalcWindow frame = (CalcWindow) CalcViewRegistry.getCurrentFrame();

        // A null frame means no window is active, so the click is ignored.
        if (frame != null) {
            // A new manager is built for each invocation and shows the dialog on the frame's
            // document.
            ChartDialogManager manager = new ChartDialogManager(frame);
            manager.showDialog(frame.getDocument2());
        }
    }

    @Override
    protected String getIconPath() {
        return "com/tf/calc/images/calc_ChartWizard_18.png";
    }

    @Override
    protected String getLongDescription() {
        return UiResources.getLongDescription(79);
    }

    @Override
    protected String getShortDescription() {
        return UiResources.getStandardToolTip(21);
    }

    @Override
    protected String getMenuText() {
        return UiResources.getMenuItem(47);
    }

    @Override
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_INSERT_CHART").charAt(0);
    }

    @Override
    public boolean isSheetAction() {
        // Always true, so this action is treated as one that acts on the sheet.
        return true;
    }
}
