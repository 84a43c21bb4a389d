/*
 * Switches the active window between full-screen and normal display from a checkbox menu item.
 * Entering full screen stores the window's current bounds in a static field and the mode in
 * CalcPreferences. View menu states are then synced, and the window is made undecorated and
 * maximized. Leaving restores decoration, NORMAL state and the stored bounds. The saved bounds are
 * shared by every window and start as the default bounds.
 */
package com.tf.calc.action;

import com.tf.calc.Calc;
import com.tf.calc.CalcEditorHelper;
import com.tf.calc.CalcWindow;
import com.tf.calc.CalcPreferences;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.ViewUtils;
import com.tf.common.util.Platform;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

public class FullScreenAction extends AbstractCalcAction {

    public static final String ACTION_ID = "FullScreenAction";
    public static final FullScreenAction INSTANCE = new FullScreenAction(new ActionBinding[] {
            CalcViewPasteAction.INSTANCE, CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE, CalcViewSelectAllAction.INSTANCE
        });

    /**
     * Starts as the default bounds, so leaving full screen without having entered it through this
     * action places the window at those bounds.
     */
    private static Rectangle savedBounds = ViewUtils.getDefaultBounds();

    public FullScreenAction(ActionBinding[] bindings){
        super(ACTION_ID, bindings);
    }
    
    public void actionPerformed(ActionEvent evt) {
        
        CalcWindow calcFrame = (CalcWindow)CalcViewRegistry.getActiveFrame();

        if (calcFrame != null) {
            // The source must be a JCheckBoxMenuItem; its state is the mode being entered.
            boolean isFullMode = ((JCheckBoxMenuItem)evt.getSource()).getState();
            if (isFullMode) {
                // Bounds are captured only on entry and before the window changes, so the
                // normal-mode geometry is what gets restored later.
                savedBounds = calcFrame.getBounds();
            }
            CalcPreferences.setFullScreenMode(isFullMode);
            
            applyFullScreen(isFullMode);
        }
    }
    
    private void applyFullScreen(boolean isFullMode){
        prepareWindowForMode();
        applyWindowState(isFullMode);
    }
    
    private void prepareWindowForMode(){
        CalcWindow calcFrame = (CalcWindow)CalcViewRegistry.getActiveFrame();
        CalcEditorHelper.syncViewMenuStates((Container)calcFrame);
    }
    
     private void applyWindowState(boolean isFullMode){
        
        CalcWindow calcFrame = (CalcWindow)CalcViewRegistry.getActiveFrame();
        if (calcFrame instanceof Calc) {
            Calc calc = (Calc)calcFrame;

            // AWT refuses setUndecorated on a displayable frame, so where the platform cannot
            // change decoration in place the frame is disposed first and then shown again by
            // setVisible.
            if (!Platform.canChangeDecorationInPlace()) {
                calc.disposeFrame();
            }

            calc.setUndecorated(isFullMode);
            calc.setVisible(true);
        }

        if (calcFrame instanceof Frame) {
            Frame frame = (Frame)calcFrame;
            // Full mode maximizes in both directions. Normal mode returns to NORMAL state and then
            // reapplies the bounds saved when full screen was entered.
            if (isFullMode) {
                frame.setExtendedState(Frame.MAXIMIZED_BOTH);
            } else {
                frame.setExtendedState(Frame.NORMAL);
                frame.setBounds(savedBounds);
            }
        }
     }

    protected String getIconPath() {
        return "com/tf/calc/images/calc_FullScreen.png";
    }

    protected String getDescription() {
        return UiResources.getLongDescription(125);
    }

    protected String getToolTip() {
        return null;
    }

    protected String getMenuText() {
        return UiResources.getMenuItem(94);
    }

    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_VIEW_FULLSCREEN").charAt(0);
    }
}
