/*
 * Holds the sort options in a ViewState (options) kept apart from the controls: count is the
 * custom-order index, enabled the top-to-bottom flag and changed the case flag. The setters and
 * getters touch only that stored state, while saveState copies the controls into it when OK is
 * pressed and loadState copies it back. Cancel and Escape close without saving. After this dialog
 * closes, SortDialog reads the orientation, the stored index, the check box and the selected
 * custom list.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.edit.FillSeries;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.common.util.DialogUtils;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

/**
 * Dialog for the sort options: custom order, case sensitivity and orientation.
 */
public class SortOptionDialog extends BaseDialog
		implements ActionListener, KeyListener {
	/**
	 * Makes the two orientation radios mutually exclusive.
	 */
	ButtonGroup orderGroup = new ButtonGroup();
	JRadioButton topToBottomRadio;
	JRadioButton leftToRightRadio;
	JComboBox customOrderList;
	JCheckBox caseSensitiveCheck;
	CalcWindow calcBook;
	/**
	 * Only saveState, setCustomOrderItem and the setters change these values, so closing with
	 * Cancel or Escape leaves them as they were.
	 */
	ViewState options = new ViewState(this, null);

	/**
	 * Constructs with parent frame and modality.
	 */
	public SortOptionDialog(CalcWindow calcBook, boolean modal) {
		super(calcBook, modal);
		this.calcBook = calcBook;
		initControls();
		fillLists();
		DialogUtils.registerKeyListener(this, this);
		addWindowListener(new WindowActivatedListener(this));
		topToBottomRadio.addChangeListener(new ChangeRepaintListener(this));
		leftToRightRadio.addChangeListener(new SecondaryChangeRepaintListener(this));
	}

	/**
	 * Initializes sizes, icons and listeners.
	 */
	private void initControls() {
		// dialog
		setResizable(false);
		// custom order
		customOrderList.setMaximumRowCount(6);
		// order
		orderGroup.add(topToBottomRadio);
		orderGroup.add(leftToRightRadio);
	}

	/**
	 * Fills the custom order list with the default entry, the built-in lists and the custom lists.
	 */
	private void fillLists() {
		// Item 0 is the default entry, followed by the built-in lists and then the custom lists. A
		// null array from FillSeries counts as empty, so the combo holds at least the default
		// item, and getCustomLists passes indexes in this order to getLabels.
		JComboBox cb = customOrderList;
		FillSeries fillSeries = ((CalcDocument)calcBook.getBook()).getFillSeries();
		String[] builtInEntries = fillSeries.getBuiltInLists();
		if (builtInEntries == null) {
			builtInEntries = new String[0];
		}
		String[] customEntries = fillSeries.getCustomLists();
		if (customEntries == null) {
			customEntries = new String[0];
		}

		cb.addItem(UiResources.getSortOptionComboData());
		for (int i = 0; i < builtInEntries.length; i++) {
			cb.addItem(builtInEntries[i]);
		}
		for (int i = 0; i < customEntries.length; i++) {
			cb.addItem(customEntries[i]);
		}
	}

	/**
	 * Shows the stored options in the controls.
	 */
	public final void loadState() {
		this.customOrderList.setSelectedIndex(options.count);
		if (options.enabled) {
			topToBottomRadio.setSelected(true);
			// Focus goes to whichever orientation radio ends up selected.
			topToBottomRadio.requestFocus();
			leftToRightRadio.setSelected(false);
		} else {
			topToBottomRadio.setSelected(false);
			leftToRightRadio.setSelected(true);
			leftToRightRadio.requestFocus();
		}
		caseSensitiveCheck.setSelected(options.changed);
	}

	/**
	 * Selects the custom order at the given index, or the last one if the index is too large.
	 */
	public void selectCustomOrder(int method) {
		// With 5 items, an index of 9 selects item 4. Only the combo changes, not the stored
		// count.
		if (method >= customOrderList.getItemCount()) {
			method = customOrderList.getItemCount() - 1;
		}
		customOrderList.setSelectedIndex(method);
	}

	public int getCustomOrderIndex() {
		// Follows the combo only after saveState or setCustomOrderItem has run.
		return options.count;
	}

	public void setCustomOrderItem(Object item) {
		customOrderList.setSelectedItem(item);
		// Keeps the stored index in step with the item just selected.
		options.count = customOrderList.getSelectedIndex();
	}

	public final String[] getCustomLists() {
		// Uses the combo's current selection rather than the stored count to fetch the labels from
		// the document.
		int index = customOrderList.getSelectedIndex();
		return ((CalcDocument)calcBook.getBook()).getLabels(index);
	}

	public void setCaseSensitive(boolean caseSensitive) {
		options.changed = caseSensitive;
	}

	public boolean isCaseSensitive() {
		return options.changed;
	}

	public void setTopToBottom(boolean topToBottom) {
		options.enabled = topToBottom;
	}

	public final boolean isTopToBottom() {
		return options.enabled;
	}

	/**
	 * Stores the state of the controls.
	 */
	public final void saveState() {
		// Called only from okDialog, this is the one place the controls' values reach the stored
		// options.
		options.count = customOrderList.getSelectedIndex();
		options.changed = caseSensitiveCheck.isSelected();
		options.enabled = topToBottomRadio.isSelected();
	}

	public void closeDialog() {
		setVisible(false);
		dispose();
	}

	public void keyReleased(KeyEvent evt) {
		// Escape closes without saveState, so changes made in the controls are discarded.
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			closeDialog();
		}
	}

	/**
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent evt) {
	}

	/**
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent evt) {
	}

	/**
	 * @see com.tf.calcview.dlgs.BaseDialog#callUIComponents()
	 */
	protected void callUIComponents() {
		customOrderList = (JComboBox)findComponent("IDC_SORTOPTIONS_CUSTOMORDER_LIST");
		caseSensitiveCheck = (JCheckBox)findComponent("IDC_SORTOPTIONS_CASE");
		topToBottomRadio = (JRadioButton)findComponent("IDC_SORTOPTIONS_TOPTOBOTTOM");
		leftToRightRadio = (JRadioButton)findComponent("IDC_SORTOPTIONS_LEFTTORIGHT");
	}

	/**
	 * @see com.tf.calcview.dlgs.BaseDialog#cancelDialog()
	 */
	protected void cancelDialog() {
		// Closes without saving, the same as Escape.
		closeDialog();
	}

	/**
	 * @see com.tf.calcview.dlgs.BaseDialog#okDialog()
	 */
	protected void okDialog() {
		saveState();
		setVisible(false);
		dispose();
	}

	/**
	 * @see com.tf.calcview.dlgs.BaseDialog#listenEvents()
	 */
	protected void listenEvents() {
	}

	/**
	 * @see com.tf.calcview.dlgs.BaseDialog#init()
	 */
	protected void init() {
		// Loads the layout and its string resources through this class's loader.
		loadUI("com/tf/calc/resources/SortOptionDlg.ui",
				"com.tf.calc.resources.DlgResource",
				this.getClass().getClassLoader());
	}
}
