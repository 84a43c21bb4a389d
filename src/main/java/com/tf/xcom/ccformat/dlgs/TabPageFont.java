/*
 * Edits a font with Swing controls and draws a live sample of it. The name and size fields are
 * kept in step with their lists through the list and document listeners. The updating flag stops
 * that two-way syncing, and code-driven changes, from echoing back as user edits. Each setter
 * writes its control and then stores the resulting control value as the baseline. The ...Changed
 * methods and isModified compare the current controls against that baseline. Every change repaints
 * the Preview, which reads its values back through the page's getters and draws with the palette
 * colours of the current FormatOptions.
 */
package com.tf.xcom.ccformat.dlgs;

import com.tf.xcom.ccformat.format.FontDefaults;
import com.tf.xcom.ccformat.format.FontSizes;
import com.tf.xcom.ccformat.format.FormatOptions;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Font page of Format Cells and of the font dialog: font name, style (0 regular, 1 bold,
 * 2 italic, 3 bold italic), size, underline (0 none, 1 single, 2 double, 33 single accounting,
 * 34 double accounting), colour (palette index, 56 automatic), the effects strikethrough,
 * superscript and subscript, and a preview. Each setter also records the value as the unchanged
 * one, so the ...Changed methods report what the user changed afterwards.
 */
public class TabPageFont extends JPanel implements ActionListener, ListSelectionListener, DocumentListener {

	public static final int MODE_TEXT = 0;
	public static final int MODE_CELLS = 1;

	/**
	 * The position in this array equals the item index in underlineCombo, which is how codes and
	 * combo indices map to each other.
	 */
	private static final byte[] UNDERLINE_CODES = {0, 1, 2, 33, 34};
	/**
	 * Item 0 of colorCombo holds this value. Items 1 to 56 hold palette indices 0 to 55.
	 */
	private static final int AUTO_COLOR = 56;

	private final JTextField nameField = new JTextField();
	private final JList nameList;
	private final JTextField styleField = new JTextField();
	private final JList styleList;
	private final JTextField sizeField = new JTextField();
	private final JList sizeList = new JList(FontSizes.VALUES);
	private final JComboBox underlineCombo = new JComboBox();
	private final JComboBox colorCombo = new JComboBox();
	private final JCheckBox normalFont = new JCheckBox(text("IDS_FONT_NORMAL", "Normal font"));
	private final JCheckBox strikeCheck = new JCheckBox(text("IDS_FONT_STRIKETHROUGH", "Strikethrough"));
	private final JCheckBox superCheck = new JCheckBox(text("IDS_FONT_SUPERSCRIPT", "Superscript"));
	private final JCheckBox subCheck = new JCheckBox(text("IDS_FONT_SUBSCRIPT", "Subscript"));
	private final JPanel effectsPanel = new JPanel(new GridLayout(3, 1));
	private final Preview preview = new Preview();

	private FormatOptions formatOptions = new FormatOptions();
	private Object fontTable;
	private int mode = MODE_CELLS;
	/**
	 * Set while code changes controls, so the listener methods ignore the events this causes
	 * instead of treating them as user edits.
	 */
	private boolean updating;

	/**
	 * Baselines written by the setters. origUnderline holds a combo index, not an underline code.
	 */
	private String origName = "";
	private int origCharset;
	/**
	 * Only selectFont(int) sets this. The page does not derive it from the chosen name.
	 */
	private int charset;
	private int origStyle;
	private String origSize = "";
	private int origUnderline;
	private int origColor = AUTO_COLOR;
	private int origStrike;
	private int origScript;

