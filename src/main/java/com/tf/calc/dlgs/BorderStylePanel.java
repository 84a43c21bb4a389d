package com.tf.calc.dlgs;

import com.tf.xcom.ccformat.format.BorderLineRenderer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This class is for drawing border panel.
 */
class BorderStylePanel extends JPanel implements MouseListener, MouseMotionListener {
    private int rows;

    private int columns;

    private int margin;

    private int top, bottom;

    private final TabPageFormatCellsBorder owner;

    /**
     * Creates the BorderStylePanel instance with table of borders and line types.
     *
     * @param owner    a TabPageFormatCellsBorder object
     */
    public BorderStylePanel(TabPageFormatCellsBorder owner) {
        this.owner = owner;
        // rows and columns must agree with the fixed 0..6 loops, the i + 7 offset and the % 7 in
        // the drawing code. The preset table needs at least 14 rows.
        rows = 7;
        columns = 2;
        margin = 7;
        top = 13;
        bottom = 11;

        setBorder(BorderFactory.createLoweredBevelBorder());
        setBackground(Color.white);

        setRequestFocusEnabled(true);

        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Paints the Panel for border line with its style.
     *
     * @param g a Graphics object
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        drawNoneLabel(g);
        drawBorderSamples(g);
        drawSelection(g);
    }

    /**
     * Draws 'None' string
     *
     * @param g	Graphics object to draw
     */
    private void drawNoneLabel(Graphics g) {
        // Row pitch. For a panel 200 by 100: h = (100 - 11 - 13) / 6 = 12, w = 200 / 2 - 14 = 86.
        int h = (getHeight() - bottom - top) / (rows - 1);
        int w = getWidth() / columns - margin - margin;
        g.setColor(Color.black);

        String s = TabPageFormatCellsBorder.resourceStringOf(owner, "IDS_FORMATCELLS_BORDER_NONE");
        FontMetrics fontMetrics = g.getFontMetrics();

        int stringWidth = fontMetrics.stringWidth(s);

        int strX = margin + (w - stringWidth) / 2;

        int fontHeight = fontMetrics.getHeight();
        int descent = fontMetrics.getDescent();
        int leading = fontMetrics.getLeading();
        int strY = fontHeight + descent / 2 + leading / 2;

        // Centred horizontally in the left column and placed around the first row's line at y =
        // top.
        g.drawString(s, strX, top - h / 2 + strY / 2);
    }

    /**
     * Draws the samples of border with predefined table
     *
     * @param g    a Graphics object
     */
    private void drawBorderSamples(Graphics g) {

        byte colorIndex = (byte) TabPageFormatCellsBorder.getColorChooser(owner).getColorIndex();
        if (colorIndex == -1) {
            // No chosen colour (-1) falls back to palette index 56.
            colorIndex = 56;
        }

        Color solidColor = TabPageFormatCellsBorder.getFormatOptions(owner).getColor(colorIndex);

        int h = (getHeight() - bottom - top) / (rows - 1);
        int w = getWidth() / columns - margin - margin;
        int leftBeginX = margin;
        int leftEndX = margin + w;
        // Two margins after the left column. With w = 86 this gives x = 107.
        int rightBeginX = w + 3 * margin;
        int rightEndX = rightBeginX + w;
        int y = top;
        for (int i = 0; i <= 6; i++) {
            BorderLineRenderer.drawLine(g, TabPageFormatCellsBorder.getPresetTable()[i][1],
                    TabPageFormatCellsBorder.getPresetTable()[i][0], solidColor, leftBeginX, y,
                    leftEndX, y);
            BorderLineRenderer.drawLine(g, TabPageFormatCellsBorder.getPresetTable()[i + 7][1],
                    TabPageFormatCellsBorder.getPresetTable()[i + 7][0], solidColor, rightBeginX,
                    y, rightEndX, y);
            y += h;
        }
    }

    /**
     * Draws the seletion indicator of a border sample when the user selects one.
     *
     * @param g    a Graphics object
     */
    private void drawSelection(Graphics g) {
        int h = (getHeight() - bottom - top) / (rows - 1);
        int w = getWidth() / columns - margin - margin;

        int leftBeginX = margin;
        int rightBeginX = w + 3 * margin;
        // The frame spans from half a row above the sample line. For preset 9 with h = 12 and top
        // = 13: y = 2 * 12 + 13 - 6 = 31.
        int y = (TabPageFormatCellsBorder.getPresetIndex(owner) % 7) * h + top - h / 2;
        int eh = h;

        g.setColor(Color.gray);
        // Indexes below rows are in the left column.
        if (TabPageFormatCellsBorder.getPresetIndex(owner) < rows) {
            g.drawRect(leftBeginX, y, w, eh);
        } else {
            g.drawRect(rightBeginX, y, w, eh);
        }
    }

    /**
     * Find the predefined border
     *
     * @param xx the x coordinate
     * @param yy the y coordinate
     * @return the index of the predefined border at the point, or -1
     */
    private int hitTest(int xx, int yy) {
        int h = (getHeight() - bottom - top) / (rows - 1);
        int w = getWidth() / columns - margin - margin;

        int leftBeginX = margin;
        int leftEndX = margin + w;
        int rightBeginX = w + 3 * margin;
        int rightEndX = getWidth() - margin;
        int y = top - h / 2;

        for (int i = 0; i <= 6; i++) {
            int hitY = y + i * h;
            if (yy >= hitY && yy <= hitY + h) {
                if (xx >= leftBeginX && xx <= leftEndX) {
                    return i;
                } else if (xx >= rightBeginX && xx <= rightEndX) {
                    return rows + i;
                }
            }
        }

        return -1;
    }

    public void mouseReleased(MouseEvent e) {
        int i = hitTest(e.getX(), e.getY());
        // Acts only when the preset changes, avoiding needless repaints.
        if ((i != -1) && (i != TabPageFormatCellsBorder.getPresetIndex(owner))) {
            repaint();
            TabPageFormatCellsBorder.setPresetIndex(owner, i);
        }
    }

    /**
     * Selects the predefined border under the mouse.
     *
     * @param e the mouse event
     */
    public void mousePressed(MouseEvent e) {
        int i = hitTest(e.getX(), e.getY());

        if ((i != -1) && (i != TabPageFormatCellsBorder.getPresetIndex(owner))) {
            TabPageFormatCellsBorder.setPresetIndex(owner, i);
            repaint();
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Dragging keeps the selection under the pointer.
     */
    public void mouseDragged(MouseEvent e) {
        mousePressed(e);
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
