package com.tf.chartview;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.FrameContent;
import com.tf.chartview.model.ChartDataSheet;
import com.tf.chartview.model.doc.ChartDocument;
import com.tf.chartview.model.doc.ChartSeries;
import com.tf.chartview.model.rec.LinkRecord;
import com.tf.chartview.view2.util.ChartTypeUtil;
import com.tf.xcom.ccutil.NumericValue;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A chart component on a sheet. It holds the chart document and the sheet, reads the data of the
 * series from the sheet's current cell values (or from the document's data sheet for literal
 * data) and shows it in its chart view.
 */
public abstract class AbstractChart extends JPanel
		implements ChartComponent, Chart, ChartView, ChartEntry, FrameContent {

	private ChartDocument chartDocument;
	private ActiveSheet sheet;
	private final com.tf.chartview.view2.ChartView view;

	protected AbstractChart() {
		this(new ChartDocument(), null);
	}

	protected AbstractChart(ChartDocument chartDocument, ActiveSheet sheet) {
		super(new BorderLayout());
		this.chartDocument = chartDocument == null ? new ChartDocument() : chartDocument;
		this.sheet = sheet;
		view = new com.tf.chartview.view2.ChartView(this.chartDocument);
		add(view, BorderLayout.CENTER);
		setOpaque(false);
	}

	public ChartDocument getChartDocument() {
		return chartDocument;
	}

	public void setChartDocument(ChartDocument chartDocument) {
		this.chartDocument = chartDocument == null ? new ChartDocument() : chartDocument;
		view.setChartDocument(this.chartDocument);
		repaint();
	}

	public ActiveSheet getSheet() {
		return sheet;
	}

	public void setSheet(ActiveSheet sheet) {
		this.sheet = sheet;
	}

	public ActiveSheet getOwnerSheet() {
		return sheet;
	}

	public int getSheetIndex() {
		return sheet == null ? -1 : sheet.getSheetIndex();
	}

	public com.tf.chartview.view2.ChartView getView() {
		return view;
	}

	public com.tf.chartview.view2.ChartView getChartView() {
		return view;
	}

	public ChartTypeUtil.ChartType getChartType() {
		return ChartTypeUtil.ChartType.valueOf(chartDocument.getChartType());
	}

	/** Shows the given data and repaints. */
	public void updateChart(ChartDataSheet data) {
		view.setData(data);
		view.repaint();
	}

	/** The data is read again from the sheet each time the chart paints. */
	protected void paintChildren(Graphics g) {
		view.setData(getChartData());
		super.paintChildren(g);
	}

	// ---- data of the series

	/**
	 * The current data of every series: names, values, categories and bubble sizes, read from the
	 * sheet cells the series formulas refer to.
	 */
	public ChartDataSheet getChartData() {
		ChartDocument doc = getChartDocument();
		int n = doc.getSeriesCount();
		ChartDataSheet data = new ChartDataSheet(0, 0, 0, n);
		for (int i = 0; i < n; i++) {
			data.setStrings(ChartDataSheet.COLUMN_NAMES, i, new String[] {getSeriesName(i, true)});
			data.setData(ChartDataSheet.COLUMN_VALUES, i, toNumbers(readLink(i, LinkRecord.LINK_VALUES)));
			Object[] categories = readLink(i, LinkRecord.LINK_CATEGORIES);
			if (categories == null && i > 0) {
				categories = readLink(0, LinkRecord.LINK_CATEGORIES);
			}
			data.setData(ChartDataSheet.COLUMN_CATEGORIES, i, categories);
			data.setData(ChartDataSheet.COLUMN_BUBBLES, i, toNumbers(readLink(i, LinkRecord.LINK_BUBBLES)));
		}
		return data;
	}

	/** The current values of the series; entries that are not numbers are null. */
	public Double[] getSeriesValues(int seriesIndex) {
		if (seriesIndex < 0 || seriesIndex >= getChartDocument().getSeriesCount()) {
			return null;
		}
		return toNumbers(readLink(seriesIndex, LinkRecord.LINK_VALUES));
	}

	/** The current category labels of the series, or null for the default 1, 2, 3, ... */
	public String[] getSeriesCategories(int seriesIndex) {
		Object[] data = readLink(seriesIndex, LinkRecord.LINK_CATEGORIES);
		if (data == null) {
			return null;
		}
		String[] out = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = data[i] == null ? "" : ChartDataSheet.toText(data[i]);
		}
		return out;
	}

	/**
	 * The name of the series: the text of the cell its name formula refers to, else its literal
	 * name. Without either it is "Series n" when useDefault is set, else null.
	 */
	public String getSeriesName(int seriesIndex, boolean useDefault) {
		ChartDocument doc = getChartDocument();
		String name = null;
		if (seriesIndex >= 0 && seriesIndex < doc.getSeriesCount()) {
			ChartSeries series = doc.getSeries(seriesIndex);
			Object[] cells = readLink(seriesIndex, LinkRecord.LINK_NAME);
			if (cells != null) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < cells.length; i++) {
					if (cells[i] != null) {
						if (sb.length() > 0) {
							sb.append(' ');
						}
						sb.append(ChartDataSheet.toText(cells[i]));
					}
				}
				name = sb.toString();
			} else if (series.getSeriesText() != null) {
				name = series.getSeriesText().getText();
			}
		}
		if ((name == null || name.length() == 0) && useDefault) {
			name = "Series" + (seriesIndex + 1);
		}
		return name;
	}

	private static Double[] toNumbers(Object[] data) {
		if (data == null) {
			return null;
		}
		Double[] out = new Double[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = data[i] instanceof Double ? (Double) data[i] : null;
		}
		return out;
	}

	/**
	 * The cells of one link of the series: numbers as Double, other cells as text, empty cells
	 * null. Literal data comes from the document's data sheet; the default link gives null.
	 */
	protected Object[] readLink(int seriesIndex, byte linkId) {
		ChartDocument doc = getChartDocument();
		if (seriesIndex < 0 || seriesIndex >= doc.getSeriesCount()) {
			return null;
		}
		ChartSeries series = doc.getSeries(seriesIndex);
		LinkRecord link;
		switch (linkId) {
		case LinkRecord.LINK_NAME:
			link = series.getNameLink();
			break;
		case LinkRecord.LINK_CATEGORIES:
			link = series.getCategoryLink();
			break;
		case LinkRecord.LINK_BUBBLES:
			link = series.getBubbleLink();
			break;
		default:
			link = series.getValueLink();
		}
		if (link.getFormula() != null) {
			return readCells(link.getFormula());
		}
		if (link.getReferenceType() == LinkRecord.REF_LITERAL && doc.getDataSheet() != null && linkId != LinkRecord.LINK_NAME) {
			String[] s = doc.getDataSheet().getStrings(linkId, seriesIndex);
			Double[] d = doc.getDataSheet().getValues(linkId, seriesIndex);
			if (s == null) {
				return null;
			}
			Object[] out = new Object[s.length];
			for (int i = 0; i < s.length; i++) {
				out[i] = d[i] != null ? (Object) d[i] : s[i];
			}
			return out;
		}
		return null;
	}

	/** Reads the cells a formula refers to, area by area, row by row. */
	protected Object[] readCells(byte[] formula) {
		if (sheet == null || formula == null) {
			return null;
		}
		CalcBook book = sheet.getBook();
		CellRange range;
		try {
			range = CellRange.fromFormula(book, formula);
		} catch (RuntimeException e) {
			return null;
		}
		if (range == null) {
			return null;
		}
		ActiveSheet src = sheet;
		if (book != null && range.getSheetIndex() >= 0 && range.getSheetIndex() < book.getSheetCount()) {
			src = book.getSheet(range.getSheetIndex());
		}
		ArrayList cells = new ArrayList();
		for (int a = 0; a < range.getAreaCount(); a++) {
			CcDocumentRowRange r = range.getArea(a);
			int lastRow = Math.min(r.getLastRow(), ActiveSheet.MAX_ROW);
			int lastCol = Math.min(r.getLastColumn(), ActiveSheet.MAX_COLUMN);
			for (int row = r.getFirstRow(); row <= lastRow; row++) {
				for (int col = r.getFirstColumn(); col <= lastCol; col++) {
					cells.add(readCell(src, row, col));
				}
			}
		}
		return cells.toArray();
	}

	private static Object readCell(ActiveSheet s, int row, int col) {
		NumericValue v = s.getCell(row, col);
		if (v == null || v.isBlank()) {
			return null;
		}
		if (v.isNumber()) {
			return new Double(v.getNumber());
		}
		if (v.isText()) {
			return v.getText();
		}
		try {
			return s.getDisplayText(row, col);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
