/*
 * Draws one pane of a book view and turns mouse input on that pane into selection changes on the
 * active sheet. A pane knows only whether it sits in the top row and the left column of panes.
 * Together with the sheet's split and freeze settings, this picks its first visible row and
 * column, and every view coordinate (rowToY, columnToX, cellAt and the rectangle conversions) is
 * measured from that corner at the sheet's zoom. installHandlers makes the handlers, paint
 * settings and renderer when the component is added, through overridable create hooks. Painting
 * runs paintContents and then paintOverlay. The selection methods set a new RangeList on the sheet
 * and have the book view repaint its panes.
 */
package com.tf.calcview.view;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.ShapeAnchor;
import com.tf.drawing.ClientAnchor;
import com.tf.drawing.DrawingBounds;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.ViewportModel;
import com.tf.xcom.ccformat.format.BorderPainter;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.FormatOptions;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * One pane of a book view: draws the grid of the active sheet from its first visible row and
 * column (cell values as formatted by the sheet, fonts, alignment, wrap, fill, borders, merged
 * cells, gridlines, hidden rows and columns) and, over it, the selection with the active cell and
 * the fill handle. Coordinates: "view" is pixels in this pane; "logical" is pixels at zoom 1
 * measured from cell A1.
 */
public class CalcEditorView extends JComponent implements SheetView, SheetPane, ViewportModel {

	private static final Color GRID_COLOR = new Color(0xd0, 0xd0, 0xd0);
	/**
	 * paintOverlay draws this at 18% opacity over the selected cells, so the cell contents stay
	 * readable.
	 */
	private static final Color SELECTION_FILL = new Color(0x33, 0x66, 0xcc);

	private final BaseBookView bookView;
	/**
	 * top and left are fixed at construction. They decide which split positions this pane scrolls
	 * with, and they give getPaneIndex.
	 */
	private final boolean top;
	private final boolean left;
	private PaintSettings paintSettings;
	private ViewRenderer renderer;
	private ViewMouseHandler selectionHandler;
	/** The mouse helper (fill handle, drag modes) of this pane. */
	protected ViewMouseHelper mouseHandler;
	/**
	 * Guards installHandlers, so a second addNotify after the pane is removed and added again does
	 * not register the listeners twice.
	 */
	private boolean handlersInstalled;
	/**
	 * Keyed by identity, so two shapes that are equal under equals still get separate views.
	 * Entries stay until refreshShapes.
	 */
	private final Map<Object, CalcShapeView> shapeViews = new IdentityHashMap<Object, CalcShapeView>();
	/**
	 * Turns the color indices of cell formats into colors for fills, text and borders.
	 */
	private final FormatOptions formatOptions = new FormatOptions();

	/**
	 * @param host the book view
	 * @param top whether the pane is in the top row of panes
	 * @param left whether the pane is in the left column of panes
	 */
	public CalcEditorView(BaseBookView host, boolean top, boolean left) {
		this.bookView = host;
		this.top = top;
		this.left = left;
		setOpaque(true);
		setBackground(Color.white);
		// Keyboard focus stays with the book view; CellSelector hands focus there on each press.
		setFocusable(false);
		setLayout(null);
		// Mouse events are enabled even without listeners, so processMouseEvent and
		// processMouseMotionEvent always run for this pane.
		enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public void addNotify() {
		super.addNotify();
		// Installing here rather than in the constructor means the overridable create hooks run
		// only after a subclass's own fields are set.
		installHandlers();
	}

	/** Creates the handlers once the subclass is fully built. */
	protected void installHandlers() {
		if (handlersInstalled) {
			return;
		}
		handlersInstalled = true;
		// This replaces any settings that getPaintSettings made on demand before installation.
		paintSettings = createPaintSettings();
		mouseHandler = createHelper();
		// The selection handler gets press and drag events. The helper is registered only for
		// motion events, because processMouseEvent hands presses to it directly.
		selectionHandler = createMouseHandler();
		if (selectionHandler != null) {
			addMouseListener(selectionHandler);
			addMouseMotionListener(selectionHandler);
		}
		if (mouseHandler != null) {
			addMouseMotionListener(mouseHandler);
		}
		// The renderer gets this pane both as the viewport and as the view. getShapeView also
		// creates it if a shape view is requested before installation.
		renderer = createRenderer(this, this);
	}

	// ---- hooks

	protected PaintSettings createPaintSettings() {
		return new PaintSettings();
	}

	protected ViewMouseHelper createHelper() {
		return new ViewMouseHelper(this);
	}

	protected ViewMouseHandler createMouseHandler() {
		return new CellSelector(this);
	}

	protected ViewRenderer createRenderer(ViewportModel m, CalcEditorView v) {
		return new ViewRenderer(m, v);
	}

	// ---- owners

	public BaseBookView getBookView() {
		return bookView;
	}

	/**
	 * This accessor and the ones after it return the book view or this pane under the other names
	 * that callers use.
	 */
	public BaseBookView getSheetBean() {
		return bookView;
	}

	public BaseBookView getCurrentSheetView() {
		return bookView;
	}

	public JComponent getEditorPane() {
		return this;
	}

	public CalcEditorView getContent() {
		return this;
	}

	public CalcEditorView getCellEditor() {
		return this;
	}

	/** Starts or ends cell editing in the book view. */
	public void setEditing(boolean editing) {
		bookView.setEditing(editing);
	}

	public ActiveSheet getSheet() {
		return bookView.getActiveSheet();
	}

	public ActiveSheet getActiveSheet() {
		return getSheet();
	}

	public int getSheetIndex() {
		CalcBook book = bookView.getBook();
		// Gives -1 when the book view has no book.
		return book == null ? -1 : book.getActiveSheetIndex();
	}

	/** Repaints the cells of this pane after the model changed. */
	public void updateView() {
		repaint();
	}

	public void repaintCells() {
		repaint();
	}

	public PaintSettings getPaintSettings() {
		// Made on demand, so paintOverlay and press handling work even before installHandlers has
		// run.
		if (paintSettings == null) {
			paintSettings = createPaintSettings();
		}
		return paintSettings;
	}

	/** This pane as the viewport its shapes are drawn in. */
	public ViewportModel getViewportModel() {
		return this;
	}

	/** The scroll offset of the pane in zoomed pixels from cell A1. */
	public java.awt.Point getViewOrigin() {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return new java.awt.Point(0, 0);
		}
		float z = getZoom();
		// Each offset is the zoomed size of all columns or rows before the first visible one. For
		// example, first visible column 3, with columns 64 pixels wide at zoom 1, gives x 192.
		return new java.awt.Point(CoordinateConverter.columnToX(0, getFirstVisibleColumn(), 0, sheet, z),
				CoordinateConverter.rowToY(0, getFirstVisibleRow(), 0, sheet, z));
	}