	public TabPageFont() {
		super(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		nameList = new JList(families);
		styleList = new JList(new String[] {text("IDS_FONT_REGULAR", "Regular"), text("IDS_FONT_BOLD", "Bold"),
				text("IDS_FONT_ITALIC", "Italic"), text("IDS_FONT_BOLDITALIC", "Bold Italic")});
		nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		styleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The style can only be picked from the list; valueChanged copies it into this field.
		styleField.setEditable(false);
		String[] underlines = {text("IDS_FONT_UL_NONE", "None"), text("IDS_FONT_UL_SINGLE", "Single"),
				text("IDS_FONT_UL_DOUBLE", "Double"), text("IDS_FONT_UL_SINGLEACC", "Single Accounting"),
				text("IDS_FONT_UL_DOUBLEACC", "Double Accounting")};
		for (int i = 0; i < underlines.length; i++) {
			underlineCombo.addItem(underlines[i]);
		}
		// Because automatic comes first, setColor maps palette index i to combo item i + 1.
		colorCombo.addItem(new Integer(AUTO_COLOR));
		for (int i = 0; i < 56; i++) {
			colorCombo.addItem(new Integer(i));
		}
		colorCombo.setRenderer(new ColorRenderer());

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 6);
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		c.gridx = 0;
		// Labels are added before the lists. The lists, in row 2 with weighty 1, take all extra
		// height.
		c.weightx = 2;
		add(new JLabel(text("IDS_FONT_FONT", "Font:")), c);
		c.gridx = 1;
		c.weightx = 1;
		add(new JLabel(text("IDS_FONT_STYLE", "Font style:")), c);
		c.gridx = 2;
		add(new JLabel(text("IDS_FONT_SIZE", "Size:")), c);
		c.gridy = 1;
		c.gridx = 0;
		add(nameField, c);
		c.gridx = 1;
		add(styleField, c);
		c.gridx = 2;
		add(sizeField, c);
		c.gridy = 2;
		c.weighty = 1;
		c.gridx = 0;
		add(scroll(nameList, 180), c);
		c.gridx = 1;
		add(scroll(styleList, 100), c);
		c.gridx = 2;
		add(scroll(sizeList, 60), c);
		c.weighty = 0;
		c.gridy = 3;
		c.gridx = 0;
		add(new JLabel(text("IDS_FONT_UNDERLINE", "Underline:")), c);
		c.gridx = 1;
		// The colour label spans the size column too. gridwidth goes back to 1 for row 4 and is
		// set to 2 again for the preview.
		c.gridwidth = 2;
		add(new JLabel(text("IDS_FONT_COLOR", "Color:")), c);
		c.gridy = 4;
		c.gridx = 0;
		c.gridwidth = 1;
		add(underlineCombo, c);
		c.gridx = 1;
		add(colorCombo, c);
		c.gridx = 2;
		add(normalFont, c);
		c.gridy = 5;
		c.gridx = 0;
		effectsPanel.setBorder(BorderFactory.createTitledBorder(text("IDS_FONT_EFFECTS", "Effects")));
		effectsPanel.add(strikeCheck);
		effectsPanel.add(superCheck);
		effectsPanel.add(subCheck);
		add(effectsPanel, c);
		c.gridx = 1;
		c.gridwidth = 2;
		JPanel pv = new JPanel(new BorderLayout());
		pv.setBorder(BorderFactory.createTitledBorder(text("IDS_FONT_PREVIEW", "Preview")));
		pv.add(preview, BorderLayout.CENTER);
		add(pv, c);

		// Listeners are attached before the initial setters run. Those setters raise updating, so
		// the initial values trigger no syncing and become the baselines.
		nameList.addListSelectionListener(this);
		styleList.addListSelectionListener(this);
		sizeList.addListSelectionListener(this);
		nameField.getDocument().addDocumentListener(this);
		sizeField.getDocument().addDocumentListener(this);
		underlineCombo.addActionListener(this);
		colorCombo.addActionListener(this);
		normalFont.addActionListener(this);
		strikeCheck.addActionListener(this);
		superCheck.addActionListener(this);
		subCheck.addActionListener(this);

		setFontName(FontDefaults.getDefaultFontName());
		setFontStyleIndex(0);
		setFontSizeText(String.valueOf(FontDefaults.getDefaultFontSize()));
	}

	private static String text(String key, String def) {
		return FormatDialogResources.getString(key, def);
	}

	private static JScrollPane scroll(JList list, int width) {
		list.setVisibleRowCount(6);
		JScrollPane sp = new JScrollPane(list);
		sp.setPreferredSize(new Dimension(width, 110));
		return sp;
	}

	// ---- events

