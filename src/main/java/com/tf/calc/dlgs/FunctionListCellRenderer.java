/*
 * Draws each entry of the define-name dialog's list as a name on the left and a value on the
 * right, reusing one panel for every cell. For each entry it looks the name up first in the
 * current sheet's scope and then in the global scope. It shows an empty value for name records of
 * type 0 and otherwise the document's fill text. Both labels take the list's selection colors or
 * its normal colors.
 */
package com.tf.calc.dlgs;

import com.tf.calc.doc.CalcDocument;
import com.tf.ccdoc.NameRecord;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

class FunctionListCellRenderer extends JPanel implements ListCellRenderer {

    /** Name label. */
    private JLabel nameLabel;

    /** Value label. */
    private JLabel valueLabel;
    
    final private DefineNameDialog owner;

    FunctionListCellRenderer(DefineNameDialog owner) {
    	this.owner = owner;
        nameLabel = new JLabel();
        valueLabel = new JLabel();

        // Null layout, so doLayout places the labels; the labels are opaque so the background
        // colors set for each cell show.
        setLayout(null);
        add(nameLabel);
        nameLabel.setOpaque(true);
        add(valueLabel);
        valueLabel.setOpaque(true);
        valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /**
     * @see javax.swing.JComponent#doLayout()
     */
    public void doLayout() {
        int compw = getWidth();
        // The name label gets two thirds of the width and the value label the rest; a 300 pixel
        // wide cell gives 200 and 100.
        int lw = compw * 2 / 3;
        nameLabel.setBounds(0, 0, lw, getHeight());
        valueLabel.setBounds(lw, 0, compw - lw, getHeight());
    }

    /**
     * @param text
     *            name text to set.
     * @param fill
     *            value to set.
     */
    public void setLabelTexts(String text, String fill) {
        nameLabel.setText(text);
        valueLabel.setText(fill);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        String name = value.toString();
        CalcDocument book = (CalcDocument) owner.calcApp.getBook();
        // The sheet scope is looked up as the current sheet index plus 1, and index 0 is used for
        // the global scope.
        int i = book.indexOfName(name, book.getCurrentSheetIndex() + 1);

        // If the name is not defined for the current sheet, look it up in the global scope.
        if (i == -1) {
            i = book.indexOfName(name, 0);
        }

        if (i != -1) {
            NameRecord nameInfo = book.getNameRecord(i);
            nameLabel.setText(name);

            if (nameInfo.getType() == 0) {
                valueLabel.setText("");
            } else {
                String fill = owner.calcApp.getDocument2().getFillText();

                valueLabel.setText(fill);
            }
        }

        if (isSelected) {
            nameLabel.setBackground(list.getSelectionBackground());
            valueLabel.setBackground(list.getSelectionBackground());
            nameLabel.setForeground(list.getSelectionForeground());
            valueLabel.setForeground(list.getSelectionForeground());
        } else {
            nameLabel.setBackground(list.getBackground());
            valueLabel.setBackground(list.getBackground());
            nameLabel.setForeground(list.getForeground());
            valueLabel.setForeground(list.getForeground());
        }
        // The same panel is returned for every cell, so colors and texts have to be set again on
        // each call.
        return this;
    }

    /**
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        Dimension lsize = nameLabel.getPreferredSize();
        Dimension rsize = valueLabel.getPreferredSize();
        // Width is the sum of both labels' preferred widths; height comes from the name label
        // only.
        return new Dimension(lsize.width + rsize.width, lsize.height);
    }

}
