package com.tf.calcedit.view;

import com.tf.calcview.view.RowHeaderHandler;
import com.tf.calcview.view.SheetView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.RangeList;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The row numbers beside a pane. Its mouse handler selects rows, resizes them by dragging a
 * border (to height 0 hides the row, dragging a hidden one's border shows it again) and shows the
 * context menu.
 */
public abstract class RowHeader extends JComponent implements CursorRegions {

	private static final Color BACKGROUND = new Color(0xe8, 0xe8, 0xe8);
	private static final Color SELECTED = new Color(0xc8, 0xd0, 0xe0);
	/** Pixels beside a border that count as the border. */
	static final int BORDER_ZONE = 3;

	/** The pane the header follows. */
	protected final CalcEditTextPane view;
	/** Picks the cursor of the header. */
	protected CursorSelector selector;

	private RowHeaderHandler handler;
	private int anchorMode;
	private int selectMode;
	private int dragMode;
	private boolean dragging;
	private boolean unhideZone;
	private int resizeLine = -1;

	public RowHeader(SheetView view) {
		this.view = (CalcEditTextPane) view;
		setOpaque(true);
		setFont(new Font("Dialog", Font.PLAIN, 11));
	}

	// ---- hooks

	protected abstract RowHeaderHandler createMouseHandler();

	public abstract Cursor getResizeCursor();

	public abstract Cursor getUnhideCursor();

	public void addNotify() {
		super.addNotify();
		if (handler == null) {
			handler = createMouseHandler();
			if (handler != null) {
				addMouseListener(handler);
				addMouseMotionListener(handler);
			}
		}
	}

	// ---- cursors

	public Cursor getDefaultCursor() {
		return Cursor.getDefaultCursor();
	}

	public Cursor getCellCursor() {
		return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	}

	public Cursor getRowResizeCursor() {
		return unhideZone ? getUnhideCursor() : getResizeCursor();
	}

	public Cursor getColumnResizeCursor() {
		return unhideZone ? getUnhideCursor() : getResizeCursor();
	}

	/** Sets the cursor for the mouse at y: 1 over a border, 0 elsewhere. */
	public void updateCursor(int y) {
		int border = borderAt(y);
		if (selector == null) {
			setCursor(border >= 0 ? getRowResizeCursor() : getCellCursor());
			return;
		}
		selector.setCursorState(border >= 0 ? 1 : 0);
		setCursor(selector.selectCursor());
	}

	// ---- geometry

	public CalcEditTextPane getPane() {
		return view;
	}

	public ActiveSheet getSheet() {
		return view.getSheet();
	}

	/** The row at y (clamped to the sheet). */
	public int rowAt(int y) {
		return view.cellAt(0, Math.max(0, y))[0];
	}

	/** The y of the top edge of row in the header. */
	public int rowTop(int row) {
		return view.rowToY(row);
	}

	/**
	 * The row whose bottom border is at y, or -1. Just below a border followed by hidden rows,
	 * the last hidden row is given (dragging it shows it again).
	 */
	public int borderAt(int y) {
		ActiveSheet sheet = getSheet();
		unhideZone = false;
		if (sheet == null) {
			return -1;
		}
		int top = 0;
		for (int r = view.getFirstVisibleRow(); r <= ActiveSheet.MAX_ROW && top <= getHeight(); r++) {
			int h = view.rowHeight(r);
			if (h <= 0) {
				continue;
			}
			int bottom = top + h;
			if (Math.abs(y - bottom) <= BORDER_ZONE) {
				int next = r + 1;
				if (y > bottom && next <= ActiveSheet.MAX_ROW && view.rowHeight(next) <= 0) {
					int hidden = next;
					while (hidden + 1 <= ActiveSheet.MAX_ROW && view.rowHeight(hidden + 1) <= 0) {
						hidden++;
					}
					unhideZone = true;
					return hidden;
				}
				return r;
			}
			if (y < bottom - BORDER_ZONE) {
				return -1;
			}
			top = bottom;
		}
		return -1;
	}

	/** Sets the height of the rows first..last in pixels of the pane; 0 hides them. */
	public void setRowHeights(int first, int last, int pixels) {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return;
		}
		float zoom = view.getZoom() <= 0 ? 1f : view.getZoom();
		double points = Math.max(0, pixels) * CoordinateConverter.TWIPS_PER_PIXEL / zoom / 20.0;
		RangeList rows = new RangeList(Math.max(0, first), 0, Math.min(last, ActiveSheet.MAX_ROW), ActiveSheet.MAX_COLUMN);
		if (sheet instanceof com.tf.calcedit.doc.SheetBase) {
			com.tf.calcedit.doc.SheetBase base = (com.tf.calcedit.doc.SheetBase) sheet;
			RangeList old = sheet.getSelection();
			base.setSelection(rows);
			try {
				base.setRowHeight(points);
			} finally {
				base.setSelection(old);
			}
		}
		view.getBookView().updateView();
	}

	/** Selects the rows first..last, adding them to the selection when add is set. */
	public void selectRows(int first, int last, boolean add) {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return;
		}
		int r1 = Math.max(0, Math.min(first, last));
		int r2 = Math.min(ActiveSheet.MAX_ROW, Math.max(first, last));
		RangeList sel;
		if (add && sheet.getSelection() != null) {
			sel = (RangeList) sheet.getSelection().clone();
			sel.add(new com.tf.ccdoc.CcDocumentRowRange(r1, 0, r2, ActiveSheet.MAX_COLUMN));
			sel.setActiveIndex(sel.getCount() - 1);
		} else {
			sel = new RangeList(r1, 0, r2, ActiveSheet.MAX_COLUMN);
		}
		sel.setActiveCell(first, view.getFirstVisibleColumn());
		sel.setSheetIndex(sheet.getSheetIndex());
		sheet.setSelection(sel);
		view.getBookView().repaintPanes();
	}

	/** Shows (y >= 0) or hides the line of a border being dragged. */
	public void setResizeLine(int y) {
		resizeLine = y;
		repaint();
	}

	// ---- modes

	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public int getAnchorMode() {
		return anchorMode;
	}

	public int getSelectMode() {
		return selectMode;
	}

	public int getDragMode() {
		return dragMode;
	}

	public void resetModes() {
		anchorMode = 0;
		selectMode = 0;
		dragMode = 0;
		dragging = false;
	}

	// ---- paint

	protected void paintComponent(Graphics g) {
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, getWidth(), getHeight());
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return;
		}
		RangeList sel = sheet.getSelection();
		FontMetrics fm = g.getFontMetrics(getFont());
		g.setFont(getFont());
		int y = 0;
		for (int r = view.getFirstVisibleRow(); r <= ActiveSheet.MAX_ROW && y < getHeight(); r++) {
			int h = view.rowHeight(r);
			if (h <= 0) {
				continue;
			}
			if (sel != null && sel.includesRow(r)) {
				g.setColor(SELECTED);
				g.fillRect(0, y, getWidth(), h);
			}
			g.setColor(Color.gray);
			g.drawLine(0, y + h - 1, getWidth(), y + h - 1);
			String s = Integer.toString(r + 1);
			g.setColor(Color.black);
			g.drawString(s, (getWidth() - fm.stringWidth(s)) / 2, y + (h + fm.getAscent() - fm.getDescent()) / 2);
			y += h;
		}
		g.setColor(Color.gray);
		g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
		if (resizeLine >= 0) {
			g.setColor(Color.black);
			g.drawLine(0, resizeLine, getWidth(), resizeLine);
		}
	}

	// ---- accessors used by the mouse handlers of the header

	public static CalcBook getBook(RowHeader h) {
		return h.view.getBookView().getBook();
	}

	public static CalcBook getBookModel(RowHeader h) {
		return getBook(h);
	}

	public static CalcBook getBookData(RowHeader h) {
		return getBook(h);
	}

	public static CalcEditTextPane getCanvas(RowHeader h) {
		return h.view;
	}

	public static CalcEditTextPane getPopupCanvas(RowHeader h) {
		return h.view;
	}

	public static CalcEditTextPane getGridCanvas(RowHeader h) {
		return h.view;
	}

	public static CalcEditBookView getSheetControl(RowHeader h) {
		return h.view.getBookView();
	}

	public static com.tf.calc.doc.SheetDocument getSheetDocument(RowHeader h) {
		return (com.tf.calc.doc.SheetDocument) h.view.getDocument();
	}

	public static int rowAtY(RowHeader h, int y) {
		return h.rowAt(y);
	}

	public static com.tf.calc.view.SheetTabBar getSheetTabBar(RowHeader h) {
		return (com.tf.calc.view.SheetTabBar) h.view.getBookView().getSheetTabBar();
	}

	/** The component that selects ranges for the header (the book view). */
	public static CalcEditBookView getSelectionTarget(RowHeader h) {
		return h.view.getBookView();
	}

	public static void setAnchorMode(RowHeader h, int mode) {
		h.anchorMode = mode;
	}

	public static void setSelectMode(RowHeader h, int mode) {
		h.selectMode = mode;
	}

	public static void setDragMode(RowHeader h, int mode) {
		h.dragMode = mode;
	}
}
