package com.tf.calc.view;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * A filler component whose preferred size is very wide and as tall as the
 * owner's name box.
 */
class GridCanvas extends JComponent {
    private final FormulaBar owner;

    GridCanvas(FormulaBar owner) {
        this.owner = owner;
    }

    public Dimension getPreferredSize() {
        int height = FormulaBar.nameBoxOf(owner).getHeight();
        // The width is fixed at 10000; the height follows the name box each time this is asked.
        FormulaBar.maxSizeOf(owner).setSize(10000, height);
        return FormulaBar.maxSizeOf(owner);
    }

}
