/*
 * Builds the HTML table-cell markup for one spreadsheet cell. The constructor reads the cell's
 * style, value, image and span from the sheet and shape registry. Later, writeCell or
 * writeEmptyCell turns that state into a td element with attributes and inline style. Any span
 * found is registered on the shared context. RowWriter then uses that list to skip covered cells
 * in the cells it builds afterwards, and getFormatAt uses it to redirect neighbour border lookups,
 * so cells must be constructed in reading order before a region's covered cells are reached.
 */
package com.tf.calc.io.html.write;

import com.tf.calc.io.html.HtmlStyleConstants;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.ColumnWidthModel;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.util.UnitConverter;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Writes a table cell representing a spreadsheet cell. This class also supports layout for merged cells and images.
 */
public class CellWriter
    implements HtmlStyleConstants
{
    // Context info
    HtmlWriterContext context;
    
    /**
     * height holds the row or merged-range height from the sheet and is converted with
     * UnitConverter.toPixels or toPoints before output; width goes into the width attribute
     * unchanged and through widthToPoints for the style.
     */
    int height;    
    int width;
    
    /** The cell content */
    CellHtmlWriter content;

    /** The image if any. */
    ChartImage drawing;
    
    /** The style index */
    short styleIndex;

    /** Style format */
    CcFormatCellFormat format;
    
    /** Position of the cell. */
    int row, col;
    
    /**
     * The merged range if any
     */
    CcDocumentRowRange mergeArea;

    /**
     * Leaves every field at its default and does not call initialize, so format, width and height
     * stay unset until assigned elsewhere.
     */
    CellWriter()
    {}
    
    /**
     * Constructor
     */
    CellWriter(HtmlWriterContext context, int row, int col)
    {
        // Context, row and col must be set before initialize, because it reads all three to query
        // the sheet.
        this.context = context;
        this.row = row;
        this.col = col;
        initialize();
    }
    
    /**
     * The order here matters: drawing and content are set before findMergedRegion, which inspects
     * both, and mergeArea is set before the size step, which chooses single-cell or range
     * measurements from it.
     */
    private void initialize()
    {
        ActiveSheet sheet = context.getBook();
        styleIndex = sheet.getCellStyleIndex(row, col);
        format = sheet.getFormat(styleIndex);
        
        ShapeRegistry shapeReg = context.getSpanTable();
        NumericValue cell = sheet.getValue(row, col);

        drawing = shapeReg.getImageAt(sheet.getDocument(), row, col);
        
        // A content writer exists only for a non-null, non-empty, non-error value. Null content
        // means no text is written, and, with no drawing and no borders, it makes isBlank return
        // true.
        boolean hasContent = cell != null && !cell.isEmpty() && !cell.isError();
        
        // Set the content writer
        if (hasContent)
        {
            content = new CellHtmlWriter(context, cell, row, col);
        }
        
        // Set the merged area
        mergeArea = findMergedRegion(sheet);
        
        // Figure out the cell height and width        
        ColumnWidthModel colMod = sheet.getColumnWidths();

        // Adding the region to the context makes RowWriter.isMergedAt skip the covered cells when
        // they are constructed later. For a span (2,1)-(3,3), the width covers columns 1 to 3 and
        // the height covers rows 2 to 3.
        if (mergeArea != null)
        {
            context.addRegion(mergeArea);
            width = colMod.getWidth(mergeArea.getCol(), mergeArea.getLastCol());
            height = sheet.getRangeHeight(mergeArea.getRow(), mergeArea.getLastRow());
        }
        else
        {
            width = colMod.getWidth(col);
            height = sheet.getRowHeight(row);
        }
    }

    /**
     * Finds the merged region for this cell.
     */
    private CcDocumentRowRange findMergedRegion(ActiveSheet sheet)
    {
        // The checks run in priority order: the anchor range of a non-floating image comes first,
        // then a merge from the cell format, then text overflowing into later columns. A floating
        // image yields no span here.
        CcDocumentRowRange range = null;
        if (drawing != null && !drawing.isFloating())
        {
            range = drawing.getAnchorRange();
        }
        else if (format.isMergeCell())
        {
            // Only the top-left cell of a merge gets a range; any other cell inside the merge
            // returns null. A clone is kept rather than the index's own range object.
            CcDocumentRowRange r = sheet.getMergeIndex().findRange(row, col);
            if (r.getRow() == row && r.getCol() == col)
                range = (CcDocumentRowRange)r.clone();
        }
        else if (content != null && content.isWrapped())
        {
            // The overflow end comes from content.getLastRow(). A one-row span is made only when
            // it lies right of this cell and no further than the exported last column. For
            // example, col 2 with end 5 and a limit of 10 gives (row,2)-(row,5).
            int lastCol = content.getLastRow();
            if (lastCol <= context.getLastCol() && lastCol > col)
                range = new CcDocumentRowRange(row, col, row, lastCol);
        }
        
        return range;
    }
    
    /**
     * Returns the column width
     */
    int getWidth()
    {
        return width;
    }
    
    /**
     * Writes the cell alignment.
     */
    private void writeAlignAttr(Writer writer)
        throws IOException
    {
        // The value is read again here because only the content writer was kept. The attribute is
        // considered only when the cell's horizontal alignment equals that of the format at
        // context.getFlags().
        ActiveSheet sheet = context.getBook();
        NumericValue cell = sheet.getValue(row, col);
        
        // Write the align attribute if any
        if (format.getHorizontalAlign() == sheet.getFormat(context.getFlags()).getHorizontalAlign())
        {
            CcFormatCellFormat cellFormat = format;
            
            // A null or hidden value gets right alignment. A left-aligned value gets align=left
            // unless the format's alignment is 0 or the other fixed constant. Justified or filled
            // values get centered.
            if (cell == null || cell.isHidden())
            {
                writer.write(" align=right");
            }
            else if (cell.isLeftAligned())
            {
                if (cellFormat.getHorizontalAlign() != 0 &&
                    cellFormat.getHorizontalAlign() != 8388608)
                {
                    writer.write(" align=left");
                }
            }
            else if (cell.isJustified() || cell.isFilled())
            {
                writer.write(" align=center");
            }
            else if (cell.hasAlignCode())
            {
                // Align codes map as follows: 2 gives left under the same format guard, 3 and 4
                // give center, and 17 and 33 give right. Any other code writes nothing.
                switch (cell.getAlignCode())
                {
                    case 2:
                        if (cellFormat.getHorizontalAlign() != 0 &&
                            cellFormat.getHorizontalAlign() != 8388608)
                        {
                            writer.write(" align=left");
                        }
                        break;
                    case 3:
                    case 4:
                        writer.write(" align=center");
                        break;
    
                    case 17:
                    case 33:
                            writer.write(" align=right");
                        break;
                }
            }
        }
    }
    
    /**
     * If the position lies in a registered span, the lookup moves to the span's bottom-right cell.
     * This matches writeCell, which takes a merge's right and bottom borders from that cell. With
     * a region of (2,1)-(3,3), a request for (3,2) reads (3,3).
     */
    private CcFormatCellFormat getFormatAt(int rw, int cl)
    {
        List regions = context.getRegions();
        for (int i = 0; i < regions.size(); i++)
        {
            CcDocumentRowRange r = (CcDocumentRowRange)regions.get(i);
            if (r.contains(rw, cl))
            {
                rw = r.getLastRow();
                cl = r.getLastCol();
                break;
            }
        }
        return context.getBook().getCellFormat(rw, cl);
    }

    /**
     * Appends the border style
     */
    protected void appendBorderStyles(StringBuffer buf, int rw, int cl)
    {
        // If this cell has a top border and the cell above already has a bottom border, border-top
        // is set to none, so the shared edge is drawn once. The first exported row and column are
        // not checked, since they have no exported neighbour.
        if (format.getTopBorder() != 0 &&
                rw > context.getFirstRow())
        {
            CcFormatCellFormat fmt = getFormatAt(rw - 1, cl);
            if (fmt.getBottomBorder() != 0)
            {
                if (buf.length() > 0)
                    buf.append(";");

                buf.append("border-top:");
                buf.append("none");
            }
        }

        if (format.getLeftBorder() != 0 && cl > context.getFirstCol())
        {
            CcFormatCellFormat fmt = getFormatAt(rw, cl - 1);
            if (fmt.getRightBorder() != 0)
            {
                if (buf.length() > 0)
                    buf.append(";");

                buf.append("border-left:");
                buf.append("none");
            }
        }
    }
    
    /**
     * Writes an empty cell, that is a cell with no content.
     */
    void writeEmptyCell(Writer writer, int level, int colSpan, int rowHeight, boolean writeHeight)
        throws IOException
    {
        HtmlStyleWriter styleWriter = context.getStyleWriter();
        
        // Write out the opening tag        
        writer.write("<td");

        // Get the cell style        
        if (styleIndex != context.getFlags())
        {
            CssRule style = styleWriter.getCellStyle(styleIndex);
            writer.write(" class=" + style.getName());
        }

        if (writeHeight)
        {
            // The height appears twice: as a pixel attribute and as a point value in the style.
            // RowWriter passes writeHeight only for a run that starts at the row's first cell.
            writer.write(" height=" + UnitConverter.toPixels(rowHeight));
        }

        if (colSpan > 1)
        {
            writer.write(" colspan=" + colSpan);
        }

        StringBuffer buf = new StringBuffer();
        if (writeHeight)
        {
            // userset is added whenever the passed height differs from context.getRowCount().
            if (rowHeight != context.getRowCount())
            {
                // mso-height-source
                buf.append("mso-height-source:");
                buf.append("userset;");
            }
            buf.append("height:");
            buf.append(UnitConverter.toPoints((short)rowHeight));
            buf.append("pt");
        }

        if (colSpan > 1)
        {
            if (buf.length() > 0)
                buf.append(";");

            // An empty run of several cells becomes one td with a colspan; the mso-ignore entry
            // marks that span.
            buf.append("mso-ignore:colspan");
        }                

        if (buf.length() > 0)
            writer.write(" style='" + buf.toString() + "'");

        writer.write(">");
        
        // Close off the cell
        writer.write("</td>\n");
    }

    /**
     * Writes a cell, that is a cell that has content.
     */
    void writeCell(Writer writer, int level, boolean writeWidth, boolean writeHeight)
        throws IOException
    {
        HtmlStyleWriter styleWriter = context.getStyleWriter();
        // A floating image moves the class onto the inner td written by writeFloatingImage, so the
        // outer td leaves it out.
        boolean floating = drawing != null && drawing.isFloating();
        
        // Write out the opening tag        
        writer.write("<td");

        // Get the cell style
        if (styleIndex != context.getFlags() && !floating)
        {
            CssRule style = styleWriter.getCellStyle(styleIndex);
            if (style != null)
                writer.write(" class=" + style.getName());
        }

        // Write out the text direction
        if (format.getDirection() != 0)
        {
            writer.write(" dir=");
            // Any nonzero direction writes a dir attribute: RTL for this one constant and LTR for
            // any other value.
            if (format.getDirection() == 268435456)
                writer.write("RTL");
            else
                writer.write("LTR");
        }

        // If there is a floating image then use left alignment to protect
        // the image and add a span.
        if (floating)
        {
            writer.write(" align=left");
        }
        else if (content != null)
        {
            writeAlignAttr(writer);
        }
        
        // An anchored image, a span or an explicit request forces explicit sizing. Wrap text also
        // forces the width, since the width it uses comes from this cell or its span.
        boolean absolute = drawing != null && drawing.isAnchored();
        
        if (writeHeight || mergeArea != null || absolute)
        {
            writer.write(" height=" + UnitConverter.toPixels(height));
        }

        if (writeWidth || format.isWrapText() || mergeArea != null || absolute)
        {
            writer.write(" width=" + width);
        }
        
        // Spans of one row or one column write no rowspan or colspan attribute.
        if (mergeArea != null)
        {
            if (mergeArea.getColSpan() > 1)
                writer.write(" colspan=" + mergeArea.getColSpan());
            if (mergeArea.getRowCount() > 1)
                writer.write(" rowspan=" + mergeArea.getRowCount());
        }

        StringBuffer buf = new StringBuffer();
        if (writeHeight || mergeArea != null || absolute)
        {
            String pt1 = "height:";
            String pt2 = "pt";
            buf.append(pt1 + UnitConverter.toPoints((short)height) + pt2);
        }


        if (writeWidth || format.isWrapText() || mergeArea != null || absolute)
        {
            if (buf.length() > 0)
                buf.append(";");

            String pt1 = "width:";
            String pt2 = "pt";
            buf.append(pt1 + UnitConverter.widthToPoints(width, false) + pt2);
        }
        
        // Neighbour border suppression is applied after the size entries, so the style reads
        // height, then width, then borders.
        appendBorderStyles(buf, row, col);
        
        if (mergeArea != null)
        {
            // The spanning td takes its class from the top-left cell. When the bottom-right cell's
            // right or bottom border style or colour differs, that cell's border is written
            // explicitly so the far edges of the span match it.
            CcFormatCellFormat lastRowFmt = context.getBook().getCellFormat(
                mergeArea.getLastRow(), mergeArea.getLastCol());
            if (mergeArea.getColSpan() > 1)
            {
                if (format.getRightBorder() != lastRowFmt.getRightBorder() ||
                        format.getRightBorderColor() != lastRowFmt.getRightBorderColor())
                {
                    if(buf.length() > 0)
                        buf.append(";");
                    
                    buf.append("border-right:");
                    
                    buf.append(styleWriter.getFormatter().formatBorder(lastRowFmt.getRightBorder(), lastRowFmt.getRightBorderColor()));
                }
            }
                
            if (mergeArea.getRowCount() > 1)
            {
                if (format.getBottomBorder() != lastRowFmt.getBottomBorder() ||
                    format.getBottomBorderColor() != lastRowFmt.getBottomBorderColor())
                {
                    if(buf.length() > 0)
                        buf.append(";");
                    
                    buf.append("border-bottom:");
                    
                    buf.append(styleWriter.getFormatter().formatBorder(lastRowFmt.getBottomBorder(), lastRowFmt.getBottomBorderColor()));
                }
            }
            
        }

        // The mso-ignore span marker is skipped when the cell's own format is a merge cell. Spans
        // taken from an image anchor or from overflowing text on non-merge cells get it.
        if (mergeArea != null && !format.isMergeCell())
        {
            if (buf.length() > 0)
                buf.append(";");

            buf.append("mso-ignore:");

            if (mergeArea.getRowCount() > 1 && mergeArea.getColSpan() > 1)
                buf.append("colspan-rowspan");
            else if (mergeArea.getRowCount() > 1)
                buf.append("rowspan");
            else if (mergeArea.getColSpan() > 1)
                buf.append("colspan");
        }  

        if (buf.length() > 0)
            writer.write(" style='" + buf.toString() + "'");
        
        // A floating image gets top alignment, and no content attributes are written for any cell
        // that has a drawing. Content attributes are written only when there is no drawing.
        if (drawing != null)
        {
            if (drawing.isFloating())
                writer.write(" valign=top");
        }
        else if (content != null)
        {
            writer.write(content.getAttributes());
        }

        writer.write(">");
        
        // Write out the content for this cell        
        writeFloatingImage(writer, level + 1);
        
        // Close off the cell
        writer.write("</td>\n");        
    }

    /**
     * Write a floating image layout for the specified cell
     */
    private void writeFloatingImage(Writer writer, int level)
        throws IOException
    {
        // A floating image is written as an absolutely positioned span holding the image, offset
        // by its left and top margins. It is followed by a second span with a one-cell table that
        // repeats the cell's class, direction, size and spans around the text.
        if (drawing != null && drawing.isFloating())
        {
            // Floating images are written with a span of the image followed by
            // the cell itself sized just enough to contain it's contents.
            // Write out the image
            writer.write("<span style='");
            writer.write("mso-ignore:vglayout;");
            writer.write("position:absolute;");
            writer.write("z-index:1;");
            writer.write("margin-left:" + drawing.getLeftOffset() + "px;");
            writer.write("margin-top:" + drawing.getTopOffset() + "px;");
            writer.write("width:" + drawing.getImageWidth() + "px;");
            writer.write("height:" + drawing.getImageHeight() + "px'>\n");
            writer.write("<img width=" + drawing.getImageWidth());
            writer.write(" height=" + drawing.getImageHeight());
            writer.write(" src=\"");
            writer.write(context.getDocInfo().getImageUrl(drawing) + "\"></span>");
            writer.write("<span style='mso-ignore:vglayout2'>\n");
            writer.write("<table cellpadding=0 cellspacing=0>\n");
            writer.write("<tr>\n");
            writer.write("<td");
            
            // Unlike writeCell, this path does not check for a null style.
            if (styleIndex != context.getFlags())
            {
                CssRule style = context.getStyleWriter().getCellStyle(styleIndex);
                writer.write(" class=" + style.getName());
            }

            if (format.getDirection() != 0)
            {
                writer.write(" dir=");
                if (format.getDirection() == 268435456)
                    writer.write("RTL");
                else
                    writer.write("LTR");
            }
            writer.write(" height=" + UnitConverter.toPixels(height));
            writer.write(" width=" + width);
            if (mergeArea != null)
            {
                if (mergeArea.getColSpan() > 1)
                    writer.write(" colspan=" + mergeArea.getColSpan());
                if (mergeArea.getRowCount() > 1)
                    writer.write(" rowspan=" + mergeArea.getRowCount());
            }
        

            StringBuffer buf = new StringBuffer();            
            // Height and width are always written here, whatever the caller's flags.
            buf.append("height:" + UnitConverter.toPoints((short)height) + "pt");
            buf.append(";");
            buf.append("width:" + UnitConverter.widthToPoints(width, false) + "pt");

             if (mergeArea != null)
            {
                CcFormatCellFormat lastRowFmt = context.getBook().getCellFormat(
                    mergeArea.getLastRow(), mergeArea.getLastCol());
                if (mergeArea.getColSpan() > 1)
                {
                    if (format.getRightBorder() != lastRowFmt.getRightBorder() ||
                            format.getRightBorderColor() != lastRowFmt.getRightBorderColor())
                    {
                        if(buf.length() > 0)
                            buf.append(";");
                        
                        buf.append("border-right:");
                        
                        buf.append(context.getStyleWriter().getFormatter().formatBorder(
                            lastRowFmt.getRightBorder(), lastRowFmt.getRightBorderColor()));
                    }
                }
                    
                if (mergeArea.getRowCount() > 1)
                {
                    if (format.getBottomBorder() != lastRowFmt.getBottomBorder() ||
                        format.getBottomBorderColor() != lastRowFmt.getBottomBorderColor())
                    {
                        if(buf.length() > 0)
                            buf.append(";");
                        
                        buf.append("border-bottom:");
                        
                        buf.append(context.getStyleWriter().getFormatter().formatBorder(
                            lastRowFmt.getBottomBorder(), lastRowFmt.getBottomBorderColor()));
                    }
                }
                
            }
            
            // Here the merge border entries come before the neighbour suppression, the reverse of
            // writeCell's order.
            appendBorderStyles(buf, row, col);

            if (mergeArea != null && !format.isMergeCell())
            {
                if (buf.length() > 0)
                    buf.append(";");

                buf.append("mso-ignore:");

                if (mergeArea.getRowCount() > 1 && mergeArea.getColSpan() > 1)
                    buf.append("colspan-rowspan");
                else if (mergeArea.getRowCount() > 1)
                    buf.append("rowspan");
                else if (mergeArea.getColSpan() > 1)
                    buf.append("colspan");
            }
            
            if (buf.length() > 0)
                writer.write(" style='" + buf.toString() + "'");
            
            // If the cell uses the default style then write any explicit align attribute.
            if (content != null && styleIndex == context.getFlags())
            {
                // On the floating path the outer td already got align=left. The real alignment
                // reaches the inner cell only through this call, and only for the default style.
                writeAlignAttr(writer);
            }
            
            if (content != null)
                writer.write(content.getAttributes());

            writer.write(">");
        
            if (content != null)             
                writer.write(content.getDisplayText());

            writer.write("</td>\n");
            writer.write("</tr>\n");
            writer.write("</table>\n");
            writer.write("</span>\n");
        }
        else if (drawing != null && !drawing.isFloating())
        {
            // An image that is not floating and has a drawing uses the table layout. Its span was
            // already set from the image's anchor range.
            writeImageLayout(writer, level, drawing);            
        }
        else
        {
            // Just write the content
            if (content != null)
                writer.write(content.getDisplayText());
        }
    }    
 
    /**
     * Writes the specified image out using a table layout.
     */
    private void writeImageLayout(Writer writer, int level, ChartImage image)
        throws IOException
    {
        // The image is positioned with spacer cells in a table. The first row has one cell sized
        // to the left and top offsets. The middle row has an empty cell, the image and a right
        // spacer of getRightWidth. The last row has a cell of getBottomHeight. For offsets 10 and
        // 5, the first td is width=10 height=5.
        writer.write("<span style='");
        writer.write("mso-ignore:vglayout'>\n");
        writer.write("<table cellpadding=0 cellspacing=0>\n<tr>\n");
        writer.write("<td width=" + image.getLeftOffset());
        writer.write(" height=" + image.getTopOffset());
        writer.write("></td>\n</tr>\n<tr>\n<td></td>\n<td>\n<img");
        writer.write(" width=" + image.getImageWidth());
        writer.write(" height=" + image.getImageHeight());
        writer.write(" src=\"" + context.getDocInfo().getImageUrl(image));
        writer.write("\"></td>\n<td width=" + image.getRightWidth());
        writer.write("></td>\n</tr>\n<tr>\n<td height=" + image.getBottomHeight());
        writer.write("></td>\n</tr>\n</table></span>");
    }  
    
    /**
     * Check to see if this cell is blank. (contains no content)
     */
    boolean isBlank()
    {
        // A cell is blank only when it has no content, no drawing and no border on any side.
        // RowWriter.writeMergedCells joins neighbouring blank cells with the same style into one
        // spanning empty cell.
        if ((content == null) && (drawing == null)
            && hasNoBorders())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * @return the style index
     */
    short getStyleIndex()
    {
        return styleIndex;
    }    
    
    /**
     * @return the column of this cell
     */
    int getCol()
    {
        return col;
    }    
    
    /**
     * @return true if cell has no border.
     */
    private boolean hasNoBorders()
    {
        // Any nonzero value on any of the four sides counts as a border.
        if (format.getTopBorder() == 0 &&
                format.getRightBorder() == 0 &&
                format.getBottomBorder() == 0 && 
                format.getLeftBorder() == 0){
	        return true;
        }
        return false;
    }
}
