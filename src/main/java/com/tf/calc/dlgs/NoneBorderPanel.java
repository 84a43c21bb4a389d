/*
 * A preview button that draws a gray dot pattern and, when clicked, clears every border on the
 * border page: all eight style entries are set to 0, their side toggles are deselected, and the
 * page's preview is repainted.
 */
package com.tf.calc.dlgs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 테두리 없음 그림을 출력하고 버튼 역활을 한다.
 */

class NoneBorderPanel extends PatternPreviewButton implements ActionListener {
	private final TabPageFormatCellsBorder border;
    /**
     * 생성자.
     */
    public NoneBorderPanel(final TabPageFormatCellsBorder border) {
        super(border);
        this.border = border;
        // Registering itself as its own listener is what ties a click to clearBorders.
        addActionListener(this);
    }
    
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawDotPattern(g, 6, 3, Color.gray);
    }
 
    public void actionPerformed(ActionEvent e) {
        clearBorders();
    }
    
    // 테두리 적용을 모두 해제
    private void clearBorders() {
        // Only styles and toggle states are reset; border colors keep their previous values.
        for (int i = 0; i < 8; ++i) {
        	TabPageFormatCellsBorder.getBorderStyles(border)[i] = 0;
        	TabPageFormatCellsBorder.getSideControls(border)[i].setSelected(false);
        }
        TabPageFormatCellsBorder.getPreviewControl(border).repaint();
    }

}