	public ViewRenderer getRenderer() {
		return renderer;
	}

	/** Pane index as in ActiveSheet.getActivePane(). */
	public int getPaneIndex() {
		// Top-right gives 1, bottom-left 2, top-left 3 and bottom-right 0.
		return (top ? 1 : 0) + (left ? 2 : 0);
	}

	public boolean isTopPane() {
		return top;
	}

	public boolean isLeftPane() {
		return left;
	}

	// ---- geometry

	public float getZoom() {
		ActiveSheet sheet = getSheet();
		float z = sheet == null ? 1f : sheet.getZoom();
		// A zero or negative zoom counts as 1, so the divisions by z in toLogicalRect never divide
		// by zero.
		return z <= 0 ? 1f : z;
	}

	private boolean rowSplit(ActiveSheet sheet) {
		// A row split exists only when the book view allows splits and the sheet has a split row,
		// or, when the sheet is not frozen, a positive split Y.
		return bookView.isSplitEnabled() && (sheet.getSplitRow() > 0 || (!sheet.isFrozen() && sheet.getSplitY() > 0));
	}

	private boolean columnSplit(ActiveSheet sheet) {
		return bookView.isSplitEnabled() && (sheet.getSplitColumn() > 0 || (!sheet.isFrozen() && sheet.getSplitX() > 0));
	}

