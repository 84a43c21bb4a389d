package com.tf.calc.io.html.write;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;

/**
 * The spreadsheet XML of one exported sheet: its entry in the workbook XML (inline or linked to
 * its page) and the worksheet options written into the page of the sheet.
 */
public class TabStripFormat {

	private final CalcBook workbook;
	private final ActiveSheet sheet;
	private final boolean active;

	public TabStripFormat(CalcBook workbook, ActiveSheet sheet, boolean active) {
		this.workbook = workbook;
		this.sheet = sheet;
		this.active = active;
	}

	public ActiveSheet getSheet() {
		return sheet;
	}

	public boolean isActive() {
		return active;
	}

	/** The sheet's entry with its options inline. */
	public String buildSheet() {
		StringBuffer sb = new StringBuffer();
		sb.append("<x:ExcelWorksheet>\n");
		appendName(sb);
		appendOptions(sb);
		sb.append("</x:ExcelWorksheet>\n");
		return sb.toString();
	}

	/** The sheet's entry linked to its page. */
	public String buildLinkedSheet(String href) {
		StringBuffer sb = new StringBuffer();
		sb.append("<x:ExcelWorksheet>\n");
		appendName(sb);
		sb.append("<x:WorksheetSource HRef=\"").append(escape(href)).append("\"/>\n");
		sb.append("</x:ExcelWorksheet>\n");
		return sb.toString();
	}

	/** The XML written into the page of the sheet. */
	public String getXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<x:WorksheetOptions>\n");
		appendOptionValues(sb);
		sb.append("</x:WorksheetOptions>\n");
		return sb.toString();
	}

	private void appendName(StringBuffer sb) {
		sb.append("<x:Name>").append(escape(sheet.getName())).append("</x:Name>\n");
	}

	private void appendOptions(StringBuffer sb) {
		sb.append("<x:WorksheetOptions>\n");
		appendOptionValues(sb);
		sb.append("</x:WorksheetOptions>\n");
	}

	private void appendOptionValues(StringBuffer sb) {
		sb.append("<x:DefaultRowHeight>").append(sheet.getDefaultRowHeight()).append("</x:DefaultRowHeight>\n");
		if (active) {
			sb.append("<x:Selected/>\n");
		}
		sb.append("<x:ProtectContents>False</x:ProtectContents>\n");
		sb.append("<x:ProtectObjects>False</x:ProtectObjects>\n");
		sb.append("<x:ProtectScenarios>False</x:ProtectScenarios>\n");
	}

	static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