	public void actionPerformed(ActionEvent e) {
		if (updating) {
			return;
		}
		Object s = e.getSource();
		// Ticking Normal font resets every control. Superscript and subscript exclude each other.
		// Any other action unticks Normal font.
		if (s == normalFont && normalFont.isSelected()) {
			resetToNormal();
		} else if (s == superCheck && superCheck.isSelected()) {
			subCheck.setSelected(false);
		} else if (s == subCheck && subCheck.isSelected()) {
			superCheck.setSelected(false);
		}
		if (s != normalFont) {
			normalFont.setSelected(false);
		}
		refreshPreview();
	}

	public void valueChanged(ListSelectionEvent e) {
		// Events during a drag and events caused by code are skipped. Only the final user
		// selection is copied into the matching field.
		if (updating || e.getValueIsAdjusting()) {
			return;
		}
		// Raised so the document listener does not select the list again from the text just
		// written.
		updating = true;
		if (e.getSource() == nameList && nameList.getSelectedValue() != null) {
			nameField.setText(nameList.getSelectedValue().toString());
		} else if (e.getSource() == styleList && styleList.getSelectedValue() != null) {
			styleField.setText(styleList.getSelectedValue().toString());
		} else if (e.getSource() == sizeList && sizeList.getSelectedValue() != null) {
			sizeField.setText(sizeList.getSelectedValue().toString());
		}
		updating = false;
		normalFont.setSelected(false);
		refreshPreview();
	}

	public void insertUpdate(DocumentEvent e) {
		fieldEdited(e);
	}

	public void removeUpdate(DocumentEvent e) {
		fieldEdited(e);
	}

	public void changedUpdate(DocumentEvent e) {
		fieldEdited(e);
	}

	private void fieldEdited(DocumentEvent e) {
		if (updating) {
			return;
		}
		updating = true;
		if (e.getDocument() == nameField.getDocument()) {
			// When no list item equals the typed text, JList clears the selection. Partial names
			// therefore select nothing.
			nameList.setSelectedValue(nameField.getText(), true);
		} else {
			// Only the name and size documents are listened to, so any other document here is the
			// size field. Its text is trimmed before matching.
			sizeList.setSelectedValue(sizeField.getText().trim(), true);
		}
		updating = false;
		refreshPreview();
	}

	/**
	 * The baselines stay unchanged, so a reset shows up in isModified. The callers repaint the
	 * preview afterwards.
	 */
	private void resetToNormal() {
		updating = true;
		selectName(FontDefaults.getDefaultFontName());
		styleList.setSelectedIndex(0);
		styleField.setText(String.valueOf(styleList.getSelectedValue()));
		sizeField.setText(String.valueOf(FontDefaults.getDefaultFontSize()));
		sizeList.setSelectedValue(sizeField.getText(), true);
		underlineCombo.setSelectedIndex(0);
		colorCombo.setSelectedIndex(0);
		strikeCheck.setSelected(false);
		superCheck.setSelected(false);
		subCheck.setSelected(false);
		updating = false;
	}

	// ---- setup

	public void setFormatOptions(FormatOptions options) {
		if (options != null) {
			formatOptions = options;
			colorCombo.repaint();
			refreshPreview();
		}
	}

	public void setFontTable(Object table) {
		fontTable = table;
	}

	public Object getFontTable() {
		return fontTable;
	}

	public void setShowEffects(boolean show) {
		effectsPanel.setVisible(show);
	}

	/** MODE_TEXT (0) for text being edited, MODE_CELLS (1) for cells. */
	public void setMode(int mode) {
		this.mode = mode;
		// The checkbox is shown in cells mode. In text mode it is shown only while it is enabled.
		normalFont.setVisible(mode == MODE_CELLS || normalFont.isEnabled());
	}

	public int getMode() {
		return mode;
	}

	public void setNormalFont(boolean normal) {
		updating = true;
		// Ticked under updating so actionPerformed does not fire a second reset.
		normalFont.setSelected(normal);
		updating = false;
		if (normal) {
			resetToNormal();
		}
		refreshPreview();
	}

	public void setNormalFontEnabled(boolean enabled) {
		normalFont.setEnabled(enabled);
		// A disabled checkbox cannot stay ticked.
		if (!enabled) {
			normalFont.setSelected(false);
		}
	}

	public void updatePage() {
		refreshPreview();
	}

	public void refreshPreview() {
		preview.repaint();
	}

