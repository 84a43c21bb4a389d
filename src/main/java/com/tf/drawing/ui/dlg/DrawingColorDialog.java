/*
 * Builds a modal Format dialog with fill, line and text colour choosers. It creates its controls
 * lazily: buildControls makes the choosers and buttons once, and layoutControls places them once
 * in a titled grid with OK and Cancel below. Each public accessor and option setter calls
 * buildControls first, so callers can configure the choosers before the dialog is ever shown.
 * Showing the dialog loads the colours of the first selected shape. OK runs apply, which writes
 * only the choosers whose colour changed to every selected shape inside one undo record and then
 * repaints.
 */
package com.tf.drawing.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import com.tf.common.control.TFColorChooser;
import com.tf.drawing.ColorMap;
import com.tf.drawing.DrawingConstants;
import com.tf.drawing.DrawingDocument;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.ShapeFormat;
import com.tf.drawing.ShapeList;
import com.tf.drawing.action.DrawingActionResources;
import com.tf.drawing.action.DrawingActionUtil;
import com.tf.drawing.action.DrawingActions;
import com.tf.drawing.undo.DrawingUndoBase;
import com.tf.xcom.ccformat.format.ColorPalette;
import com.tf.xcom.control.TFXColorChooser;

/**
 * The Format dialog of the selected shapes: their fill colour (the background chooser, with "No
 * Fill"), line colour (the foreground chooser) and text colour. Opening it shows the colours of
 * the first selected shape; OK gives the colours changed to every selected shape as one undo
 * step.
 */
public class DrawingColorDialog extends JDialog {

	private TFXColorChooser fillChooser;
	private TFColorChooser lineChooser;
	private TFColorChooser fontChooser;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * These flags make buildControls and layoutControls run their bodies once, however many
	 * accessors or showings call them.
	 */
	private boolean built;
	private boolean laidOut;
	/**
	 * When this is null, apply returns at once without touching any shape.
	 */
	private DrawingMainBean mainBean;

	public DrawingColorDialog(Frame owner) {
		// The title is the FORMATOBJECT resource string with every "..." removed, so a menu-style
		// label ending in an ellipsis loses it. The true argument makes the dialog modal, so
		// setVisible(true) blocks until it is hidden.
		super(owner, DrawingActionResources.getString("FORMATOBJECT").replace("...", ""), true);
		// Closing the window only hides the dialog, so its choosers are kept for reuse. Like
		// Cancel, it applies nothing.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	/** Makes the choosers and buttons. */
	public void buildControls() {
		if (built) {
			return;
		}
		// The flag is set before the controls are made, so a call made while building returns at
		// once instead of building again.
		built = true;
		fillChooser = new TFXColorChooser(0, 1, 2, true);
		fillChooser.setName("FillColorChooserInDialog");
		fillChooser.setItemType(TFColorChooser.BACKGROUND_ITEM);
		fillChooser.setShowTransparent(true);
		fillChooser.setShowMoreColors(true);
		lineChooser = new TFColorChooser(0, 1, 2, true);
		lineChooser.setName("LineColorChooserInDialog");
		lineChooser.setItemType(TFColorChooser.FOREGROUND_ITEM);
		lineChooser.setShowTransparent(true);
		fontChooser = new TFColorChooser(0, 1, 2, true);
		fontChooser.setName("FontColorChooserInDialog");
		fontChooser.setItemType(TFColorChooser.FOREGROUND_ITEM);
		fontChooser.setShowTransparent(false);
		okButton = new JButton(DrawingActionResources.getString("OK"));
		cancelButton = new JButton(DrawingActionResources.getString("CANCEL"));
		// OK applies the colours before hiding the dialog. The overridden setVisible(false)
		// neither lays out nor reloads the selection.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
				setVisible(false);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		// Enter triggers OK. The Escape binding uses WHEN_IN_FOCUSED_WINDOW, so it hides the
		// dialog whichever child has the focus.
		getRootPane().setDefaultButton(okButton);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			"cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
	}

	/** Puts the controls into the dialog. */
	public void layoutControls() {
		// Building first guarantees that the choosers and buttons added below exist.
		buildControls();
		if (laidOut) {
			return;
		}
		laidOut = true;
		JPanel colors = new JPanel(new GridBagLayout());
		colors.setBorder(BorderFactory.createTitledBorder(DrawingActionResources.getString("COLORS")));
		addRow(colors, 0, "FILLCOLOR", fillChooser);
		addRow(colors, 1, "LINECOLOR", lineChooser);
		addRow(colors, 2, "FONTCOLOR", fontChooser);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));
		content.add(colors, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
	}

