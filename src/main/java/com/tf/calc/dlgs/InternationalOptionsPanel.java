package com.tf.calc.dlgs;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import com.tf.ccdoc.BookOptions;
import com.tf.xcom.format.LocaleSymbols;
import com.tf.xcom.format.NumberFormatSettings;

/**
 * International options panel
 * 
 */
public class InternationalOptionsPanel implements KeyListener, ActionListener {

	// Text fields
	private JTextField decimalField;
	private JTextField thousandsField;

	// Checkboxes
	private JCheckBox useSystemCheckBox;

	private JCheckBox paperSizeCheckBox;
	// Radio buttons
	private JRadioButton rightToLeftRadio;
	private JRadioButton leftToRightRadio;

	private JCheckBox sheetDirectionCheckBox;

	// Component groups
	ButtonGroup directionGroup = new ButtonGroup();

	// Needed Application references
	private OptionDialog owner;
	private BookOptions book;
	/**
	 * These are per-panel instances, and save is the only place that writes separators into them.
	 */
	NumberFormatSettings numberFormat = new NumberFormatSettings();
	LocaleSymbols styleFormat = new LocaleSymbols();

	private Color disabledColor = new Color(236, 233, 216);

	/**
	 * Constructor.
	 */
	public InternationalOptionsPanel(JDialog dialog, BookOptions book) {
		// dialog must be an OptionDialog, or this cast throws ClassCastException.
		this.owner = (OptionDialog) dialog;
		this.book = book;

		// Initialize
		bindFields();
		installFilters();
		loadSettings();
		initialize();
	}

	/**
	 * Installs the documents of the separator fields
	 */
	private void installFilters() {

		// Each field gets its own document. A shared document would make both fields show the same
		// text.
		FirstPositionOnlyDocument filter = new FirstPositionOnlyDocument(this);
		decimalField.setDocument(filter);

		filter = new FirstPositionOnlyDocument(this);
		thousandsField.setDocument(filter);

	}

	/**
	 * Looks up the text fields, the check boxes and the radio buttons
	 */
	private void bindFields() {
		// Text fields
		decimalField = (JTextField) owner.getControl("IDC_OPTIONS_INTERNATIONAL_DECIMAL");
		thousandsField = (JTextField) owner.getControl("IDC_OPTIONS_INTERNATIONAL_THOUSANDS");

		// Checkboxes
		useSystemCheckBox = (JCheckBox) owner.getControl("IDC_OPTIONS_INTERNATIONAL_USESYSTEM");

		paperSizeCheckBox = (JCheckBox) owner.getControl("IDC_OPTIONS_INTERNATIONAL_PAPERSIZE");

		// Radio buttons
		rightToLeftRadio = (JRadioButton) owner.getControl("IDC_OPTIONS_INTERNATIONAL_RIGHTTOLEFT");
		leftToRightRadio = (JRadioButton) owner.getControl("IDC_OPTIONS_INTERNATIONAL_LEFTTORIGHT");

		// Group the direction radio buttons
		directionGroup.add(rightToLeftRadio);
		directionGroup.add(leftToRightRadio);

		sheetDirectionCheckBox = (JCheckBox) owner.getControl("IDC_OPTIONS_INTERNATIONAL_SHEETDIRECTION");

		// This checkbox is always disabled, and nothing in this class re-enables it.
		sheetDirectionCheckBox.setEnabled(false);
		
		((JPanel) owner.getControl("IDC_OPTIONS_INTERNATIONAL_TEXTDIRECTION")).setVisible(false);

	}

	/**
	 * Reflects the properties of the book to the dialog
	 */
	private void loadSettings() {
		// Load values for the separators in the text fields
		setDecimalSeparator(book.getDecimalSeparator());
		setThousandsSeparator(book.getThousandsSeparator());

		// Select the "use system" checkbox accordingly
		useSystemCheckBox.setSelected(book.isUseSystemSeparators());

		// De-activate the decimal and thousands fields onload when the checkbox
		// is checked
		if (book.isUseSystemSeparators()) {
			// With system separators, the fields keep the book's values but cannot take focus and
			// are shaded.
			decimalField.setFocusable(false);
			thousandsField.setFocusable(false);
			decimalField.setBackground(disabledColor);
			thousandsField.setBackground(disabledColor);
			useSystemCheckBox.setSelected(true);
		} else {
			decimalField.setFocusable(true);
			thousandsField.setFocusable(true);
			useSystemCheckBox.setSelected(false);
		}

		// Set the states of the other checkboxes accordingly
		paperSizeCheckBox.setSelected(book.isPaperResize());

		// 16 is right to left, 32 is left to right
		switch (book.getReadingDirection()) {
		case 16:
			rightToLeftRadio.setSelected(true);
			break;
		case 32:
			leftToRightRadio.setSelected(true);
			break;
		}
	}

