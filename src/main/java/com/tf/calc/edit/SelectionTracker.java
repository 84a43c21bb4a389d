/*
 * Collects the cells touched by edits into one growing rectangle, the inherited dirtyRange, which
 * is null until the first call and is widened by each onCellChanged. Each notification adds the
 * edited cell and any range formula covering it, or the anchor cells of the chart that raised it.
 * It then adds each change record for this tracker's sheet whose count is above zero.
 */
package com.tf.calc.edit;

import com.tf.calc.chart.SeriesFormulaChart;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.RangeFormula;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.doc.SheetEditor;
import com.tf.calcview.view.UpdateRegion;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.ChartShape;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.ShapeAnchor;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;

/**
 * 변경된 셀 영역을 모은다.
 */
public class SelectionTracker extends UpdateRegion implements CellEditListener {

    private SheetDocument document;
    private int docVersion;
    /**
     * One static range is shared by all trackers and reused for single-cell marks; mergeRange
     * clones it when dirtyRange is null, so no tracker keeps a reference to it.
     */
    private static CcDocumentRowRange tempRange = new CcDocumentRowRange();

    public SelectionTracker(SheetDocument document) {
        this.document = document;
        // docVersion holds the sheet index at construction; onCellChanged compares it with each
        // change's sheet index.
        docVersion = document.getSheetIndex();
    }

    private void mergeRange(CcDocumentRowRange newRange) {
        if (dirtyRange == null) {
            // The first range is cloned so that later unions never alter the caller's object, such
            // as the shared tempRange.
            dirtyRange = (CcDocumentRowRange) newRange.clone();
        } else {
            dirtyRange.union(newRange);
        }
    }

    /**
     * 셀의 값이 변화될때 호출되어 변화 영역을 마크한다.
     */
    public void onCellChanged(CellChange dataChange) {
        SheetEditor editor = dataChange.getSource();
        if (editor instanceof CalcCell) {
            CalcCell cell = (CalcCell) editor;
            tempRange.setRows(cell.y(), cell.y());
            tempRange.setCols(cell.x(), cell.x());
            mergeRange(tempRange);
            // A cell inside a range formula also marks the formula's whole range, since the
            // formula's results span it.
            RangeFormula rf = document.getRangeFormulaTable().getAt(cell.y(), cell.x());
            if (rf != null)
                mergeRange(rf.getRange());
        } else if (editor instanceof SeriesFormulaChart) {
            // 차트가 놓인 셀 영역을 마크한다.
            IShapeList list = document.getShapeList();
            for (int i = 0; i < list.getShapeCount(); i++) {
                DrawingShape oe = list.getShape(i);
                if (oe instanceof ChartShape) {
                    ChartShape cObj = (ChartShape) oe;
                    // The chart is matched by identity, and only the first shape holding it is
                    // marked.
                    if (cObj.getChart() == editor) {
                        CoordinateConverter converter = (CoordinateConverter) oe.getAnchorInfo();
                        ShapeAnchor anchor = converter.getCellAnchor();
                        mergeRange(new CcDocumentRowRange(anchor.getStartRow(), anchor.getStartCol(), anchor.getEndRow(),
                                    anchor.getEndCol()));
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < dataChange.getChangeCount(); i++) {
            // Change records for other sheets are skipped, as are records with a count of zero.
            if (dataChange.getChange(i).getSheetIndex() == docVersion) {
                if (dataChange.getChange(i).getCount() > 0)
                    mergeRange(dataChange.getChange(i).getRange());
            }
        }
    }

    
}
