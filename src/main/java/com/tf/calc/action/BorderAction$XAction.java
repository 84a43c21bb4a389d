package com.tf.calc.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * One per border style. NAME holds the decimal style index and is the only link to the switch case
 * in BorderAction.
 */
class BorderAction$XAction extends AbstractAction {
    private final BorderAction borderAction;

    public BorderAction$XAction(BorderAction borderAction, String name, String desc, Icon icon) {
        super(name, icon);
        this.borderAction = borderAction;
        putValue(SHORT_DESCRIPTION, desc);
        putValue(LONG_DESCRIPTION, borderAction.getLongDescription());
    }
    
    public void actionPerformed(ActionEvent e) {
        // A non-numeric NAME set through putValue makes parseInt throw here.
        Integer i = Integer.parseInt((String)getValue(NAME));
        BorderAction.applyBorderAt(this.borderAction, i.intValue());
    }
}
