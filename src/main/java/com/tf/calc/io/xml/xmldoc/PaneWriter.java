package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Writes a <Pane> element to indicate the active pane and the cursor position for that pane.
 */
public class PaneWriter implements XmlElementWriter {
	static public void writePane(XmlWriter xmlWriter, String prefix, int paneNumber, 
							int activeRow, int activeCol, String rangeSelection) {
		// 'ActiveRow' and 'ActiveCol' are not allowed to be negative.
			xmlWriter.startElement(prefix, "Pane", null, true, true);
			
			ActivePaneWriter2.writePaneNumber(xmlWriter, prefix, paneNumber);
			if (activeRow > 0) {
				ActiveRowWriter.write(xmlWriter, prefix + " ", activeRow);
			}
			if (activeCol > 0) {
				ActiveColumnWriter.write(xmlWriter, prefix + " ", activeCol);
			}
			if (rangeSelection != null) {
				RangeSelectionWriter.writeRangeSelection(xmlWriter, prefix + " ", rangeSelection);
			}
			
			xmlWriter.endElement(prefix, "Pane", true);
	}

}
