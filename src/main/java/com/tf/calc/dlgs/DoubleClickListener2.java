package com.tf.calc.dlgs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This class listens for double clicks and confirms the owner dialog.
 *
 */
class DoubleClickListener2 extends MouseAdapter {
    private final InsertFunctionDialog owner;

    /**
     * Constructor
     */
    DoubleClickListener2(InsertFunctionDialog owner) {
        this.owner = owner;
    }

    /**
     * Invoked when a mouse button has been clicked.
     * @param evt	MouseEvent
     */
    public void mouseClicked(MouseEvent evt) {
        // Only a count of exactly 2 confirms. A third click reports 3 and is ignored.
        if (evt.getClickCount() == 2)
            owner.onOk();
    }
}
