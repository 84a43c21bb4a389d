/*
 * Shows a single line of text in a bordered white box using a fixed 17-point Dialog font; setText
 * stores the text and repaints.
 */
package com.tf.calc.dlgs;

import com.tf.xcom.ccutil.GraphicsUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;


class TextPreviewPanel extends JPanel {

private final HeaderFooterPanel3 owner;

String text;


TextPreviewPanel(HeaderFooterPanel3 parent) {
  owner = parent;
  setSize(232, 30);
}

public void setText(String newText) {
  text = newText;
  repaint();
}

/**
 * The text must be set before painting, since drawString rejects null. After the clip and
 * translate, text drawn at (35, 17) lands at (45, 22) in panel coordinates.
 */
public void paint(Graphics g) {

  Color saveColor = g.getColor();
  g.setColor(Color.black);
  g.drawRect(0, 0, 231, 34);
  g.setColor(Color.white);
  GraphicsUtil.fillRect(g, 1, 1, 229, 32);
  g.clipRect(10, 5, 209, 30);
  g.translate(10, 5);
  g.setColor(Color.black);

  g.setFont(new Font("Dialog", Font.PLAIN, 17));
  g.drawString(text, 35, 17);
  g.setColor(saveColor);
}
}
