/*
 * Repaints the owning sort dialog's left-to-right radio on every change event it receives, without
 * examining the event itself.
 */
package com.tf.calc.dlgs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 
 * A listener for the stateChanged event.
 */
class SecondaryChangeRepaintListener implements ChangeListener {
    
    private final SortOptionDialog owner;
    SecondaryChangeRepaintListener(SortOptionDialog owner){
        this.owner = owner;
    }
    /** 
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        owner.leftToRightRadio.repaint();
    }
}
