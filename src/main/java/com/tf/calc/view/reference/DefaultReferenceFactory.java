/*
 * Turns each range of a cell reference into a RegionBounds of pixel rectangles and collects them
 * in a RegionMetrics, one entry per range and in the reference's own range order, so a metrics
 * index can be used as a range index on the same reference. buildHandles converts a range's cell
 * edges to pixels relative to the view's visible area at the sheet's zoom, and three helpers shape
 * the border bars and the 5x5 corner marks so the bars stop where the corners begin.
 */
package com.tf.calc.view.reference;

import com.tf.calcview.view.CalcEditorView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CellRegionMap;
import com.tf.ccdoc.CoordinateConverter;

import java.awt.Rectangle;

/**
 * Produces highlight rectangles for selected ranges in normal
 * editors.
 */
public class DefaultReferenceFactory extends ReferenceFactory  {
    public DefaultReferenceFactory () {
    }

    public RegionMetrics createReferences (CalcEditorView view, CellRange ref) {
        RegionMetrics metrics = new RegionMetrics();

        ActiveSheet cs = view.getSheet();
        // A reference on another sheet yields empty metrics, so nothing is highlighted or
        // hit-tested in this view.
        if (cs.getIndex() != ref.getSheetIndex()) {
            return metrics;
        }

        CellRegionMap regionMap = cs.getRegionMap();
        int n = ref.getRangeCount();
        for (int i = 0; i < n; i++) {
            CcDocumentRowRange rowRange = ref.getRange (i);
            // A single cell that lies inside a region of the sheet's region map is widened to that
            // whole region before its rectangles are built.
            if (rowRange.isSingleCell()) {
                CcDocumentRowRange region = regionMap.getRegionAt (rowRange.getFirstRow(), rowRange.getFirstColumn());
                if (region != null) {
                    rowRange = region;
                }
            }
            
            metrics.add (buildHandles (view, rowRange));
        }
        
        return metrics;
    }
    
    private RegionBounds buildHandles (CalcEditorView view, CcDocumentRowRange rowRange) {
        int startR = rowRange.getFirstRow();
        int endR = rowRange.getLastRow();
        int startC = rowRange.getFirstColumn();
        int endC = rowRange.getLastColumn();

        CcDocumentRowRange viewportRange = view.getVisibleRange();
        ActiveSheet cs = view.getSheet();
        float zoom = cs.getZoom();

        // Pixel edges of the range, relative to the visible area
        int xleft = CoordinateConverter.columnToX (viewportRange.getFirstColumn(), startC, 0, cs, zoom);
        int ytop = CoordinateConverter.rowToY (viewportRange.getFirstRow(), startR, 0, cs, zoom);
        // endC+1 and endR+1 give the edge after the last column and row, so the rectangles enclose
        // the last cell entirely.
        int xright = CoordinateConverter.columnToX (viewportRange.getFirstColumn(), endC+1, 0, cs, zoom);
        int ybottom = CoordinateConverter.rowToY (viewportRange.getFirstRow(), endR+1, 0, cs, zoom);
        
        RegionBounds bounds = new RegionBounds();
 
        // Outer borders
        setHorizontalBar (bounds.getTopBorder(), ytop, xleft, xright, 4);
        setVerticalBar (bounds.getLeftBorder(), xleft, ytop, ybottom, 4);
        // Example: with ybottom 200, the 4-pixel bottom bar placed at ybottom-3 covers pixel rows
        // 197 to 200.
        setHorizontalBar (bounds.getBottomBorder(), ybottom-3, xleft, xright, 4);
        setVerticalBar (bounds.getRightBorder(), xright-3, ytop, ybottom, 4);

        // Resize marks at the corners
        setCornerBounds (bounds.getLeftTopResizeMark(), xleft, ytop);
        setCornerBounds (bounds.getRightTopResizeMark(), xright - 2, ytop);
        setCornerBounds (bounds.getLeftBottomResizeMark(), xleft, ybottom - 2);
        setCornerBounds (bounds.getRightBottomResizeMark(), xright - 2, ybottom - 2);

        // Thin and thick border lines
        setHorizontalBar (bounds.getTopBorderThin(), ytop, xleft, xright, 1);
        setVerticalBar (bounds.getLeftBorderThin(), xleft, ytop, ybottom, 1);
        setHorizontalBar (bounds.getBottomBorderThin(), ybottom - 2, xleft, xright, 1);
        setVerticalBar (bounds.getRightBorderThin(), xright - 2, ytop, ybottom, 1);

        setHorizontalBar (bounds.getTopBorderThick(), ytop, xleft, xright, 2);
        setVerticalBar (bounds.getLeftBorderThick(), xleft, ytop, ybottom, 2);
        setHorizontalBar (bounds.getBottomBorderThick(), ybottom - 3, xleft, xright, 2);
        setVerticalBar (bounds.getRightBorderThick(), xright - 3, ytop, ybottom, 2);
        
        return bounds;
    }
    
    private void setCornerBounds (Rectangle rectangle, int x, int y) {
        // Centers a 5x5 square on (x, y): with x 100 and y 40 it covers 98..102 and 38..42.
        rectangle.setBounds (x - 2, y - 2, 5, 5);
    }

    private void setVerticalBar (Rectangle rectangle, int x, int ytop, int ybottom, int width) {
        // Trims 3 pixels from the top and 4 from the bottom so the bar ends where the corner marks
        // begin: with ytop 40 and ybottom 100 it starts at 43 with height 53. Spans shorter than 7
        // pixels give a negative height.
        ytop += 3;
        ybottom -= 4;
        rectangle.setBounds (x, ytop, width, (ybottom - ytop));
    }

    private void setHorizontalBar (Rectangle rectangle, int y, int xleft, int xright, int height) {
        // Same trimming along x: with xleft 100 and xright 200 the bar starts at 103 and is 93
        // wide.
        xleft += 3;
        xright -= 4;
        rectangle.setBounds (xleft, y, (xright - xleft), height);
    }
}
