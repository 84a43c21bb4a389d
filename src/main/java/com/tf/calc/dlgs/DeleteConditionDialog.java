/*
 * Builds a fixed-size dialog with a prompt, three condition checkboxes and OK and Cancel buttons,
 * and closes it when Escape is released. The constructor lays out the controls first, then hands
 * the dialog to DialogUtils for preparation, then registers the dialog as its own key listener.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.common.control.BaseDialog;
import com.tf.common.util.DialogUtils;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class DeleteConditionDialog
	extends BaseDialog
	implements KeyListener {

	JLabel promptLabel = new JLabel();
	JCheckBox condition1Check = new JCheckBox();
	JCheckBox condition2Check = new JCheckBox();
	JCheckBox condition3Check = new JCheckBox();

	JButton okButton = new JButton();
	JButton cancelButton = new JButton();

	CalcWindow application;

	public DeleteConditionDialog(CalcWindow frame, boolean val) {
		// The window is passed as owner only when it is a Frame; otherwise the dialog is created
		// with no owner.
		super(frame instanceof Frame ? (Frame)frame : null, val);
		initComponents();
		DialogUtils.prepareDialog(this);
		DialogUtils.installKeyListener(this, this);
	}

	/* --- initializing ---------------------------------------------------*/

	private void initComponents() {
		// With no layout manager, each setBounds call below fixes a control's position and size,
		// so moving one control means editing its coordinates by hand.
		getContentPane().setLayout(null);

		// setting properties
		setTitle("조건부 서식 삭제");
		setResizable(false);

		// setting controls properties

		promptLabel.setText("삭제할 조건을 선택하십시오 :");
		promptLabel.setBounds( 8, 8, 224, 14);
		getContentPane().add(promptLabel);

		condition1Check.setText("조건 1(1)");
		condition1Check.setBounds( 16, 32, 160, 14);
		getContentPane().add(condition1Check);

		condition2Check.setText("조건 2(2)");
		condition2Check.setBounds( 16, 56, 160, 14);
		getContentPane().add(condition2Check);

		condition3Check.setText("조건 3(3)");
		condition3Check.setBounds( 16, 80, 160, 14);
		getContentPane().add(condition3Check);

		okButton.setText("확인");
		okButton.setBounds( 32, 112, 79, 25);
		getContentPane().add(okButton);

		cancelButton.setText("취소");
		cancelButton.setBounds( 120, 112, 79, 25);
		getContentPane().add(cancelButton);

		// The size is set explicitly because a null layout gives the dialog no preferred size to
		// pack to.
		setSize(218, 174);

	}

	/**
	 * @see KeyListener#keyPressed(KeyEvent)
	 */
	public void keyPressed(KeyEvent ev) {}

	/**
	 * Closes the dialog when Escape is released.
	 *
	 * @see KeyListener#keyReleased(KeyEvent)
	 */
	public void keyReleased(KeyEvent ev) {
		// The key char is compared with VK_ESCAPE because Escape produces character code 27, the
		// same value as that key code.
		char key = ev.getKeyChar();
		if (key == KeyEvent.VK_ESCAPE) {
			setVisible(false);
			// Hiding comes before dispose, and dispose releases the window's native resources.
			dispose();
		}
	}

	/**
	 * @see KeyListener#keyTyped(KeyEvent)
	 */
	public void keyTyped(KeyEvent ev) {}
}
