/*
 * Shows or hides the component named "Drawing" in the active calc window to match the check mark
 * of the menu item that fired the action, and stores that state in CalcPreferences. Full-screen
 * mode and normal mode each keep their own preference, so toggling in one mode leaves the other
 * mode's setting as it was. The getters supply menu text, long description and mnemonic from
 * UiResources; icon and tooltip are null.
 */
package com.tf.calc.action;

import com.tf.calc.CalcPreferences;
import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.util.ViewUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

public class DrawingToolBarAction extends AbstractCalcAction {

    static final public String NAME = "DrawingToolBarAction";

    /**
     * Shared instance registered under NAME; its single binding is handed unchanged to the
     * superclass constructor.
     */
    static final public DrawingToolBarAction INSTANCE = new DrawingToolBarAction(new ActionBinding[] { CalcViewPasteAction.BINDING });


    /**
     * DrawingToolBarAction Constructor.
     */
    public DrawingToolBarAction(ActionBinding[] actionBinder) {
        super(NAME, actionBinder);
    }


    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (calcWindow != null) {
            Object obj = e.getSource();

            // Only a check-box menu item carries the on/off state this action needs, so a null or
            // any other source ends the action without changes.
            if (!(obj != null && obj instanceof JCheckBoxMenuItem)) {
                return;
            }

            JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) obj;
            // Swing toggles a JCheckBoxMenuItem before firing its action, so getState is the new
            // visibility the user asked for.
            boolean isSelected = menuItem.getState();
            
            
            //NOTE : FullScreen Mode일 경우 Drawing ToolBar Show/Hide 처리만 수행
            if (CalcPreferences.isFullScreenMode()) {
            	CalcPreferences.setDrawingInFull(isSelected);
            	ViewUtils.findComponent((Container) calcWindow, "Drawing")
            		.setVisible(CalcPreferences.isDrawingInFull());
                return;
            }else {
            	// Outside full screen the normal-mode preference is written, then read back to set
            	// the toolbar's visibility, so the preference and the screen agree.
            	CalcPreferences.setDrawingToolBar(isSelected);
            	ViewUtils.findComponent((Container)calcWindow, "Drawing")
            		.setVisible(CalcPreferences.isDrawingToolBar());
            }

        }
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
        return UiResources.getLongDescription(128);
    }


    /**
     * {@inheritDoc}
     */
    protected String getToolTip() {
        return null;
    }


    /**
     * {@inheritDoc}
     */
    protected String getMenuText() {
        return UiResources.getMenuItem(97);
    }


    /**
     * {@inheritDoc}
     */
    protected int getMnemonic() {
        // The mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_VIEW_DRAWINGTOOLBAR").charAt(0);
    }
}
