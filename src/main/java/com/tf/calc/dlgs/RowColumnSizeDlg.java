/*
 * Asks for one size and applies it to the sheet: row height for the selected rows, column width
 * for the selected columns, or the standard column width, chosen by the mode given to the
 * constructor. The mode picks the layout file, the input field and the limits; the constructor
 * then shows the initial value and turns on range checking. OK runs applyValue, which validates
 * the text through readValue, records an undoable edit for row and column changes, and hides rows
 * or columns when the size is zero. Rejected input shows a message and keeps the dialog open.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.RowColumnUndoEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.doc.ColumnEditor;
import com.tf.calcedit.undo.UndoableSelectionEdit;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ColumnFormat;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.drawing.DrawingShape;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JTextField;

public class RowColumnSizeDlg extends BaseDialog {
	private JTextField valueField;
	private CalcWindow calcWindow;
	
	
	
	
	private static final double MAX_ROW_HEIGHT = 409.5;
	private static final double MIN_ROW_HEIGHT = 0;
	private static final double MAX_COLUMN_WIDTH = 255;
	private static final double MIN_COLUMN_WIDTH = 0;
	private static final double MAX_STANDARD_WIDTH = 255;
	public static final int MODE_ROW = 0;
	public static final int MODE_COLUMN = 1;
	public static final int MODE_STANDARD = 2;
	/**
	 * Steps are in hundredths: 25 snaps column widths to multiples of 0.25 and 75 snaps row
	 * heights to multiples of 0.75.
	 */
	public static final double COLUMN_STEP = 25;
	public static final double ROW_STEP = 75;

	/**
	 * Marks a rejected entry: readValue sets value to it, applyValue then returns without closing,
	 * and refreshText shows it as an empty field.
	 */
	private static final int NO_VALUE = -1;
	private double initialValue;
	/**
	 * Either the rounded number set by setValue or readValue's result: the parsed number, NaN for
	 * empty text, or NO_VALUE after an error.
	 */
	private double value;
	private double maxValue;
	private double minValue;
	private double newRowHeight;
	private double newColumnWidth;
	private double newStandardWidth;
	
	
	/**
	 * Off until initialize turns it on; while off, readValue accepts any number that parses.
	 */
	private boolean checkLimits = false;


	/**
	 * row is the starting value for whichever mode is given, not only a row height.
	 */
	public RowColumnSizeDlg(CalcWindow calcWindow, int mode, double row, boolean modal) {
		super(calcWindow,modal,mode);

		this.calcWindow=calcWindow;
		this.initialValue = row;

		initialize();																							
	}

	protected void loadUi() {
		switch(getMode()){
			case MODE_ROW:
				this.loadResource("com/tf/calc/resources/RowHeightDlg.ui","com.tf.calc.resources.DlgResource",getClass().getClassLoader());
				break;
			case MODE_COLUMN:
				this.loadResource("com/tf/calc/resources/ColumnWidthDlg.ui","com.tf.calc.resources.DlgResource",getClass().getClassLoader());
				break;
			case MODE_STANDARD:
				this.loadResource("com/tf/calc/resources/StandardWidthDlg.ui","com.tf.calc.resources.DlgResource",getClass().getClassLoader());
				break;
		}
	}

	protected void bindComponents() {
		
		switch(getMode()){
			case MODE_ROW:
				this.valueField = (JTextField) findComponent("IDC_ROWHEIGHT_ROWHEIGHT_SPIN");
				this.setMaxValue(MAX_ROW_HEIGHT);
				this.setMinValue(MIN_ROW_HEIGHT);
				break;
			case MODE_COLUMN:
				this.valueField = (JTextField) findComponent("IDC_COLUMNWIDTH_COLUMNWIDTH_SPIN");
				this.setMaxValue(MAX_COLUMN_WIDTH);
				this.setMinValue(MIN_COLUMN_WIDTH);
				break;
			case MODE_STANDARD:
				this.valueField = (JTextField) findComponent("IDC_STANDARDWIDTH_STANDARDWIDTH_SPIN");
				this.setMaxValue(MAX_STANDARD_WIDTH);
				// No minimum is set in standard mode, so minValue keeps its default of 0.
				break;
		}
	}

	protected void addListeners() {
		
	}

	protected void onOk() {
		applyValue();
	}

	protected void onCancel() {
		this.dispose();
	}
	
	private void initialize(){
		// The initial value is shown before range checking is on; setValue itself never checks
		// limits.
		setValue(initialValue);
		setCheckLimits(true);
		this.valueField.selectAll();
 
		this.getRootPane().setDefaultButton(okButton);
	}
	
	private void applyValue(){
		readValue();

		// Only a rejected entry stops here, leaving the dialog open for correction; empty text
		// reads as NaN, which never equals -1, and continues to the empty-text check below.
		if (value == NO_VALUE){
			return;
		}

		BaseBookView bview = calcWindow.getBookView();
		CalcSheetView sview = (CalcSheetView) bview;

		String sVal = this.valueField.getText();

		double parsedValue;
		// Empty text closes the dialog without changing the sheet.
		if (sVal.equals("")){
			dispose();
			return;
		}
		else{
		     try {
			 parsedValue = Double.parseDouble(sVal);
		     }catch(Exception e) {
			 dispose();
			 return;
		     }
		}
		
		SheetDocument sheet = calcWindow.getDocument2();
		RangeList selection = sheet.getSelection();
		
		if(getMode()==MODE_ROW){
			this.newRowHeight = parsedValue;
			RowColumnUndoEdit edit = new RowColumnUndoEdit(sview.getSheetView(), sheet, selection, selection.getFirstRow(), selection.getLastRow());
			// The before state must be captured ahead of any change so undo can restore the old
			// heights or visibility.
			edit.captureBefore();
			
			// A height of 0 hides the selected rows instead of sizing them, and each selected
			// range is then updated through applyHidden.
			if (this.newRowHeight == 0.0){
				sheet.setRowsHidden(selection,true);
				for ( int i=0; i < selection.getRangeCount(); i++) {
					ViewUtils.applyHidden( sheet,
		                                          selection.getRange(i), true);
				}
			}
			else{
				sheet.setRowHeight(this.newRowHeight);
			}
			
			edit.captureAfter();
			// Posting after captureAfter puts the whole change on the sheet view's undo stack as
			// one step.
			sview.getUndoSupport().postEdit(edit);
		}else if(getMode()==MODE_COLUMN){
			this.newColumnWidth = parsedValue;
			// The column edit is built on the active cell editor view and spans the selection's
			// first to last column.
			UndoableSelectionEdit edit = new UndoableSelectionEdit((CellEditorView)bview.getActiveView(), sheet, selection, selection.getFirstColumn(), selection.getLastColumn());
			edit.captureBefore();
			ColumnEditor cDoc = sheet.getColumns();
			if (this.newColumnWidth == 0.0){
				cDoc.setColumnsHidden(sheet.getSelection(),true);
				for ( int i=0; i < selection.getRangeCount(); i++) {
					ViewUtils.applyHidden( sheet,
		                                          selection.getRange(i), true);
				}
			}
			else{
				cDoc.setColumnWidth(selection,this.newColumnWidth);
			}
			edit.captureAfter();
			sview.getUndoSupport().postEdit(edit);
		}else {
			// No undo edit is recorded in this mode.
			this.newStandardWidth = parsedValue;
			ColumnEditor cDoc = sheet.getColumns(); 
			for( Iterator it = sheet.getComments().iterator(); it.hasNext(); ) {
				CommentRecord comment = (CommentRecord)it.next();
				ColumnFormat format = cDoc.getColumnFormat(comment.getColumn());
				// Before the width changes, every shown comment whose column has no column format
				// of its own gets its shape hidden if it is visible.
				if( comment.isShown() && format == null ){
					DrawingShape shape = comment.getShape(sheet.getDrawingModel());
					if( shape.isHidden() == false ) {
						shape.setHidden( true );
					}
				}
			}
			sheet.getColumns().setStandardWidth(this.newStandardWidth);
		}													

		// The sheet view is refreshed before the dialog closes; the book view is then revalidated
		// only when the sheet asks for it, and repainted in every case.
		sview.refreshView();


		this.dispose();
		
		if(sheet.needsRevalidate()){
			bview.revalidate();
		}
		
		bview.repaint();

	}
	
	
	
	public final void setMaxValue( final double newMaxValue ){
		maxValue = roundToHundredths( newMaxValue );
	
	}
	
        public final void setMinValue( final double newMinValue ){
        	minValue = roundToHundredths( newMinValue );
    
        }
    
        public final void setCheckLimits( final boolean t ){
        	checkLimits = t;
   
        }
	
	
	private void setFieldText( final String newFieldText ){
		
		valueField.setText( newFieldText );
 
	}
	
	private double roundToHundredths( final double valueToRound ){
		// 0.119 --> Math.pow(10,2) -> 11.9 -> Math.round -> 12 the divide by 10^2
		return Math.round( ( valueToRound * Math.pow( 10, 2 ) ) ) / Math.pow( 10, 2 ) ;
	
	}
	
	/**
	 * The value is rounded before it is shown, so 12.346 appears as 12.35.
	 */
	void setValue( final double newValue ){
		value = roundToHundredths( newValue );
		refreshText();
		repaint();

	}
	
	/**
	 * Any other value is shown in Java's default double text, so 12 appears as 12.0.
	 */
	final void refreshText(){
		if( value == -1 ||  Double.isNaN( value ) ){
			//the blank case
			setFieldText( "" );
		} else {
			// there's a value to display that isn't just blank
			setFieldText( value+"" );
			
		}
		
	}
	
	/**
	 * Works in hundredths so the step can be taken with the remainder operator, rounding half up.
	 * A width of 10.13 becomes 1013, remainder 13 is at least 12.5, so it rises to 1025, giving
	 * 10.25; a height of 15.3 becomes 1530, remainder 30 is under 37.5, so it drops to 15.0.
	 * Standard mode is left as it was, and the field text is not refreshed here.
	 */
	public void snapToStep(){
		double newValue;
		value=100*value;
		if(getMode()==MODE_COLUMN){
			double remainder = value % COLUMN_STEP;
			if (remainder>=COLUMN_STEP/2.00)
				newValue=(value+(COLUMN_STEP-remainder))/100.00;
			else
				newValue=(value-remainder)/100.00;
		}
		else if(getMode()==MODE_ROW){
			double remainder = value % ROW_STEP;
			if (remainder>=ROW_STEP/2.00)
				newValue=(value+(ROW_STEP-remainder))/100.00;
			else
				newValue=(value-remainder)/100.00;
		}
		else{
			newValue=value/100.0;
			
		}
		this.value=newValue;
		
	}
	
	double getMaxValue(){
		return roundToHundredths( maxValue );
	
	}
	double getMinValue(){
		return roundToHundredths( minValue );
	
	}

	
	
	/**
	 * Leaves NaN for empty text, the parsed number when it is in range or checking is off, and
	 * NO_VALUE after a message for an out-of-range number or text that does not parse.
	 */
	final void readValue(){
			 try {
			 	if ( valueField.getText().equals("") ){
			 		value = Double.NaN;
			 	} else {
			 		double parseValue=Double.parseDouble( valueField.getText() );
		 			if ( checkLimits ){
		 				// Both limits are inclusive, so row mode accepts 0 and 409.5 and rejects
		 				// 409.51; text such as NaN parses to NaN, which passes both comparisons,
		 				// hence the explicit test.
		 				if ( Double.isNaN( parseValue ) || ( maxValue < parseValue ) || ( minValue > parseValue ) ){
	    				        	//value out of range, show error dialog
							showRangeError();
							value=-1;
	 
		 				} else {
		 					value=parseValue;
		 				
		 				}
		 			} else {
		 				
		 				value=parseValue;
		 			}
		 			
			 	}
 
			 }catch (Exception pe) {
					// Any parse failure, such as letters in the field, shows a message over the
					// calc window with the active frame's application name as its title.
					CalcViewFrame calcFrame = CalcViewRegistry.getActiveFrame();
					MessageBox.showMessageDialog((Component) calcWindow, UiResources.getMessage(59), calcFrame.getApplicationName(), 2);
					value=-1;
			 }
			

	}
	
	 /**
	  * Row mode has its own out-of-range message; column and standard modes share the other one.
	  */
	 private void showRangeError(){
		if ( getMode() == MODE_ROW ){
			CalcViewFrame calcFrame = CalcViewRegistry.getActiveFrame();			
			MessageBox.showMessageDialog((Component) calcWindow, UiResources.getMessage(57), calcFrame.getApplicationName(), 2);
		} else {
			CalcViewFrame calcFrame = CalcViewRegistry.getActiveFrame();
			MessageBox.showMessageDialog((Component) calcWindow, UiResources.getMessage(58), calcFrame.getApplicationName(), 2);
		}
 
	 }
}
