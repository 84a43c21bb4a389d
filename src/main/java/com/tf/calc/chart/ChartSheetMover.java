/*
 * Moves a chart between a worksheet and a chart sheet of its own, which is a sheet of type 2. The
 * two location setters move the chart only when the editor is not a preview, and each then fires a
 * ChartEditEvent to the listeners held by the base class. A chart with no drawing object on its
 * current sheet is attached through attachChart; one that has an object is moved through
 * moveChart. Both switch the book view to the destination sheet and clear the undo history, using
 * the window captured at construction.
 */
package com.tf.calc.chart;

import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.SheetPane;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.ChartObject;
import com.tf.chart.control.ChartEditEvent;
import com.tf.chart.control.ChartLocationController;
import com.tf.chartview.exception.ChartLocationException;
import com.tf.chartview.model.doc.ChartFormat;
import com.tf.drawing.ClientAnchor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.HashMap;

/**
 * Moves a chart between a worksheet and a chart sheet of its own.
 */
class ChartSheetMover extends ChartItemHolder implements ChartLocationController {
	/**
	 * Lower bounds that computeBounds applies to a chart's width and height on a worksheet.
	 */
	private static final short MIN_WIDTH = 320;
	private static final short MIN_HEIGHT = 186;
	
	private com.tf.calc.CalcWindow application;

	public ChartSheetMover(SeriesFormulaChart editor) {
		super(editor);
		// Captured once here; setApplication can replace it.
		application = (com.tf.calc.CalcWindow) com.tf.calcview.CalcViewRegistry.getActiveWindow();
	}

	public ActiveSheet getSheet() {
		return getEditor().getSheet();
	}

	public void setLocationNewSheet(String id) throws ChartLocationException {
		com.tf.ccdoc.CalcBook book = getEditor().getSheet().getBook();
		ActiveSheet curSheet = getEditor().getSheet();
		// The null checks below treat a non-null result as a sheet that already uses the name id.
		ActiveSheet destSheet = book.getSheet(book.indexOf(id));
		String src = curSheet.getName();
		String dst = id;
		if (!getEditor().isPreview()) {
			// sheet type 2 is a chart sheet
			if (curSheet.getType() == 2) {
				// A chart that already has its own chart sheet only needs that sheet renamed, and
				// the tabs are repainted to show the new name.
				if (!curSheet.getName().equals(id)) {
					curSheet.setName(id);
					((CalcSheetView) getApplication().getBookView()).getSheetTabs().repaint();
				}
			} else {
				// Leaving a worksheet needs a free name, so an existing sheet with that name
				// aborts before anything changes and before any event is fired.
				if (destSheet != null) {
					throw new ChartLocationException();
				}

				((CalcSheetView)getApplication().getBookView()).insertSheet();
				// The sheet at the active index after insertSheet is taken as the newly inserted
				// one.
				destSheet = book.getSheet(book.getActiveIndex());
				destSheet.setType((byte) 2);
				destSheet.getViewOptions().setFitToWindow(true);
				destSheet.setName(id);
				ChartObject chartObject = findChartObject();
				if (chartObject == null) {
					attachChart(destSheet, true);
				} else {
					moveChart(destSheet, chartObject, true);
				}
			}
		} else if (curSheet.getType() != 2) {
			// In preview nothing moves, but a name clash still fires the event before the
			// exception is thrown.
			if (destSheet != null) {
				this.fireEvent(new ChartEditEvent(null, "ChartLocationNewSheet",
						src, dst, (byte) 2));
				throw new ChartLocationException();
			}
		}

		// Fired on every path that does not throw, in preview or not.
		this.fireEvent(new ChartEditEvent(null, "ChartLocationNewSheet",
					src, dst, (byte) 2));
	}

	/**
	 * Unlike setLocationNewSheet, this does no name check and creates no sheet; id is looked up as
	 * an existing sheet.
	 */
	public void setLocationWorkSheet(String id) {
		com.tf.ccdoc.CalcBook book = getEditor().getSheet().getBook();
		ActiveSheet destSheet = book.getSheet(book.indexOf(id));
		String src = getEditor().getSheet().getName();
		String dst = id;
		if (!getEditor().isPreview()) {
			ChartObject chartObject = findChartObject();
			if (chartObject == null) {
				attachChart(destSheet, false);
			} else {
				moveChart(destSheet, chartObject, false);
			}
		}

		this.fireEvent(new ChartEditEvent(null, "ChartLocationWorkSheet",
				src, dst, (byte) 2));
	}

