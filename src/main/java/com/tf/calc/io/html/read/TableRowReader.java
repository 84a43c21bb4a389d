/*
 * Reads one tr element: it takes the row height and an mso-xlrowspan count, creates a
 * TableCellReader for each td, and passes loose text up to the owning TableHandler. Each cell
 * starts from its own clone of the table's style, and getColumnCount sums the cells' colspans to
 * give the row's width.
 */
package com.tf.calc.io.html.read;

import java.util.ArrayList;
import java.util.List;

public class TableRowReader extends BaseTagHandler
{

    private int height;

    private List cells;

    private int rowspan;

    private TableHandler table;

    public TableRowReader(StyleContext context, TableHandler table)
    {
        super(context);
        this.table = table;
        cells = new ArrayList();
        rowspan = 1;
    }

    public void applyAttributes(List attrs)
    {
        super.applyAttributes(attrs);
        // height must be a plain integer; "20px" fails to parse and the height stays as it was.
        String attr = getAttribute(attrs, "height");
        if (attr != null) {
            try {
                height = Integer.parseInt(attr);
            } catch (NumberFormatException e) {
                // keep the current height
            }
        }
        // mso-xlrowspan overrides the default of 1. Non-numeric rowspan values make parseInt
        // throw.
        attr = style.getProperty("mso-xlrowspan:");
        if (attr != null)
            rowspan = Integer.parseInt(attr);
    }

    protected boolean handleOpenTag(String tag, List attrs)
    {
        if (tag.equalsIgnoreCase("td"))
        {
            // Each td gets its own clone() of the table style as its starting point.
            child = new TableCellReader(context, (CellStyle)table.getStyle().clone());
            cells.add(child);
            return false;
        } else
        {
            return super.handleOpenTag(tag, attrs);
        }
    }

    public String getTagName()
    {
        return "tr";
    }

    public int getHeight()
    {
        return height;
    }

    public int getRowspan()
    {
        return rowspan;
    }

    public int getColumnCount()
    {
        // For cells with colspans 1, 3 and 1 this returns 5.
        int s = 0;
        for (int a = 0; a < cells.size(); a++)
            s += ((TableCellReader)cells.get(a)).getColspan();

        return s;
    }

    public List getCells()
    {
        return cells;
    }

    protected void appendText(String text)
    {
        // Rows keep no text of their own: text between cells goes to the table, and getText
        // returns null.
        table.appendText(text);
    }

    protected String getText()
    {
        return null;
    }
}
