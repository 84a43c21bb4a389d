package com.tf.ccdoc;

import com.tf.xcom.ccformat.format.FormatList;
import com.tf.xcom.cctext.TextPosition;

/** Moves rich text runs from one book to another: their font indices are mapped to the target's font table. */
public final class TextPositionConverter {

	private TextPositionConverter() {
	}

	/**
	 * The runs with font indices of target; fonts the target lacks are added to it. Returns null
	 * when nothing needs converting (same book or no runs).
	 */
	public static TextPosition[] convert(CalcBook source, CalcBook target, TextPosition[] positions) {
		if (positions == null || source == null || target == null || source == target) return null;
		FormatList from = source.getFonts();
		FormatList to = target.getFonts();
		if (from == null || to == null) return null;
		TextPosition[] res = new TextPosition[positions.length];
		for (int i = 0; i < positions.length; i++) {
			TextPosition p = positions[i];
			if (p == null) continue;
			int index = p.getFontIndex();
			short mapped = (short) index;
			if (index >= 0 && index < from.size()) {
				Object font = from.get(index);
				int t = to.indexOf(font);
				if (t < 0) t = to.add(font);
				mapped = (short) t;
			}
			res[i] = new TextPosition(p.getStart(), mapped);
		}
		return res;
	}
}
