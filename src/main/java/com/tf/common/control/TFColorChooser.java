package com.tf.common.control;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Colour chooser of the toolbars and dialogs. It picks a palette index: 0 to 55 a palette
 * colour, AUTOMATIC (56) the automatic colour, NONE (57) no colour (no fill).
 * <p>
 * Two looks: as a toolbar split button (the main part shows the action's icon over a bar of the
 * current colour and applies that colour again; the arrow opens the palette), or, in dialogs, as
 * a combo box showing the current colour that opens the palette when clicked. The palette holds
 * an automatic item (AUTOMATIC for foreground choosers, NONE for background choosers), an
 * optional "No Fill" item, the 56 colours and an optional "More Colors..." item, which picks any
 * colour and takes the nearest palette entry.
 * <p>
 * A colour picked by the user fires an action event with the command COLOR_SELECTED to the
 * action listeners and to the chooser action; every change of the selected index, by the user
 * or the program, fires an item event.
 */
public class TFColorChooser extends JPanel implements ItemSelectable {

	public static final int AUTOMATIC = 56;

	public static final int NONE = 57;

	/** Item type of a chooser whose automatic item means "no colour". */
	public static final int BACKGROUND_ITEM = 1;

	/** Item type of a chooser whose automatic item means the automatic colour. */
	public static final int FOREGROUND_ITEM = 2;

	public static final String COLOR_SELECTED = "colorSelected";

	private final int[] palette = new int[ColorButtonPanel.COLOR_COUNT];

	private int colorIndex = -1;

	private int defaultIndex;

	private int defaultLength;

	private int selectionMode;

	private final boolean comboStyle;

	private int itemType = FOREGROUND_ITEM;

	private int contentId;

	private boolean automaticVisible = true;

	private boolean showTransparent;

	private boolean showMoreColors = true;

	private boolean moreColorsEnabled = true;

	private boolean colorChanged;

	private ColorItem automaticItem = new ColorItem(Color.black, "Automatic");

	private Action chooserAction;

	private final Vector actionListeners = new Vector();

	private final Vector itemListeners = new Vector();

	private final JButton mainButton = new CommonButton();

	private final BasicArrowButton arrowButton = new BasicArrowButton(SwingConstants.SOUTH);

	private final JPopupMenu popup = new JPopupMenu();

	private ColorButtonPanel paletteView;

