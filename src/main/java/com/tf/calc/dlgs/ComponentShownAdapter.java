package com.tf.calc.dlgs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** 
 * A adapter for component shown event. 
 */
class ComponentShownAdapter extends ComponentAdapter {
    /** A owner of this. */
    private final HeaderFooterPanel2 owner;
    
    /**
     * A constructor. 
     */
    ComponentShownAdapter(HeaderFooterPanel2 owner){
        this.owner = owner;
    }
    
    /** 
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    public void componentShown(ComponentEvent e) {
        // On show, syncs both combos to the header and footer indices the panel stored with
        // setAutoFillAxis and setAutoFillStep, and sizes every preview text box to fill its preview panel.
        int index = owner.sheetDoc.getAutoFillAxis();
        owner.headerCombo.setSelectedIndex(index);
        index = owner.sheetDoc.getAutoFillStep();
        owner.footerCombo.setSelectedIndex(index);
        owner.footerPreview.doLayout();
        // The loop bound comes from the header preview, so the footer preview must have at least
        // as many text boxes.
        for (int i = 0; i < owner.headerPreview.textBoxes.length; i++) {
            owner.headerPreview.textBoxes[i].setBounds(0, 0, owner.headerPreview.getWidth(), owner.headerPreview
                    .getHeight());
            owner.footerPreview.textBoxes[i].setBounds(0, 0, owner.footerPreview.getWidth(), owner.footerPreview
                    .getHeight());
        }
    }
}
