/*
 * Shows the active book's palette model as a color button grid inside the option dialog and writes
 * the user's edits back to it. The constructor takes the palette from the active window's book,
 * builds the grid, copies the palette colors into it and only then wires the modify and restore
 * buttons. Either button changes both the grid and the palette model, then notifies the active
 * window with a "bookPalette" property event and repaints the dialog.
 */
package com.tf.calc.dlgs;

import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.common.control.ColorButtonPanel;
import com.tf.common.control.ColorChooserDialog;
import com.tf.xcom.ccformat.format.PaletteDefaults;
import com.tf.xcom.ccformat.format.PaletteModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class is for the Option dialog of Color Palette Tab.
 *
 */
public class ColorPaletteOptions implements ActionListener {
    private OptionDialog owner;

    private JPanel colorButtonPanel;

    private ColorButtonPanel paletteView;

    private JButton modifyButton;

    private JButton restoreButton;

    private ColorChooserDialog colorChooser;

    private PaletteModel palette;

    /**
     * Constructor
     * @param owner	OptionDialog
     */
    public ColorPaletteOptions(OptionDialog owner) {
        this.owner = owner;

        // The palette is read once here, and every later edit from this tab goes into this same
        // model.
        palette = CalcViewRegistry.getActiveWindow().getBook().getPalette();

        initComponents();
        loadPalette();
        addListeners();
    }

    /**
     * Initializes the components in the OptionDialog
     */
    private void initComponents() {
        colorButtonPanel = (JPanel) owner.getControl("IDC_COLOR_COLORBUTTONPANEL"); //$NON-NLS-1$
        paletteView = new ColorButtonPanel(6, new ButtonGroup());
        modifyButton = (JButton) owner.getControl("IDC_OPTIONS_COLOR_MODIFY"); //$NON-NLS-1$
        restoreButton = (JButton) owner.getControl("IDC_OPTIONS_COLOR_RESTORE"); //$NON-NLS-1$

        // The grid is nested inside a placeholder panel that comes from the dialog's layout.
        colorButtonPanel.add(paletteView);
    }

    /**
     * Reads the color paletee in the CalcSheetBook and reflects it
     */
    private void loadPalette() {
        int[] standardColors = new int[40];
        int[] firstRowColors = new int[16];

        // The first 40 palette entries fill the standard colors and entries 40 to 55 fill the
        // custom row, so getColors() must hold at least 56 values or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(palette.getColors(), 0, standardColors, 0, 40);
        System.arraycopy(palette.getColors(), 40, firstRowColors, 0, 16);

        paletteView.setStandardColors(standardColors);
        paletteView.setCustomColors(firstRowColors);
    }

    /**
     * Adds listners
     */
    private void addListeners() {
        modifyButton.addActionListener(this);
        restoreButton.addActionListener(this);
    }

    /*
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(final ActionEvent event) {
        palette.beginChange();

        if (event.getSource() == modifyButton) {
            colorChooser = ColorChooserDialog.showDialog(paletteView, paletteView
                    .getSelectedColor());

            // Only OK changes any colors; on cancel the grid and palette stay as they were, but
            // the property event below still fires.
            if (colorChooser.getResult() == JOptionPane.OK_OPTION) {
                int[] colors = paletteView.getColors();
                int index = paletteView.getSelectedIndex();
                Color selectedColor = colorChooser.getColor();
                // The same selected index addresses both the view's color array and, narrowed to a
                // byte, the palette slot; for example, index 42 writes colors[42] and palette slot
                // 42.
                colors[index] = selectedColor.getRGB();

                paletteView.setColors(colors);
                palette.setColor((byte) index, selectedColor.getRGB());
            }
        } else if (event.getSource() == restoreButton) {
            int[] standardColors = new int[40];
            int[] firstRowColors = new int[16];

            // The view is refilled from the defaults table with the same 40/16 split that
            // loadPalette uses.
            System.arraycopy(PaletteDefaults.DEFAULT_COLORS, 0,
                    standardColors, 0, 40);
            System.arraycopy(PaletteDefaults.DEFAULT_COLORS, 40,
                    firstRowColors, 0, 16);

            paletteView.setStandardColors(standardColors);
            paletteView.setCustomColors(firstRowColors);

            palette.restoreDefaults();
        }

        // The event carries only the property name; its old and new values are null.
        CalcViewRegistry.getActiveWindow().propertyChange(new CalcPropertyEvent(
                this, "bookPalette", null, null));

        owner.repaint();
    }
}
