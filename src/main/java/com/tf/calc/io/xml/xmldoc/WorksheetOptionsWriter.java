/*
 * Writes the WorksheetOptions element for a sheet, holding its page, view, pane and display
 * settings. writeWorksheetOptions calls a fixed sequence of helpers, and each one writes its child
 * only when the sheet departs from a default; the exceptions are the two protection helpers, which
 * always write false. Children are indented one space deeper than the container, and the order of
 * the calls sets the order of the elements in the output.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.PageSetup;
import com.tf.ccdoc.RangeList;

/**
 * Write an xml object to represent style 'options' information about the specified worksheet.
 */
public class WorksheetOptionsWriter implements XmlElementWriter {
	static public void writeWorksheetOptions(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		// The unprefixed xmlns declaration places every unprefixed child element in the excel
		// namespace.
		xmlWriter.startElement(prefix, "WorksheetOptions", worksheetOptionsAttributes(), true, true);
		
		writePageLayout(xmlWriter, prefix + " ", actSheet);
		writePrintScale(xmlWriter, prefix + " ", actSheet);
		// Only the hidden state is passed, so a HiddenSheet child appears only for hidden sheets.
		writeFlagIf(xmlWriter, prefix + " ", 
				actSheet.isHidden()); // HiddenSheet;
		writeZoomLevel(xmlWriter, prefix + " ", actSheet);
		writeSelected(xmlWriter, prefix + " ", actSheet);
		writeDisplayFlags(xmlWriter, prefix + " ", actSheet);
		writeFreezeSettings(xmlWriter, prefix + " ", actSheet);
		writeTopRow(xmlWriter, prefix + " ", actSheet);
		writeLeftColumn(xmlWriter, prefix + " ", actSheet);
		writeScrollOptions(xmlWriter, prefix + " ", actSheet);
		writeViewMode(xmlWriter, prefix + " ", actSheet);
		writeSelection(xmlWriter, prefix + " ", actSheet);
		writePaneSplit(xmlWriter, prefix + " ", actSheet);
		writeProtectionOptions(xmlWriter, prefix + " ", actSheet);
		writeGridlines(xmlWriter, prefix + " ", actSheet);
		
		xmlWriter.endElement(prefix, "WorksheetOptions", true);
	}
	
	// Create a new <WorksheetOptions> element with the xmlns attribute.
	static private XmlAttribute[] worksheetOptionsAttributes() {
		XmlAttribute[] attrs = new XmlAttribute[1];
		attrs[0] = new XmlAttribute("xmlns", "urn:schemas-microsoft-com:office:excel");
		return attrs;
	}
	
	static private void writePageLayout(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		PageSetup pageSetup = actSheet.getPageSetup(); 
		
		PageSetupWriter.writePageSetup(xmlWriter, prefix, actSheet, pageSetup);
		
		// FitToPage
		if (pageSetup.isFitToPage()) {
			// FitToPage follows the PageSetup element, which may itself be skipped when the setup
			// is default.
			writeEmptyElement(xmlWriter, prefix, "FitToPage");
		}
	}
	
	static private void writePrintScale(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		PageSetup pageSetup = actSheet.getPageSetup();
		
		// Only write print items if they aren't left as defaults.
		if (pageSetup.getPaperSize() != PageSetup.DEFAULTS.getPaperSize() ||
			pageSetup.getScale() != 100 ||
			pageSetup.isFitToPage())
			
		{
			// Print is written when the paper size differs from PageSetup.DEFAULTS, when the scale
			// is not 100 percent, or when fit-to-page is on.
			PrintWriter2.writePrint(xmlWriter, prefix, actSheet);
		}
	}
	
	
	static private void writeFlagIf(XmlWriter xmlWriter, String prefix, boolean flag) {
		if (flag) {
			HiddenSheetWriter.write(xmlWriter, prefix, flag);
		}
	}
	
	static private void writeZoomLevel(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		// 100 percent counts as the default, so a sheet at 100 writes no Zoom, while one at 75
		// writes Zoom 75.
		if (actSheet.getZoomPercent() != 100) {
			ZoomWriter.writeZoom(xmlWriter, prefix, actSheet.getZoomPercent());
		}
	}
	
	static private void writeSelected(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		// Only the book's active sheet is marked Selected.
		if (actSheet.getBook().getActiveSheetIndex() == actSheet.getSheetIndex()) {
			SelectedWriter.writeSelected(xmlWriter, prefix);
		}
	}
	
	
	static private void writeDisplayFlags(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		if (actSheet.isFreezePanes()) {
			FreezePanesWriter.writeFreezePanes(xmlWriter, prefix);
		}
		
		if (actSheet.isFrozenNoSplit()) {
			FrozenNoSplitWriter.writeFrozenNoSplit(xmlWriter, prefix);
		}
	}
	