	public void requestInitialFocus() {
		nameField.requestFocusInWindow();
	}

	// ---- font name and charset

	private void selectName(String name) {
		// A null name leaves the field empty. JList treats a null value as clearing the selection.
		nameField.setText(name == null ? "" : name);
		nameList.setSelectedValue(name, true);
	}

	public void setFontName(String name) {
		updating = true;
		selectName(name);
		updating = false;
		// The baseline is the field text as written; getFontName trims its result.
		origName = nameField.getText();
		refreshPreview();
	}

	public void selectFont(String name) {
		setFontName(name);
	}

	/** Records the character set of the selection's font. */
	public void selectFont(int charset) {
		this.charset = charset;
		origCharset = charset;
	}

	public String getFontName() {
		return nameField.getText().trim();
	}

	public int getCharset() {
		return charset;
	}

	public boolean isFontNameChanged() {
		return !getFontName().equals(origName);
	}

	public boolean isCharsetChanged() {
		// Also true whenever the font name differs from its baseline.
		return charset != origCharset || isFontNameChanged();
	}

	// ---- style

	public void setFontStyleIndex(int index) {
		updating = true;
		styleList.setSelectedIndex(index);
		// An index of -1 clears both the selection and the field.
		styleField.setText(index >= 0 ? String.valueOf(styleList.getSelectedValue()) : "");
		updating = false;
		origStyle = index;
		refreshPreview();
	}

	/** Takes an AWT style mask (Font.BOLD, Font.ITALIC). */
	public void setFontStyle(int awtStyle) {
		// Font.BOLD (1) adds 1 and Font.ITALIC (2) adds 2, which matches the list order. For
		// example, BOLD|ITALIC gives 3, Bold Italic.
		setFontStyleIndex(((awtStyle & Font.BOLD) != 0 ? 1 : 0) + ((awtStyle & Font.ITALIC) != 0 ? 2 : 0));
	}

	public int getStyleIndex() {
		return styleList.getSelectedIndex();
	}

	/** The AWT style mask of the chosen style. */
	public int getFontStyle() {
		// No selection (-1) counts as Regular. The index bits map back: bit 0 is bold, bit 1 is
		// italic.
		int i = Math.max(0, getStyleIndex());
		return ((i & 1) != 0 ? Font.BOLD : 0) | ((i & 2) != 0 ? Font.ITALIC : 0);
	}

	public boolean isStyleChanged() {
		return getStyleIndex() != origStyle;
	}

	// ---- size

	public void setFontSizeText(String size) {
		updating = true;
		String s = size == null ? "" : size.trim();
		// A trailing ".0" is dropped so that "11.0" becomes "11" and matches the list entry and
		// later comparisons. "10.5" is kept as it is.
		if (s.endsWith(".0")) {
			s = s.substring(0, s.length() - 2);
		}
		sizeField.setText(s);
		sizeList.setSelectedValue(s, true);
		updating = false;
		origSize = s;
		refreshPreview();
	}

	public void setFontSize(String size) {
		setFontSizeText(size);
	}

