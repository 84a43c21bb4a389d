/*
 * Lets the user pick which argument form of INDEX or LOOKUP to use, then hands that choice to the
 * full function-arguments dialog. setFunction stores the function name and target row and column
 * and calls populateList, which swaps in a list of argument forms for the two known names and
 * routes its selection, mouse and key events back to this dialog. Each selection change recomputes
 * flags from the selected index. OK or a double click runs applyFunction, which closes this
 * dialog, opens the follow-up dialog with those flags and enters an empty call to the function in
 * the sheet.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.util.LocaleResourceBundle;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FunctionArgumentsDlg extends BaseDialog implements ListSelectionListener, MouseListener {
	private JList argumentList;

	private JScrollPane listScrollPane;

	private JLabel functionNameLabel;

	private String functionName;

	/**
	 * Serves both as the owner window and as the source of the sheet view that receives the
	 * formula in applyFunction.
	 */
	private CalcWindow calcFrame;
	
	private int paramRow;
	private int paramColumn;
	/**
	 * Argument-form code passed to the follow-up dialog as its category; it is written only by
	 * setArgumentFlags.
	 */
	private int flags;
	private LocaleResourceBundle resources;

	public FunctionArgumentsDlg(CalcWindow _frame, boolean blocking) {
		super(_frame, blocking);
		calcFrame = _frame;
		initComponents();
	}
	private void initComponents(){
		resources=LocaleResourceBundle.getBundle("com.tf.calc.resources.FunctionResource",LocaleManager.getLocale(),((Object) calcFrame).getClass().getClassLoader());

		this.functionNameLabel = (JLabel) findComponent("IDC_SELECTARGUMENTS_FUNCTIONNAME");
		this.listScrollPane = (JScrollPane) findComponent("IDC_SELECTARGUMENTS_ARGUMENTS");
		// Long argument signatures cannot be scrolled sideways; a vertical bar appears only when
		// the list is taller than the pane.
		this.listScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

	}

	protected void loadUi() {
		this.loadResource("com/tf/calc/resources/SelectArgumentsDlg.ui", "com.tf.calc.resources.DlgResource", getClass().getClassLoader());
	}

	protected void bindComponents() {
		argumentList = (JList) findComponent("IDC_FUNCTION_FUNCTIONNAME_LIST");
	}

	protected void addListeners() {
        addWindowListener(new WindowCloseListener(this));
	}


	protected void onOk() {
		applyFunction();
	}


    protected void onCancel() {
        closeDialog();
    }
    
    /**
     * Called from dispatchWindowClosing, the static bridge that lets code outside this class reach
     * this private method.
     */
    private void onWindowClosing(WindowEvent evt) {                                         
        dispose();
    }

	/**
	 * argumentList is replaced only for INDEX or LOOKUP; for any other name the list bound in
	 * bindComponents stays, and the setup below applies to it.
	 */
	private void populateList() {
		String indexList[] = { 
			"array, row_num, column_num",
			"reference, row_num, column_num, area_num" };
		String lookupList[] = { 
			"lookup_value, lookup_vector, result_vector",
			"lookup_value, array" };
		
		if( functionName.equals("INDEX") )
			argumentList  = new JList(indexList);
		else if(functionName.equals("LOOKUP"))
			argumentList  = new JList(lookupList);
		
		// A newly built JList is not shown until it becomes the scroll pane's view.
		listScrollPane.setViewportView(argumentList);
		// The first form is selected before the selection listener is added, so no valueChanged
		// fires for it; setArgumentFlags is therefore called directly at the end.
		argumentList.setSelectedIndex(0);
		argumentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		argumentList.addListSelectionListener(this);
		argumentList.addMouseListener(this);
		argumentList.addKeyListener(this);
		
		setArgumentFlags(argumentList.getSelectedIndex());
	}

	// KeyListener methods
	/**
	 * Called when a key has been pressed.
	 */
	public void keyPressed(KeyEvent e) {
		// Escape closes the dialog without opening the follow-up dialog.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			this.dispose();
		}
	}
	
	/**
	 * Called when a key has been released.
	 */
	public void keyReleased(KeyEvent arg0) {
	}
	
	/**
	 * Called when a key has been typed.
	 */
	public void keyTyped(KeyEvent arg0) {
	}
	
	// MouseListener methods
	/**
	 * Applies the function on a double click.
	 */
	public void mouseClicked(MouseEvent e) {
		// The first click of a double click has already updated flags through valueChanged, so the
		// function is applied with the clicked form.
		if(e.getClickCount() == 2)
			applyFunction();
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	public void mousePressed(MouseEvent arg0) {
	}

	public void mouseReleased(MouseEvent arg0) {
	}
	
	// ListSelectionListener Method
	/**
	 * Call when the selection changes.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Events from any other list leave flags unchanged, but the dialog is still repainted.
		if(e.getSource() == argumentList) {
			setArgumentFlags(argumentList.getSelectedIndex());
		}
		repaint();
	}
	
	public void applyFunction(){

		// This dialog is disposed first so only the follow-up dialog remains; its fields stay
		// readable for the steps below.
		dispose();

		// Now runs the dialog
		FunctionArgumentsDialog argsDialog = new FunctionArgumentsDialog(calcFrame,false);
		argsDialog.setCategory(flags);
		argsDialog.showFunction(functionName, paramRow, paramColumn, null);
		
		argsDialog.pack();
		argsDialog.setLocationRelativeTo((Component) calcFrame);
		argsDialog.setVisible(true);
		CalcSheetView sheetView = (CalcSheetView) calcFrame.getBookView();
		// Puts a call with empty parentheses, for example =LOOKUP(), into the active sheet view
		// after the follow-up dialog is shown.
		sheetView.enterFormula("=" + functionName + "()");
	}
	public void closeDialog() {
		dispose();
	}
	/**
	 * A null name is replaced by placeholder text and the label is left as it was, so the equals
	 * calls in populateList and setArgumentFlags never see null; the placeholder matches neither
	 * INDEX nor LOOKUP.
	 */
	public void setFunction( String inName, int inRow, int inColumn ){
		this.functionName = inName;
		this.paramRow = inRow;
		this.paramColumn = inColumn;
		if( getFunctionName() != null ){
			this.functionNameLabel.setText( functionName );
		} else{
			this.functionName = "Function Name Unavailable";
		}
		populateList();
	}
	/**
	 * Flags start as the selected list index and LOOKUP adds bit 2: its first form gives 0 | 2 = 2
	 * and its second 1 | 2 = 3, while INDEX keeps 0 or 1.
	 */
	private void setArgumentFlags(int val){
		this.flags = val;
		if (functionName.equals("LOOKUP"))
			// LOOKUP always carries the 2 flag
			flags |= 2;
	}
	private String getFunctionName() {
		return this.functionName;
	}

	static void dispatchWindowClosing(FunctionArgumentsDlg dialog, WindowEvent event) {
		dialog.onWindowClosing(event);
	}
}