	static private void writeFreezeSettings(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		if (actSheet.getTopRowVisible() != 0) {
			TopRowVisibleWriter.write(xmlWriter, prefix, actSheet.getTopRowVisible());
		}
		
		if (actSheet.getLeftColumnVisible() != 0) {
			LeftColumnVisibleWriter.write(xmlWriter, prefix, actSheet.getLeftColumnVisible());
		}
	}
	
	static private void writeTopRow(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		int topRow = actSheet.getSplitHorizontal();
		if (topRow != 0) {
			// For a split window the position is converted to twips before it is written;
			// otherwise the value is written unchanged, and 0 writes nothing.
			if (actSheet.isSplit()) {
				topRow = (int) XmlFormatUtil.toTwips(topRow);
			}
			SplitHorizontalWriter.writeSplitHorizontal(xmlWriter, prefix, topRow);
		}
	}
	
	static private void writeLeftColumn(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		int leftCol = actSheet.getSplitVertical();
		if (leftCol != 0) {
			// Applies the same conversion rule as writeTopRow, here to the vertical split.
			if (actSheet.isSplit()) {
				leftCol = (int) XmlFormatUtil.toTwips(leftCol);
			}				
			SplitVerticalWriter.writeSplitVertical(xmlWriter, prefix, leftCol);
		}
	}
	
	static private void writeScrollOptions(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		// The bottom and right pane scroll positions are written only when panes are frozen or
		// split, so they are skipped otherwise even if they are nonzero.
		if (actSheet.isFreezePanes() || actSheet.isSplit()) {
			if (actSheet.getTopRowBottomPane() != 0) {
				TopRowBottomPaneWriter.write(xmlWriter, prefix, actSheet.getTopRowBottomPane());
			}
			
			if (actSheet.getLeftColumnRightPane() != 0) {
				LeftColumnRightPaneWriter.write(xmlWriter, prefix, actSheet.getLeftColumnRightPane());
			}
		}
	}
	
	static private void writeViewMode(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		// Active pane 3 is treated as the default and is not written.
		if (actSheet.getActivePane() != 3) {
			ActivePaneWriter.write(xmlWriter, prefix, actSheet.getActivePane());
		}
	}
	
	static private void writeSelection(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		RangeList rangeList = actSheet.getSelection();
			
		// If cursor position has been touched in some way, write a <Panes> tag.
		if  (actSheet.isSplit() ||
			actSheet.isFreezePanes() ||
			(rangeList.getActiveRow() != 0) || 
			(rangeList.getActiveColumn() != 0)) {
			
			// Panes is written when the window is split or frozen, or when the active cell is
			// anywhere other than row 0, column 0.
			PanesWriter.writePanes(xmlWriter, prefix, actSheet);
		}
	}
	
	static private void writePaneSplit(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		// This always writes ProtectObjects as false, whatever the sheet; writeProtectionOptions
		// does the same for ProtectScenarios.
		ProtectObjectsWriter.writeProtectObjects(xmlWriter, prefix, false);
	}

	
	static private void writeProtectionOptions(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		ProtectScenariosWriter.writeProtectScenarios(xmlWriter, prefix, false);
	}
	
	static private void writeGridlines(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet) {
		// Gridline color index 56 is treated as the default and left out; any other index is
		// written as its number.
		if (actSheet.getGridlineColorIndex() != 56) {
			writeValueElement(xmlWriter, prefix, "GridlineColorIndex", String.valueOf(actSheet.getGridlineColorIndex()));
		}

		// Each remaining flag writes an empty element only when the sheet departs from the default
		// display, in which gridlines, zeros, headings and outline are shown and formulas are not.
		if (actSheet.isShowGridlines() == false) {
			writeEmptyElement(xmlWriter, prefix, "DoNotDisplayGridlines");
		}
				
		if (actSheet.isShowFormulas()) {
			writeEmptyElement(xmlWriter, prefix, "DisplayFormulas");
		}
		
		// DoNotDisplayZeros
		if (actSheet.isShowZeros() == false) {
			writeEmptyElement(xmlWriter, prefix, "DoNotDisplayZeros");
		}
		
		if (actSheet.isShowHeadings() == false) {
			writeEmptyElement(xmlWriter, prefix, "DoNotDisplayHeadings");
		}
		
		if (actSheet.isShowOutline() == false) {
			writeEmptyElement(xmlWriter, prefix, "DoNotDisplayOutline");
		}
	}
	
	static private void writeEmptyElement(XmlWriter xmlWriter, String prefix, String name) {
		// Each flag is written with one startElement call, with no attributes and no matching
		// endElement.
		xmlWriter.startElement(prefix, name, null, false, true);
	}
	
	static private void writeValueElement(XmlWriter xmlWriter, String prefix, String name, String value) {
		xmlWriter.writeTextElement(prefix, name, null, value);
	}
}
