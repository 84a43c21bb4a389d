package com.tf.calc.view.reference;

import java.awt.Graphics2D;

/**
 * Component responsible for drawing the selected ranges in various ways.
 */
public abstract class ReferencePainter {
    /**
     * Must be set through setView before paint is called, because painters read metrics and
     * selection from it without a null check.
     */
    protected ReferenceController view;

    public void setView (ReferenceController view) {
        this.view = view;
    }

    public abstract void paint (Graphics2D g2);
}
