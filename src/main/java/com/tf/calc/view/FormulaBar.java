package com.tf.calc.view;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.action.InsertFunctionAction;
import com.tf.calc.control.NameBox;
import com.tf.calc.ui.CalcResources;
import com.tf.calc.ui.UiResources;
import com.tf.calcedit.action.CancelAction2;
import com.tf.calcedit.action.EnterAction2;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.FocusAware;
import com.tf.common.control.ActionButton;
import com.tf.common.control.laf.TFTheme;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A component that displays the contents of the current
 * cell in the active worksheet.
 */
public class FormulaBar extends JComponent
    implements CalcViewListener, FocusAware {

	/**
     * Name box.
     */
	private NameBox nameBox;

	/**
     * Accept button
     */
    private AbstractButton acceptButton;

    /**
     * Cancel button
     */
    private AbstractButton cancelButton;

	/**
	 * insert function button
	 */
	private AbstractButton insertFunctionButton;
	
	/**
	 * editor component
	 */
	private JComponent editor;
	
	/**
	 * Main bean of the frame. Its controller is attached, detached and shown together with this
	 * bar.
	 */
	private CalcDocumentView documentView;
	
	/** maximum size used by the editor component **/
	private final Dimension maxSize = new Dimension(10000, 10);
	
	static {
		// Icons are set on shared action singletons, so they apply to every button built from
		// these actions.
		EnterAction2.INSTANCE.putValue(
	        Action.SMALL_ICON,
	        CalcResources.formulaCancelIcons[ 0 ] );

		CancelAction2.INSTANCE.putValue(
	        Action.SMALL_ICON,
	        CalcResources.formulaEnterIcons[ 0 ] );
	}//static end
	
	//-------------------------------------------------------------------------------
	public JComponent getEditor(){
		return editor;
	}
	//-------------------------------------------------------------------------------
	// [ Constructor ]
	//-------------------------------------------------------------------------------
	public FormulaBar(
				CalcViewFrame frame){
    	super();
    	
		// The editor is created before the frame's main bean is read and before layout is set.
		editor = new GridCanvas(this);
    	
		documentView = (CalcDocumentView)frame.getMainBean();

		setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
		
		// -- Name box from toolbar
		nameBox = new NameBox(frame);
		
		// -- buttons of CalcAction
		cancelButton = new ActionButton(EnterAction2.INSTANCE);
		// A null text and mnemonic -1 leave the button with its icon only and no mnemonic.
		cancelButton.setText(null);
		cancelButton.setMnemonic(-1);
		cancelButton.setDisabledIcon(CalcResources.formulaCancelIcons[ 2 ]);
		
		acceptButton = new ActionButton(CancelAction2.INSTANCE);
		acceptButton.setText(null);
		acceptButton.setMnemonic(-1);
		acceptButton.setDisabledIcon(CalcResources.formulaCancelIcons[ 2 ]);
		
		// -- button of insert function
		insertFunctionButton = new ActionButton( InsertFunctionAction.INSTANCE );
        insertFunctionButton.setText( null );
        insertFunctionButton.setMnemonic( -1 );
        insertFunctionButton.setIcon(CalcResources.functionWizardIcons[ 0 ]);
				
		// Clicking these buttons does not request focus, so focus stays where it was.
		acceptButton.setRequestFocusEnabled(false);
		cancelButton.setRequestFocusEnabled(false);
		insertFunctionButton.setRequestFocusEnabled(false);
		
		acceptButton.setMargin(new Insets(1,1,1,1));
		cancelButton.setMargin(new Insets(1,1,1,1));
		insertFunctionButton.setMargin(new Insets(1,1,1,1));
		
		// Capped at its minimum size, so BoxLayout never widens the name box and spare width goes
		// to the other children.
		nameBox.setMaximumSize(nameBox.getMinimumSize());
		
		// add components
		add(nameBox);
		
		// In the X_AXIS BoxLayout, add order is the left-to-right order on screen.
		add(cancelButton);
		add(acceptButton);
		add(insertFunctionButton);
		add(editor);
		
		this.updateTooltips();
		this.setBackground(TFTheme.getBackgroundColor());
		this.setName("FormulaBar");

	}//end public
	//-------------------------------------------------------------------------------
	// [ Function ]
	//-------------------------------------------------------------------------------
	/**
	 * to update tooltip messages
	 */
	private void updateTooltips() {
		nameBox.setToolTipText(UiResources.getFormulaToolTip(0));
		acceptButton.setToolTipText(UiResources.getFormulaToolTip(2));
		cancelButton.setToolTipText(UiResources.getFormulaToolTip(1));
		insertFunctionButton.setToolTipText(UiResources.getFormulaToolTip(3));
	}
	
	/**
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		Dimension d = nameBox.getPreferredSize();
		// Width is fixed at 400; height follows the name box.
		return new Dimension(400, d.height);
	}
	
	/**
     * Returns accept button
     * @returns the accept button
     */
    public AbstractButton getAcceptButton() {
    	return acceptButton;
    }

    /**
     * Returns cancel button
     * @returns the Cancel button
     */
    public AbstractButton getCancelButton() {
    	return cancelButton;
    }

	/**
	 * Returns insertFunctionButton
     * @returns the insertFunctionButton
     */
	public AbstractButton getInsertFunctionButton() {
		return insertFunctionButton;
	}
    
	/**
     * Returns namebox
     * @returns the NameBox
     */
    public NameBox getNameBox() {
    	return nameBox;
    }
    /**
     * Changes visiblity.
     */
    public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		// The controller is added to the container separately in attachTo, so its visibility is
		// mirrored here.
		documentView.getController().setVisible(isVisible);
	}

	/**
	 * Attaches Formula Bar to the given <code>Container</code>.
	 */
	public void attachTo(Container container) {
		container.add(documentView.getController());
		container.add("V_BEFORE", this);

		// add as listener for view with focus changes
		Component window = SwingUtilities.getRoot(container);

		// The bar listens only when the root is a CalcViewFrame. Otherwise no property changes
		// reach it and the buttons keep their current enabled state.
		if (window instanceof CalcViewFrame) {
			((CalcViewFrame) window).addListener(this);
		}
	}

	/**
	 * Detaches Formula Bar from the given <code>Container</code>.
	 */
	public void detachFrom(Container container) {
		container.remove(this);
		container.remove(documentView.getController());
	}
	
	/**
     * Repaints header.
     */
	protected void paintComponent(Graphics g) {
		g.setColor(TFTheme.getBackgroundColor());
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent pe) {
		String property = pe.getPropertyName();
		// The names are compared by reference, so only identical String instances, such as
		// interned literals, match.
		if (property == "inputMode") {
			updateEnabledState();
		} else if(property == "activeWindow") {
			//enable buttons in the time that it is activated again
			updateEnabledState();
		}
	}

	/**
	 * Enables or disables the accept and cancel buttons according to
	 * the current input mode.
	 */
	private void updateEnabledState() {
		// Input mode 0 disables accept and cancel; any other value enables both.
		boolean canEdit = (CalcViewRegistry.getInstance().getInputMode() != 0);
		cancelButton.setEnabled(canEdit);
		acceptButton.setEnabled(canEdit);
	}
	
	/**
	 * Removes the name box and releases the button actions.
	 */
	public void dispose() {
		// The insert function button keeps its action.
		remove( nameBox );
		
		acceptButton.setAction( null );
		cancelButton.setAction( null );
	}

	static NameBox nameBoxOf(FormulaBar bar) {
		return bar.nameBox;
	}

	static Dimension maxSizeOf(FormulaBar bar) {
		return bar.maxSize;
	}
	
}
