/*
 * Writes the current time of day as a number into the active cell of the active sheet and repaints
 * the cells. Only hour, minute and second are read from the calendar, so the stored value carries
 * no date part.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcedit.doc.SheetBase;
import com.tf.ccdoc.ActiveSheet;
import com.tf.xcom.format.NumberFormatUtil;

import java.awt.event.ActionEvent;
import java.util.Calendar;

public class InsertTimeAction extends AbstractCalcAction {

	
	/** Action name    */
    public static final String NAME = "InsertTimeAction";
	
	   /** Singleton instance. */
    public static final InsertTimeAction INSTANCE = new InsertTimeAction(null);
	    
	
	public InsertTimeAction(ActionBinding[] bindings) {
	    super(NAME, bindings);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
		if (frame != null) {
			
			// Calendar.getInstance uses the default time zone and locale, so the hour comes from
			// the local clock.
			Calendar today = Calendar.getInstance();
			double date = NumberFormatUtil.toTimeValue( today.get(Calendar.HOUR_OF_DAY), 
														today.get(Calendar.MINUTE),
														today.get(Calendar.SECOND));
			
			CalcSheetView view = (CalcSheetView)frame.getBookView();
			// The value goes only to the selection's active cell, with format argument 0, and is
			// written through SheetBase, so the active sheet must be one.
			ActiveSheet activesheet = view.getActiveSheet();
			((SheetBase) activesheet).setNumber( activesheet.getSelection().getActiveRow(), 
									   activesheet.getSelection().getActiveColumn(),
									   date, (short) 0);
			view.getSheetView().repaintCells();
		}
	}
	
	/**
	 * No icon, name or short description is supplied; all three return null.
	 */
	protected String getIconPath(){ return null; }
    protected String getName(){ return null; }
    protected String getShortDescription()	{ return null; }
}
