/*
 * Implements a Go To dialog that lists the book's names and jumps to a typed or chosen reference.
 * Selecting a list entry copies it into the reference field. OK parses the field as a formula,
 * resolves it against the active sheet and selects the range in the sheet view. The Special button
 * replaces this dialog with a GotoSpecialDialog.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.util.SortableVector;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.ccdoc.CellRange;
import com.tf.common.control.MessageBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Goto dialog
 */

public class GotoDialog extends BaseDialog implements ActionListener, ListSelectionListener, KeyListener {

	/**
	 * constructor
	 */
	public GotoDialog(CalcWindow frame, boolean modal) {
		super(frame, modal);
		this.calcFrame = frame;
		// populateList must run after calcFrame is set because it reads the book's name list, and
		// gotoList must already be bound.
		populateList();
	}

	protected final void loadResources() {
		loadDialog("com/tf/calc/resources/GotoDlg.ui", "com.tf.calc.resources.DlgResource", getClass().getClassLoader());
	}

	/**
	 * Binds the components to UI window
	 */
	protected void bindControls() {
		gotoList = (JList) getControl("IDC_GOTO_GOTO_LIST");
		// The shared renderer highlights the first row when the list has focus but nothing is
		// selected.
		gotoList.setCellRenderer(SelectionCellRenderer.INSTANCE);

		gotoList.addFocusListener(new RepaintOnFocusListener(this));

		specialButton = (JButton) getControl("IDC_GOTO_SPECIAL");
		referenceField = (JTextField) getControl("IDC_GOTO_REFERENCE_TEXT");
	}

	protected void addListeners() {
		addWindowListener(new GotoFocusOnOpenAdapter(this));

		// Double click
		gotoList.addMouseListener(new DoubleClickListener(this));
		gotoList.addListSelectionListener(this);
		// Single selection keeps getSelectedItem and the reference field tied to one name.
		gotoList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		specialButton.addActionListener(this);
	}

	protected final void onOk() {
		goToReference();
	}

	protected void onClose() {
		setVisible(false);
		dispose();
	}

	/**
	 * 시트에 속한 이름들을 풀리스트에 넣어준다.
	 */
	void populateList() {
		SortableVector list = ((CalcDocument) calcFrame.getBook()).getNameList();
		gotoList.setListData(list);
	}

	void onInit() {
	}

	public void setReference(String Reference) {
		referenceField.setText(Reference);
	}

	public String getReference() {
		return referenceField.getText();
	}

	public Object getSelectedItem() {
		int index = gotoList.getSelectedIndex();
		// Returns null when nothing is selected, and valueChanged passes that straight to
		// setReference.
		if (index < 0) {
			return null;
		}
		return gotoList.getModel().getElementAt(index);
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Handles events occur from the components
	 */
	public void actionPerformed(ActionEvent ev) {
		super.actionPerformed(ev);
		// Hides this dialog, opens the special dialog centred on the frame, and disposes this one
		// once that setVisible call returns.
		if (ev.getSource() == specialButton) {
			setVisible(false);
			specialDialog = new GotoSpecialDialog(calcFrame, true);
			specialDialog.pack();
			specialDialog.setLocationRelativeTo((Component) calcFrame);
			specialDialog.setVisible(true);
			this.dispose();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// The cast assumes every entry in the name list is a String.
		setReference((String) getSelectedItem());
	}

	private void goToReference() {
		try {
			CalcDocument doc = (CalcDocument) calcFrame.getBook();
			// The text gets an "=" prefix so it parses as a formula: "B2:C4" becomes "=B2:C4", and
			// the resolver maps the tokens to a range on the active sheet.
			byte[] tokenArray = doc.getFormulaManager().getParser().parse("=" + referenceField.getText());
			CellRange range = doc.getFormulaManager().getReferenceResolver().resolve(tokenArray, doc.getActiveSheetIndex());
			if (range != null) {
				setVisible(false);
				calcFrame.getBookView().selectRange(((CalcSheetView) calcFrame.getBookView()).getSheetView(),
						range);
				this.dispose();
			} else {
				String message = UiResources.getMessage(11);
				MessageBox.showMessageDialog((Component) calcFrame, message, calcFrame.getApplicationName(),
						0);
			}
		} catch (Exception e) {
			String message = UiResources.getMessage(11);
			MessageBox.showMessageDialog((Component) calcFrame, message, calcFrame.getApplicationName(),
					0);
		}
	}
	
	private JList gotoList;

	private JButton specialButton;

	private JTextField referenceField;

	private GotoSpecialDialog specialDialog;
	private CalcWindow calcFrame;

	/**
	 * Package-level accessors let helper classes in this package reach the list, the field and the
	 * goto action.
	 */
	static JList getGotoList(GotoDialog dialog) {
		return dialog.gotoList;
	}

	static JTextField getReferenceField(GotoDialog dialog) {
		return dialog.referenceField;
	}

	static void performGoto(GotoDialog dialog) {
		dialog.goToReference();
	}
}
