package com.tf.calc.chart;

/**
 * The Disposer for all the dialogs.
 */
class DialogDisposer implements Runnable {

	/**Specifies the owner of this instance*/
	private final ChartDialogManager owner;

	/**
	 * @param owner
	 */
	DialogDisposer(ChartDialogManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {		
		// The array is read from the owner when the task runs. Empty slots are skipped, and each
		// dialog is hidden before it is disposed.
		for (int i = 0; i < ChartDialogManager.getDialogs(owner).length; i++) {
			if (ChartDialogManager.getDialogs(owner)[i] != null) {
				ChartDialogManager.getDialogs(owner)[i].setVisible(false);
				ChartDialogManager.getDialogs(owner)[i].dispose();
			}
		}
	}	
}
