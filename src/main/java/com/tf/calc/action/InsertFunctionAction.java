/*
 * Opens function dialogs for the active calc window. actionPerformed refuses on a protected sheet;
 * otherwise showInsertFunctionDialog reads the formula bar text and asks canInsertFunctionHere
 * whether the caret sits inside a function call. If not, it shows the general function picker; if
 * so, it passes the parsed arguments to showFunction. showFunction opens a FunctionArgumentsDlg
 * for LOOKUP and INDEX and a FunctionArgumentsDialog for every other name, and hides the second
 * kind instead when one is already visible. Each method looks up the active frame itself, and the
 * only shared state is the static functionArgsDlg.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.FunctionArgumentsDialog;
import com.tf.calc.dlgs.FunctionArgumentsDlg;
import com.tf.calc.dlgs.InsertFunctionDialog;
import com.tf.calc.edit.FormulaArgumentParser;
import com.tf.calc.formula.FunctionTable;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calc.ui.CellEditNotFormulaCondition;
import com.tf.common.control.MessageBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JTextArea;

public class InsertFunctionAction extends AbstractCalcAction {

	
	/** Action name    */
    public static final String NAME = "InsertFunctionAction";
	
	/** Singleton instance. */
	public static final InsertFunctionAction INSTANCE 
			= new InsertFunctionAction(new ActionBinding[] {
				CalcViewCopyAction.INSTANCE,
				CalcViewPasteAction.INSTANCE,
				CalcViewDeleteAction.INSTANCE,
				CalcViewUndoAction.INSTANCE,
				CalcViewSelectAllAction.INSTANCE,
				CellEditNotFormulaCondition.INSTANCE,
	});
	
	
	/**
	 * Holds the last dialog opened for LOOKUP or INDEX; each such call replaces it with a new
	 * instance, and nothing else in this class reads it.
	 */
	private static FunctionArgumentsDlg functionArgsDlg;
	
	
	public InsertFunctionAction(ActionBinding[] bindings) {
	    super(NAME, bindings);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
		if (frame != null) {

			// The protection check runs before any formula work, so a protected active sheet only
			// gets a message box.
			if( frame.getBook().getActiveSheet().getProtection().isProtected()) {
				MessageBox.showMessageDialog((Component)frame, UiResources.getMessage(52),
	                        frame.getApplicationName(), 2);
				return;
			}
			showInsertFunctionDialog();
		}
	}
	
	private void showInsertFunctionDialog() {
		
		CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
		String formula = ((CalcDocumentView)frame.getMainBean()).getController().getText();
		// An array formula shown as {=SUM(A1)} loses its first and last characters and becomes
		// =SUM(A1), so the check below sees a formula that starts with '='.
		if( formula.startsWith("{")) {
			
			formula = formula.substring(1, formula.length()-1);
		}
		
		// When the caret is not inside a function call, the general picker opens instead of an
		// argument dialog.
		if( canInsertFunctionHere(formula) == false) {
			
			InsertFunctionDialog dialog = new InsertFunctionDialog(frame);
			dialog.pack();
			dialog.setLocationRelativeTo((Component)frame);
			dialog.setVisible(true);
		}
		else {
			
			FormulaArgumentParser parser = new FormulaArgumentParser();
			ArrayList alist = parser.getArguments();
			String funcName = (String)alist.get(0); 
			
			if( funcName != null) {
				
				String[] funcList = FunctionTable.getFunctionNames();
				int pos = -1;
				
				// pos ends as the index of the last table name equal to funcName, or -1 when none
				// matches; it is passed to showFunction as end.
				for( int i=0; i<funcList.length; ++i) {
					
					if( funcList[i].equals(funcName)) {
						pos = i; 
					}
				}
				// argpos is always 1 on this path.
				showFunction(funcName, 1, pos, alist, parser.isBraced()); 
			}
		}
	}
	
	/**
	 * arglist may be null, and only a non-null list clears the sheet view's editor host first.
	 */
	public static void showFunction(String funcName, int argpos, int end, ArrayList arglist, boolean arrayformula) {

		CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
		CalcDocumentView doc = (CalcDocumentView)frame.getMainBean();
		CalcSheetView sv = (CalcSheetView)frame.getBookView();
		
		if( arglist != null) {
			
			sv.setEditorHost(null);
		}

		// LOOKUP and INDEX get their own dialog class, built with true as the second constructor
		// argument where other functions pass false.
		if (funcName.equals("LOOKUP") || 
			funcName.equals("INDEX") ) {
			functionArgsDlg = new FunctionArgumentsDlg(frame, true);
			functionArgsDlg.setFunction(funcName, argpos, end);
			functionArgsDlg.pack();
			functionArgsDlg.setLocationRelativeTo((Component)frame);
			functionArgsDlg.setVisible(true);
		}
		else {
			
			FunctionArgumentsDialog dlg = sv.getDialogHost();
			// A visible dialog host means the dialog is already open, so this call hides it and
			// returns focus to the formula bar text area, acting as a toggle.
			if( ((dlg != null) && dlg.isVisible()) ) {

				dlg.setVisible(false);
				doc.getController().getTextArea().requestFocus();
			}
			else {
				dlg = new FunctionArgumentsDialog(frame, false);
				// A false result from showFunction stops here, so the dialog is never packed or
				// shown and the array flag is not set.
				if( dlg.showFunction(funcName, argpos, end, arglist) == false) {
					return;
				}
				dlg.setArrayFormula(arrayformula);
				dlg.pack();
				dlg.setLocationRelativeTo((Component)frame);
				dlg.setVisible(true);
			}
		}
	}
	
	/**
	 * Decides from the formula and the caret whether the caret lies inside a function call. The
	 * caret comes from the formula bar when it has focus, otherwise from the in-cell editor pane.
	 * Example: with =SUM(A1)+1 and the caret at 10, the ')' at index 7 brings the level back to 0
	 * and is not the last character. Because 10 > 8, the result is false; with the caret at 6 it
	 * is true.
	 */
	public static boolean canInsertFunctionHere(String formula) {
		
		CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
		
		boolean isOpenedCell = ((CalcEditBookView)((CalcDocumentView)frame.getMainBean()).getEditBookView()).isTextEditing();
		
		JTextArea formulainput = ((CalcDocumentView)frame.getMainBean()).getController().getTextArea(); 
		int caret = -1;
		if( formulainput.hasFocus()) {
			caret = formulainput.getCaret().getDot();
		}
		else {
			caret = ((CalcEditBookView)frame.getBookView()).getEditorHost()
									.getEditorView().getPane().getCaret().getDot();
		}
		
		// At caret 0 during in-cell editing nothing precedes the caret, so no call can enclose it.
		if( caret == 0 && isOpenedCell == true ) return false;
		if( (formula == null) || (formula.indexOf('(') == -1) || (formula.startsWith("=") == false) ) return false;
		
		// level counts open parentheses; major becomes 1 after any non-'=' character since the
		// last '=' and resets to 0 at each '='.
		int level = 0;
		int major = 0;
		char[] data = formula.toCharArray();
		for( int i=0; i<data.length; ++i) {
			
			if( data[i] == '=') {
				major = 0;
			} else if( data[i] == '(') {
				++level;
				// For the case like ('=((A1 <'
				if( level == 1 && major == 0) return false;
			} else if( data[i] == ')') {
				--level;
				// A call that closes before the end of the formula rejects only when the caret
				// lies past the character right after its ')'.
				if( (level == 0) && 
					(i != data.length-1) && caret > (i+1)) {
					
					return false;
				}
			} else {
				if( major == 0) {
					major = 1;
				}
			}
		}
		
		// Formulas still being typed, such as =SUM(A1 with no closing parenthesis, reach this
		// point and count as insertable.
		return true;
	}
	
	protected String getIconPath(){ return null; }
    protected String getName(){ return UiResources.getMenuItem(48); }
    protected String getShortDescription()	{ return UiResources.getStandardToolTip(18); }
    protected String getDescription(){ return UiResources.getLongDescription(50); }
    /**
     * The mnemonic is the first character of a resource string looked up by key.
     */
    protected int getMnemonic()	{ 
    	String str = UiResources.getResourceString("ID_MNEMONIC_MENU_INSERT_FUNCTION");
		return str.charAt(0);
	}
    public boolean isEnabledWhenReadOnly() {
    	return true;
    }	   
}
