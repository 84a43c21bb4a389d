package com.tf.calc.io.html.read;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>HtmlHandler</code> implementation for the &lt;table&gt; tag
 */
public class TableHandler extends BaseTagHandler {

	private List columns;
	private List rows;
	private List textParts;
	/**
	 * When false, tr tags are not turned into rows. The comment "if supportMisalignedColumns"
	 * clears the flag and "endif" sets it again.
	 */
	private boolean supportMisaligned = true;

	/**
	 * ctor
	 * @param context
	 */
	public TableHandler(StyleContext context) {
        super(context);
    }

	/**
	 * handle col, tr
	 */
	protected boolean handleOpenTag(String tagName, List attributes) {
        // There is no open-child check here. A col or tr that the current child does not consume
        // replaces that child, so an unclosed row ends when the next row starts.
        if(tagName.equalsIgnoreCase("col")) {
            if(columns == null) {
            	columns = new ArrayList();
            }
            child = new ColHandler(context);
            columns.add(child);
            return false;
        }
        else if(supportMisaligned && tagName.equalsIgnoreCase("tr")) {
            if(rows == null) {
            	rows = new ArrayList();
            }
            child = new TableRowReader(context, this);
            rows.add(child);
            return false;
        }
        else {
        	return super.handleOpenTag(tagName, attributes);
        }
    }

	protected void resolveStyle(List attributes) {
        // The base style is resolved first, so style is non-null before the borders are set.
        super.resolveStyle(attributes);
        applyBorder(attributes);
    }

    private void applyBorder(List attributes) {
    	String border = getAttribute(attributes, "border");
    	if(border != null) {
    		try {
    			int bwidth = Integer.parseInt(border);
    			// Only positive integer widths are applied. Zero, negative and non-numeric values
    			// leave the style unchanged.
    			if(bwidth > 0) {
    				style.setAllBorders(bwidth);
    			}
    		}
    		catch(Exception e) {
    		    // unable to process border width for some reason...
    		}
    	}
    }

	/**
	 * handle text
	 */
	public void handleText(String text) {
        if(child != null) {
            child.handleText(text);
        }
        else {
            appendText(text);
        }
	}

	public void handleComment(String text) {
        if(child != null) {
            child.handleComment(text);
        }
        else if(text.equals("if supportMisalignedColumns")) {
        	supportMisaligned = false;
        }
        else if(text.equals("endif")) {
        	supportMisaligned = true;
        }

    }

    /* (non-Javadoc)
	 * @see com.tf.calc.io.html.read.HtmlHandler#getTagName()
	 */
	public String getTagName() {
		return "table";
	}

	/**
	 * @return the sum of the row spans of all rows in the table
	 */
	public int getTotalWidth() {
		int total = 0;
		// rows stays null until the first tr, so call this only after at least one row has been
		// read.
		for (int i = 0; i < rows.size(); i++) {
			total += ((TableRowReader)rows.get(i)).getRowspan();
		}
		return total;
	}

	/**
	 * @return the maximum number of columns in any single row of the table
	 */
	public int getMaxColumns() {
		int max = 0;
		for (int i = 0; i < rows.size(); i++) {
			max = Math.max(max, ((TableRowReader)rows.get(i)).getColumnCount());
		}
		return max;
	}

	/**
	 * @return a <code>List</code> of all of the <code>ColHandler</code> elements in this table
	 */
	public List getColumns() {
		return columns;
	}

	/**
	 * @return a <code>List</code> of all of the <code>TableRowReader</code> elements in this table
	 */
	public List getRows() {
		return rows;
	}

	/**
	 * Each text run is kept, unlike in div and span, where the last run replaces the earlier ones.
	 */
	protected void appendText(String text) {
		if(textParts == null) {
			textParts = new ArrayList(3);
		}
		textParts.add(decodeText(text));
	}

	protected String getText() {
		StringBuffer buffer = null;
		if(textParts != null) {
			buffer = new StringBuffer();
			for (int i = 0; i < textParts.size(); i++) {
				String part = (String)textParts.get(i);
				buffer.append(part);
			}
		}
		// Gives "" rather than null when there is no text.
		return buffer==null ? "" : buffer.toString();
	}
}
