/*
 * Shows the popup menu for the current selection by computing a point in the editor view and
 * passing it, with a kind code, to the book view's PopupMenuController. Cell ranges are placed
 * from row and column coordinates using the sheet's top row, left column and zoom. Shapes are
 * placed from the anchor shape's bounds converted to view coordinates. Nothing happens when no
 * frame is active.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcEditorView;
import com.tf.calcview.view.PopupMenuController;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.RangeList;
import com.tf.chartview.ChartSelection;
import com.tf.drawing.IShape;
import com.tf.drawing.IShapeList;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

public class PopupMenuAction extends AbstractCalcAction {

    public static final String NAME = "PopupMenuAction";
    public static final PopupMenuAction INSTANCE =
            new PopupMenuAction(new ActionBinding[] { CalcViewPasteAction.INSTANCE,
                    CalcViewSelectAllAction.INSTANCE });

    public PopupMenuAction(ActionBinding bindings[]) {
        super(NAME, bindings);
    }

    /**
     * @see AbstractAction#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow frame = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (frame != null) {

            BaseBookView view = frame.getBookView();

            ActiveSheet sheet = view.getSheet();
            PopupMenuController controller = view.getPopupController();

            Object selection = frame.getSelection();
            CalcEditorView editor = view.getEditorView();

            if (selection instanceof RangeList) {
                // popup at the lower right corner of the active cell.
                RangeList range = (RangeList) selection;
                int topRow = sheet.getTopRow();
                int leftColumn = sheet.getLeftColumn();

                // rowToY gets topRow as its origin and activeRow + 1 as its target, so for active
                // row 4 it returns the y of the edge where row 5 starts, the bottom of row 4.
                // columnToX treats the column the same way.
                int y = CoordinateConverter.rowToY(topRow, range.getActiveRow() + 1, 0, sheet, sheet.getZoom());
                int x = CoordinateConverter.columnToX(leftColumn, range.getActiveColumn() + 1, 0, sheet, sheet.getZoom());

                // Cell selections use popup code 1, while shape selections below use code 9.
                controller.showPopup(1, editor, x, y);
            } else if (selection instanceof ChartSelection) {
                // no popup for charts
            } else {
                IShape anchorShape = null;

                // For a shape list the last shape is the anchor. An empty list leaves anchorShape
                // null, so no popup is shown, and any selection type not handled here also leaves
                // it null.
                if (selection instanceof IShapeList) {
                    IShapeList list = (IShapeList) selection;
                    if (list.getShapeCount() > 0) {
                        anchorShape = list.getShape(list.getShapeCount() - 1);
                    }
                } else if (selection instanceof IShape) {
                    anchorShape = (IShape) selection;
                }

                if (anchorShape != null) {
                    // toViewRect maps the shape's bounds into editor coordinates, and x + width, y
                    // + height give the bottom-right corner. A rect at (10, 20) sized 30 by 40
                    // puts the popup at (40, 60).
                    Rectangle rect = editor.toViewRect(anchorShape.getBounds());
                    controller.showPopup(9, editor, rect.x + rect.width, rect.y + rect.height);
                }
            }
        }
    }

    /**
     * @see AbstractCalcAction#getIconPath()
     */
    protected String getIconPath() {
        return null;
    }

    /**
     * @see AbstractCalcAction#getDescription()
     */
    protected String getDescription() {
        return null;
    }

    /**
     * @see AbstractCalcAction#getToolTip()
     */
    protected String getToolTip() {
        return null;
    }

    /**
     * Only menu text is supplied; icon, description and tooltip are null.
     */
    protected String getMenuText() {
        return UiResources.getMenuItem(100);
    }
}
