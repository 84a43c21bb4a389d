package com.tf.calc.dlgs;

import com.tf.chart.Chart;
import com.tf.chart.ui.ChartUIResourceManager;
import com.tf.chart.ui.dialogs.ChartDialogContent;
import com.tf.chart.ui.dialogs.ChartDialogHandler;
import com.tf.chart.ui.dialogs.ChartTabbedDialog;

import java.awt.Frame;

public class ChartLayoutDialog extends ChartTabbedDialog {

  public ChartLayoutDialog(Frame owner, Chart chart1, Chart chart2, ChartDialogHandler action) {
    super(owner, chart1, chart2, action);
  }

  protected ChartDialogContent createContent() {
    return new ChartLocationDlg(getChart(), getWorkingChart());
  }

	/**
	 * Initializes the dialog settings to defaults.
	 */
	public void initDefaults(){
		super.initDefaults();
		// Back starts disabled. OK becomes the default button, so Enter confirms the dialog.
		backButton.setEnabled(false);
        getRootPane().setDefaultButton(okButton);
	}
	
  /**
   * Selects a previous tab
   */
  protected void selectPrevious() {
    // Every tabSelector call in this class passes 3, so change them together.
    tabSelector.selectPrevious(3);
  }

  /**
   * Selects a next tab
   */
  protected void selectNext() {
    tabSelector.selectNext(3);
  } 
	
	/**
	 * Selects tabs
	 */
	protected void selectAll(){
		tabSelector.selectAll(3);
	}
	
	/**
	 * Returns the dialog title.
	 */
	protected String getDialogTitle(){
		return ChartUIResourceManager.getString(9);
	}
	
	  /**
	   * Resets tab selection to first tab
	   */
	  protected void resetSelection() {
	    tabSelector.resetSelection(3);
	  }
}
