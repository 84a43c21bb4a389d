/*
 * Repaints the owning sort dialog's top-to-bottom radio whenever a change event arrives, without
 * examining the event.
 */
package com.tf.calc.dlgs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 
 * A listener for the stateChanged event.
 */
class ChangeRepaintListener implements ChangeListener {
    
    private final SortOptionDialog owner;
    ChangeRepaintListener(SortOptionDialog owner){
        this.owner = owner;
    }
    public void stateChanged(ChangeEvent e) {
        owner.topToBottomRadio.repaint();
    }
}
