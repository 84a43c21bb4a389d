package com.tf.calc.dlgs;

/** 
 * A runnable for the layout process.
 */
class LayoutRunnable implements Runnable {
    /** The owner of this. */
    private final HeaderFooterPanel owner;
    
    /**
     * A constructor.
     */
    LayoutRunnable(HeaderFooterPanel owner){
        this.owner = owner;
    }
    /** 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Relayouts the panel's text boxes; queued by setHeaderFooter.
        HeaderFooterPanel.relayout(owner);
    }
}
