/*
 * Colors cell references in the formula being typed in the cell editor. setRanges stores the
 * colored character ranges, and highlightReferences uses them. It first resets all editor text to
 * the active cell's font color, then paints each range in its own color. The painting always
 * reflects whichever ranges were set last.
 */
package com.tf.calc.view.reference;

import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.control.text.ColoredRange;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;

import java.awt.Color;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class FormulaHighlighter {
	private CalcSheetView calcView;
	/**
	 * Colored character ranges to paint. When this is null, highlightReferences returns without
	 * changing any text.
	 */
	ColoredRange[] ranges;
	 
	public FormulaHighlighter(CalcSheetView calcView) {
	    this.calcView = calcView;
	 }
 	
	public final void setRanges(ColoredRange[] ranges){
	    this.ranges = ranges;
	 }


	public void highlightReferences(String text) {
		CaretTextComponent textComponent = this.calcView.getSheetView().getCellEditor().getTextComponent();
		
		CcFormatCellFormat format = calcView.getActiveSheet().getCellFormat(calcView.getActiveSheet().getSelection().getActiveRow(), calcView.getActiveSheet().getSelection().getActiveColumn());
		
		// default text color of the current cell
		CellFormat cellFormat = calcView.getActiveSheet().getFont(format);	
		Color color = new Color(cellFormat.getColor());
		
		if (textComponent.getText() == null) {
			return;
		}
		if (this.ranges == null) {
			return;
		}
		
		StyledDocument document = (StyledDocument) textComponent.getDocument();
		SimpleAttributeSet set = new SimpleAttributeSet();
		
		StyleConstants.setForeground(set, color);
	    // Resetting the whole text first clears colors left over from a previous set of ranges.
	    // The false flag merges the foreground into the existing attributes instead of replacing
	    // them.
	    document.setCharacterAttributes(0, textComponent.getText().length(), set, false);

		for (int i = 0; i < this.ranges.length; i++) {
			StyleConstants.setForeground(set, this.ranges[i].getColor());
			// Range ends are inclusive, so the length is end - start + 1. For example, start 1 and
			// end 2 color two characters.
			document.setCharacterAttributes(this.ranges[i].getStart(), (this.ranges[i].getEnd() - this.ranges[i].getStart()) + 1, set, false);
		}
	}
}
