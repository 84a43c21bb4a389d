package com.tf.calcedit.view;

import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.ColumnHeaderHandler;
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
 * The column letters over a pane. Its mouse handler selects columns, resizes them by dragging a
 * border (to width 0 hides the column, dragging a hidden one's border shows it again) and shows
 * the context menu.
 */
public abstract class ColumnHeader extends JComponent implements CursorRegions {

	private static final Color BACKGROUND = new Color(0xe8, 0xe8, 0xe8);
	private static final Color SELECTED = new Color(0xc8, 0xd0, 0xe0);
	/** Pixels beside a border that count as the border. */
	static final int BORDER_ZONE = 3;

	/** The pane the header follows. */
	protected final CalcEditTextPane view;
	/** Picks the cursor of the header. */
	protected CursorSelector selector;

	private ColumnHeaderHandler handler;
	private int anchorMode;
	private int selectMode;
	private int dragMode;
	private boolean dragging;
	private boolean unhideZone;
	private int resizeLine = -1;

	public ColumnHeader(SheetView view) {
		this.view = (CalcEditTextPane) view;
		setOpaque(true);
		setFont(new Font("Dialog", Font.PLAIN, 11));
	}

	// ---- hooks

	protected abstract ColumnHeaderHandler createMouseHandler();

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
		return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
	}

	public Cursor getRowResizeCursor() {
		return unhideZone ? getUnhideCursor() : getResizeCursor();
	}

	public Cursor getColumnResizeCursor() {
		return unhideZone ? getUnhideCursor() : getResizeCursor();
	}

	/** Sets the cursor for the mouse at x: 2 over a border, 0 elsewhere. */
	public void updateCursor(int x) {
		int border = borderAt(x);
		if (selector == null) {
			setCursor(border >= 0 ? getColumnResizeCursor() : getCellCursor());
			return;
		}
		selector.setCursorState(border >= 0 ? 2 : 0);
		setCursor(selector.selectCursor());
	}

	// ---- geometry

	public CalcEditTextPane getPane() {
		return view;
	}

	public ActiveSheet getSheet() {
		return view.getSheet();
	}

	/** The column at x (clamped to the sheet). */
	public int columnAt(int x) {
		return view.cellAt(Math.max(0, x), 0)[1];
	}

	/** The x of the left edge of col in the header. */
	public int columnLeft(int col) {
		return view.columnToX(col);
	}

	/**
	 * The column whose right border is at x, or -1. Just right of a border followed by hidden
	 * columns, the last hidden column is given (dragging it shows it again).
	 */
	public int borderAt(int x) {
		ActiveSheet sheet = getSheet();
		unhideZone = false;
		if (sheet == null) {
			return -1;
		}
		int left = 0;
		for (int c = view.getFirstVisibleColumn(); c <= ActiveSheet.MAX_COLUMN && left <= getWidth(); c++) {
			int w = view.columnWidth(c);
			if (w <= 0) {
				continue;
			}
			int right = left + w;
			if (Math.abs(x - right) <= BORDER_ZONE) {
				int next = c + 1;
				if (x > right && next <= ActiveSheet.MAX_COLUMN && view.columnWidth(next) <= 0) {
					int hidden = next;
					while (hidden + 1 <= ActiveSheet.MAX_COLUMN && view.columnWidth(hidden + 1) <= 0) {
						hidden++;
					}
					unhideZone = true;
					return hidden;
				}
				return c;
			}
			if (x < right - BORDER_ZONE) {
				return -1;
			}
			left = right;
		}
		return -1;
	}

	/** Sets the width of the columns first..last in pixels of the pane; 0 hides them. */
	public void setColumnWidths(int first, int last, int pixels) {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return;
		}
		float zoom = view.getZoom() <= 0 ? 1f : view.getZoom();
		int twips = Math.round(Math.max(0, pixels) * CoordinateConverter.TWIPS_PER_PIXEL / zoom);
		for (int c = Math.max(0, first); c <= Math.min(last, ActiveSheet.MAX_COLUMN); c++) {
			if (twips == 0) {
				sheet.getColumnInfos().setHidden(c, true);
			} else {
				sheet.getColumnInfos().setWidth(c, (short) Math.min(Short.MAX_VALUE, twips));
				sheet.getColumnInfos().setHidden(c, false);
			}
		}
		view.getBookView().updateView();
	}

	/** Selects the columns first..last, adding them to the selection when add is set. */
	public void selectColumns(int first, int last, boolean add) {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return;
		}
		int c1 = Math.max(0, Math.min(first, last));
		int c2 = Math.min(ActiveSheet.MAX_COLUMN, Math.max(first, last));
		RangeList sel;
		if (add && sheet.getSelection() != null) {
			sel = (RangeList) sheet.getSelection().clone();
			sel.add(new com.tf.ccdoc.CcDocumentRowRange(0, c1, ActiveSheet.MAX_ROW, c2));
			sel.setActiveIndex(sel.getCount() - 1);
		} else {
			sel = new RangeList(0, c1, ActiveSheet.MAX_ROW, c2);
		}
		sel.setActiveCell(view.getFirstVisibleRow(), first);
		sel.setSheetIndex(sheet.getSheetIndex());
		sheet.setSelection(sel);
		view.getBookView().repaintPanes();
	}

	/** Shows (x >= 0) or hides the line of a border being dragged. */
	public void setResizeLine(int x) {
		resizeLine = x;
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
		int x = 0;
		for (int c = view.getFirstVisibleColumn(); c <= ActiveSheet.MAX_COLUMN && x < getWidth(); c++) {
			int w = view.columnWidth(c);
			if (w <= 0) {
				continue;
			}
			if (sel != null && sel.containsColumn(c)) {
				g.setColor(SELECTED);
				g.fillRect(x, 0, w, getHeight());
			}
			g.setColor(Color.gray);
			g.drawLine(x + w - 1, 0, x + w - 1, getHeight());
			String s = BaseBookView.columnName(c);
			g.setColor(Color.black);
			g.drawString(s, x + (w - fm.stringWidth(s)) / 2, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
			x += w;
		}
		g.setColor(Color.gray);
		g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
		if (resizeLine >= 0) {
			g.setColor(Color.black);
			g.drawLine(resizeLine, 0, resizeLine, getHeight());
		}
	}

	// ---- accessors used by the mouse handlers of the header

	public static CalcBook getBook(ColumnHeader h) {
		return h.view.getBookView().getBook();
	}

	public static CalcBook getBookModel(ColumnHeader h) {
		return getBook(h);
	}

	public static CalcBook getBookData(ColumnHeader h) {
		return getBook(h);
	}

	public static CalcEditTextPane getCanvas(ColumnHeader h) {
		return h.view;
	}

	public static CalcEditTextPane getPopupCanvas(ColumnHeader h) {
		return h.view;
	}

	public static CalcEditTextPane getGridCanvas(ColumnHeader h) {
		return h.view;
	}

	public static CalcEditBookView getSheetControl(ColumnHeader h) {
		return h.view.getBookView();
	}

	public static com.tf.calc.doc.SheetDocument getSheetDocument(ColumnHeader h) {
		return (com.tf.calc.doc.SheetDocument) h.view.getDocument();
	}

	public static int columnAtX(ColumnHeader h, int x) {
		return h.columnAt(x);
	}

	/** The column a resize drag ending at x ends in. */
	public static int endColumnAtX(ColumnHeader h, int x) {
		return h.columnAt(x);
	}

	/** The column under a drag at x (for the selectable check of a drag). */
	public static int dragColumnAtX(ColumnHeader h, int x) {
		return h.columnAt(x);
	}

	public static void setAnchorMode(ColumnHeader h, int mode) {
		h.anchorMode = mode;
	}

	public static void setSelectMode(ColumnHeader h, int mode) {
		h.selectMode = mode;
	}

	public static void setDragMode(ColumnHeader h, int mode) {
		h.dragMode = mode;
	}
}
