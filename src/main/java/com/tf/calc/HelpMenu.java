package com.tf.calc;

import com.tf.calc.action.AboutAction;
import com.tf.calc.action.CheckUpdatesAction;
import com.tf.calc.action.FeedBackAction;
import com.tf.calc.action.HelpAction;
import com.tf.calc.action.HelpMenuAction;
import com.tf.calc.action.OnlineAction;
import com.tf.calc.action.RegisterAction;
import com.tf.calc.action.RegisterCustomerAction;
import com.tf.calc.action.ReleaseNotesAction;
import com.tf.calc.action.TechnicalSupportAction;
import com.tf.calc.action.WebsiteAction;
import com.tf.calcview.control.CalcMenu;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.util.ViewUtils;
import com.tf.common.help.HelpItems;
import com.tf.common.help.event.HelpChangeListener;
import com.tf.common.util.Platform;

/**
 * Builds the help menu.
 */
class HelpMenu implements HelpChangeListener {

    CalcMenu menu;
    private final CalcDocumentView owner;
    
    /**
     * Both constructor and initializer.
     */
    public HelpMenu(CalcDocumentView owner) {
        this.owner = owner;
        
        menu = ViewUtils.createMenu(HelpMenuAction.INSTANCE);
        
        // The menu is filled before this object registers with HelpItems, so it is complete before
        // any help change can reach it.
        buildMenu();
        
        HelpItems.addChangeListener(this);
    }
    
    /**
     * Returns a created menu.
     * 
     * @return com.tf.calcview.control.CalcMenu
     */
    public CalcMenu getMenu() {
        return menu;
    }
    
    /**
     * Refreshes itself. i.e. Creates the menu once again and replaces the old one.
     */
    public void refresh() {
        // The same CalcMenu instance is emptied and refilled, so references obtained from
        // getMenu() stay valid. Without removeAll every item would appear twice.
        menu.removeAll();
        buildMenu();
    }
    
    /**
     * Constructs the menu.
     */
    private void buildMenu() {
        menu.add(ViewUtils.createMenuItem(HelpAction.INSTANCE));
        menu.addSeparator();
        addHelpItem(menu, WebsiteAction.INSTANCE,                101);
        // This separator follows the website item only when that item was added, so it never
        // directly follows the separator above.
        if(HelpItems.isAvailable(101)) {
            menu.addSeparator();
        }
        
        
        addHelpItem(menu, ReleaseNotesAction.instance,           102);
        addHelpItem(menu, TechnicalSupportAction.INSTANCE,       103);
        addHelpItem(menu, RegisterAction.instance,               104);
        addHelpItem(menu, RegisterCustomerAction.instance, 107);
        addHelpItem(menu, FeedBackAction.INSTANCE,               105);
        addHelpItem(menu, OnlineAction.INSTANCE,                 100);
        
        // These ids must match the six addHelpItem calls above. The trailing separator is added
        // only when at least one of those items exists.
        if(   HelpItems.isAvailable(102) ||
                HelpItems.isAvailable(103) ||
                HelpItems.isAvailable(104) || 
                HelpItems.isAvailable(107) ||
                HelpItems.isAvailable(105) ||
                HelpItems.isAvailable(100) ) {
            menu.addSeparator();
        }
        if (Platform.getDeviceType() != -2) {	// the update check is not offered for this device type
            // The update item and its separator are both skipped when help item 106 is
            // unavailable.
            if (HelpItems.isAvailable(106)) {
                menu.add(ViewUtils.createMenuItem(CheckUpdatesAction.INSTANCE));     
                menu.addSeparator();
            }
        }
        menu.add(ViewUtils.createMenuItem(AboutAction.instance));
    }
    
    /**
     * Adds the action's menu item if the help item with the given id is available.
     */
    private void addHelpItem(CalcMenu menu, AbstractCalcAction action, int helpId) {
        if (HelpItems.isAvailable(helpId)) {
            menu.add(ViewUtils.createMenuItem(action));
        }
    }
}
