package com.tf.calc.dlgs;

import com.tf.calcview.control.text.CalcStyledDocument;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.SectionContent;
import com.tf.ccdoc.SectionTarget;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.FormatIndexSet;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/** 
 * A panel for header/footer.
 */
class HeaderFooterPanel extends JPanel {
	
    /**
     * Supplies the book whose formats and fonts style the section runs.
     */
    private final HeaderFooterPanel2 owner;
    /** Compact border. */
    private boolean compactBorder;

    /** Text boxes. */
    public CaretTextComponent[] textBoxes;

    /**
     * A constructor.
     */
    public HeaderFooterPanel(HeaderFooterPanel2 owner) {
    	this.owner = owner;
        // Compact border is the default; setCompactBorder switches it.
        compactBorder = true;
        textBoxes = new CaretTextComponent[3];

        setLayout(null);
        setOpaque(true);
        setBackground(Color.white);
        
        // Boxes 0, 1 and 2 hold the left, center and right sections. They are read-only, and their
        // documents take the owner as host.
        for (int i = 0; i < 3; i++) {
            textBoxes[i] = new CaretTextComponent();
            textBoxes[i].setPreviewMode(true);
            textBoxes[i].setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            textBoxes[i].setOpaque(false);
            textBoxes[i].setRequestFocusEnabled(false);
            textBoxes[i].setEditable(false);
            
            ((CalcStyledDocument) textBoxes[i].getStyledDocument()).setHost(owner);
            add(textBoxes[i]);
        }

    }

    /**
     * Set the method whether to apply compact border.
     * 
     * @param b
     *            specify <code>true</code> to apply compact border.
     */
    public void setCompactBorder(boolean b) {
        compactBorder = b;
    }

    /**
     * @see javax.swing.JComponent#paintBorder(java.awt.Graphics)
     */
    protected void paintBorder(Graphics g) {
        int w = getWidth();
        int h = getHeight();

        // Compact draws the rect from y 0 to h, so the top edge shows and the bottom is clipped.
        // Otherwise it spans -1 to h-1, so the bottom shows and the top is clipped.
        int sub = 0;
        if (!compactBorder) {
            sub = -1;
        }
        g.drawRect(0, sub, w - 1, h);
    }

    /**
     * Set the header/footer clip.
     * 
     * @param cclip
     *            header/footer clip with left, center and right sections.
     */
    public void setHeaderFooter(SectionTarget cclip) {
        // Each section is refilled, then aligned over its whole text length.
        fillDocument(cclip.getLeft(), textBoxes[0].getStyledDocument());
        SimpleAttributeSet set = new SimpleAttributeSet();
        StyleConstants.setAlignment(set, StyleConstants.ALIGN_LEFT);
        textBoxes[0].getStyledDocument().setParagraphAttributes(0, textBoxes[0].getText().length(), set, false);

        fillDocument(cclip.getCenter(), textBoxes[1].getStyledDocument());
        set = new SimpleAttributeSet();
        StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);
        textBoxes[1].getStyledDocument().setParagraphAttributes(0, textBoxes[1].getText().length(), set, false);

        fillDocument(cclip.getRight(), textBoxes[2].getStyledDocument());
        set = new SimpleAttributeSet();
        StyleConstants.setAlignment(set, StyleConstants.ALIGN_RIGHT);
        textBoxes[2].getStyledDocument().setParagraphAttributes(0, textBoxes[2].getText().length(), set, false);

        // Deferred to the event queue so the relayout runs after this call returns.
        SwingUtilities.invokeLater(new LayoutRunnable(this));
    }

    /**
     * Aligns the text boxes to the top of the panel when the border is compact, else to the bottom.
     */
    private void layoutTextBoxes() {
        // Each box takes its preferred height. When compact it is top-aligned; otherwise it is
        // bottom-aligned, for example h 40 and preferred 16 give y 24.
        int w = getWidth();
        int h = getHeight();
        int thi;
        for (int i = 0; i < 3; i++) {
            thi = textBoxes[i].getPreferredSize().height;
            textBoxes[i].setBounds(0, compactBorder ? 0 : (h - thi), w, thi);
        }
    }

    /**
     * Fill in the document to the given style doc.
     * 
     * @param data
     *            compound data to fill in.
     * @param doc
     *            a styled document to fill in.
     */
    private void fillDocument(SectionContent[] data, StyledDocument doc) {

        try {
            int offset;
            // The document is cleared first, so null data leaves the box empty.
            doc.remove(0, doc.getLength());
            if (data == null) {
                return;
            }

            FormatIndexSet styleIndiceSet = owner.book.getFormatSet();
            offset = 0;
            CellFormat format;
            SimpleAttributeSet set;

            if (data == null) {
                return;
            }
            // Runs are appended in order, each styled by its own format index; offset tracks the
            // end of the document.
            for (int i = 0; i < data.length; i++) {
                format = styleIndiceSet.getFormat(data[i].getFormatIndex());
                set = new SimpleAttributeSet();
                ViewUtils.applyFormat(set, format, owner.book.getFontTable());
                doc.insertString(offset, SectionContent.toText(owner.book, data[i], true), set);
                offset = doc.getLength();
            }
        } catch (BadLocationException ble) {
            ble.printStackTrace();

        }
    }

    /**
     * @see java.awt.Container#doLayout()
     */
    public void doLayout() {
        super.doLayout();
        // Bottom-aligns the boxes after the default layout.
        layoutTextBoxes();
    }

    /**
     * Static entry point used by LayoutRunnable.
     */
    static void relayout(HeaderFooterPanel panel) {
        panel.layoutTextBoxes();
    }

}