	private final PropertyChangeListener actionListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (Action.SMALL_ICON.equals(evt.getPropertyName())
					|| Action.SHORT_DESCRIPTION.equals(evt.getPropertyName())) {
				updateFace();
			}
		}
	};

	/** A chooser for dialogs, with the combo look. */
	public TFColorChooser() {
		this(0, 0, 0, true);
	}

	/** A chooser for dialogs, with the combo look. */
	public TFColorChooser(int defaultIndex, int selectionMode, int defaultLength) {
		this(defaultIndex, selectionMode, defaultLength, true);
	}

	/**
	 * @param defaultIndex  the palette index selected at the start and by a reset
	 * @param selectionMode the selection mode (kept for the owner)
	 * @param defaultLength the default length (kept for the owner)
	 * @param comboStyle    true for the combo look of dialogs, false for the toolbar split button
	 */
	public TFColorChooser(int defaultIndex, int selectionMode, int defaultLength, boolean comboStyle) {
		super(new BorderLayout());
		System.arraycopy(ColorButtonPanel.DEFAULT_COLORS, 0, palette, 0, palette.length);
		this.defaultIndex = defaultIndex;
		this.selectionMode = selectionMode;
		this.defaultLength = defaultLength;
		this.comboStyle = comboStyle;
		this.colorIndex = defaultIndex;
		setOpaque(false);

		arrowButton.setFocusable(false);
		add(mainButton, BorderLayout.CENTER);
		add(arrowButton, BorderLayout.EAST);
		if (comboStyle) {
			setBorder(BorderFactory.createLoweredBevelBorder());
			mainButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			arrowButton.setPreferredSize(new Dimension(16, 18));
			mainButton.setPreferredSize(new Dimension(60, 18));
		} else {
			arrowButton.setPreferredSize(new Dimension(11, 22));
		}
		mainButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isComboLook()) {
					showPopup();
				} else {
					pick(colorIndex);
				}
			}
		});
		arrowButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup();
			}
		});
		updateFace();
	}

	// ------------------------------------------------------------- selection

	/** The selected index: 0 to 55, AUTOMATIC, NONE, or -1 when nothing is selected. */
	public int getColorIndex() {
		return colorIndex;
	}

	public int getSelectedColorIndex() {
		return colorIndex;
	}

	public void setColorIndex(int index) {
		selectColorIndex(index);
	}

	public void setSelectedColorIndex(int index) {
		selectColorIndex(index);
	}

	/** Selects an index as the program; the user's change mark is cleared. */
	public void selectColorIndex(int index) {
		colorChanged = false;
		setIndex(index);
	}

	/** Selects the palette entry nearest to the colour. */
	public void selectColor(Color color) {
		selectColorIndex(ColorButtonPanel.nearestIndex(palette, color));
	}

	public void setSelectedColor(Color color) {
		selectColor(color);
	}

	/** Selects a palette index (or AUTOMATIC, NONE). */
	public void setSelectedColor(int index) {
		selectColorIndex(index);
	}

	/** The selected colour: the automatic colour for AUTOMATIC, null for NONE or no selection. */
	public Color getSelectedColor() {
		return getColorOf(colorIndex);
	}

	/** Whether the user picked a colour since the program last selected one. */
	public boolean isColorChanged() {
		return colorChanged;
	}

	/** Whether the action event reports a colour picked by the user. */
	public static boolean isColorSelected(ActionEvent event) {
		return event != null && COLOR_SELECTED.equals(event.getActionCommand());
	}

	// ---------------------------------------------------------------- palette

	/** Sets the palette from entry 0 on (up to 56 RGB values). */
	public void setPalette(int[] colors) {
		copyColors(colors, 0, palette.length);
	}

	public void setPaletteColors(int[] colors) {
		setPalette(colors);
	}

	/** Sets palette entries 0 to 39. */
	public void setCustomColors(int[] colors) {
		copyColors(colors, 0, ColorButtonPanel.STANDARD_COUNT);
	}

	/** Sets palette entries 40 to 55. */
	public void setStandardColors(int[] colors) {
		copyColors(colors, ColorButtonPanel.STANDARD_COUNT, palette.length - ColorButtonPanel.STANDARD_COUNT);
	}

	// ------------------------------------------------------------ settings

	/** BACKGROUND_ITEM (the automatic item means no colour) or FOREGROUND_ITEM. */
	public void setItemType(int type) {
		this.itemType = type;
		paletteView = null;
	}

	public int getItemType() {
		return itemType;
	}

	public void setAutomaticVisible(boolean visible) {
		this.automaticVisible = visible;
		paletteView = null;
	}

	/** Shows a "No Fill" item (NONE) in the palette. */
	public void setShowTransparent(boolean show) {
		this.showTransparent = show;
		paletteView = null;
	}

	public void setShowMoreColors(boolean show) {
		this.showMoreColors = show;
		paletteView = null;
	}

	public void setMoreColorsEnabled(boolean enabled) {
		this.moreColorsEnabled = enabled;
		paletteView = null;
	}

	/** The colour the automatic item stands for. */
	public void setDefaultColor(Color color) {
		automaticItem = new ColorItem(color, automaticItem.getText());
		paletteView = null;
		updateFace();
	}

	/** Sets a new automatic item, made with createColorItem. */
	public void setAutomaticItem(ColorItem item) {
		if (item != null) {
			automaticItem = item;
			paletteView = null;
			updateFace();
		}
	}

	/** An item for the automatic colour of the palette. */
	public ColorItem createColorItem(Color color) {
		return new ColorItem(color, automaticItem.getText());
	}

	public void setDefaultIndex(int index) {
		this.defaultIndex = index;
	}

	public int getDefaultIndex() {
		return defaultIndex;
	}

	public void setDefaultColorIndex(int index) {
		setDefaultIndex(index);
	}

	public void setDefaultLength(int length) {
		this.defaultLength = length;
	}

	public int getDefaultLength() {
		return defaultLength;
	}

	public void setSelectionMode(int mode) {
		this.selectionMode = mode;
	}

	public int getSelectionMode() {
		return selectionMode;
	}

	/** The id of the content the chooser colours (the fill, the font, the line...). */
	public void setContentId(int id) {
		this.contentId = id;
	}

	public int getContentId() {
		return contentId;
	}

	public void setColorCount(int count) {
		setContentId(count);
	}

	/** The action performed when the user picks a colour; its event source is the chooser. */
	public void setChooserAction(Action action) {
		if (chooserAction != null) {
			chooserAction.removePropertyChangeListener(actionListener);
		}
		chooserAction = action;
		if (action != null) {
			action.addPropertyChangeListener(actionListener);
		}
		updateFace();
	}

	public void setColorAction(Action action) {
		setChooserAction(action);
	}

	public Action getChooserAction() {
		return chooserAction;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mainButton.setEnabled(enabled);
		arrowButton.setEnabled(enabled);
		if (!enabled) {
			popup.setVisible(false);
		}
	}

	public void setToolTipText(String text) {
		super.setToolTipText(text);
		mainButton.setToolTipText(text);
		arrowButton.setToolTipText(text);
	}

	public JPopupMenu getPopupMenu() {
		return popup;
	}

	// ------------------------------------------------------------- listeners

	public void addActionListener(ActionListener listener) {
		actionListeners.addElement(listener);
	}

	public void removeActionListener(ActionListener listener) {
		actionListeners.removeElement(listener);
	}

	public void addItemListener(ItemListener listener) {
		itemListeners.addElement(listener);
	}

	public void removeItemListener(ItemListener listener) {
		itemListeners.removeElement(listener);
	}

	/** The selected index as an Integer, or null. */
	public Object[] getSelectedObjects() {
		return colorIndex < 0 ? null : new Object[] { new Integer(colorIndex) };
	}

	protected void fireActionPerformed() {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, COLOR_SELECTED);
		Vector list = (Vector) actionListeners.clone();
		for (int i = 0; i < list.size(); i++) {
			((ActionListener) list.elementAt(i)).actionPerformed(event);
		}
		if (chooserAction != null && chooserAction.isEnabled()) {
			chooserAction.actionPerformed(event);
		}
	}

	protected void fireItemStateChanged() {
		ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(colorIndex),
				ItemEvent.SELECTED);
		Vector list = (Vector) itemListeners.clone();
		for (int i = 0; i < list.size(); i++) {
			((ItemListener) list.elementAt(i)).itemStateChanged(event);
		}
	}

	// ---------------------------------------------------------------- inside

	/** A colour picked by the user. */
	void pick(int index) {
		popup.setVisible(false);
		colorChanged = true;
		setIndex(index);
		fireActionPerformed();
	}

	private void setIndex(int index) {
		int old = colorIndex;
		colorIndex = index;
		if (paletteView != null) {
			paletteView.setSelectedIndex(index);
		}
		updateFace();
		if (old != index) {
			fireItemStateChanged();
		}
	}

	private boolean isComboLook() {
		return comboStyle || chooserAction == null;
	}

	Color getColorOf(int index) {
		if (index == AUTOMATIC) {
			return automaticItem.getColor();
		}
		if (index >= 0 && index < palette.length) {
			return new Color(palette[index] & 0xFFFFFF);
		}
		return null;
	}

	private void copyColors(int[] colors, int start, int count) {
		if (colors == null) {
			return;
		}
		int n = Math.min(count, colors.length);
		for (int i = 0; i < n; i++) {
			palette[start + i] = colors[i] & 0xFFFFFF;
		}
		if (paletteView != null) {
			paletteView.setColors(palette);
		}
		updateFace();
	}

	private void updateFace() {
		if (isComboLook()) {
			mainButton.setIcon(new FaceIcon(null, 40, 12));
		} else {
			Icon icon = (Icon) chooserAction.getValue(Action.SMALL_ICON);
			mainButton.setIcon(new FaceIcon(icon, 16, 16));
			Object tip = chooserAction.getValue(Action.SHORT_DESCRIPTION);
			if (tip != null) {
				setToolTipText(tip.toString());
			}
		}
		mainButton.repaint();
	}

	void showPopup() {
		if (!isEnabled()) {
			return;
		}
		if (paletteView == null) {
			buildPopup();
		}
		paletteView.setSelectedIndex(colorIndex);
		popup.show(this, 0, getHeight());
	}

	private void buildPopup() {
		popup.removeAll();
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		if (automaticVisible) {
			int index = itemType == BACKGROUND_ITEM ? NONE : AUTOMATIC;
			String text = itemType == BACKGROUND_ITEM ? "No Color" : automaticItem.getText();
			content.add(createItemButton(text, index == AUTOMATIC ? automaticItem.getColor() : null, index));
		}
		if (showTransparent && !(automaticVisible && itemType == BACKGROUND_ITEM)) {
			content.add(createItemButton("No Fill", null, NONE));
		}
		paletteView = new ColorButtonPanel(1, new ButtonGroup());
		paletteView.setColors(palette);
		paletteView.setAlignmentX(Component.CENTER_ALIGNMENT);
		paletteView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pick(Integer.parseInt(e.getActionCommand()));
			}
		});
		content.add(paletteView);
		if (showMoreColors) {
			JButton more = createItemButton("More Colors...", null, -1);
			more.setEnabled(moreColorsEnabled);
			content.add(more);
		}
		popup.add(content);
	}

	private JButton createItemButton(String text, final Color color, final int index) {
		JButton button = new CommonButton(text);
		if (color != null || index == NONE) {
			button.setIcon(new SwatchIcon(color));
		}
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setAlignmentX(Component.CENTER_ALIGNMENT);
		button.setMaximumSize(new Dimension(Short.MAX_VALUE, button.getPreferredSize().height));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (index >= 0) {
					pick(index);
				} else {
					pickMoreColors();
				}
			}
		});
		return button;
	}

	private void pickMoreColors() {
		popup.setVisible(false);
		Color start = getSelectedColor();
		ColorChooserDialog dialog = ColorChooserDialog.showDialog(this, start);
		if (dialog.getResult() == javax.swing.JOptionPane.OK_OPTION && dialog.getColor() != null) {
			pick(ColorButtonPanel.nearestIndex(palette, dialog.getColor()));
		}
	}

	/** The automatic item of the palette: a colour and its caption. */
	public static class ColorItem {
		private final Color color;

		private final String text;

		public ColorItem(Color color, String text) {
			this.color = color;
			this.text = text;
		}

		public Color getColor() {
			return color;
		}

		public String getText() {
			return text;
		}
	}

	/** A small swatch, or a crossed box for no colour. */
	static class SwatchIcon implements Icon {
		private final Color color;

		SwatchIcon(Color color) {
			this.color = color;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			if (color != null) {
				g.setColor(color);
				g.fillRect(x, y, 12, 12);
			} else {
				g.setColor(Color.white);
				g.fillRect(x, y, 12, 12);
				g.setColor(Color.red);
				g.drawLine(x, y + 11, x + 11, y);
			}
			g.setColor(Color.gray);
			g.drawRect(x, y, 11, 11);
		}

		public int getIconWidth() {
			return 12;
		}

		public int getIconHeight() {
			return 12;
		}
	}

	/** The face: the action's icon over a bar of the current colour, or a wide swatch. */
	class FaceIcon implements Icon {
		private final Icon icon;

		private final int width;

		private final int height;

		FaceIcon(Icon icon, int width, int height) {
			this.icon = icon;
			this.width = icon != null ? Math.max(width, icon.getIconWidth()) : width;
			this.height = icon != null ? Math.max(height, icon.getIconHeight()) : height;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color color = getColorOf(colorIndex);
			if (icon != null) {
				icon.paintIcon(c, g, x + (width - icon.getIconWidth()) / 2, y);
				if (color != null && c.isEnabled()) {
					g.setColor(color);
					g.fillRect(x, y + height - 4, width, 4);
				}
				return;
			}
			if (color != null) {
				g.setColor(c.isEnabled() ? color : Color.lightGray);
				g.fillRect(x, y, width, height);
			} else if (colorIndex == NONE) {
				g.setColor(Color.white);
				g.fillRect(x, y, width, height);
			}
			g.setColor(Color.gray);
			g.drawRect(x, y, width - 1, height - 1);
		}

		public int getIconWidth() {
			return width;
		}

		public int getIconHeight() {
			return height;
		}
	}
}
