package com.tf.calc.chart;

import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;

/**
 * Resolves the source data range of a chart from its series formulas.
 */
public class ChartRangeResolver {

	/**
	 * Resolves the single range covered by the series formulas of the chart.
	 * 
	 * @param chart
	 * @return CellRange, or null if the formulas do not form one range
	 */
	public static CellRange resolveRange(final SeriesFormulaChart chart) {
		CellRange range = null;
		CellRange yRefMerged = null;
		final CellRange[] yRefs = chart.getYFormulas();
		final CellRange[] categoryRef = chart.getNameFormulas();
		final CellRange[] xRefs = chart.getXFormulas();
		final CellRange[] bubbleRefs = chart.getBubbleFormulas();
		// A y formula count that differs from the series count means the formulas do not cover
		// every series, so no single range is reported.
		if (yRefs != null && yRefs.length != chart.getChartDocument().getSeriesCount()) {
			return null;
		}
		// validate and merge
		final CellRange[] refs = concatRanges(yRefs, bubbleRefs);
		if (refs == null) {
			return null;
		}
		if (null == (yRefMerged = mergeRanges(refs))) {
			return null;
		}
		// x references must lie next to the merged y range
		final boolean bSeriesInRow = refs[0].getRange(0).isRowOriented();
		// range is the same object as yRefMerged, so the category checks below see any x range
		// already added to it.
		range = yRefMerged;
		if (xRefs != null) {
			if (xRefs.length != yRefs.length) {
				return null;
			}
			CellRange mergedXRef = null;
			// validation
			{
				CcDocumentRowRange xRowRange = null;
				for (int i = 0; i < xRefs.length; i++) {
					xRowRange = xRefs[i].getRange(0);
					// Row series need x in the column just left of the y block, column series in
					// the row just above it. For example, y starting at column 3 needs x at column
					// 2.
					if (bSeriesInRow) {
						if (xRowRange.getFirstColumn() != yRefMerged.getFirstColumn() - 1) {
							return null;
						}
					} else {
						if (xRowRange.getFirstRow() != yRefMerged.getFirstRow() - 1) {
							return null;
						}
					}
				}
				if (null == (mergedXRef = mergeRanges(xRefs))) {
					return null;
				}
				// shape
				if (mergedXRef.getSheetIndex() != yRefMerged.getSheetIndex()) {
					return null;
				}
				// compatible
				if (bSeriesInRow) {
					if (mergedXRef.getRange(0).getRowCount() != yRefMerged.getRange(0).getRowCount()) {
						mergedXRef.getRange(0).setFirstRow(yRefMerged.getRange(0).getFirstRow());
						mergedXRef.getRange(0).setLastRow(yRefMerged.getRange(0).getLastRow());
					}
				} else {
					if (mergedXRef.getRange(0).getColumnCount() != yRefMerged.getRange(0).getColumnCount()) {
						mergedXRef.getRange(0).setFirstColumn(yRefMerged.getRange(0).getFirstColumn());
						mergedXRef.getRange(0).setLastColumn(yRefMerged.getRange(0).getLastColumn());
					}
				}
			}
			range.addRange(mergedXRef.getRange(0));
		}
		// Category (name) reference
		if (categoryRef != null) {
			// Only the first category reference is checked and added.
			final CcDocumentRowRange nameRowRange = categoryRef[0].getRange(0);
			// The category range must end right before the y block: on the row above it for row
			// series, or in the column left of it for column series.
			if (bSeriesInRow) {
				if (nameRowRange.getLastRow() != yRefMerged.getFirstRow() - 1) {
					return null;
				}
			} else {
				if (nameRowRange.getLastColumn() != yRefMerged.getFirstColumn() - 1) {
					return null;
				}
			}
			// shape
			if (categoryRef[0].getSheetIndex() != yRefMerged.getSheetIndex()) {
				return null;
			}
			// merge it into yRefs
			range.addRange(categoryRef[0].getRange(0));
		}
		return range;
	}

	/**
	 * @param chart
	 * @return the normalized range if it exists
	 */
	public static CellRange normalizeRange(final SeriesFormulaChart chart) {
		// A result made of several sub ranges becomes their single bounding rectangle, flagged as
		// normalized. A single range or null is returned unchanged.
		final CellRange range = resolveRange(chart);
		if (range != null && range.getRangeCount() > 1) {
			CellRange normalRange = new CellRange(range.getSheetIndex(),
			        range.getFirstRow(), range.getFirstColumn(), range.getLastRow(), range.getLastColumn());
			normalRange.setNormalized(true);
			return normalRange;
		}
		return range;
	}

