package com.tf.ccfilter;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.PageSetup;
import com.tf.ccdoc.SectionContent;
import com.tf.ccdoc.SectionTarget;

/**
 * The header (0) or footer (1) of a sheet's page setup as one string: the stored code form
 * ("&amp;LPage &amp;P&amp;CTitle") or, with display true, the text as printed.
 */
public class HeaderFooterFormatter {

	public static final int HEADER = 0;
	public static final int FOOTER = 1;

	private final ActiveSheet sheet;
	private final int which;
	private final boolean display;

	public HeaderFooterFormatter(ActiveSheet sheet, int which, boolean display) {
		this.sheet = sheet;
		this.which = which;
		this.display = display;
	}

	/** The text, or null when the sheet has no such header or footer. */
	public String getText() {
		if (sheet == null) {
			return null;
		}
		PageSetup setup = sheet.getPageSetup();
		if (setup == null) {
			return null;
		}
		SectionTarget target = which == FOOTER ? setup.getFooter() : setup.getHeader();
		if (target == null || target.isEmpty()) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		append(sb, 'L', target.getLeft(), target);
		append(sb, 'C', target.getCenter(), target);
		append(sb, 'R', target.getRight(), target);
		return sb.length() == 0 ? null : sb.toString();
	}

	private void append(StringBuffer sb, char code, SectionContent[] section, SectionTarget target) {
		if (section == null || section.length == 0) {
			return;
		}
		if (display) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			for (int i = 0; i < section.length; i++) {
				sb.append(SectionContent.toText(target.getBook(), section[i], false));
			}
		} else {
			sb.append('&').append(code).append(SectionContent.toCode(section));
		}
	}
}
