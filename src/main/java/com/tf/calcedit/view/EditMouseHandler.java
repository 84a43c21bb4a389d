/*
 * A corner box that listens to its own presses. A press replaces the active sheet's selection with
 * one range over every row and column, active cell at the top-left, then repaints the panes and
 * focuses the book view. It paints a light box with a shaded corner triangle.
 */
package com.tf.calcedit.view;

import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * The corner box between the row and column headers: a press selects the whole sheet.
 */
public class EditMouseHandler extends JComponent implements MouseListener {

	protected final CalcEditBookView bookView;

	public EditMouseHandler(BaseBookView bookView) {
		// Any other book view type fails here with a ClassCastException.
		this.bookView = (CalcEditBookView) bookView;
		setOpaque(true);
		addMouseListener(this);
	}

	/** The selection a press gives: the whole sheet, its active cell at the top-left cell. */
	protected RangeList selectionAt(MouseEvent e, RangeList current) {
		RangeList all = new RangeList(0, 0, ActiveSheet.MAX_ROW, ActiveSheet.MAX_COLUMN);
		all.setActiveCell(0, 0);
		ActiveSheet sheet = bookView.getActiveSheet();
		if (sheet != null) {
			all.setSheetIndex(sheet.getSheetIndex());
		}
		return all;
	}

	public void mousePressed(MouseEvent e) {
		ActiveSheet sheet = bookView.getActiveSheet();
		// Without an active sheet the press changes nothing, not even the focus.
		if (sheet == null) {
			return;
		}
		sheet.setSelection(selectionAt(e, sheet.getSelection()));
		bookView.repaintPanes();
		bookView.requestFocus();
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	protected void paintComponent(Graphics g) {
		g.setColor(new Color(0xe8, 0xe8, 0xe8));
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.gray);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		// The triangle's legs are half the shorter side, inset 3 pixels: a 20 by 16 box gives s =
		// 8 and corners (17,5), (17,13), (9,13).
		int s = Math.min(getWidth(), getHeight()) / 2;
		int[] xs = {getWidth() - 3, getWidth() - 3, getWidth() - 3 - s};
		int[] ys = {getHeight() - 3 - s, getHeight() - 3, getHeight() - 3};
		g.setColor(new Color(0xb0, 0xb0, 0xb0));
		g.fillPolygon(xs, ys, 3);
	}
}