	/** The size in points; 0 when the size text is not a number. */
	public float getFontSize() {
		try {
			// Non-numbers give 0; getFont then falls back to the default size.
			return Float.parseFloat(sizeField.getText().trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	public boolean isFontSizeChanged() {
		return !sizeField.getText().trim().equals(origSize);
	}

	/** Throws an exception with the message to show when the size is not a number from 1 to 409. */
	public void validateFontSize() throws Exception {
		float size;
		try {
			size = Float.parseFloat(sizeField.getText().trim());
		} catch (NumberFormatException e) {
			throw new Exception(FormatDialogResources.getMessage(0));
		}
		// Float.parseFloat accepts "NaN", and any comparison with NaN is false, so it is rejected
		// explicitly. For example, "409" passes, while "0.5", "409.5" and "Infinity" fail.
		if (Float.isNaN(size) || size < 1f || size > 409f) {
			throw new Exception(FormatDialogResources.getMessage(0));
		}
	}

	/** Validates the page; throws an exception with the message to show when it is not valid. */
	public void apply() throws Exception {
		validateFontSize();
	}

	// ---- underline

	/** Takes an underline code: 0, 1, 2, 33 or 34. */
	public void setUnderline(int code) {
		int index = 0;
		// Codes not in the table keep index 0, None. For example, 33 selects index 3, Single
		// Accounting.
		for (int i = 0; i < UNDERLINE_CODES.length; i++) {
			if (UNDERLINE_CODES[i] == code) {
				index = i;
			}
		}
		updating = true;
		underlineCombo.setSelectedIndex(index);
		updating = false;
		origUnderline = index;
		refreshPreview();
	}

	/** The underline code: 0, 1, 2, 33 or 34. */
	public int getUnderline() {
		// With no selection (-1), the code is 0.
		return UNDERLINE_CODES[Math.max(0, underlineCombo.getSelectedIndex())];
	}

	/** The position in the underline list (0 none .. 4 double accounting). */
	public int getScriptIndex() {
		// Returns the underline combo position, which is the same value isUnderlineChanged
		// compares.
		return Math.max(0, underlineCombo.getSelectedIndex());
	}

	public boolean isScriptChanged() {
		return getScriptIndex() != origUnderline;
	}

	public boolean isUnderlineChanged() {
		return getScriptIndex() != origUnderline;
	}

	/** 1 when underlined, 0 otherwise. */
	public int getUnderlineState() {
		return getScriptIndex() != 0 ? 1 : 0;
	}

	// ---- colour

	/** Takes a palette index; 56 (or -1) is automatic. */
	public void setColor(int colorIndex) {
		// Values below 0 or from 56 up select Automatic. For example, 10 selects combo item 11.
		int index = colorIndex < 0 || colorIndex >= 56 ? 0 : colorIndex + 1;
		updating = true;
		colorCombo.setSelectedIndex(index);
		updating = false;
		// The baseline is read back from the combo, so -1 and 60 are both stored as 56.
		origColor = getColorIndex();
		refreshPreview();
	}

	public void setColorIndex(int colorIndex) {
		setColor(colorIndex);
	}

	/** The palette index of the chosen colour; 56 for automatic. */
	public int getColorIndex() {
		Object o = colorCombo.getSelectedItem();
		return o instanceof Integer ? ((Integer) o).intValue() : AUTO_COLOR;
	}

	public Color getColor() {
		int i = getColorIndex();
		// Automatic is drawn as black; other indices are looked up in the current FormatOptions.
		return i == AUTO_COLOR ? Color.black : formatOptions.getColor(i);
	}

	public boolean isColorChanged() {
		return getColorIndex() != origColor;
	}

	// ---- effects

	public void setStrikeout(int state) {
		updating = true;
		// Only a state of 1 ticks the box. Every other value clears it and is stored as 0.
		strikeCheck.setSelected(state == 1);
		updating = false;
		origStrike = state == 1 ? 1 : 0;
		refreshPreview();
	}

	public void setStrikethrough(int state) {
		setStrikeout(state);
	}

	/** 1 sets strikethrough, 0 clears it. */
	public void setEffects(int effects) {
		// Only bit 0 of effects is read.
		setStrikeout((effects & 1) != 0 ? 1 : 0);
	}

	public int getStrikeoutState() {
		return strikeCheck.isSelected() ? 1 : 0;
	}

	public int getEffectState() {
		return getStrikeoutState();
	}

	public boolean isStrikeThrough() {
		return strikeCheck.isSelected();
	}

	public boolean isStrikethrough() {
		return strikeCheck.isSelected();
	}

	/** 0 normal, 1 superscript, 2 subscript. */
	public void setScript(int script) {
		updating = true;
		// A value other than 1 or 2 clears both boxes, so getScript and the baseline become 0.
		superCheck.setSelected(script == 1);
		subCheck.setSelected(script == 2);
		updating = false;
		origScript = getScript();
		refreshPreview();
	}

	public int getScript() {
		return superCheck.isSelected() ? 1 : subCheck.isSelected() ? 2 : 0;
	}

	public void setSuperscript(boolean on) {
		// Turning superscript off clears it only when it is set. A subscript stays as it is. The
		// baseline is reset in every case.
		setScript(on ? 1 : (getScript() == 1 ? 0 : getScript()));
	}

	public void setSubscript(boolean on) {
		setScript(on ? 2 : (getScript() == 2 ? 0 : getScript()));
	}

	public boolean isSuperscript() {
		return superCheck.isSelected();
	}

	public boolean isSubscript() {
		return subCheck.isSelected();
	}

	public boolean isEffectChanged() {
		return getStrikeoutState() != origStrike || getScript() != origScript;
	}

	public boolean isModified() {
		return isFontNameChanged() || isCharsetChanged() || isStyleChanged() || isFontSizeChanged()
				|| isUnderlineChanged() || isColorChanged() || isEffectChanged();
	}

	// ---- result

	/** The chosen font: name, style and size (the default size when the size text is not valid). */
	public Font getFont() {
		// JPanel's constructor may call getFont before this object's fields are initialized, so a
		// null field means the page is not built yet.
		if (nameField == null) {
			return super.getFont();
		}
		float size = getFontSize();
		if (size <= 0f) {
			size = FontDefaults.getDefaultFontSize();
		}
		String name = getFontName();
		if (name.length() == 0) {
			name = FontDefaults.getDefaultFontName();
		}
		// Deriving from a 1-point font allows fractional sizes such as 10.5.
		return new Font(name, getFontStyle(), 1).deriveFont(size);
	}

	/** Shows the chosen font. */
	private class Preview extends JPanel {

		Preview() {
			setPreferredSize(new Dimension(200, 60));
			setBackground(Color.white);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			Font f = TabPageFont.this.getFont();
			// Sizes are capped at 48 pt so large fonts still fit the 60 px high preview.
			if (f.getSize2D() > 48f) {
				f = f.deriveFont(48f);
			}
			if (isSuperscript() || isSubscript()) {
				// A superscript or subscript is drawn at two thirds of the size. For example, 12
				// pt becomes 8 pt.
				f = f.deriveFont(f.getSize2D() * 2f / 3f);
			}
			g2.setFont(f);
			g2.setColor(getColor());
			String s = getFontName().length() > 0 ? getFontName() : "AaBbYyZz";
			FontMetrics fm = g2.getFontMetrics();
			int w = fm.stringWidth(s);
			// The text is centred, but never starts left of x 2.
			int x = Math.max(2, (getWidth() - w) / 2);
			// Centres the glyph box vertically: the baseline sits half the ascent minus descent
			// below the middle.
			int y = (getHeight() + fm.getAscent() - fm.getDescent()) / 2;
			if (isSuperscript()) {
				y -= fm.getAscent() / 2;
			} else if (isSubscript()) {
				y += fm.getAscent() / 3;
			}
			g2.drawString(s, x, y);
			if (isStrikeThrough()) {
				int sy = y - fm.getAscent() / 3;
				g2.drawLine(x, sy, x + w, sy);
			}
			int u = getUnderline();
			if (u != 0) {
				g2.setStroke(new BasicStroke(1f));
				int uy = y + (u > 2 ? fm.getDescent() : 2);
				g2.drawLine(x, uy, x + w, uy);
				if (u == 2 || u == 34) {
					g2.drawLine(x, uy + 2, x + w, uy + 2);
				}
			}
			g2.dispose();
		}
	}

	/** Shows palette colours as swatches; 56 is Automatic. */
	private class ColorRenderer extends DefaultListCellRenderer {

		/**
		 * Set by the last cell configured. Swing paints a renderer right after configuring it, so
		 * paintComponent sees the matching value.
		 */
		private int index = AUTO_COLOR;

		public Component getListCellRendererComponent(JList list, Object value, int i, boolean sel, boolean focus) {
			index = value instanceof Integer ? ((Integer) value).intValue() : AUTO_COLOR;
			super.getListCellRendererComponent(list, index == AUTO_COLOR ? text("IDS_FONT_AUTOMATIC", "Automatic")
					: "      ", i, sel, focus);
			return this;
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (index != AUTO_COLOR) {
				g.setColor(formatOptions.getColor(index));
				g.fillRect(3, 3, getWidth() - 6, getHeight() - 6);
				g.setColor(Color.gray);
				// drawRect covers one extra pixel, so width - 7 frames the same area that fillRect
				// filled with width - 6.
				g.drawRect(3, 3, getWidth() - 7, getHeight() - 7);
			}
		}
	}
}
