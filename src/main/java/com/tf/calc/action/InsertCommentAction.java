/*
 * Creates a cell comment at the active cell. The comment is an AutoShape with author-prefixed
 * text, and a CommentRecord links its shape id to the cell. The shape and the comment-list entry
 * are wrapped in a drawing undo and an undoable-edit group, so one undo removes both. The box is
 * placed beside the cell and flipped left or up when the sheet lacks room. After the undo group
 * closes, control passes to EditCommentAction. Helpers build the shape properties and the bold and
 * default font entries used for the text runs.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.CalcPreferences;
import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.CommentUndoEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcEditorView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellPosition;
import com.tf.ccdoc.CellShapeText;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.ColumnWidthTable;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.ShapeAnchor;
import com.tf.common.font.FontDefaults;
import com.tf.common.manager.UserManager;
import com.tf.drawing.AutoShape;
import com.tf.drawing.DrawingBounds;
import com.tf.drawing.FillFormat;
import com.tf.drawing.GeometryFormat;
import com.tf.drawing.IntProperty;
import com.tf.drawing.ShapeProperties;
import com.tf.drawing.undo.DrawingUndoBase;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.FormatDefaults;
import com.tf.xcom.ccformat.format.FormatList;
import com.tf.xcom.cctext.TextPosition;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.undo.UndoableEditSupport;

/**
 * This action is intended to be used when an item in top-level menu
 * "insert" or toolbar is selected.
 *
 */
public class InsertCommentAction extends AbstractCalcAction {
    /**
     * the command name of this action.
     */
    static public final String commandName = "InsertCommentAction"; //$NON-NLS-1$

    /**
     * The shared instance, bound to the copy, paste, image, worksheet, delete, undo and select-all
     * actions.
     */
    public static final InsertCommentAction instance = new InsertCommentAction(new ActionBinding[]
    {CalcViewCopyAction.instance, 
     CalcViewPasteAction.instance, 
     CalcViewImageAction.instance, 
     CalcViewWorksheetAction.instance,
     CalcViewDeleteAction.instance,
     CalcViewUndoAction.instance, 
     CalcViewSelectAllAction.instance});

    public InsertCommentAction(ActionBinding[] bindings) {
        super(commandName, bindings);
    }

    /**
     * Insert handling for comments.  Creates a new comment in the
     * current cell location.
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow frame = (CalcWindow)CalcViewRegistry.getCurrentFrame();
        CalcDocumentView mainBookView = (CalcDocumentView) frame.getMainBean();
        CalcSheetView bookView = (CalcSheetView) frame.getBookView();

        UndoableEditSupport undoableEditSupport = bookView.getUndoSupport();
        // The undo group opens before any change, and the drawing undo is nested inside it; both
        // must be closed in reverse order below.
        undoableEditSupport.beginUpdate();

        DrawingUndoBase drawingUndo = mainBookView.getDrawingUndo();
        drawingUndo.begin();

        SheetDocument doc2 = frame.getDocument2();

        RangeList r = doc2.getRangeList();
        int row = r.getRow();
        int col = r.getColumn();
        AutoShape shape = createCommentShape(doc2);

        doc2.getShapeManager().add(shape);
        // Only the low 10 bits of the shape id are kept in the record; for example, shape id 1025
        // becomes 1.
        short shapeId = (short) (shape.getId() & 0x3ff);
        CommentRecord comment = new CommentRecord(shapeId, row, col, UserManager.getInstance().getUserName());
        // initialize the shape text
        String author = comment.getAuthor();
        // The text begins with the author and a colon. The bold run starts at 0 and the default
        // run starts at the newline. For author "Ann", the text "Ann:\n" has length 5, so
        // characters 0–3 are bold and the default font applies from index 4.
        String startText = author + ":\n"; //$NON-NLS-1$
        TextPosition boldFont = new TextPosition((short) 0, getBoldFontIndex(bookView.getBook()));
        TextPosition defFont = new TextPosition((short) (startText.length() - 1), getDefaultFontIndex(bookView.getBook()));
        TextPosition[] runs = new TextPosition[] { boldFont, defFont };
        shape.setText(new CellShapeText(startText, runs));

        RangeList rangeList = doc2.getRangeList();
        int startRow = rangeList.getActiveCell().getRow();
        int startCol = rangeList.getActiveCell().getColumn();
        // For a merged cell, the box is positioned from the merged block's last column, so it sits
        // beside the whole block rather than over it.
        CcDocumentRowRange mergedRange = doc2.getMergedRanges().getRangeAt(startRow, startCol);

        if (mergedRange != null) {
            startCol = mergedRange.getEndColumn();
        }

        shape.setBounds(createCommentObject(bookView, new CellPosition(startRow, startCol)));
        doc2.getCommentList().add(comment);
        // displays comments according to the memo preference
        int preference = CalcPreferences.getMemo();
        // Preference value 2 makes the new comment visible; createCommentShape uses the same value
        // to decide whether the shape is hidden.
        if (preference == 2) {
            comment.setVisible(true);
        }

        // The drawing undo must be ended and committed before the comment edit is posted and the
        // group closed, so both edits land in one undo step.
        drawingUndo.end();
        drawingUndo.commit();

        undoableEditSupport.postEdit(new CommentUndoEdit(doc2.getCommentList(), comment, true));
        undoableEditSupport.endUpdate();

        // Called only after the undo group has closed, so whatever EditCommentAction does is not
        // part of the insert's undo step.
        EditCommentAction.INSTANCE.actionPerformed(null);
    }

    private static short getDefaultFontIndex(CalcBook bk) {
        // Builds a format from the default font name and size and uses the index that addFormat
        // returns.
        FormatList formats = bk.getFonts();
        String fontName = FontDefaults.getDefaultFontName();
        float size = FormatDefaults.getDefaultFontSize();
        return (short) formats.addFormat(
                    new CellFormat(fontName, size, (byte) 0, false, false, (byte) 0, false, (byte) 0));
    }

    /**
     * Method creates the shape for comments. 
     */
    public static AutoShape createCommentShape(SheetDocument doc) {
        AutoShape shape = doc.createShape(202, true, false);
        Map cloned = new HashMap();
        // The property set is copied into a new map, so each comment shape gets its own map rather
        // than sharing one.
        ShapeProperties.copy(createShapeProperties(), cloned);

        // The index key is set to -1 on every comment shape.
        cloned.put(AutoShape.INDEX_KEY, Integer.valueOf(-1));
        shape.setProperties(cloned);
        shape.setHidden(CalcPreferences.getMemo() != 2);

        return shape;
    }