	/**
	 * When isCurSheet is true, the chart becomes the whole content of destSheet. Otherwise it is
	 * embedded in destSheet as a new drawing object.
	 */
	private void attachChart(ActiveSheet destSheet, boolean isCurSheet) {
		CalcSheetView view = (CalcSheetView) application.getBookView();
		SheetPane sheetView = getSheetView(destSheet);
		ActiveSheet orgSheet = getEditor().getSheet();
		// The editor is pointed at destSheet before the bounds are computed and the chart is
		// sized.
		getEditor().setSheet(destSheet);
		Rectangle bounds = computeBounds(sheetView, isCurSheet);
		getEditor().setSize(bounds.width, bounds.height, false);
		ChartFormat es = null;
		if (orgSheet.getType() == 2) {
			view.deleteActiveSheet();
			es = com.tf.chartview.view2.util.ChartFormatUtil.createDefaultFormat();
		}

		if (isCurSheet) {
			destSheet.setChart(getEditor());
		} else {
			// The anchor comes from the pane bounds converted to model coordinates.
			ClientAnchor ids = sheetView.createAnchor(null,
					sheetView.toModelBounds(bounds));
			// 201 is the chart object kind
			ChartObject chartObject = (ChartObject) destSheet.createObject(201,
					true, false);
			chartObject.setChart(getEditor());
			chartObject.setAnchor(ids);
			HashMap table = new HashMap();
			com.tf.drawing.DrawingDefaults.fillDefaults(ChartObject.getDefaultFormat(), table);
			chartObject.setProperties(table);
			destSheet.getDrawingContainer().addObject(chartObject);
			// This applies only when the chart left a chart sheet: an empty chart area format gets
			// the default format, and a border of style 0 is set to automatic.
			if (es != null) {
				if (getEditor().getChartDocument().getChartArea().getFormat() == null) {
					getEditor().getChartDocument().getChartArea().setFormat(es);
				} else {
					if (getEditor().getChartDocument().getChartArea().getFormat().getBorder().getStyle() == 0) {
						getEditor().getChartDocument().getChartArea().getFormat().getBorder().setAuto(true);
					} 
				}
			}
		}

		view.changeSheet(destSheet.getIndex());
		// The undo history is cleared after each move, so no earlier edit can be undone across it.
		view.getCalcWindow().getActiveUndoManager().discardAllEdits();
	}

	private void moveChart(ActiveSheet destSheet, ChartObject chartObj,
			boolean isCurSheet) {
		ActiveSheet orgSheet = getEditor().getSheet();
		CalcSheetView view = 
			(CalcSheetView) application.getBookView();
		SheetPane sheetView = getSheetView(destSheet);
		
		ChartFormat es = null;

		if (getEditor().getSheet().getType() == 2) {
			view.deleteActiveSheet();
			es = com.tf.chartview.view2.util.ChartFormatUtil.createDefaultFormat();
		} else {
			// On a worksheet, the object is only taken out of the old container; the same object
			// is re-added below, or only its chart is passed on.
			orgSheet.getDrawingContainer().removeObject(chartObj);
		}
		
		getEditor().setSheet(destSheet);
		if (isCurSheet) {
			Rectangle bounds = computeBounds(sheetView, true);
			getEditor().setSize(bounds.width, bounds.height, false);
			// A chart sheet takes the object's chart, not the object itself.
			destSheet.setChart((com.tf.chartview.AbstractChart) chartObj.getChart());
		} else {
			if (es != null) {
				if (getEditor().getChartDocument().getChartArea().getFormat() == null) {
					getEditor().getChartDocument().getChartArea().setFormat(es);
				} else if (getEditor().getChartDocument().getChartArea().getFormat().getBorder().getStyle() == 0) {
					getEditor().getChartDocument().getChartArea().getFormat().getBorder().setAuto(true);
				} 
			}
			destSheet.getDrawingContainer().addObject(chartObj);
		}
		view.changeSheet(destSheet.getIndex());
		view.getCalcWindow().getActiveUndoManager().discardAllEdits();
	}

	/**
	 * Picks the pane by freeze state: frozen rows only give pane 2, frozen columns only give pane
	 * 1, both give pane 0, and neither gives the active pane.
	 */
	private SheetPane getSheetView(ActiveSheet sheet) {
		BaseBookView bookView = (CalcSheetView) application.getBookView();
		if (sheet.isRowFrozen() && !sheet.isColumnFrozen()) {
			return bookView.getPane(2);
		} else if (sheet.isColumnFrozen() && !sheet.isRowFrozen()) {
			return bookView.getPane(1);
		} else if (sheet.isColumnFrozen() && sheet.isRowFrozen()) {
			return bookView.getPane(0);
		} else {
			return bookView.getActivePane();
		}
	}

	/**
	 * Scans the current sheet's drawing objects for the ChartObject whose chart is this editor by
	 * identity, and returns null when there is none.
	 */
	private ChartObject findChartObject() {
		ActiveSheet sheet = getEditor().getSheet();
		int amount = sheet.getDrawingContainer().getObjectCount();
		ChartObject dco = null;
		for (int i = 0; i < amount; i++) {
			if (sheet.getDrawingContainer().getObject(i) instanceof ChartObject) {
				dco = (ChartObject) sheet.getDrawingContainer().getObject(i);
				if (dco.getChart() == getEditor()) {
					return dco;
				}
			}
		}

		return null;
	}

	/**
	 * Example: a 1000x600 pane halves to 500x300 at x 250, y 150, giving (250,150,500,300). A
	 * 400x200 pane gives x 100 and y 50 from the unclamped halves, then width 320 and height 186
	 * after clamping.
	 */
	private Rectangle computeBounds(SheetPane view, boolean isCurSheet) {
		if (isCurSheet) {
			return new Rectangle(0, 0, ActiveSheet.CHART_SHEET_SIZE.width,
					ActiveSheet.CHART_SHEET_SIZE.height);
		}

		Rectangle bounds;
		Dimension size = new Dimension(view.getWidth() >> 1, view
				.getHeight() >> 1);
		int width = size.width;
		int height = size.height;
		int x = width >> 1;
		int y = height >> 1;
		width = Math.max(MIN_WIDTH, width);
		height = Math.max(MIN_HEIGHT, height);
		bounds = new Rectangle(x, y, width, height);
		return bounds;
	}

	com.tf.calc.CalcWindow getApplication() {
		return application;
	}

	void setApplication(com.tf.calc.CalcWindow application) {
		this.application = application;
	}

	public com.tf.chartview.view2.ChartView getView() {
		return getEditor().getView();
	}
}
