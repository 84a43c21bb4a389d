/*
 * A preview button that paints a dot pattern framed by a double black square. When clicked, it
 * copies the current preset's thickness and the chosen color index into the even border slots,
 * selects their side toggles, and repaints the border page's preview.
 */
package com.tf.calc.dlgs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 테두리/그림자 그림을 출력하고 버튼 역활을 한다.
 */

class OutlineBorderPanel extends PatternPreviewButton implements ActionListener {
	private final TabPageFormatCellsBorder border;

    /**
     * 생성자.
     */
    public OutlineBorderPanel(final TabPageFormatCellsBorder border) {
        super(border);
        this.border = border;
        addActionListener(this);
    }
    
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawDotPattern(g, 6, 3, Color.gray);
        g.setColor(Color.black);
        // The two rectangles are nested one pixel apart, so together they draw a frame two pixels
        // thick.
        g.drawRect(6, 7, 25, 25);
        g.drawRect(7, 8, 23, 23);
    }      
 
    public void actionPerformed(ActionEvent e) {
        fillBorders();
    }
    
    // 테두리나 그림자 모양 적용
    private void fillBorders() {
        byte borderColor = (byte) TabPageFormatCellsBorder.getColorChooser(border).getColorIndex();
        // The thickness is column 2 of the preset-table row picked by the page's current preset
        // index.
        byte thickness = TabPageFormatCellsBorder.getPresetTable()[TabPageFormatCellsBorder.getPresetIndex(border)][2];     
        
        // Only slots 0, 2, 4 and 6 are written, four of the eight; the odd slots keep their style,
        // color and toggle state.
        for (int i = 0; i < 8; i += 2) {    // 방향
        	TabPageFormatCellsBorder.getBorderStyles(border)[i] = thickness;
        	TabPageFormatCellsBorder.getBorderColors(border)[i] = borderColor;
        	TabPageFormatCellsBorder.getSideControls(border)[i].setSelected(true);
        }           
        TabPageFormatCellsBorder.getPreviewControl(border).repaint();
    }
}
