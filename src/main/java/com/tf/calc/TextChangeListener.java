package com.tf.calc;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcPropertyEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is the listener which notices a text change event to realize document's modified changed.
 * 
 * @see com.tf.calcview.util.CalcPropertyEvent
 */
class TextChangeListener implements DocumentListener {
    
    /** a parent view */
    private final CalcDocumentView owner;

    /**
     * Constructor
     * @param owner
     */
    TextChangeListener(CalcDocumentView owner) {
        this.owner = owner;
    }

    /** @see javax.swing.event.DocumentListener#insertUpdate(DocumentEvent) */
    public void insertUpdate(DocumentEvent e) {
    }

    /** @see javax.swing.event.DocumentListener#removeUpdate(DocumentEvent) */
    public void removeUpdate(DocumentEvent e) {
    }

    /**
     * Fires the PropertyChangeEvent to let the document know that it is modified.
     */
    public void changedUpdate(DocumentEvent e) {
        // Only attribute changes mark the document modified, since insertions and removals are
        // ignored by this listener. The event goes to the active frame, not the owner, and is
        // dropped when no frame is active.
        CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
        if (frame == null) { // no active frame
            return;
        }
        // Old and new values are both null, so the property name alone tells the frame what
        // changed.
        frame.propertyChange(new CalcPropertyEvent(this, "textCompAttrModified", null, null));  //$NON-NLS-1$
    }
}
