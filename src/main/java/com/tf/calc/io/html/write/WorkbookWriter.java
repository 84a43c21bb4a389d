package com.tf.calc.io.html.write;

import com.tf.calc.CalcPreferences;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.xcom.util.UnitConverter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * writes workbook data and contains sheets
 */
public class WorkbookWriter {

	/**
	 * Holds one TabStripFormat per exported sheet, in sheet order. activeIndex is the slot of the
	 * active sheet.
	 */
	private TabStripFormat[] worksheets;
	private int activeIndex;
	
	/**
	 * This code calcurates the numbers of sheets of html calc, adds sheet,
	 * and specifies the index of active sheet; 
	 * @param workbook
	 */
	public WorkbookWriter(CalcBook workbook) {
		activeIndex = workbook.getActiveSheetIndex(); // specifies the index of active sheet
		worksheets = new TabStripFormat[workbook.getSheetCount()]; // the numbers of sheet of html calc
		for (int i = 0; i < workbook.getSheetCount(); i++) {
			// Only the sheet whose index equals activeIndex is flagged active.
			worksheets[i] = new TabStripFormat(workbook, workbook.getSheet(i), activeIndex == i);
		}
	}
	
	/**
	 * Single-sheet export flags the given sheet active. activeIndex stays 0, which is its only
	 * slot.
	 */
	public WorkbookWriter(CalcBook workbook, ActiveSheet activeSheet) {
		this.worksheets = new TabStripFormat[1];
		worksheets[0] = new TabStripFormat(workbook, activeSheet, true);
	}
	
	/**
	 * initialize windows settings , and return it has String
	 */
	private String writeWindowSettings(DocumentInfo info) {
	    // If several elements report type 1, the last one wins. With null info, no stylesheet link
	    // is written.
	    List styleSheets = null;
	    HtmlElement styleSheet = null;
		if(info != null){
			styleSheets = info.getElements();
			for (int j = 0; j < styleSheets.size(); j++) {
				if (((HtmlElement) (styleSheets.get(j))).getType() == 1) {
					styleSheet = (HtmlElement) styleSheets.get(j);
				}
			}
		}

		StringWriter stringWriter = new StringWriter();
		if (styleSheet != null) {
			// apply a stylesheet
			stringWriter.write(new StringBuffer().append("<x:Stylesheet HRef=\"")//$NON-NLS-1$
					.append(info.getBasePath())
					.append(styleSheet.getFileName())
					.append("\"/>\n").toString());//$NON-NLS-1$
		}

		//
		// windows setting imformation
		//
		stringWriter.write(new StringBuffer().append("<x:WindowHeight>")//$NON-NLS-1$
				  .append(UnitConverter.toTwips(CalcPreferences.getFrameHeight()))
				  .append("</x:WindowHeight>\n").toString());//$NON-NLS-1$
		stringWriter.write(new StringBuffer().append("<x:WindowWidth>")//$NON-NLS-1$
				  .append(UnitConverter.toTwips(CalcPreferences.getFrameWidth()))
				  .append("</x:WindowWidth>\n").toString());//$NON-NLS-1$
		stringWriter.write(new StringBuffer().append("<x:WindowTopX>")//$NON-NLS-1$
				  .append(UnitConverter.toTwips(CalcPreferences.getFrameX()))
				  .append("</x:WindowTopX>\n").toString());//$NON-NLS-1$
		stringWriter.write(new StringBuffer().append("<x:WindowTopY>")//$NON-NLS-1$
				  .append(UnitConverter.toTwips(CalcPreferences.getFrameY()))
				  .append("</x:WindowTopY>\n").toString());//$NON-NLS-1$

		// ActiveSheet is emitted only together with a stylesheet link, so buildWorkbook never
		// writes it.
		if (styleSheet != null) {
			stringWriter.write(new StringBuffer().append("<x:ActiveSheet>")//$NON-NLS-1$
					  .append(activeIndex)
					  .append("</x:ActiveSheet>\n").toString());//$NON-NLS-1$
		}

		stringWriter.write("<x:ProtectStructure>False</x:ProtectStructure>\n");//$NON-NLS-1$
		stringWriter.write("<x:ProtectWindows>False</x:ProtectWindows>\n");//$NON-NLS-1$
	
		// Closing a StringWriter has no effect, so the null return is not reached in practice.
		try {
			stringWriter.close();
		} catch (Exception e) {
			return null;
		}
		
		return stringWriter.toString();
	}
	
	 /**
	   *    add sheet and windows settings info
	   *    @return String
	   * */
	public String buildWorkbook() {
		
		StringWriter stringWriter = new StringWriter();
		PrintWriter printer = new PrintWriter(stringWriter);

		stringWriter.write("<x:ExcelWorkbook>\n");//$NON-NLS-1$
		stringWriter.write("<x:ExcelWorksheets>\n");//$NON-NLS-1$
		
		// iterate nSheet time
		for (int i = 0; i < worksheets.length; i++){
			// Each sheet's data is embedded inline here. buildWorkbookWithSheets links the sheets
			// to files instead.
			stringWriter.write(worksheets[i].buildSheet());
		}
		stringWriter.write("</x:ExcelWorksheets>\n");//$NON-NLS-1$

		/* windows settings */
		stringWriter.write(writeWindowSettings(null));
		stringWriter.write("</x:ExcelWorkbook>\n");//$NON-NLS-1$
		printer.close();
		return stringWriter.toString();
	}
	
	
	/**
	 * Builds the workbook data, linking each sheet to its file.
	 */
	public String buildWorkbookWithSheets(DocumentInfo info, String[] filenames) {
	
		StringWriter stringWriter = new StringWriter();
		PrintWriter printer = new PrintWriter(stringWriter);

		stringWriter.write("<x:ExcelWorkbook>\n");//$NON-NLS-1$
		stringWriter.write("<x:ExcelWorksheets>\n");//$NON-NLS-1$
		
		// iterate nSheet time
		for (int i = 0; i < worksheets.length; i++){
			// info must not be null. filenames must have at least one entry per sheet, matched by
			// position. The base path is joined without a separator, so it must end with one.
			stringWriter.write(worksheets[i]
			       .buildLinkedSheet(new StringBuffer()
			             .append(info.getBasePath())
			             .append(filenames[i]).toString()));
		}
		stringWriter.write("</x:ExcelWorksheets>\n");//$NON-NLS-1$

		/* windows settings */
		stringWriter.write(writeWindowSettings(info));
		stringWriter.write("</x:ExcelWorkbook>\n");//$NON-NLS-1$
		printer.close();
		return stringWriter.toString();
	}
	
	public TabStripFormat getSheet(int index){
	    // An index past the end returns null, while a negative index throws.
	    if (index < worksheets.length){
	        return worksheets[index];
	    }
	    return null;
	}
}
