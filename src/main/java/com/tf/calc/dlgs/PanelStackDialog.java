/*
 * A dialog that stacks up to three HeaderFooterPanel3 group boxes above a row of buttons, all
 * placed with absolute coordinates. layoutComponents builds the first panel and five buttons. Each
 * click on the add button (button1) puts the next panel 98 pixels lower, moves the buttons down
 * and grows the dialog; after the third panel the add button is disabled. button2 opens a
 * DeleteConditionDialog, and Escape, caught by the dialog's own key listener, hides and disposes
 * it.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.common.util.DialogUtils;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public 
class		PanelStackDialog	
	extends		JDialog
	implements	ActionListener,
				KeyListener
{
	HeaderFooterPanel3  firstPanel;
	HeaderFooterPanel3  secondPanel;
	HeaderFooterPanel3  thirdPanel;
	
	
	JButton button1 = new JButton();
	JButton button2 = new JButton();
	JButton button3 = new JButton();
	JButton button4 = new JButton();
	JButton helpButton = new JButton();
	
	DeleteConditionDialog    subDialog;
	
	CalcWindow   calcApp;
	
	/**
	 * This is the number of panels shown, starting at 1 for firstPanel; actionPerformed compares
	 * it with 2 and 3 to decide which panel to create.
	 */
	int panelCount = 1;
	/**
	 * labels[0] is the title and labels[1] to labels[4] are the captions of button1 to button4, so
	 * the array needs at least five entries.
	 */
	String[]  labels = UiResources.getConditionDialogStrings();
	
	public PanelStackDialog(CalcWindow calcApp, boolean modal) {
		// The calc window becomes the owner only when it is also a Frame; otherwise the dialog is
		// created with no owner.
		super((calcApp instanceof Frame) ? (Frame)calcApp : null, modal);
	this.calcApp = calcApp;
	layoutComponents();
	DialogUtils.initDialog(this);
	// The dialog is registered as its own key listener so that keyReleased receives Escape.
	DialogUtils.registerKeyListener(this, this);
    }
    
    private void layoutComponents() {
    	// With a null layout nothing is positioned automatically, so every child added below must
    	// be given explicit bounds first.
    	getContentPane().setLayout(null);
    	
    	setResizable(false);
    	
    	// Dialog Title
    	setTitle(labels[0]);
    	
    	// Panel --> Group Box
    	// "추가" button Clicked (+1)
    	firstPanel = new HeaderFooterPanel3(calcApp, this);
    	firstPanel.setBounds(0, 0, 545, 97);
    	firstPanel.setBorderTitle(panelCount);
    	getContentPane().add(firstPanel);
    	
    	// "추가" button
    	button1.setText(labels[1]);
    	button1.addActionListener(this);
    	button1.setMargin(new Insets(2, 2, 2, 2));
    	button1.setBounds(104, 110, 79, 25);
    	getContentPane().add(button1);
    	
    	// "삭제" button
    	button2.setText(labels[2]);
    	button2.addActionListener(this);
    	button2.setMargin(new Insets(2, 2, 2, 2));
    	button2.setBounds(192, 110, 79, 25);
    	getContentPane().add(button2);
    	
    	button3.setText(labels[3]);
    	button3.addActionListener(this);
    	button3.setMargin(new Insets(2, 2, 2, 2));
    	button3.setBounds(280, 110, 79, 25);
    	getContentPane().add(button3);
    	
    	button4.setText(labels[4]);
    	button4.addActionListener(this);
    	button4.setMargin(new Insets(2, 2, 2, 2));
    	button4.setBounds(368, 110, 79, 25);
    	getContentPane().add(button4);
    	
        // "도움말" button
    	helpButton.setText("Help");
    	helpButton.addActionListener(this);
    	helpButton.setMargin(new Insets(2, 2, 2, 2));
    	helpButton.setBounds(456, 110, 79, 25);
    	getContentPane().add(helpButton);
    	
    	setSize(551, 174);
    } 
    
    /**
     * Places button1 to button4 at x 192, 280, 368 and 456 on row y; helpButton keeps the bounds
     * it was given in layoutComponents.
     */
    private void moveButtons(int y) {
    	button1.setBounds(192, y, 79, 25);
    	button2.setBounds(280, y, 79, 25);
    	button3.setBounds(368, y, 79, 25);
    	button4.setBounds(456, y, 79, 25);
    }
     
    public void actionPerformed(ActionEvent e) {
    	Object  target = e.getSource();

    	if (target == button1) {
    		// The count is incremented before it is tested, so the first click turns 1 into 2 and
    		// creates secondPanel.
    		panelCount++;
    		
    		if (panelCount == 2) {
    			secondPanel = new HeaderFooterPanel3(calcApp, this);
    			secondPanel.setBounds(0, 98, 545, 97);
    	    	secondPanel.setBorderTitle(panelCount);
    	    	getContentPane().add(secondPanel);
    	    	// Each new panel sits 98 pixels below the previous one, so the buttons move from
    	    	// 110 to 208 and the height grows from 174 to 272; the third panel repeats the
    	    	// step to 306 and 370.
    	    	moveButtons(208);
    	    	setSize(551, 272);
    		}
    		else if (panelCount == 3) {
    			thirdPanel = new HeaderFooterPanel3(calcApp, this);
    			thirdPanel.setBounds(0, 196, 545, 97);
    	    	thirdPanel.setBorderTitle(panelCount);
    	    	getContentPane().add(thirdPanel);
    	    	moveButtons(306);
    	    	// Disabling the add button at three panels stops panelCount from going past 3
    	    	// through this button.
    	    	button1.setEnabled(false);
    	    	setSize(551, 370);
    		}
    	}
    	// "삭제" button clicked
    	else if (target == button2) {
    		// A fresh DeleteConditionDialog is built on every click and stored in subDialog,
    		// replacing any earlier one.
    		subDialog = new DeleteConditionDialog(calcApp, true);
    		subDialog.setVisible(true);
    	}
    	else if (target == button3) {
    		
    	}
    	else if (target == button4) {
    		
    	}
    	else if (target == helpButton) {
    		
    	}
    }
    
    public void keyReleased(KeyEvent e) {
    	// Only Escape is handled, and only on key release; keyPressed and keyTyped are left empty.
    	switch (e.getKeyCode()) {
    	case KeyEvent.VK_ESCAPE:
    		setVisible(false);
    		dispose();
    		break;
    	}
    }
    
    public void keyPressed(KeyEvent e) {
    }
    
    public void keyTyped(KeyEvent e) {
    }
}
