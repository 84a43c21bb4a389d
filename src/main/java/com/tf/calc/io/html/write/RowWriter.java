package com.tf.calc.io.html.write;

import com.tf.calc.io.html.HtmlStyleConstants;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.xcom.util.UnitConverter;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * This class writes out the HTML for a single row - Each row holds a list of cells. 
 */
public class RowWriter
    implements HtmlStyleConstants
{
    // Context info
    HtmlWriterContext context;
    
    /** The row style index.  */
    short styleIndex; 
    
    /**
     * Flag to indicate the type of row, cell and thus HTML layout
     */
    boolean mergedLayout;
    
    /**
     * The row
     */
    int row;

    /**
     *   The row height.   
     */     
    int height;
    
    /**
     * The cells found.
     */
    List cells;
 
    /**
     * Constructs the row.
     */
    RowWriter(HtmlWriterContext context, int row, boolean multiSheet, boolean top)
    {
        this.context = context;
        // multiSheet selects the merged layout, in which runs of blank cells are folded together.
        this.mergedLayout = multiSheet;
        this.row = row;
        

        cells = new ArrayList();

        // Set the row height
        if (row == -1)
            height = context.getBook().getDefaultRowHeight();
        else
            height = context.getBook().getRowHeight(row);
        
        initCells(top);
    }
    
    /**
     * Gets the cells for this row.
     */
    private void initCells(boolean top)
    {
        // Row -1 stands for a sheet with no rows. It takes the default row height and gets a
        // single default-style cell at (0, 0).
        if (row == -1)
        {
            // -- Create a default row if the sheet has no rows --//
            CellWriter cw = new CellWriter(context, 0, 0);
            cells.add(cw);

            // Set the default styleindex
            styleIndex = context.getFlags();
        }
        else
        {
            ActiveSheet sheet = context.getBook();
        
            styleIndex = sheet.getRowStyleIndex(row);      
            ShapeRegistry shapeReg = context.getSpanTable();
            
            // If we are creating merged layouts then it is possible to not to
            // create a row at all, when the row holds no merged region, no
            // data and no shapes.
            if (mergedLayout && top)
            {
                // A row is skipped only when no region crosses it, it has no cell data and it has
                // no shapes. It then keeps an empty cell list and isEmptyRow reports it.
                if (!spansColumn(row) && 
                    (sheet.getRowRecord(row) == null ||
                    sheet.getRowRecord(row).getCellData().getLength() == 0) 
                    && !shapeReg.hasShapesInRow(sheet.getDocument(), row))
                {
                    return;
                }                
            }
           
            // Create the cell list
            int first = context.getFirstCol();
            int last = context.getLastCol();            
            // Cells are created left to right, and each CellWriter registers its region in its
            // constructor. Covered columns to its right and covered cells in later rows are
            // therefore skipped. A region's own top-left cell is tested before that region exists.
            for (int c = first; c <= last; ++c)
            {
                if (!isMergedAt(row, c))
                {
                    CellWriter cw = new CellWriter(context, row, c);
                    cells.add(cw);
                }
            }
        }
    }
    
    /**
     * Checks to see if the specified cell is within a merge region.
     */
    private boolean isMergedAt(int row, int col)
    {
        // Linear scan over every registered region, repeated for each cell.
        List regions = context.getRegions();
        for (int i = 0; i < regions.size(); i++)
        {
            CcDocumentRowRange range = (CcDocumentRowRange)regions.get(i);
            if (range.contains(row, col))
                return true;
        }
        return false;
    }    
    
    /**
     * Writes a completely spanned row.
     */
    void writeSpannedRow(Writer writer, int level, int rowSpan, int rowHeight)
        throws IOException
    {
        // Writes one tr whose single td spans all exported columns, e.g. first column 2 and last
        // column 5 give colspan=4. With rowSpan > 1, mso-xlrowspan lets this tr stand for that
        // many sheet rows.
        HtmlStyleWriter styleWriter = context.getStyleWriter();
        
        writer.write("<tr");        
        // Get the cell style        
        if (styleIndex != context.getFlags())
            writer.write(" class=" + styleWriter.getCellStyle(styleIndex).getName());
        
        writer.write(" height=" + UnitConverter.toPixels(rowHeight));
        writer.write(" style='");

        // The userset test uses this row's own height, while the written height is rowHeight.
        if (height != context.getRowCount())
            writer.write("mso-height-source:userset;");

        String pt1 = "height:";
        String pt2 = "pt";
        writer.write(pt1 + UnitConverter.toPoints((short)rowHeight) + pt2);
        
        if (rowSpan > 1)
        {
            writer.write(";");
            writer.write("mso-xlrowspan:" + rowSpan);
        }

        writer.write("'>\n");

        // Write out an opening tag        
        writer.write("<td");
        
        writer.write(" height=" + UnitConverter.toPixels(rowHeight));
  
        writer.write(
                " colspan="
                + (context.getLastCol() - context.getFirstCol() + 1));

        writer.write(" style='");
        if (height != context.getRowCount())
        {
            // mso-height-source
            writer.write("mso-height-source:");            
            writer.write("userset;");            
        }
    
        
        writer.write(pt1 + UnitConverter.toPoints((short)rowHeight) + pt2);
        writer.write(";");
        writer.write("mso-ignore:colspan"); 
        writer.write("'>");
        
        // Write out the closing tag
        writer.write("</td>\n");

        // Write out an closing tag
        writer.write("</tr>\n");      
    }

    /**
     * Writes this row out as an HTML table row with cells.
     */
    void writeRow(Writer writer, int level, boolean writeWidth)
        throws IOException
    {
        HtmlStyleWriter styleWriter = context.getStyleWriter();
        
        // Output the TR tag     
        writer.write("<tr");
        
        if (styleIndex != context.getFlags())
            writer.write(" class=" + styleWriter.getCellStyle(styleIndex).getName());
        
        // Pixel attribute and point style carry the same height. mso-height-source:userset is
        // added only when height differs from context.getRowCount().
        writer.write(" height=" + UnitConverter.toPixels(height));
        writer.write(" style='");
        
        if (height != context.getRowCount())
            writer.write("mso-height-source:userset;");
        
        String pt1 = "height:";
        String pt2 = "pt'>\n";
        writer.write(pt1 + UnitConverter.toPoints((short)height) + pt2);

        if (mergedLayout)
            writeMergedCells(writer, level, writeWidth);
        else
            writeCells(writer, level, writeWidth);
 
        // Output the closing tr tag
        writer.write("</tr>\n");
    }
    
    /**
     * Writes all of the cells in this row.
     */
    private void writeCells(Writer writer, int level, boolean writeWidth)
        throws IOException
    {
        int size = cells.size();
        for (int i = 0; i < size; ++i)
        {
            CellWriter cell = (CellWriter)cells.get(i);
           
            // Only the first cell writes a height, which then sets the height of the whole row.
            cell.writeCell(writer, level + 1, writeWidth, i == 0);
        }
    }

    /**
     * Writes cells using a merged layout approach.
     */
    private void writeMergedCells(Writer writer, int level, boolean writeWidth)
        throws IOException
    {
        // Adjacent blank cells with the same style are written as a single
        // spanning empty cell.
        int sameCount = 0;
        // A run is flushed when a non-blank cell, a different style or a column gap interrupts it,
        // and once more after the loop. Covered cells are absent from the list, so a gap ends a
        // run. Blank cells at columns 3, 4 and 6 with one style give a td with colspan 2, then one
        // with colspan 1.
        CellWriter baseCell = null;
        boolean first = false;
        
        for (int c = 0; c < cells.size(); ++c)
        {
            CellWriter cell = (CellWriter)cells.get(c);
            if (cell.isBlank())
            {
                if (sameCount == 0)
                {
                    baseCell = cell;
                    // Records whether the run starts at index 0, since only that empty cell writes
                    // the row height.
                    first = (c == 0);
                    sameCount++;
                }
                else if (cell.getStyleIndex() == baseCell.getStyleIndex() &&
                         cell.getCol() == baseCell.getCol() + sameCount)
                {
                    sameCount++;
                }
                else
                {
                    baseCell.writeEmptyCell(writer, level + 1, sameCount, height, first);
                    first = false;                    
                    baseCell = cell;
                    sameCount = 1;
                }
            }
            else
            {
                if (baseCell != null && sameCount > 0)
                {
                    baseCell.writeEmptyCell(writer, level + 1, sameCount, height, first);
                    first = false;
                    baseCell = null;
                    sameCount = 0;
                }
                cell.writeCell(writer, level + 1, writeWidth, c == 0);
            }
        }
        if (baseCell != null)
        {
            baseCell.writeEmptyCell(writer, level + 1, sameCount, height, first);
        }
    }

    /**
     * @return The row height.
     */ 
    int getHeight()
    {
        return height;
    }

    /**
     * @return The layout flag - true indicates the row and cell layout differently.
     */
    boolean isMergedLayout()
    {
        return mergedLayout;
    }

    /**
     * Returns true if this row is devoid of any content.
     */
    boolean isEmptyRow()
    {
        ShapeRegistry shapeReg = context.getSpanTable();
        ActiveSheet sheet = context.getBook();

        
        // A row with no cells is empty only if it also has no shapes; row -1 always has one cell.
        if (cells.size() == 0 && !shapeReg.hasShapesInRow(sheet.getDocument(), row))
            return true;
        else
            return false;
    }
    
    /**
     * Returns the DEFAULT style index for this row.
     */
    short getStyleIndex()
    {
        return styleIndex;
    }

    /**
     * @return the index of this row
     */
    int getRow()
    {
        return row;
    }
    
    /**
     * @return true if a merged region includes the specified row
     */
    boolean spansColumn(int row)
    {
        // Sees only the regions registered so far. Called from initCells before this row's cells
        // exist, these come from earlier rows.
        List regions = context.getRegions();
        if (regions != null && regions.size() > 0)
        {
            for (int i = 0; i < regions.size(); i++)
            {
                CcDocumentRowRange range = (CcDocumentRowRange)regions.get(i);
                if (range.containsRow(row))
                    return true;
            }
        }
        return false;
    }

}