	/**
	 * Initialization
	 */
	private void initialize() {
		// Register listeners
		registerListeners();
	}

	/**
	 * Registers action listeners
	 */
	private void registerListeners() {

		decimalField.addKeyListener(this);
		thousandsField.addKeyListener(this);

		useSystemCheckBox.addActionListener(this);

		paperSizeCheckBox.addActionListener(this);

		rightToLeftRadio.addActionListener(this);
		leftToRightRadio.addActionListener(this);
		sheetDirectionCheckBox.addActionListener(this);
	}

	void save() {
		// This is called from OptionDialog.applyAndClose. The book is not touched before this
		// point.
		boolean useSystem = useSystemCheckBox.isSelected();
		
		book.setUseSystemSeparators(useSystem);
		
		if(!useSystem) {
			// An empty field keeps the book's current separator.
			book.setDecimalSeparator(getDecimalSeparator());
			book.setThousandsSeparator(getThousandsSeparator());
			
			// setUserDefined is called on the class, so the flag is not tied to numberFormat
			// alone.
			NumberFormatSettings.setUserDefined(true);
			numberFormat.setDecimalSeparator(getDecimalSeparator());
			numberFormat.setThousandsSeparator(getThousandsSeparator());
			
			LocaleSymbols.setUserDefined(true);
			styleFormat.setDecimalSeparator(getDecimalSeparator());
			styleFormat.setThousandsSeparator(getThousandsSeparator());
		} else {
			// In system mode the typed separators are discarded and replaced by the system ones.
			book.setDecimalSeparator(book.getSystemDecimalSeparator());
			book.setThousandsSeparator(book.getSystemThousandsSeparator());

			NumberFormatSettings.setUserDefined(false);
			numberFormat.setDecimalSeparator(book.getSystemDecimalSeparator());
			numberFormat.setThousandsSeparator(book.getSystemThousandsSeparator());
			
			LocaleSymbols.setUserDefined(false);
			styleFormat.setDecimalSeparator(book.getSystemDecimalSeparator());
			styleFormat.setThousandsSeparator(book.getSystemThousandsSeparator());
		}
		
		book.setPaperResize(paperSizeCheckBox.isSelected());

		// If neither radio is selected, the reading direction stays as it was.
		if (rightToLeftRadio.isSelected()) {
			// 16 means right to left and 32 means left to right, matching loadSettings.
			book.setReadingDirection((short) 16);
		} else if (leftToRightRadio.isSelected()) {
			book.setReadingDirection((short) 32);
		}
	}

	/**
	 * Sets the decimal separator
	 * 
	 * @param aSeparator
	 *            the decimal separator value as char
	 */
	private void setDecimalSeparator(char aSeparator) {
		decimalField.setText(String.valueOf(aSeparator));
	}

	/**
	 * Returns the decimal separator stored in this dialog's decimal field
	 */
	private char getDecimalSeparator() {
		// Only the first character counts. For example, a field holding ",." yields ','.
		String text = decimalField.getText();
		return text.length() > 0 ? text.charAt(0) : book.getDecimalSeparator();
	}

	/**
	 * Sets the thousands separator
	 * 
	 * @param aSeparator
	 *            the thousands separator value as char
	 */
	private void setThousandsSeparator(char aSeparator) {
		thousandsField.setText(String.valueOf(aSeparator));
	}

	/**
	 * Returns the thousands separator stored in this dialog
	 */
	private char getThousandsSeparator() {
		String text = thousandsField.getText();
		return text.length() > 0 ? text.charAt(0) : book.getThousandsSeparator();
	}

	/*
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent evt) {
	}

	/*
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent evt) {
	}

	/*
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent evt) {

	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent evt) {
		// Use system option is handled here
		if (evt.getSource() == useSystemCheckBox) {
			// Toggling changes only the fields' focus and shading. The values reach the book only
			// in save.
			if (useSystemCheckBox.isSelected()) {
				decimalField.setFocusable(false);
				thousandsField.setFocusable(false);
				decimalField.setBackground(disabledColor);
				thousandsField.setBackground(disabledColor);
			} else {
				decimalField.setFocusable(true);
				thousandsField.setFocusable(true);
				decimalField.setBackground(Color.WHITE);
				thousandsField.setBackground(Color.WHITE);
			}
		}
	}
}