	/**
	 * Concatenates the two CellRange arrays specified.
	 * 
	 * @param range1
	 * @param range2
	 * @return the concatenated CellRange array
	 */
	private static CellRange[] concatRanges(final CellRange[] range1,
	        final CellRange[] range2) {
		// If one array is null, the other is returned as is, without a copy. Null comes back only
		// when both arrays are null.
		CellRange[] returnRanges = null;
		if (range1 != null && range2 != null) {
			int length1 = range1.length;
			int length2 = range2.length;
			returnRanges = new CellRange[length1 + length2];
			for (int i = 0; i < length1; i++) {
				returnRanges[i] = range1[i];
			}
			for (int i = 0; i < length2; i++) {
				returnRanges[i + length1] = range2[i];
			}
		} else if (range1 != null) {
			returnRanges = range1;
		} else if (range2 != null) {
			returnRanges = range2;
		}
		return returnRanges;
	}

	/**
	 * Joins the ranges and, if the joined range is valid, returns it
	 * normalized.
	 * 
	 * @param ranges
	 * @return CellRange, or null if the ranges cannot be merged
	 */
	private static CellRange mergeRanges(final CellRange ranges[]) {
		// Lined-up sub ranges become one bounding rectangle; for example, B2:B5 and C2:C5 give
		// B2:C5.
		final CellRange jointRange = joinRanges(ranges);
		if (jointRange == null) {
			return null;
		}
		if (isValidRange(jointRange)) {
			if (jointRange.getRangeCount() > 1) {
				final CellRange mergedRange = new CellRange(jointRange.getSheetIndex(),
				        jointRange.getFirstRow(), jointRange.getFirstColumn(), jointRange.getLastRow(),
				        jointRange.getLastColumn());
				mergedRange.setNormalized(true);
				return mergedRange;
			}
			return jointRange;
		}
		return null;
	}

	/**
	 * Joins the first sub range of each range into one range on the same
	 * sheet.
	 * 
	 * @param ranges
	 * @return CellRange, or null if the ranges are on different sheets
	 */
	private static CellRange joinRanges(final CellRange ranges[]) {
		if (ranges == null) {
			return null;
		}
		// A single element is returned as is, even if null. An empty array throws
		// ArrayIndexOutOfBoundsException at ranges[0].
		if (ranges.length > 1) {
			for (int i = 1; i < ranges.length; i++) {
				// One null element, or a sheet change between neighbours, rejects the whole set.
				if (ranges[i - 1] == null || ranges[i] == null) {
					return null;
				}
				if (ranges[i - 1].getSheetIndex() != ranges[i].getSheetIndex()) {
					return null;
				}
			}
			// join
			final CcDocumentRowRange rowRanges[] = new CcDocumentRowRange[ranges.length];
			for (int i = 0; i < ranges.length; i++) {
				rowRanges[i] = ranges[i].getRange(0);
			}
			final CellRange range = new CellRange(
			        ranges[0].getSheetIndex(), rowRanges);
			range.setNormalized(true);
			return range;
		} else {
			return ranges[0];
		}
	}

	/**
	 * Checks that the sub ranges line up with each other and that none is
	 * repeated.
	 * 
	 * @param range
	 * @return boolean
	 */
	private static boolean isValidRange(final CellRange range) {
		if (range.getRangeCount() < 2) {
			return true;
		}
		int len = range.getRangeCount();
		CcDocumentRowRange rr1 = null;
		CcDocumentRowRange rr2 = null;
		rr1 = range.getRange(0);
		for (int i = 1; i < len; i++) {
			rr2 = range.getRange(i);
			// Neighbours with different row counts must span the same columns; for example, A1:A3
			// then A5:A9 passes, but A1:A3 then B5:B9 fails.
			if (rr1.getRowCount() != rr2.getRowCount()) {
				if ((rr1.getFirstColumn() != rr2.getFirstColumn()) || (rr1.getLastColumn() != rr2.getLastColumn())) {
					return false;
				}
			} else {
				// With equal row counts but different column counts, neighbours must span the same
				// rows.
				if (rr1.getColumnCount() != rr2.getColumnCount()) {
					if ((rr1.getFirstRow() != rr2.getFirstRow()) || (rr1.getLastRow() != rr2.getLastRow())) {
						return false;
					}
				}
			}
			rr1 = rr2;
		}
		// Any two equal sub ranges make the set invalid. Every pair is compared, so the cost grows
		// with the square of the count.
		for (int i = 0; i < len; i++) {
			rr1 = range.getRange(i);
			for (int j = 0; j < len; j++) {
				if (i != j) {
					rr2 = range.getRange(j);
					if (rr2.equals(rr1)) {
						return false;
					}
				}
			}
		}
		return true;
	}

}
