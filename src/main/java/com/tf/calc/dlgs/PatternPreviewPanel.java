/*
 * Draws a live sample of the cell pattern chosen on the format-cells pattern page, reading that
 * page's selected foreground colour, background colour and pattern index on every paint.
 */
package com.tf.calc.dlgs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

class PatternPreviewPanel extends JPanel
{

	/**
	 * Reused on each paint instead of allocating a new rectangle.
	 */
	private Rectangle bounds;

	private final TabPageFormatCellsPattern patternPage;

	
    public PatternPreviewPanel(TabPageFormatCellsPattern wrapper)
    {
        super();
        patternPage = wrapper;
        bounds = new Rectangle();
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        int width = getWidth();
        int height = getHeight();
        // A 9-pixel margin is kept on the left, right and bottom but none on top; a 100 by 50
        // panel gives bounds x 9, y 0, width 82, height 41.
        int startx = 9;
        int starty = 0;
        int totalWidth = width - startx - startx;
        int totalHeigth = height - startx;
        bounds.setBounds(startx, starty, totalWidth, totalHeigth);
        Color f = TabPageFormatCellsPattern.getFormatOptions(patternPage).getColor((byte)TabPageFormatCellsPattern.getForegroundChooser(patternPage).getSelectedColorIndex());
        Color b = TabPageFormatCellsPattern.getFormatOptions(patternPage).getColor((byte)TabPageFormatCellsPattern.getBackgroundChooser(patternPage).getSelectedColorIndex());
        patternPage.paintPattern(g2, f, b, TabPageFormatCellsPattern.getPatternPanel(patternPage).getSelectedIndex(), bounds);
    }
}
