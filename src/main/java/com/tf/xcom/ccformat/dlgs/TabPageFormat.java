/*
 * Turns a chosen category and its options into a number format code and shows the active cell's
 * value in that code. List, spinner, check box, combo and text-field events arrive through the
 * listener methods. Number-like categories build the code from the option widgets in rebuild,
 * while Date, Time, Fraction and Custom take it from the type list or field in showCategory; both
 * paths end in setCode, which stores the code and redraws the sample. The updating flag is raised
 * whenever the page changes its own widgets so the resulting events are ignored. setValues loads a
 * cell and sets the baseline that isFormatChanged compares against, and commitFormat moves that
 * baseline.
 */
package com.tf.xcom.ccformat.dlgs;

import com.tf.xcom.ccformat.format.CurrencySymbols;
import com.tf.xcom.ccformat.format.FormatList;
import com.tf.xcom.ccformat.format.FormatTypes;
import com.tf.xcom.format.FormatType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Number page of Format Cells: a category list (General, Number, Currency, Accounting, Date,
 * Time, Percentage, Fraction, Scientific, Text, Custom), the options of the chosen category and a
 * sample of the selected cell's value in the resulting format code.
 */
public class TabPageFormat extends JPanel implements ActionListener, ChangeListener, ListSelectionListener,
		DocumentListener {

	/**
	 * Row indexes of categoryList in CATEGORY_KEYS order; categoryOf returns them and showCategory
	 * and baseCode switch on them.
	 */
	public static final int GENERAL = 0;
	public static final int NUMBER = 1;
	public static final int CURRENCY = 2;
	public static final int ACCOUNTING = 3;
	public static final int DATE = 4;
	public static final int TIME = 5;
	public static final int PERCENTAGE = 6;
	public static final int FRACTION = 7;
	public static final int SCIENTIFIC = 8;
	public static final int TEXT = 9;
	public static final int CUSTOM = 10;

	/**
	 * Fallback display names; the resource key for each is IDS_FORMAT_CATEGORY_ followed by its
	 * index.
	 */
	private static final String[] CATEGORY_KEYS = {"General", "Number", "Currency", "Accounting", "Date", "Time",
			"Percentage", "Fraction", "Scientific", "Text", "Custom"};

	/**
	 * Shown in the type list for Date; a code missing from this list is inserted at its top by
	 * showCategory.
	 */
	private static final String[] DATE_CODES = {"m/d/yyyy", "yyyy-mm-dd", "d-mmm-yy", "d-mmm", "mmm-yy",
			"mmmm d, yyyy", "dddd, mmmm d, yyyy", "m/d/yy", "mm/dd/yy", "d-mmm-yyyy", "mmm d, yyyy",
			"m/d/yyyy h:mm", "yyyy\"\ub144\" m\"\uc6d4\" d\"\uc77c\""};

	private static final String[] TIME_CODES = {"h:mm", "h:mm:ss", "h:mm AM/PM", "h:mm:ss AM/PM", "mm:ss",
			"mm:ss.0", "[h]:mm:ss", "m/d/yyyy h:mm"};

	private static final String[] FRACTION_CODES = {"# ?/?", "# ??/??", "# ???/???", "# ?/2", "# ?/4", "# ?/8",
			"# ??/16", "# ?/10", "# ??/100"};

	private final JList categoryList;
	private final JLabel sampleLabel = new JLabel(" ");
	/**
	 * Starts at 2 and allows 0 to 30 places; baseCode writes this many zeros after the decimal
	 * point.
	 */
	private final JSpinner decimals = new JSpinner(new SpinnerNumberModel(2, 0, 30, 1));
	private final JCheckBox separator = new JCheckBox("Use 1000 Separator (,)");
	private final JComboBox symbolCombo = new JComboBox();
	private final JList negativeList = new JList();
	private final JList typeList = new JList(new DefaultListModel());
	private final JTextField codeField = new JTextField();
	/**
	 * Holds three cards, "empty", "number" and "type", switched by showCategory.
	 */
	private final JPanel optionCards = new JPanel(new CardLayout());
	private final JPanel decimalRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	private final JPanel symbolRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	private final JPanel negativePanel = new JPanel(new BorderLayout());

	/**
	 * FormatPageListener objects, kept without duplicates; sampleFont asks them for the font page.
	 */
	private final ArrayList listeners = new ArrayList();
	/**
	 * The locale's built-in codes followed by the book's own codes, each once; commitFormat
	 * appends new valid codes.
	 */
	private final ArrayList customCodes = new ArrayList();

	private Object value;
	private boolean date1904;
	private Locale locale = Locale.getDefault();
	/**
	 * Baseline for isFormatChanged, set by setValues and commitFormat.
	 */
	private String originalCode = "General";
	private String code = "General";
	/**
	 * True while the page sets its own widgets, so the events they fire neither rebuild nor
	 * overwrite the code.
	 */
	private boolean updating;

	public TabPageFormat() {
		super(new BorderLayout(8, 8));
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		String[] names = new String[CATEGORY_KEYS.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = FormatDialogResources.getString("IDS_FORMAT_CATEGORY_" + i, CATEGORY_KEYS[i]);
		}
		categoryList = new JList(names);
		categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		categoryList.setVisibleRowCount(11);
		JPanel left = new JPanel(new BorderLayout(0, 4));
		left.add(new JLabel(FormatDialogResources.getString("IDS_FORMAT_CATEGORY", "Category:")), BorderLayout.NORTH);
		left.add(new JScrollPane(categoryList), BorderLayout.CENTER);
		add(left, BorderLayout.WEST);

		JPanel right = new JPanel(new BorderLayout(0, 8));
		JPanel sample = new JPanel(new BorderLayout());
		sample.setBorder(BorderFactory.createTitledBorder(FormatDialogResources.getString("IDS_FORMAT_SAMPLE",
				"Sample")));
		sample.add(sampleLabel, BorderLayout.CENTER);
		right.add(sample, BorderLayout.NORTH);

		decimalRow.add(new JLabel(FormatDialogResources.getString("IDS_FORMAT_DECIMALS", "Decimal places:")));
		decimalRow.add(decimals);
		symbolRow.add(new JLabel(FormatDialogResources.getString("IDS_FORMAT_SYMBOL", "Symbol:")));
		symbolRow.add(symbolCombo);
		// The locale's symbol comes first, then fixed ones; a fixed symbol equal to the first is
		// skipped so it appears only once.
		String[] symbols = {CurrencySymbols.getSymbol(locale), "$", "\u20ac", "\u00a3", "\u00a5", "\u20a9"};
		for (int i = 0; i < symbols.length; i++) {
			if (i == 0 || !symbols[i].equals(symbols[0])) {
				symbolCombo.addItem(symbols[i]);
			}
		}
		negativeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		negativeList.setVisibleRowCount(4);
		negativePanel.add(new JLabel(FormatDialogResources.getString("IDS_FORMAT_NEGATIVE", "Negative numbers:")),
				BorderLayout.NORTH);
		negativePanel.add(new JScrollPane(negativeList), BorderLayout.CENTER);

		// All rows share column 0; only negativePanel gets weighty 1, so it takes the spare
		// height.
		JPanel numberCard = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = new Insets(0, 0, 4, 0);
		numberCard.add(decimalRow, c);
		numberCard.add(symbolRow, c);
		numberCard.add(separator, c);
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		numberCard.add(negativePanel, c);

		JPanel typeCard = new JPanel(new BorderLayout(0, 4));
		typeCard.add(codeField, BorderLayout.NORTH);
		typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		typeCard.add(new JScrollPane(typeList), BorderLayout.CENTER);

		optionCards.add(new JPanel(), "empty");
		optionCards.add(numberCard, "number");
		optionCards.add(typeCard, "type");
		right.add(optionCards, BorderLayout.CENTER);
		add(right, BorderLayout.CENTER);

		// Listeners are attached after the widgets are built, so setting them up fires nothing;
		// selectCode then shows General.
		categoryList.addListSelectionListener(this);
		typeList.addListSelectionListener(this);
		negativeList.addListSelectionListener(this);
		decimals.addChangeListener(this);
		separator.addActionListener(this);
		symbolCombo.addActionListener(this);
		codeField.getDocument().addDocumentListener(this);
		selectCode("General");
	}

	// ---- listeners

	public void addPageListener(FormatPageListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removePageListener(FormatPageListener l) {
		listeners.remove(l);
	}

	/**
	 * Fired by the separator box and the symbol combo.
	 */
	public void actionPerformed(ActionEvent e) {
		if (!updating) {
			rebuild();
		}
	}

	public void stateChanged(ChangeEvent e) {
		if (!updating) {
			rebuild();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events during a mouse drag are skipped; only the final selection counts.
		if (updating || e.getValueIsAdjusting()) {
			return;
		}
		if (e.getSource() == categoryList) {
			// A null code makes the category take its options from the current widgets.
			showCategory(categoryList.getSelectedIndex(), null);
		} else if (e.getSource() == typeList) {
			Object sel = typeList.getSelectedValue();
			if (sel != null) {
				// setText fires a removal and then an insertion, and without the flag the code
				// would briefly become "" and the sample would redraw twice.
				updating = true;
				codeField.setText(sel.toString());
				updating = false;
				setCode(sel.toString());
			}
		} else {
			// Only negativeList is left here; a new negative style rebuilds the code.
			rebuild();
		}
	}

	public void insertUpdate(DocumentEvent e) {
		codeEdited();
	}

	public void removeUpdate(DocumentEvent e) {
		codeEdited();
	}

	public void changedUpdate(DocumentEvent e) {
		codeEdited();
	}

	private void codeEdited() {
		// Every edit of the Custom field becomes the code as typed, even an invalid one;
		// isFormatValid reports that.
		if (!updating) {
			setCode(codeField.getText());
		}
	}

	// ---- values

	/**
	 * Loads the page: the value of the active cell (Double, Boolean, String or null), its format
	 * code (null for none), the 1904 date system flag (a Boolean, or a number where non-zero means
	 * 1904), the book's number format table (user codes are listed under Custom) and the format
	 * locale.
	 */
	public void setValues(Object value, String formatCode, Object dateSystem, Object formatTable, Object formatLocale) {
		this.value = value;
		// A dateSystem that is neither a Boolean nor a Number, or a non-Locale formatLocale,
		// leaves the earlier setting in place.
		if (dateSystem instanceof Boolean) {
			date1904 = ((Boolean) dateSystem).booleanValue();
		} else if (dateSystem instanceof Number) {
			date1904 = ((Number) dateSystem).intValue() != 0;
		}
		if (formatLocale instanceof Locale) {
			locale = (Locale) formatLocale;
		}
		// Built-in codes are added first, so a book code that repeats one keeps the built-in
		// position.
		customCodes.clear();
		FormatTypes builtIn = FormatTypes.getInstance(locale);
		for (int i = 0; i < builtIn.size(); i++) {
			if (builtIn.getCode(i) != null && !customCodes.contains(builtIn.getCode(i))) {
				customCodes.add(builtIn.getCode(i));
			}
		}
		if (formatTable instanceof FormatList) {
			FormatList list = (FormatList) formatTable;
			for (int i = 0; i < list.size(); i++) {
				Object f = list.get(i);
				if (f instanceof FormatType) {
					String p = ((FormatType) f).toPattern(true);
					if (p != null && !customCodes.contains(p)) {
						customCodes.add(p);
					}
				}
			}
		}
		// The baseline is set before selectCode, so showing the loaded code does not count as a
		// change.
		originalCode = formatCode == null ? "General" : formatCode;
		selectCode(originalCode);
	}

	public String getFormatString() {
		return code;
	}

	public boolean isFormatChanged() {
		// The code text is compared exactly, so any edit to the text counts as a change.
		return !code.equals(originalCode);
	}

	public boolean isModified() {
		return isFormatChanged();
	}

	/** Whether the current code is a valid number format code. */
	public boolean isFormatValid() {
		// A code is valid when FormatType accepts it; an empty code never is.
		return parse(code) != null;
	}

	/** Takes the current code as the unchanged one and lists it under Custom. */
	public void commitFormat() {
		// The baseline moves even when the code is invalid or already listed.
		if (isFormatValid() && !customCodes.contains(code)) {
			customCodes.add(code);
		}
		originalCode = code;
	}

	/** Shows the category and options of the current code again. */
	public void refreshPage() {
		selectCode(code);
	}

	public void refreshSample() {
		// A single space keeps the label at text height when there is nothing to show.
		String text = " ";
		Color color = null;
		FormatType ft = parse(code);
		// With a value but an unparsable code, the raw value text is shown instead.
		if (ft != null && value != null) {
			text = new String(ft.format(value, date1904));
			if (value instanceof Number) {
				// Only numbers get a colour from the code, for example a [Red] section for
				// negatives; null falls back to the page foreground.
				color = ft.getColor(((Number) value).doubleValue());
			}
		} else if (value != null) {
			text = value.toString();
		}
		sampleLabel.setText(text.length() == 0 ? " " : text);
		sampleLabel.setForeground(color != null ? color : getForeground());
		Font font = sampleFont();
		if (font != null) {
			// The font size is capped at 16: a 20-point font shows at 16, while 11 stays 11.
			sampleLabel.setFont(font.deriveFont(Math.min(font.getSize2D(), 16f)));
		}
	}

	private Font sampleFont() {
		// The first listener that has a font page supplies the font.
		for (int i = 0; i < listeners.size(); i++) {
			TabPageFont fp = ((FormatPageListener) listeners.get(i)).getFontPage();
			if (fp != null) {
				return fp.getFont();
			}
		}
		return null;
	}

	private static FormatType parse(String code) {
		if (code == null || code.length() == 0) {
			return null;
		}
		try {
			FormatType ft = new FormatType();
			ft.applyPattern(code, true);
			return ft;
		} catch (Exception e) {
			return null;
		}
	}

	private void setCode(String newCode) {
		// null becomes "", which parse rejects.
		code = newCode == null ? "" : newCode;
		refreshSample();
	}

	// ---- categories

	private int categoryOf(String c) {
		FormatType ft = parse(c);
		if (ft == null) {
			// Unparsable codes are shown under Custom, where the field lets them be edited.
			return CUSTOM;
		}
		switch (ft.getCategory()) {
			case FormatType.GENERAL:
				return GENERAL;
			case FormatType.NUMBER:
				return NUMBER;
			case FormatType.CURRENCY:
				return CURRENCY;
			case FormatType.ACCOUNTING:
				return ACCOUNTING;
			case FormatType.DATE:
				return DATE;
			// Date-and-time codes fall under Time, whose list includes "m/d/yyyy h:mm".
			case FormatType.DATETIME:
			case FormatType.TIME:
				return TIME;
			case FormatType.PERCENT:
				return PERCENTAGE;
			case FormatType.FRACTION:
				return FRACTION;
			case FormatType.SCIENTIFIC:
				return SCIENTIFIC;
			case FormatType.TEXT:
				return TEXT;
			default:
				return CUSTOM;
		}
	}

	private void selectCode(String c) {
		int category = categoryOf(c);
		// Without the flag, the selection event would call showCategory with a null code and
		// rebuild from the widgets.
		updating = true;
		categoryList.setSelectedIndex(category);
		updating = false;
		showCategory(category, c);
	}

	/** Shows the options of a category; with a code, the options are read from it. */
	private void showCategory(int category, String fromCode) {
		updating = true;
		CardLayout cards = (CardLayout) optionCards.getLayout();
		switch (category) {
			case NUMBER:
			case CURRENCY:
			case ACCOUNTING:
			case PERCENTAGE:
			case SCIENTIFIC:
				cards.show(optionCards, "number");
				// Symbol row only for Currency and Accounting, separator only for Number,
				// negatives only for Number and Currency; Percentage and Scientific show decimals
				// alone.
				symbolRow.setVisible(category == CURRENCY || category == ACCOUNTING);
				separator.setVisible(category == NUMBER);
				negativePanel.setVisible(category == NUMBER || category == CURRENCY);
				// Options are read before fillNegatives, so the negative previews use the code's
				// decimals and symbol.
				if (fromCode != null) {
					readOptions(fromCode);
				}
				fillNegatives(category);
				break;
			case DATE:
			case TIME:
			case FRACTION:
			case CUSTOM:
				cards.show(optionCards, "type");
				DefaultListModel model = (DefaultListModel) typeList.getModel();
				model.clear();
				String[] codes = category == DATE ? DATE_CODES : category == TIME ? TIME_CODES
						: category == FRACTION ? FRACTION_CODES : (String[]) customCodes.toArray(new String[0]);
				for (int i = 0; i < codes.length; i++) {
					model.addElement(codes[i]);
				}
				codeField.setVisible(category == CUSTOM);
				// Without a code, the first entry of the list is chosen. Custom instead keeps the
				// current code, so switching from "0.00" to Custom puts "0.00" in the field.
				String c = fromCode != null ? fromCode : codes.length > 0 ? codes[0] : "General";
				if (category == CUSTOM && fromCode == null) {
					c = code;
				}
				// A Date, Time or Fraction code that is not in the fixed list is added at the top
				// so it can be selected.
				if (!model.contains(c) && category != CUSTOM) {
					model.add(0, c);
				}
				typeList.setSelectedValue(c, true);
				codeField.setText(c);
				// The flag is cleared before setCode, and the return skips the code selection
				// below.
				updating = false;
				setCode(c);
				return;
			default:
				cards.show(optionCards, "empty");
		}
		updating = false;
		// General and Text always use fixed codes. A given code for the number card is kept as is
		// rather than rebuilt, so parts that readOptions does not read survive.
		if (category == GENERAL) {
			setCode("General");
		} else if (category == TEXT) {
			setCode("@");
		} else if (fromCode != null) {
			setCode(fromCode);
		} else {
			// A category chosen by the user is rebuilt from the current widgets.
			rebuild();
		}
	}

	private void readOptions(String c) {
		// Decimals and separator come from the first section only. For
		// "#,##0.00_);[Red]\(#,##0.00\)" the first section is "#,##0.00_)", which gives 2 places
		// and the separator on; "[Red]" and a "(" after the ";" select negative row 3.
		String first = c;
		int semi = c.indexOf(';');
		if (semi >= 0) {
			first = c.substring(0, semi);
		}
		int dot = first.indexOf('.');
		int n = 0;
		if (dot >= 0) {
			// Only the zeros directly after the point are counted: "0.0#" gives 1.
			for (int i = dot + 1; i < first.length() && first.charAt(i) == '0'; i++) {
				n++;
			}
		}
		decimals.setValue(new Integer(n));
		separator.setSelected(first.indexOf(',') >= 0);
		boolean red = c.indexOf("[Red]") >= 0;
		boolean paren = semi >= 0 && c.indexOf('(', semi) >= 0;
		negativeList.setSelectedIndex(paren ? (red ? 3 : 2) : (red ? 1 : 0));
		// The first combo symbol found anywhere in the code is selected; if none is found, the
		// selection stays as it was.
		for (int i = 0; i < symbolCombo.getItemCount(); i++) {
			if (c.indexOf((String) symbolCombo.getItemAt(i)) >= 0) {
				symbolCombo.setSelectedIndex(i);
				break;
			}
		}
	}

	private void fillNegatives(int category) {
		// The current row is kept, and no selection (-1) becomes row 0.
		int sel = Math.max(0, negativeList.getSelectedIndex());
		String base = baseCode(category);
		String[] items = new String[4];
		for (int i = 0; i < 4; i++) {
			FormatType ft = parse(withNegative(base, i));
			// Each row previews -1234.10 in its code; an unparsable code shows the plain number.
			// Rows 1 and 3 get a "(red)" note because the list does not show colour.
			items[i] = ft != null ? new String(ft.format(-1234.10, false)) : "-1234.10";
			if (i == 1 || i == 3) {
				items[i] += "  (red)";
			}
		}
		negativeList.setListData(items);
		// setListData clears the selection, so it is restored here.
		negativeList.setSelectedIndex(sel);
	}

	private String baseCode(int category) {
		// For example, 2 places with the separator on give "#,##0.00" for Number; Currency with
		// "$" gives "\"$\"#,##0.00".
		int n = ((Integer) decimals.getValue()).intValue();
		StringBuffer zeros = new StringBuffer();
		for (int i = 0; i < n; i++) {
			zeros.append('0');
		}
		String frac = n > 0 ? "." + zeros : "";
		String sym = "\"" + symbolCombo.getSelectedItem() + "\"";
		switch (category) {
			case NUMBER:
				return (separator.isSelected() ? "#,##0" : "0") + frac;
			case CURRENCY:
				return sym + "#,##0" + frac;
			case ACCOUNTING:
				// Four sections: positive, negative in parentheses, zero shown as "-" (padded by
				// "??" when there are decimals), and text.
				return "_(" + sym + "* #,##0" + frac + "_);_(" + sym + "* \\(#,##0" + frac + "\\);_(" + sym
						+ "* \"-\"" + (n > 0 ? "??" : "") + "_);_(@_)";
			case PERCENTAGE:
				return "0" + frac + "%";
			case SCIENTIFIC:
				return "0" + frac + "E+00";
			default:
				return "General";
		}
	}

	private static String withNegative(String base, int option) {
		// With base "0.00", option 1 gives "0.00;[Red]0.00", option 2 "0.00_);\(0.00\)", option 3
		// the same with [Red], and option 0 the base alone.
		switch (option) {
			case 1:
				return base + ";[Red]" + base;
			case 2:
				return base + "_);\\(" + base + "\\)";
			case 3:
				return base + "_);[Red]\\(" + base + "\\)";
			default:
				return base;
		}
	}

	/** Builds the code from the options of the selected category. */
	private void rebuild() {
		int category = categoryList.getSelectedIndex();
		String c = baseCode(category);
		if (category == NUMBER || category == CURRENCY) {
			// The negative style applies only to Number and Currency, matching where negativePanel
			// is visible.
			c = withNegative(c, Math.max(0, negativeList.getSelectedIndex()));
			updating = true;
			// The previews are rebuilt so they follow the new decimals, symbol or separator. The
			// flag stops their selection events from calling rebuild again.
			fillNegatives(category);
			updating = false;
		}
		setCode(c);
	}
}