	private static void addRow(JPanel p, int row, String key, TFColorChooser chooser) {
		GridBagConstraints c = new GridBagConstraints();
		// gridx is left at its default for the label, so it lands in the first cell of the row.
		// The chooser is then put in column 1 with weightx 1, so it takes all extra width.
		c.gridy = row;
		c.insets = new Insets(4, 6, 4, 6);
		c.anchor = GridBagConstraints.WEST;
		JLabel label = new JLabel(DrawingActionResources.getString(key) + ":");
		// setLabelFor ties the label to its chooser for mnemonics and accessibility.
		label.setLabelFor(chooser);
		p.add(label, c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		p.add(chooser, c);
	}

	/** Selects the default colour in every chooser. */
	public void resetSelection() {
		buildControls();
		fillChooser.selectColorIndex(fillChooser.getDefaultIndex());
		lineChooser.selectColorIndex(lineChooser.getDefaultIndex());
		fontChooser.selectColorIndex(fontChooser.getDefaultIndex());
	}

	/**
	 * @param defaultIndex the palette index selected by default
	 * @param itemType     {@link TFColorChooser#BACKGROUND_ITEM} or FOREGROUND_ITEM
	 * @param swatchSize   the height of the colour swatch shown, in pixels
	 */
	public void setBackgroundOptions(int defaultIndex, int itemType, int swatchSize) {
		buildControls();
		setOptions(fillChooser, defaultIndex, itemType, swatchSize);
	}

	/** The same for the line chooser and, with it, the text colour chooser. */
	public void setForegroundOptions(int defaultIndex, int itemType, int swatchSize) {
		buildControls();
		setOptions(lineChooser, defaultIndex, itemType, swatchSize);
		// The text chooser keeps its own default index but takes the same item type and swatch
		// size as the line chooser.
		setOptions(fontChooser, fontChooser.getDefaultIndex(), itemType, swatchSize);
	}

	private static void setOptions(TFColorChooser c, int defaultIndex, int itemType, int swatchSize) {
		c.setDefaultIndex(defaultIndex);
		c.setItemType(itemType);
		// With a swatch size of 16, the preferred size is 112 by 26. Zero or a negative size
		// leaves the current size unchanged.
		if (swatchSize > 0) {
			c.setPreferredSize(new Dimension(swatchSize * 7, swatchSize + 10));
		}
	}

	/** The fill colour chooser. */
	public TFColorChooser getBackgroundChooser() {
		buildControls();
		return fillChooser;
	}

	/** The line colour chooser. */
	public TFColorChooser getForegroundChooser() {
		buildControls();
		return lineChooser;
	}

	public TFColorChooser getFontChooser() {
		buildControls();
		return fontChooser;
	}

	/** Shows the colours of the palette in every chooser. */
	public void setPalette(ColorPalette palette) {
		buildControls();
		int[] colors = palette == null ? null : palette.getColors();
		// A null palette, or a palette without colours, leaves every chooser's palette as it was.
		if (colors != null) {
			fillChooser.setPalette(colors);
			lineChooser.setPalette(colors);
			fontChooser.setPalette(colors);
		}
	}

	/** The main bean whose selected shapes the dialog formats. */
	public void setMainBean(DrawingMainBean bean) {
		this.mainBean = bean;
	}

	public DrawingMainBean getMainBean() {
		return mainBean;
	}

	public void setVisible(boolean visible) {
		if (visible) {
			layoutControls();
			// The selection is reloaded on each showing, so the choosers reflect the shapes
			// selected now, not the previous use.
			showSelection();
		}
		super.setVisible(visible);
	}

	/** Selects in the choosers the colours of the first selected shape. */
	private void showSelection() {
		ShapeList sel = DrawingActionUtil.getSelectedShapes(mainBean);
		// With nothing selected, the choosers keep whatever they showed before, for example the
		// defaults set by resetSelection.
		if (sel.getShapeCount() == 0) {
			return;
		}
		DrawingShape s = sel.getShape(0);
		ShapeFormat f = s.getFormat();
		if (f != null) {
			// An unfilled shape selects NONE. A palette index of 0 or more is selected directly. A
			// negative index means the shape holds a direct RGB value, which is shown as a Color.
			if (!f.isFilled()) {
				fillChooser.selectColorIndex(TFColorChooser.NONE);
			} else if (f.getFillColorIndex() >= 0) {
				fillChooser.selectColorIndex(f.getFillColorIndex());
			} else {
				fillChooser.selectColor(new java.awt.Color(f.getFillColor()));
			}
			if (!f.isLined()) {
				lineChooser.selectColorIndex(TFColorChooser.NONE);
			} else if (f.getLineColorIndex() >= 0) {
				lineChooser.selectColorIndex(f.getLineColorIndex());
			} else {
				lineChooser.selectColor(new java.awt.Color(f.getLineColor()));
			}
		}
		Object font = s.getProperty(DrawingActions.FONT_COLOR_KEY);
		// The text colour is loaded only when the property is an Integer. Otherwise the chooser
		// keeps its earlier colour.
		if (font instanceof Integer) {
			fontChooser.selectColor(new java.awt.Color(((Integer) font).intValue()));
		}
		// Only the first shape's type decides this, so fill stays enabled when a line is selected
		// behind a non-line shape.
		fillChooser.setEnabled(s.getShapeType() != DrawingConstants.TYPE_LINE);
	}

	/** Gives the colours the user changed to every selected shape, as one undo step. */
	protected void apply() {
		if (mainBean == null) {
			return;
		}
		ShapeList sel = DrawingActionUtil.getSelectedShapes(mainBean);
		if (sel.getShapeCount() == 0) {
			return;
		}
		DrawingDocument doc = mainBean.getDrawingDocument();
		ColorMap map = doc == null ? null : doc.getColorMap();
		DrawingUndoBase undo = mainBean.getUndoManager();
		// Starting the record before the loop groups all the shape changes into one undo step.
		if (undo != null) {
			undo.beginRecord();
		}
		try {
			for (int i = 0; i < sel.getShapeCount(); i++) {
				DrawingShape s = sel.getShape(i);
				// Only the attributes whose chooser reports a change are written. An attribute the
				// user left alone therefore keeps each shape's own value, even where those values
				// differ between shapes.
				if (fillChooser.isColorChanged()) {
					DrawingActions.applyColor(mainBean, s, DrawingActions.FILLCOLOR, fillChooser, map);
				}
				if (lineChooser.isColorChanged()) {
					DrawingActions.applyColor(mainBean, s, DrawingActions.LINECOLOR, lineChooser, map);
				}
				if (fontChooser.isColorChanged()) {
					DrawingActions.applyColor(mainBean, s, DrawingActions.FONTCOLOR, fontChooser, map);
				}
			}
		} finally {
			// Running in finally closes and commits the record even if applyColor throws, so
			// recording is not left open.
			if (undo != null) {
				undo.endRecord();
				undo.commit();
			}
		}
		// The repaint comes after the undo step is committed, so the view shows the final colours.
		DrawingActionUtil.repaint(mainBean);
	}
}
