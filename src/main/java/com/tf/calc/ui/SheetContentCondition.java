/*
 * Enabled only when the active frame's book has at least one sheet with content; the loop returns
 * true at the first such sheet, and false with no active frame or zero sheets.
 */
package com.tf.calc.ui;

import com.tf.calc.doc.CalcDocument;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;

public class SheetContentCondition extends ActionBinding {
	
	public static final ActionBinding INSTANCE = new SheetContentCondition();
	
	private SheetContentCondition() {
		
	}
	
	@Override
	public boolean isEnabled() {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null) {
			return false;
		} else {
			// The cast gives access to the sheets, so the active frame's book must be a
			// CalcDocument.
			CalcDocument book = (CalcDocument) frame.getBook();
			for (int i = 0; i < book.getSheetCount(); i++) {
				if (book.getSheet(i).hasContent()) {
					return true;
				}
			}
			return false;
		}
	}
}