	public int getFirstVisibleRow() {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return 0;
		}
		// The top pane of a split shows rows from the sheet's base row. Every other pane follows
		// the sheet's top row.
		if (top && rowSplit(sheet)) {
			return sheet.getBaseRow();
		}
		int r = sheet.getTopRow();
		// With frozen panes, the scrolling pane never starts above the freeze line: top row 2 with
		// split row 5 starts at row 5.
		if (sheet.isFrozen() && rowSplit(sheet)) {
			r = Math.max(r, sheet.getSplitRow());
		}
		return r;
	}

	public int getFirstVisibleColumn() {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return 0;
		}
		// The same choice as for rows: the left pane of a column split uses the base column, and a
		// frozen split keeps the others at or right of the split column.
		if (left && columnSplit(sheet)) {
			return sheet.getBaseColumn();
		}
		int c = sheet.getLeftColumn();
		if (sheet.isFrozen() && columnSplit(sheet)) {
			c = Math.max(c, sheet.getSplitColumn());
		}
		return c;
	}

	/** Pixel height of a row at the current zoom; 0 for a hidden row. */
	public int rowHeight(int row) {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			// 20 and 64 pixels are the fallback sizes when no sheet is active.
			return 20;
		}
		// The size is measured as the distance from this row to the next, the same way positions
		// are computed, so sizes and positions agree.
		return CoordinateConverter.rowToY(row, row + 1, 0, sheet, getZoom());
	}

	public int columnWidth(int col) {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return 64;
		}
		return CoordinateConverter.columnToX(col, col + 1, 0, sheet, getZoom());
	}

	public int rowToY(int row) {
		ActiveSheet sheet = getSheet();
		// Measured from the pane's first visible row, so that row sits at y 0.
		return sheet == null ? 0 : CoordinateConverter.rowToY(getFirstVisibleRow(), row, 0, sheet, getZoom());
	}

	public int columnToX(int col) {
		ActiveSheet sheet = getSheet();
		return sheet == null ? 0 : CoordinateConverter.columnToX(getFirstVisibleColumn(), col, 0, sheet, getZoom());
	}

	/** The cell at a point of this pane: {row, column}. */
	public int[] cellAt(int x, int y) {
		ActiveSheet sheet = getSheet();
		// yToRow and xToColumn write the found index into element 0 of these arrays.
		int[] rowOut = new int[2];
		int[] colOut = new int[2];
		if (sheet == null) {
			// With no sheet, every point maps to the first cell.
			return new int[] {0, 0};
		}
		CoordinateConverter.yToRow(sheet, getZoom(), getFirstVisibleRow(), y, rowOut);
		CoordinateConverter.xToColumn(sheet, getZoom(), getFirstVisibleColumn(), x, colOut);
		return new int[] {rowOut[0], colOut[0]};
	}

	/** The rows and columns shown in this pane (the last ones may be partly visible). */
	public CcDocumentRowRange getVisibleRange() {
		int r0 = getFirstVisibleRow();
		int c0 = getFirstVisibleColumn();
		// The bottom-right pixel's cell ends the range. The max calls keep the range from being
		// inverted when the pane has no size.
		int[] end = cellAt(Math.max(0, getWidth() - 1), Math.max(0, getHeight() - 1));
		return new CcDocumentRowRange(r0, c0, Math.max(r0, end[0]), Math.max(c0, end[1]));
	}

	public CcDocumentRowRange getCellRange() {
		return getVisibleRange();
	}

	/** The view rectangle of a cell, widened to its merged area. */
	public Rectangle getCellRect(int row, int col) {
		ActiveSheet sheet = getSheet();
		CcDocumentRowRange merged = mergedAt(sheet, row, col);
		int r1 = row, c1 = col, r2 = row, c2 = col;
		if (merged != null) {
			r1 = merged.getMinRow();
			c1 = merged.getMinCol();
			r2 = merged.getMaxRow();
			c2 = merged.getMaxCol();
		}
		int x1 = columnToX(c1);
		int y1 = rowToY(r1);
		// The size runs to the position of the row and column after the area. For example, a cell
		// merged over columns 2 to 4 spans from columnToX(2) to columnToX(5).
		return new Rectangle(x1, y1, columnToX(c2 + 1) - x1, rowToY(r2 + 1) - y1);
	}

	/** The view bounds of the cells under an anchor (top-left to bottom-right cell). */
	public Rectangle getCellBounds(CoordinateConverter converter) {
		ShapeAnchor a = converter == null ? null : converter.getAnchor();
		if (a == null) {
			return new Rectangle();
		}
		int x1 = columnToX(a.getLeftColumn());
		int y1 = rowToY(a.getTopRow());
		int x2 = columnToX(a.getRightColumn() + 1);
		int y2 = rowToY(a.getBottomRow() + 1);
		// Clamped at zero, so an anchor whose right or bottom cell lies before its left or top
		// cell gives an empty rectangle instead of a negative size.
		return new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
	}

	/** Logical bounds (zoom 1, from A1) to view bounds of this pane. */
	public Rectangle toViewRect(Rectangle logical) {
		ActiveSheet sheet = getSheet();
		if (logical == null || sheet == null) {
			// Without a sheet, the rectangle is copied unchanged, as if at zoom 1 with no scroll.
			return logical == null ? null : new Rectangle(logical);
		}
		float z = getZoom();
		int ox = CoordinateConverter.columnToX(0, getFirstVisibleColumn(), 0, sheet, z);
		int oy = CoordinateConverter.rowToY(0, getFirstVisibleRow(), 0, sheet, z);
		// Example: logical x 200 at zoom 1.5, with the pane scrolled by 96 zoomed pixels, gives
		// view x 300 - 96 = 204.
		return new Rectangle(Math.round(logical.x * z) - ox, Math.round(logical.y * z) - oy,
				Math.round(logical.width * z), Math.round(logical.height * z));
	}

	/** View bounds of this pane to logical bounds (zoom 1, from A1). */
	public Rectangle toLogicalRect(Rectangle view) {
		ActiveSheet sheet = getSheet();
		if (view == null || sheet == null) {
			return view == null ? null : new Rectangle(view);
		}
		float z = getZoom();
		int ox = CoordinateConverter.columnToX(0, getFirstVisibleColumn(), 0, sheet, z);
		int oy = CoordinateConverter.rowToY(0, getFirstVisibleRow(), 0, sheet, z);
		// The inverse of toViewRect: view x 204 with offset 96 at zoom 1.5 gives (204 + 96) / 1.5
		// = 200. Rounding in each direction can leave a round trip a pixel off.
		return new Rectangle(Math.round((view.x + ox) / z), Math.round((view.y + oy) / z),
				Math.round(view.width / z), Math.round(view.height / z));
	}

	public Rectangle toModelBounds(Rectangle view) {
		return toLogicalRect(view);
	}

	/** The placement of a new shape at logical bounds, anchored to the cells under it. */
	public DrawingBounds createShape(Rectangle logical) {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return new DrawingBounds(logical);
		}
		// The converter ties the bounds to the cells that DrawingShape.anchorFor finds under them
		// on this sheet. Without a sheet, the bounds stay unanchored.
		return new DrawingBounds(logical, new CoordinateConverter(sheet, DrawingShape.anchorFor(sheet, logical)));
	}

	public ClientAnchor createAnchor(Object shape, Rectangle logical) {
		ActiveSheet sheet = getSheet();
		// Without a sheet, the anchor gets no converter and keeps only the logical bounds.
		CoordinateConverter cc = sheet == null ? null : new CoordinateConverter(sheet, DrawingShape.anchorFor(sheet, logical));
		return new ClientAnchor(cc, logical);
	}

	// ---- shapes

	/** Text and format facts of a shape shown in this pane. */
	public com.tf.drawing.ShapeInfo getShapeInfo(DrawingShape shape) {
		return new com.tf.drawing.ShapeInfo(shape);
	}

	/** The view of a shape in this pane, made by the renderer on first use. */
	public CalcShapeView getShapeView(Object shape) {
		if (shape == null) {
			return null;
		}
		CalcShapeView v = shapeViews.get(shape);
		// Only DrawingElement objects get a view. For any other object the result is null, nothing
		// is cached, and the lookup repeats on each call.
		if (v == null && shape instanceof com.tf.drawing.DrawingElement) {
			if (renderer == null) {
				// The renderer is made here if a shape view is requested before installHandlers
				// has run.
				renderer = createRenderer(this, this);
			}
			v = renderer.getView((com.tf.drawing.DrawingElement) shape);
			shapeViews.put(shape, v);
		}
		return v;
	}

	/** Drops the shape views; they are made again on the next use. */
	public void refreshShapes() {
		// The views are disposed from a copy of the values, so the loop does not depend on the map
		// staying unchanged during dispose.
		for (CalcShapeView v : new ArrayList<CalcShapeView>(shapeViews.values())) {
			v.dispose();
		}
		shapeViews.clear();
		repaint();
	}

	public void refreshShape(Object shape) {
		CalcShapeView v = shapeViews.get(shape);
		if (v != null) {
			Rectangle r = v.getViewBounds();
			if (r != null) {
				// Repaints the shape's view bounds with a 2-pixel margin on each side. With no
				// view, or no bounds, the whole pane is repainted.
				repaint(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
				return;
			}
		}
		repaint();
	}

	// ---- scrolling and selection

	/** Scrolls the scrolling panes so the cell is fully visible in this pane. */
	public void scrollToCell(int row, int col) {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return;
		}
		// A frozen top pane or left pane never scrolls on that axis; only the other axis is
		// adjusted.
		boolean fixedRows = top && rowSplit(sheet) && sheet.isFrozen();
		boolean fixedCols = left && columnSplit(sheet) && sheet.isFrozen();
		int r0 = getFirstVisibleRow();
		int c0 = getFirstVisibleColumn();
		int newRow = r0;
		int newCol = c0;
		if (!fixedRows) {
			if (row < r0) {
				newRow = row;
			} else {
				// Moving back puts the cell first. Moving forward advances the first row until the
				// span to the end of the target row fits. Example: 20-pixel rows in a 100-pixel
				// pane, first row 0, target row 7: the span from 0 to 8 is 160, so the first row
				// moves to 3, where the span is 100.
				while (newRow < row && rowToYFrom(newRow, row + 1) > getHeight()) {
					newRow++;
				}
			}
		}
		if (!fixedCols) {
			if (col < c0) {
				newCol = col;
			} else {
				while (newCol < col && colToXFrom(newCol, col + 1) > getWidth()) {
					newCol++;
				}
			}
		}
		if (newRow != r0 || newCol != c0) {
			// The top or left pane of a split stores its position as the base row or column; other
			// panes store the sheet's scroll position.
			if (top && rowSplit(sheet)) {
				sheet.setBaseRow(newRow);
			} else {
				sheet.setTopRow(newRow);
			}
			if (left && columnSplit(sheet)) {
				sheet.setBaseColumn(newCol);
			} else {
				sheet.setScrollColumn(newCol);
			}
			// Scroll bars and all panes are refreshed, because other panes read the same sheet
			// positions.
			bookView.updateScrollBars();
			bookView.repaintPanes();
		}
		// The shared position is set even when no scrolling was needed.
		ViewPosition.getInstance().set(row, col);
	}

	private int rowToYFrom(int from, int row) {
		return CoordinateConverter.rowToY(from, row, 0, getSheet(), getZoom());
	}

	private int colToXFrom(int from, int col) {
		return CoordinateConverter.columnToX(from, col, 0, getSheet(), getZoom());
	}

	/** Selects the cell at a point, keeping the anchor when extend is set. */
	public void selectCellAt(int x, int y, boolean extend, boolean add) {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return;
		}
		int[] cell = cellAt(x, y);
		RangeList sel = sheet.getSelection();
		CcDocumentRowRange merged = mergedAt(sheet, cell[0], cell[1]);
		// Shift replaces the active range with the box from the active cell to the clicked cell,
		// grown to whole merged areas, and keeps the active cell. For example, active B2 and a
		// click on D5 give B2:D5.
		if (extend && sel != null && sel.getCount() > 0) {
			int ar = sel.getActiveRow();
			int ac = sel.getActiveColumn();
			CcDocumentRowRange r = new CcDocumentRowRange(Math.min(ar, cell[0]), Math.min(ac, cell[1]),
					Math.max(ar, cell[0]), Math.max(ac, cell[1]));
			// The sheet's RangeList is cloned and a new one is set, instead of editing the current
			// one in place.
			RangeList next = (RangeList) sel.clone();
			next.set(next.getActiveIndex(), expandMerged(sheet, r));
			next.setActiveCell(ar, ac);
			sheet.setSelection(next);
		} else {
			// A click selects the whole merged area under it. With Control, the range is appended
			// and becomes active; otherwise it replaces the selection.
			CcDocumentRowRange r = merged != null ? merged : new CcDocumentRowRange(cell[0], cell[1], cell[0], cell[1]);
			RangeList next;
			if (add && sel != null) {
				next = (RangeList) sel.clone();
				next.add(r);
				next.setActiveIndex(next.getCount() - 1);
			} else {
				next = new RangeList(r);
			}
			next.setActiveCell(cell[0], cell[1]);
			sheet.setSelection(next);
		}
		ViewPosition.getInstance().set(cell[0], cell[1]);
		// This pane becomes the book view's editor view before all panes repaint.
		bookView.setEditorView(this);
		bookView.repaintPanes();
	}

	/** Extends the active range of the selection to the cell at a point (drag). */
	public void dragSelectionTo(int x, int y) {
		ActiveSheet sheet = getSheet();
		if (sheet == null || sheet.getSelection() == null || sheet.getSelection().getCount() == 0) {
			return;
		}
		// The point is clamped into the pane, so the selection reaches the edge cell. A point
		// outside the pane also scrolls toward the cell under it, with negative indices raised to
		// 0.
		selectCellAt(Math.max(0, Math.min(x, getWidth() - 1)), Math.max(0, Math.min(y, getHeight() - 1)), true, false);
		if (x >= getWidth() || y >= getHeight() || x < 0 || y < 0) {
			int[] cell = cellAt(x, y);
			scrollToCell(Math.max(0, cell[0]), Math.max(0, cell[1]));
		}
	}

	private static CcDocumentRowRange mergedAt(ActiveSheet sheet, int row, int col) {
		if (sheet == null) {
			return null;
		}
		// Any RuntimeException from the merged-cell lookup counts as no merged area, so painting
		// and selection continue.
		try {
			return sheet.getMergedCells() == null ? null : sheet.getMergedCells().getMergedRange(row, col);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static CcDocumentRowRange expandMerged(ActiveSheet sheet, CcDocumentRowRange r) {
		try {
			if (sheet.getMergedCells() != null) {
				return sheet.getMergedCells().expand(r);
			}
		} catch (RuntimeException e) {
			// no merged cells
		}
		return r;
	}

	// ---- painting

	protected void paintComponent(Graphics g) {
		paintContents(g);
		paintOverlay(g);
	}

	/** Cells: fill, gridlines, text and borders. */
	protected void paintContents(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.white);
		g2.fillRect(0, 0, getWidth(), getHeight());
		ActiveSheet sheet = getSheet();
		if (sheet == null || sheet.getType() == ActiveSheet.TYPE_CHART) {
			return;
		}
		int r0 = getFirstVisibleRow();
		int c0 = getFirstVisibleColumn();
		List<int[]> rows = new ArrayList<int[]>();
		List<int[]> cols = new ArrayList<int[]>();
		int y = 0;
		// Collects {row, y, height} until the pane is filled or the last sheet row is reached.
		// Hidden rows have height 0 and take no space. Columns below are collected the same way as
		// {column, x, width}.
		for (int r = r0; r <= ActiveSheet.MAX_ROW && y < getHeight(); r++) {
			int h = rowHeight(r);
			if (h > 0) {
				rows.add(new int[] {r, y, h});
				y += h;
			}
		}
		int x = 0;
		for (int c = c0; c <= ActiveSheet.MAX_COLUMN && x < getWidth(); c++) {
			int w = columnWidth(c);
			if (w > 0) {
				cols.add(new int[] {c, x, w});
				x += w;
			}
		}
		// Gridlines stop at the far edges of the last collected column and row.
		int gridRight = x;
		int gridBottom = y;

		// fills
		for (int[] row : rows) {
			for (int[] col : cols) {
				CcFormatCellFormat f = formatAt(sheet, row[0], col[0]);
				Color fill = fillColor(f);
				if (fill != null) {
					g2.setColor(fill);
					g2.fillRect(col[1], row[1], col[2], row[2]);
				}
			}
		}
		// gridlines
		if (sheet.isShowGridlines() && !PaintSettings.simpleMode) {
			g2.setColor(GRID_COLOR);
			for (int[] row : rows) {
				// Each line sits on the last pixel of its row or column, inside that cell's
				// rectangle.
				g2.drawLine(0, row[1] + row[2] - 1, gridRight, row[1] + row[2] - 1);
			}
			for (int[] col : cols) {
				g2.drawLine(col[1] + col[2] - 1, 0, col[1] + col[2] - 1, gridBottom);
			}
		}
		// merged areas cover the gridlines inside them
		List<CcDocumentRowRange> mergedDone = new ArrayList<CcDocumentRowRange>();
		// Each merged area is drawn once, through whichever of its cells is visible first. Its
		// top-left cell's fill and text are painted over the whole area, hiding the gridlines
		// inside it. getCellRect can place the area above or left of the pane when its top-left
		// cell is scrolled away.
		for (int[] row : rows) {
			for (int[] col : cols) {
				CcDocumentRowRange m = mergedAt(sheet, row[0], col[0]);
				if (m == null || containsSame(mergedDone, m)) {
					continue;
				}
				mergedDone.add(m);
				Rectangle mr = getCellRect(m.getMinRow(), m.getMinCol());
				Color fill = fillColor(formatAt(sheet, m.getMinRow(), m.getMinCol()));
				g2.setColor(fill != null ? fill : Color.white);
				// The width and height are one pixel less, which leaves the gridline at the area's
				// right and bottom edges showing.
				g2.fillRect(mr.x, mr.y, mr.width - 1, mr.height - 1);
				paintCellText(g2, sheet, m.getMinRow(), m.getMinCol(), mr, null);
			}
		}
		// text
		for (int[] row : rows) {
			for (int i = 0; i < cols.size(); i++) {
				int[] col = cols.get(i);
				// Cells in merged areas were already drawn in the pass above.
				if (mergedAt(sheet, row[0], col[0]) != null) {
					continue;
				}
				Rectangle cell = new Rectangle(col[1], row[1], col[2], row[2]);
				// The columns from this one onward are passed, so left-aligned text can run on
				// into empty cells to its right.
				paintCellText(g2, sheet, row[0], col[0], cell, cols.subList(i, cols.size()));
			}
		}
		// borders
		for (int[] row : rows) {
			for (int[] col : cols) {
				CcFormatCellFormat f = formatAt(sheet, row[0], col[0]);
				// Borders are drawn after all text, shifted one pixel up and left onto the
				// neighbouring gridlines. A cell in a merged area uses the whole area's rectangle.
				if (f != null && hasBorder(f)) {
					CcDocumentRowRange m = mergedAt(sheet, row[0], col[0]);
					Rectangle r = m == null ? new Rectangle(col[1], row[1], col[2], row[2]) : getCellRect(row[0], col[0]);
					BorderPainter.paintCellBorders(g2, f, formatOptions, r.x - 1, r.y - 1, r.width, r.height);
				}
			}
		}
		paintShapes(g2, sheet);
	}

	/** The sheet's shapes over the cells. */
	protected void paintShapes(Graphics2D g2, ActiveSheet sheet) {
		com.tf.drawing.IShapeList list = sheet.getShapeList();
		if (list == null) {
			return;
		}
		Rectangle area = new Rectangle(0, 0, getWidth(), getHeight());
		for (int i = 0; i < list.getShapeCount(); i++) {
			DrawingShape s = list.getShape(i);
			// Hidden shapes are skipped. Views are made only for shapes whose bounds meet the
			// pane.
			if (s == null || s.isHidden()) {
				continue;
			}
			Rectangle r = getViewBounds(s);
			if (r.intersects(area)) {
				CalcShapeView v = getShapeView(s);
				if (v != null) {
					v.paint(g2, r);
				}
			}
		}
	}

	/**
	 * Two merged areas count as the same when they share their top-left cell.
	 */
	private static boolean containsSame(List<CcDocumentRowRange> list, CcDocumentRowRange m) {
		for (CcDocumentRowRange r : list) {
			if (r.getMinRow() == m.getMinRow() && r.getMinCol() == m.getMinCol()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A nonzero value on any side, or on the diagonal, counts as a border.
	 */
	private static boolean hasBorder(CcFormatCellFormat f) {
		return f.getTopBorder() != 0 || f.getBottomBorder() != 0 || f.getLeftBorder() != 0 || f.getRightBorder() != 0
				|| f.getDiagonalBorder() != 0;
	}

	/**
	 * An error while reading a format gives null, which the painting code treats as an unformatted
	 * cell.
	 */
	private static CcFormatCellFormat formatAt(ActiveSheet sheet, int row, int col) {
		try {
			return sheet.getCellFormat(row, col);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Color fillColor(CcFormatCellFormat f) {
		// Fill pattern 0 gives no fill. Pattern 1 uses the pattern color, and any other pattern
		// uses the background color.
		if (f == null || f.getFillPattern() == 0) {
			return null;
		}
		return formatOptions.getColor(f.getFillPattern() == 1 ? f.getPatternColor() : f.getBackgroundColor());
	}

	private void paintCellText(Graphics2D g, ActiveSheet sheet, int row, int col, Rectangle cell, List<int[]> rest) {
		String text;
		// Text the sheet fails to produce, and empty text, draw nothing.
		try {
			text = sheet.getDisplayText(row, col);
		} catch (RuntimeException e) {
			return;
		}
		if (text == null || text.length() == 0) {
			return;
		}
		CcFormatCellFormat f = formatAt(sheet, row, col);
		Font font = null;
		Color color = Color.black;
		CellFormat cf = null;
		if (f != null) {
			try {
				cf = sheet.getFont(f);
				if (cf != null) {
					font = cf.getFont();
					byte ci = cf.getColor();
					// Only an index below 56, read as an unsigned byte, or the automatic
					// foreground index replaces the default black.
					if ((ci & 0xff) < 56 || ci == CcFormatCellFormat.COLOR_AUTO_FOREGROUND) {
						Color c = formatOptions.getColor(ci);
						if (c != null) {
							color = c;
						}
					}
				}
			} catch (RuntimeException e) {
				// After an error, the default font below is used.
				font = null;
			}
		}
		if (font == null) {
			font = SheetTabBase.DEFAULT_FONT.deriveFont(11f);
		}
		float z = getZoom();
		if (z != 1f) {
			// The font size scales with the zoom: 11 points at zoom 1.5 draws at 16.5.
			font = font.deriveFont(font.getSize2D() * z);
		}
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int align = f == null ? CcFormatCellFormat.ALIGN_GENERAL : f.getHorizontalAlignment();
		int valign = f == null ? CcFormatCellFormat.VALIGN_BOTTOM : f.getVerticalAlignment();
		boolean wrap = f != null && f.isWrapText();
		boolean number = sheet.isNumber(row, col);
		// General alignment puts numbers right, booleans and errors centred, and all other text
		// left.
		if (align == CcFormatCellFormat.ALIGN_GENERAL) {
			if (number) {
				align = CcFormatCellFormat.ALIGN_RIGHT;
			} else if (sheet.isBoolean(row, col) || sheet.isError(row, col)) {
				align = CcFormatCellFormat.ALIGN_CENTER;
			} else {
				align = CcFormatCellFormat.ALIGN_LEFT;
			}
		}
		int pad = 2;
		// 2 pixels of padding on each side. The minimum of 1 keeps the width positive for very
		// narrow cells.
		int avail = Math.max(1, cell.width - 2 * pad);
		List<String> lines = new ArrayList<String>();
		if (wrap) {
			wrapText(text, fm, avail, lines);
		} else if (number && fm.stringWidth(text) > avail) {
			StringBuffer hashes = new StringBuffer();
			while (fm.stringWidth(hashes.toString() + "#") <= avail) {
				hashes.append('#');
			}
			lines.add(hashes.length() == 0 ? "#" : hashes.toString());
		} else if (align == CcFormatCellFormat.ALIGN_FILL) {
			StringBuffer sb = new StringBuffer(text);
			while (fm.stringWidth(sb.toString() + text) <= avail) {
				sb.append(text);
			}
			lines.add(sb.toString());
		} else {
			lines.add(text);
		}
		// unwrapped left-aligned text runs on into empty cells on its right
		Rectangle clip = new Rectangle(cell.x, cell.y, cell.width - 1, cell.height - 1);
		// The clip grows by whole columns while the text needs more room and the next column is
		// blank and not merged. For example, text needing 150 pixels, in 64-pixel columns starting
		// at x 0, widens the clip to 127 and then to 191. rest[0] is this cell, so the loop starts
		// at index 1.
		if (!wrap && !number && align == CcFormatCellFormat.ALIGN_LEFT && rest != null) {
			int need = fm.stringWidth(text) + 2 * pad;
			for (int i = 1; i < rest.size() && clip.width < need; i++) {
				int[] next = rest.get(i);
				if (!sheet.isBlank(row, next[0]) || mergedAt(sheet, row, next[0]) != null) {
					break;
				}
				clip.width = next[1] + next[2] - 1 - cell.x;
			}
		}
		int lineH = fm.getHeight();
		int total = lineH * lines.size();
		int ty;
		// Top alignment starts one pixel below the cell edge. Centre alignment splits the spare
		// height. Bottom alignment ends one pixel above the bottom edge and lowers the baseline by
		// half the leading.
		if (valign == CcFormatCellFormat.VALIGN_TOP) {
			ty = cell.y + 1 + fm.getAscent();
		} else if (valign == CcFormatCellFormat.VALIGN_CENTER) {
			ty = cell.y + (cell.height - total) / 2 + fm.getAscent();
		} else {
			ty = cell.y + cell.height - total - 1 + fm.getAscent() + Math.max(0, lineH - fm.getAscent() - fm.getDescent()) / 2;
		}
		// Each indent level is three widths of the digit 0. For example, level 2 with a 7-pixel 0
		// gives 42 pixels.
		int indent = f == null ? 0 : f.getIndent() * fm.charWidth('0') * 3;
		Shape oldClip = g.getClip();
		g.clipRect(clip.x, clip.y, clip.width, clip.height);
		g.setColor(color);
		com.tf.xcom.cctext.TextPosition[] runs = wrap || text.length() == 0 ? null : sheet.getTextRuns(row, col);
		for (String line : lines) {
			// Rich text applies only to a line equal to the whole text, that is, when the text was
			// not wrapped, repeated or replaced by # signs.
			java.text.AttributedString rich = runs != null && line.equals(text) ? richText(sheet, text, runs, font, z) : null;
			// Rich text is measured with a TextLayout, because its runs can use fonts of different
			// widths.
			int w = rich == null ? fm.stringWidth(line)
					: (int) new java.awt.font.TextLayout(rich.getIterator(), g.getFontRenderContext()).getAdvance();
			int tx;
			// Right alignment also moves left by the indent. The centred alignments ignore both
			// the padding and the indent.
			if (align == CcFormatCellFormat.ALIGN_RIGHT) {
				tx = cell.x + cell.width - pad - 1 - w - indent;
			} else if (align == CcFormatCellFormat.ALIGN_CENTER || align == CcFormatCellFormat.ALIGN_CENTER_ACROSS
					|| align == CcFormatCellFormat.ALIGN_DISTRIBUTED) {
				tx = cell.x + (cell.width - w) / 2;
			} else {
				tx = cell.x + pad + indent;
			}
			if (rich != null) {
				g.drawString(rich.getIterator(), tx, ty);
			} else {
				g.drawString(line, tx, ty);
			}
			if (cf != null && cf.getUnderline() != 0) {
				// A double underline is drawn on the baseline and again 2 pixels lower. Other
				// underlines are drawn one pixel below the baseline.
				int uy = (cf.getUnderline() & 0x0f) == CellFormat.UNDERLINE_DOUBLE ? ty : ty + 1;
				g.drawLine(tx, uy, tx + w, uy);
				if (uy == ty) {
					g.drawLine(tx, ty + 2, tx + w, ty + 2);
				}
			}
			if (cf != null && cf.isStrikeout()) {
				// Strikeout is drawn a third of the ascent above the baseline.
				g.drawLine(tx, ty - fm.getAscent() / 3, tx + w, ty - fm.getAscent() / 3);
			}
			ty += lineH;
		}
		// Restoring the clip keeps the next cell from being cut to this one.
		g.setClip(oldClip);
	}

	/** The text in the cell's font with the fonts of its rich text runs (font indices of the book), at the zoom. */
	private static java.text.AttributedString richText(ActiveSheet sheet, String text, com.tf.xcom.cctext.TextPosition[] runs,
			Font font, float zoom) {
		java.text.AttributedString s = new java.text.AttributedString(text);
		s.addAttribute(java.awt.font.TextAttribute.FONT, font);
		for (int i = 0; i < runs.length; i++) {
			// Each run covers from its start to the next run's start, or to the end of the text.
			// Starts past the text are cut to its length.
			int start = Math.min(runs[i].getStart(), text.length());
			int end = i + 1 < runs.length ? Math.min(runs[i + 1].getStart(), text.length()) : text.length();
			Object o = sheet.getBook().getFonts().get(runs[i].getFontIndex());
			// Empty runs, and runs whose font index does not give a CellFormat, keep the cell
			// font.
			if (start >= end || !(o instanceof CellFormat)) {
				continue;
			}
			CellFormat f = (CellFormat) o;
			// Run fonts are scaled by the zoom, the same as the cell font.
			s.addAttribute(java.awt.font.TextAttribute.FONT, f.getFont().deriveFont(f.getFont().getSize2D() * zoom), start, end);
			if (f.getUnderline() != 0) {
				s.addAttribute(java.awt.font.TextAttribute.UNDERLINE, java.awt.font.TextAttribute.UNDERLINE_ON, start, end);
			}
			if (f.isStrikeout()) {
				s.addAttribute(java.awt.font.TextAttribute.STRIKETHROUGH, java.awt.font.TextAttribute.STRIKETHROUGH_ON, start, end);
			}
		}
		return s;
	}

	private static void wrapText(String text, FontMetrics fm, int width, List<String> out) {
		// Splits on newlines and then on single spaces, filling lines greedily. A word wider than
		// the width still goes on a line of its own, unbroken. The -1 limit keeps empty pieces, so
		// repeated newlines or spaces are preserved.
		String[] paragraphs = text.split("\n", -1);
		for (String p : paragraphs) {
			StringBuffer line = new StringBuffer();
			String[] words = p.split(" ", -1);
			for (String w : words) {
				String candidate = line.length() == 0 ? w : line + " " + w;
				if (fm.stringWidth(candidate) <= width || line.length() == 0) {
					line.setLength(0);
					line.append(candidate);
				} else {
					out.add(line.toString());
					line.setLength(0);
					line.append(w);
				}
			}
			out.add(line.toString());
		}
	}

	/** Selection, active cell and fill handle. */
	protected void paintOverlay(Graphics g) {
		ActiveSheet sheet = getSheet();
		PaintSettings settings = getPaintSettings();
		// The fill handle area is cleared first, so it stays null whenever no handle is drawn in
		// this paint.
		settings.setFillHandleArea(null);
		if (sheet == null || sheet.getSelection() == null || sheet.getType() == ActiveSheet.TYPE_CHART
				|| !bookView.isSelectionVisible()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		RangeList sel = sheet.getSelection();
		CcDocumentRowRange visible = getVisibleRange();
		Rectangle activeCell = null;
		// The active cell gets a rectangle only when it lies within the visible rows and columns.
		if (sel.getActiveRow() >= visible.getMinRow() && sel.getActiveRow() <= visible.getMaxRow()
				&& sel.getActiveColumn() >= visible.getMinCol() && sel.getActiveColumn() <= visible.getMaxCol()) {
			activeCell = getCellRect(sel.getActiveRow(), sel.getActiveColumn());
		}
		Composite old = g2.getComposite();
		for (int i = 0; i < sel.getCount(); i++) {
			Rectangle r = rangeRect(sel.getRange(i), visible);
			if (r == null) {
				continue;
			}
			Area area = new Area(r);
			// The active cell is cut out of the active range's tint, so it shows without tint.
			if (activeCell != null && i == sel.getActiveIndex()) {
				area.subtract(new Area(activeCell));
			}
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.18f));
			g2.setColor(SELECTION_FILL);
			g2.fill(area);
			// The composite is restored after each fill, so the outlines below are drawn opaque.
			g2.setComposite(old);
		}
		// While a cell is being edited, only the book view's active view draws the outline.
		if (!settings.isCellEditing() || bookView.getActiveView() == this) {
			CcDocumentRowRange active = sel.getActiveRange();
			Rectangle r = active == null ? null : rangeRect(active, visible);
			g2.setColor(Color.black);
			if (r != null) {
				// Two nested rectangles make a 2-pixel outline.
				g2.drawRect(r.x - 1, r.y - 1, r.width, r.height);
				g2.drawRect(r.x, r.y, r.width - 2, r.height - 2);
				// The fill handle appears only for a single range whose bottom-right cell is in
				// view. A 5-pixel square is drawn, and the hit area is recorded as 6 pixels.
				if (sel.getCount() == 1 && active.getMaxRow() <= visible.getMaxRow() && active.getMaxCol() <= visible.getMaxCol()) {
					Rectangle handle = new Rectangle(r.x + r.width - 4, r.y + r.height - 4, 6, 6);
					g2.fillRect(handle.x, handle.y, 5, 5);
					settings.setFillHandleArea(new Area(handle));
				}
			}
			// With several ranges, the active cell gets its own one-pixel outline.
			if (activeCell != null && sel.getCount() > 1) {
				g2.drawRect(activeCell.x - 1, activeCell.y - 1, activeCell.width, activeCell.height);
			}
		}
	}

	/** View rectangle of the part of a range shown in this pane, or null. */
	public Rectangle rangeRect(CcDocumentRowRange range, CcDocumentRowRange visible) {
		// The range is cut to the visible cells. For example, rows 0 to 10 with rows 5 to 20
		// visible give rows 5 to 10.
		int r1 = Math.max(range.getMinRow(), visible.getMinRow());
		int r2 = Math.min(range.getMaxRow(), visible.getMaxRow());
		int c1 = Math.max(range.getMinCol(), visible.getMinCol());
		int c2 = Math.min(range.getMaxCol(), visible.getMaxCol());
		if (r1 > r2 || c1 > c2) {
			return null;
		}
		int x1 = columnToX(c1);
		int y1 = rowToY(r1);
		return new Rectangle(x1, y1, columnToX(c2 + 1) - x1, rowToY(r2 + 1) - y1);
	}

	// ---- mouse

	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			// Every press first makes this pane the editor view. The helper then sees the press,
			// with the paint settings that hold the fill handle area, before the listeners do.
			bookView.setEditorView(this);
			if (mouseHandler != null) {
				mouseHandler.handlePress(e, getPaintSettings());
			}
		}
		super.processMouseEvent(e);
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		int[] cell = cellAt(e.getX(), e.getY());
		// The cell under the pointer is published on every motion event, before the listeners run.
		CellPointer.getInstance().set(cell[0], cell[1]);
		super.processMouseMotionEvent(e);
	}

	/** Default cell selection by mouse: press selects, shift extends, control adds, drag extends. */
	static class CellSelector extends java.awt.event.MouseAdapter implements ViewMouseHandler {
		private final CalcEditorView view;

		CellSelector(CalcEditorView view) {
			this.view = view;
		}

		public void mousePressed(MouseEvent e) {
			if (!javax.swing.SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
			// Shift extends the selection and Control adds to it.
			view.selectCellAt(e.getX(), e.getY(), e.isShiftDown(), e.isControlDown());
			view.getBookView().requestFocusInWindow();
		}

		public void mouseDragged(MouseEvent e) {
			if (javax.swing.SwingUtilities.isLeftMouseButton(e)) {
				view.dragSelectionTo(e.getX(), e.getY());
			}
		}
	}
}