    private static Hashtable createShapeProperties() {
        Hashtable props = new Hashtable();
        // Both geometry values and the fill value are fixed integers; every comment shape starts
        // from this same set.
        GeometryFormat geom = new GeometryFormat();

        geom.setFirstValue(new IntProperty(134217808));
        geom.setSecondValue(new IntProperty(134217808));
        FillFormat fill = new FillFormat();

        fill.setValue(new IntProperty(0));

        props.put(AutoShape.GEOMETRY_KEY, geom);
        props.put(AutoShape.FILL_KEY, fill);
        
        return props;
    }

    private static short getBoldFontIndex(CalcBook bk) {
        FormatList formats = bk.getFonts();
        // Format 0 is cloned before bold is set, so the book's first font entry is left unchanged.
        CellFormat sourceFormat = (CellFormat) ((CellFormat) formats.getFormat(0)).clone();
        sourceFormat.setBold(true);
        return (short) formats.addFormat(sourceFormat);
    }

    private static DrawingBounds createCommentObject(BaseBookView view, CellPosition cellPos) {
        ActiveSheet as = view.getActiveSheet();
        CalcEditorView editorView = view.getEditorView();
        // The anchor cell is one column to the right of the target cell, so the box starts beside
        // the cell.
        int col = cellPos.getColumn() + 1;
        CcDocumentRowRange cellRef = new CcDocumentRowRange(cellPos.getRow(), col, cellPos.getRow(), col);
        ShapeAnchor anchor = new ShapeAnchor(cellRef);
        Rectangle bbox = editorView.getCellBounds(new CoordinateConverter(as, anchor));

        // The box is 130 by 80 units, scaled by the sheet zoom; at zoom 1.5 it becomes 195 by 120.
        bbox.width = (int) (130 * as.getZoomFactor());
        bbox.height = (int) (80 * as.getZoomFactor());

        // place the box beside the cell, flipped where the sheet has no room for it
        positionCommentBox(view, bbox, cellPos);

        return editorView.createShape(editorView.toLogicalRect(bbox));
    }

    public static void positionCommentBox(BaseBookView view, Rectangle bbox, CellPosition cellPos) {
        final int PAD_WIDTH = 15;
        // The default offsets move the box 15 units right and 15 units up; in row 0 there is
        // nothing above, so the vertical offset becomes 0.
        final int PAD_HEIGHT = -15;

        ActiveSheet sheet = view.getBook().getActiveSheet();
        double zoomFactor = sheet.getZoomFactor();
        int rowPos = cellPos.getRow();
        int colPos = cellPos.getColumn();
        int padHeight = PAD_HEIGHT;

        if (rowPos == 0) {
            padHeight = 0;
        }

        // check if there is room for the comment horizontally.
        ColumnWidthTable colwidths = sheet.getColumnWidths();
        int topLeftX = 0;
        boolean hasRoom = false;

        // Column widths to the right are added up, to at most column 255, until they exceed the
        // padding plus the box width. A wide enough column next to the cell ends the loop at once.
        for (int i = colPos + 1; i < 256; ++i) {
            topLeftX += colwidths.getWidth(i);

            if (topLeftX * zoomFactor > PAD_WIDTH * zoomFactor + bbox.width) {
                hasRoom = true;

                break;
            }
        }

        int padWidth = PAD_WIDTH;

        if (!hasRoom) {
            // With no room, the offset flips to the left side: minus the padding, the cell's own
            // width and the unzoomed box width. At zoom 1, with column width 64 and box width 130,
            // this gives -209.
            padWidth = (int) -(padWidth + colwidths.getWidth(colPos) + bbox.width / zoomFactor);
        }

        // check if there is room for the comment vertically.
        int topLeftY = 0;

        hasRoom = false;

        // Row heights are added from the comment's row, up to row 65535, until they exceed the box
        // height.
        for (int i = rowPos; i < 65536; ++i) {
            topLeftY += sheet.getRowHeight(i);

            if (topLeftY > bbox.height) {
                hasRoom = true;

                break;
            }
        }

        if (!hasRoom) {
            // If the rows below cannot hold the box, it is lifted by its full height instead.
            padHeight = -bbox.height;
        }

        // Both offsets are in unzoomed units and are scaled by the zoom factor only here, when the
        // box is moved.
        bbox.x += (int) (padWidth * zoomFactor);
        bbox.y += (int) (padHeight * zoomFactor);
    }

    @Override
    protected String getIconPath() {
        return "com/tf/calc/images/calc_CommentNew.png";
    }

    @Override
    protected String getLongDescription() {
        return UiResources.getLongDescription(54);
    }

    @Override
    protected String getShortDescription() {
        return UiResources.getPopupMenuItem(14);
    }

    @Override
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_INSERT_COMMENT").charAt(0);
    }

}
