package com.tf.calc.dlgs;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Repaints the dialog's list when the focus changes.
 */
class RepaintOnFocusListener implements FocusListener {
    
    private final GotoDialog panel;
    
    
    /**
     * Creates a new RepaintOnFocusListener.
     * 
     * @param panel the panel that contains the list. 
     */
    RepaintOnFocusListener( GotoDialog panel ) {
        this.panel = panel;
    }

    /**
     * {@inheritDoc}
     */
    public void focusLost( FocusEvent event ) {
        // The list is repainted both when focus is gained and when it is lost, so it is redrawn on
        // every focus change.
        GotoDialog.getGotoList( panel ).repaint();
    }

    /**
     * {@inheritDoc}
     */
    public void focusGained( FocusEvent event ) {
        GotoDialog.getGotoList( panel ).repaint();
    }

}
