package com.tf.calc.dlgs;

/**
 * A task for focus request for the book view. 
 */
class FocusBookViewTask implements Runnable {
    
    private final FindReplaceController owner;
    FocusBookViewTask(FindReplaceController owner){
    	this.owner = owner;
    }
    
    /**
     * Returns keyboard focus to the book view when the queued task runs.
     */
    public void run() {
        FindReplaceController.getCalc(owner).getBookView().requestFocus();
    }
}
