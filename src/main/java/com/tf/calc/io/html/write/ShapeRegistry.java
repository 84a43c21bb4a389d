/*
 * Collects drawing shapes from sheets into ChartImage items for HTML export, then writes each one
 * as an image. collectShape wraps a single shape. collectGroups walks a sheet's shape list, merges
 * shapes whose rectangles overlap into one item, drops groups lying mostly outside a cell range
 * and maps each group's pixel bounds to a cell range. Both paths end in addEntry, which applies
 * the row limit, appends to items and widens the per-sheet page range in pagesByName. Lookups scan
 * items linearly by sheet index, and writeAll should run after collection because it prepares and
 * writes items in insertion order.
 */
package com.tf.calc.io.html.write;

import com.tf.calcview.view.SheetShapeView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.drawing.BaseShape;
import com.tf.drawing.DrawingConstants;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class ShapeRegistry implements DrawingConstants {

    /**
     * ChartImage entries in the order addEntry accepted them; writeAll and indexOf both depend on
     * this order.
     */
    protected List items;
    /**
     * Maps a sheet name to the union of the cell ranges of all items accepted on that sheet; each
     * value starts as a clone, not as an item's own range object.
     */
    protected Map pagesByName;
    /**
     * Highest first row an item may start on; any value of -1 or less disables the limit.
     */
    private int maxLevel;
    /**
     * Shape types that isExportable rejects; the array is checked by a linear scan.
     */
    private static final int[] excludedTypes = new int[]{
            189, 190, 191, 192, 193, 194, 195, 196, 197, 198,
            199, 200, 202,};

    public ShapeRegistry(int maxExportLevel) {
        maxLevel = maxExportLevel;
        items = new ArrayList();
        pagesByName = new HashMap();
    }

    public int count() {
        return items.size();
    }

    /**
     * Returns false when the shape type appears in excludedTypes and true otherwise.
     */
    protected boolean isExportable(DrawingShape o) {
        int type = o.getShapeType();
        for (int i = 0; i < excludedTypes.length; i++) {
            if (type == excludedTypes[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a sheet name that has no accepted item.
     */
    public CcDocumentRowRange getPage(String sheetName) {
        return (CcDocumentRowRange) pagesByName.get(sheetName);
    }

    /**
     * Drops the item when a limit is set and its first row lies beyond it; for example, maxLevel
     * 10 rejects an item starting at row 12. The first accepted item stores a clone of its range,
     * so later union calls widen the page range without changing that item's own range.
     */
    private void addEntry(String sheetName, ChartImage chart) {
        if (maxLevel > -1 && chart.getRange().getFirstRow() > maxLevel) {
            return;
        }
        if (pagesByName.get(sheetName) == null) {
            pagesByName.put(sheetName, chart.getRange().clone());
        } else {
            CcDocumentRowRange merged = (CcDocumentRowRange) pagesByName.get(sheetName);
            merged.union(chart.getRange());
            pagesByName.put(sheetName, merged);
        }

        items.add(chart);
    }

    /**
     * Returns the first item in insertion order whose sheet index equals type and whose
     * matches(id, level) is true, or null when none qualifies.
     */
    public ChartImage findShape(int type, int id, int level) {
        for (Iterator i = items.iterator(); i.hasNext();) {
            ChartImage item = (ChartImage) i.next();
            if (item.getSheetIndex() == type && item.matches(id, level)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns a new list of the items on the given sheet index, in insertion order; the list is
     * empty when there are none.
     */
    public List listShapes(int type) {
        List list = new ArrayList();
        for (int a = 0; a < items.size(); a++) {
            ChartImage item = (ChartImage) items.get(a);
            if (item.getSheetIndex() == type) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * True when some item on the given sheet index starts exactly at row level.
     */
    boolean containsShape(int type, int level) {
        boolean found = false;

        for (Iterator i = items.iterator(); i.hasNext();) {
            ChartImage item = (ChartImage) i.next();
            if (item.getSheetIndex() == type && level == item.getRange().getFirstRow()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Registers one shape on its own, skipping excluded types, with no overlap grouping, no range
     * filter and no merged-cell expansion; its item is flagged as having no non-empty cell.
     */
    void collectShape(ActiveSheet sheet, DrawingShape shape) {
        float zoomRate = sheet.getZoom();
        SheetShapeView shapeView = new SheetShapeView();
        shapeView.setSheet(sheet);

        if (!isExportable(shape)) {
            return;
        }
        Rectangle r = shapeView.toRectangle(shape.getAnchor());

        List shapes = new LinkedList();
        List rectList = new LinkedList();
        shapes.add(shape);
        rectList.add(r);

        // Each converter call writes its result into c[0], so the array is reused; every corner
        // index is capped at 255, so a reported column 300 becomes 255.
        int[] c = new int[2];
        CoordinateConverter.xToColumn(sheet, zoomRate, 0, r.x, c);
        int sc = Math.min(c[0], 255);
        CoordinateConverter.yToRow(sheet, zoomRate, 0, r.y, c);
        int sr = Math.min(c[0], 255);
        CoordinateConverter.xToColumn(sheet, zoomRate, 0, r.x + r.width, c);
        int ec = Math.min(c[0], 255);
        CoordinateConverter.yToRow(sheet, zoomRate, 0, r.y + r.height, c);
        int er = Math.min(c[0], 255);

        CcDocumentRowRange range = new CcDocumentRowRange(sr, sc, er, ec);

        ChartImage item = new ChartImage(this, sheet.getSheetIndex(), shapes, rectList, r, range, false);
        addEntry(sheet.getName(), item);
    }

    /**
     * Groups overlapping shapes of the sheet. rr limits which groups are kept, and an empty rr
     * turns that filter off; visited keeps each list index in at most one group.
     */
    void collectGroups(ActiveSheet sheet, CcDocumentRowRange rr) {
        IShapeList shapeList = sheet.getShapeList();
        if (shapeList.getShapeCount() == 0) {
            return;
        }

        boolean[] visited = new boolean[shapeList.getShapeCount()];
        for (int i = 0; i < visited.length; i++) {
            visited[i] = false;
        }

        float zoomRate = sheet.getZoom();

        Rectangle range = null;
        if (!rr.isEmpty()) {
            range = computeRect(sheet, rr, zoomRate);
        }

        SheetShapeView shapeView = new SheetShapeView();
        shapeView.setSheet(sheet);

        int[] te = new int[2];

        for (int i = 0; i < shapeList.getShapeCount(); i++) {
            if (visited[i]) {
                continue;
            }
            visited[i] = true;

            // The group is built from the root of the shape at i, and that root must be of an
            // exportable type.
            DrawingShape shape = shapeList.getShape(i).getRootShape();
            if (!isExportable(shape)) {
                continue;
            }

            Rectangle r = shapeView.toRectangle(shape.getAnchor());

            List shapes = new LinkedList();
            List rectList = new LinkedList();
            shapes.add(shape);
            rectList.add(r);

            // Each candidate is tested against the union r built so far, so it joins when it
            // overlaps any member already added in this scan; candidates passed over before r grew
            // are not tested again.
            for (int j = 0; j < shapeList.getShapeCount(); j++) {
                if (visited[j]) {
                    continue;
                }

                DrawingShape shape2 = shapeList.getShape(j);
                Rectangle r2 = shapeView.toRectangle(shape2.getAnchor());
                if (!r.intersects(r2)) {
                    continue;
                }

                visited[j] = true;

                // keep overlapping shapes in the order of the shape list
                if (j < i) {
                    shapes.add(shapes.indexOf(shape), shape2.getRootShape());
                    rectList.add(rectList.indexOf(r), r2);
                } else {
                    shapes.add(((BaseShape) shape2).getRootShape());
                    rectList.add(r2);
                }

                r = r.union(r2);
            }

            // A group is dropped when the part of it inside rr covers less than half its width or
            // height; for example, a width of 100 with only 40 inside is skipped. With no overlap
            // at all the intersection width is negative, so that group is dropped too.
            if (range != null) {
                Rectangle intersection = range.intersection(r);
                if (intersection.width < r.width / 2 ||
                        intersection.height < r.height / 2) {
                    continue;
                }
            }

            // Converts the group's pixel corners to cell indexes, capped at 255 as in
            // collectShape.
            CoordinateConverter.xToColumn(sheet, zoomRate, 0, r.x, te);
            int sc = Math.min(te[0], 255);
            CoordinateConverter.yToRow(sheet, zoomRate, 0, r.y, te);
            int sr = Math.min(te[0], 255);
            CoordinateConverter.xToColumn(sheet, zoomRate, 0, r.x + r.width, te);
            int ec = Math.min(te[0], 255);
            CoordinateConverter.yToRow(sheet, zoomRate, 0, r.y + r.height, te);
            int er = Math.min(te[0], 255);

            // expand to the bounds of merged cells
            CcDocumentRowRange merged = sheet.getMergedCells().getMergedRange(sr, sc);
            if (merged != null) {
                sr = merged.getFirstRow();
                sc = merged.getFirstCol();
            }
            // The end corner snaps to the bottom-right of its merged region, so the range covers
            // whole merged cells.
            merged = sheet.getMergedCells().getMergedRange(er, ec);
            if (merged != null) {
                er = merged.getLastRow();
                ec = merged.getLastCol();
            }

            // Cells are scanned only when rr holds the whole range and the group's top and left
            // edges both sit inside their cells rather than on a cell edge; otherwise the item is
            // flagged as having content. During the scan the flag turns true on a non-blank cell
            // or on a cell whose type is not 0.
            boolean containsNonEmptyCell = false;
            CcDocumentRowRange byShape = new CcDocumentRowRange(sr, sc, er, ec);
            Rectangle byShapeRect = computeRect(sheet, byShape, zoomRate);
            if (rr.contains(sr, sc, er, ec) && (r.y - byShapeRect.y) != 0 &&
                    (r.x - byShapeRect.x) != 0) {
                for (int y = sr; y <= er; y++) {
                    for (int x = sc; x <= ec; x++) {
                        if (sheet.getCell(y, x).isBlank() == false ||
                                sheet.getCellType(y, x) != 0) {
                            containsNonEmptyCell = true;
                            break;
                        }
                    }
                }
            } else {
                containsNonEmptyCell = true;
            }

            ChartImage item = new ChartImage(this, sheet.getSheetIndex(), shapes, rectList, r, byShape, containsNonEmptyCell);
            // Margins are the offsets between the group bounds and the cell box, given as top,
            // right, bottom, left. For example, a cell box at x 0 with width 99 and a group at x
            // 10 with width 50 give left 10 and right 39.
            item.setMargins(r.y - byShapeRect.y,
                    (byShapeRect.x + byShapeRect.width) - (r.x + r.width),
                    (byShapeRect.y + byShapeRect.height) - (r.y + r.height),
                    r.x - byShapeRect.x);
            addEntry(sheet.getName(), item);
        }
    }

    /**
     * Compares by identity, not equals; returns -1 when the item is not registered.
     */
    int indexOf(ChartImage chart) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == chart) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the pixel box of a cell range at the given zoom; width and height stop one pixel
     * before the next column and row, so columns starting at 0 and 64 give x 0 and width 63.
     */
    Rectangle computeRect(ActiveSheet sheet, CcDocumentRowRange range, float zoomRate) {
        int x = CoordinateConverter.columnToX(0, range.getFirstCol(), 0, sheet, zoomRate);
        int y = CoordinateConverter.rowToY(0, range.getFirstRow(), 0, sheet, zoomRate);
        int width = CoordinateConverter.columnToX(0, range.getLastCol() + 1, 0, sheet, zoomRate) - x - 1;
        int height = CoordinateConverter.rowToY(0, range.getLastRow() + 1, 0, sheet, zoomRate) - y - 1;
        return new Rectangle(x, y, width, height);
    }

    /**
     * The parameter is the whole book. Each item's own sheet is set on the shared view before
     * prepare, and info writes the item afterwards, so items from different sheets can be
     * interleaved.
     */
    void writeAll(com.tf.ccdoc.CalcBook sheet, DocumentInfo info) throws IOException {
        SheetShapeView view = new SheetShapeView();

        for (int i = 0; i < items.size(); i++) {
            ChartImage item = (ChartImage) items.get(i);
            view.setSheet(sheet.getSheet(item.getSheetIndex()));
            item.prepare(view);
            info.writeImage(item);
        }
    }
}
