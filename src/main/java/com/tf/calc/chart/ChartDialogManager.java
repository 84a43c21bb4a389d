package com.tf.calc.chart;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.ChartLayoutDialog;
import com.tf.calc.dlgs.ChartOptionsDialog;
import com.tf.calc.dlgs.ChartSeriesDialog;
import com.tf.calc.dlgs.ChartSourceDataDialog;
import com.tf.calc.dlgs.ChartTrendDialog;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.ChartInputException;
import com.tf.ccdoc.ChartSelection;
import com.tf.chart.ChartModel;
import com.tf.chart.action.ChartCopier;
import com.tf.chart.control.AxisController;
import com.tf.chart.control.ChartControllers;
import com.tf.chart.control.ChartDocumentHelper;
import com.tf.chart.control.GraphController;
import com.tf.chart.control.LabelController;
import com.tf.chart.control.SeriesController;
import com.tf.chart.ui.dialogs.ChartTypePanel;
import com.tf.chart.ui.dialogs.ChartWizardDialog;
import com.tf.chart.ui.dialogs.ChartWizardListener;
import com.tf.chartview.model.doc.ChartDocument;
import com.tf.common.control.MessageBox;

import java.awt.Frame;

import javax.swing.SwingUtilities;

/**
 * Chart dialog management, which maintains a list of dialogs, and referring
 * commands to user clicks etc. for the dialogs.
 */
public class ChartDialogManager implements ChartWizardListener {

	/** application window */
	private CalcWindow app = null;

	/**SheetDocument instance for the chart dialogs*/
	private SheetDocument doc;

	/** list of dialogs */
	private ChartWizardDialog[] dialogs = new ChartWizardDialog[4];

	/** selected tab index */
	private byte tabIndex = 0;

	/**
	 * Construct the manager.
	 * 
	 * @param entry the application window
	 */
	public ChartDialogManager(final CalcWindow entry) {
		this.app = entry;
	}

	/**
	 * Creates the actual dialogs object.
	 * 
	 * @param original the original chart model
	 * @param cloned the cloned chart model
	 */
	private void createDialogs(final ChartModel original, final ChartModel cloned) {
		// When the window is not itself a Frame, the dialogs are owned by the frame of the active
		// view.
		Frame parentFrame = app instanceof Frame ?(Frame)app:ViewUtils.getFrame(CalcViewRegistry.getActive());

		// Array positions are the tab indexes used by showTab, goNext and goBack, from tab 0 to
		// tab 3.
		dialogs[0] = new ChartOptionsDialog(parentFrame, original, cloned, this);
		dialogs[1] = new ChartTrendDialog(parentFrame, original, cloned, this);
		dialogs[2] = new ChartSeriesDialog(parentFrame, original, cloned, this);
		dialogs[3] = new ChartLayoutDialog(parentFrame, original, cloned, this);
		
		initDialogData(original, cloned);
	}

	/**
	 * Initializes the object and the data.
	 * 
	 * @param original the original chart model
	 * @param cloned the cloned chart model
	 */
	private void initDialogData(final ChartModel original, final ChartModel cloned) {
		
		// Each dialog gets a pair of controllers, one for the original model and one for the
		// clone. Both models must be SeriesFormulaChart for the casts below.
		GraphController cloneGraphController = ChartControllers.createGraphController(cloned);
		GraphController origGraphController = ChartControllers.createGraphController(original);
		
		SeriesController cloneSeriesController = ChartControlFactory.createSeriesController((SeriesFormulaChart) cloned);
		SeriesController origSeriesController = ChartControlFactory.createSeriesController ((SeriesFormulaChart) original);
		
		AxisController cloneAxisController = ChartControllers.createAxisController(cloned);
		AxisController origAxisController = ChartControllers.createAxisController(original);
		
		LabelController cloneLabelController = ChartControlFactory.createLabelController ((SeriesFormulaChart) cloned);
		LabelController origlLabelController = ChartControlFactory.createLabelController ((SeriesFormulaChart) original);

		dialogs[1].setControllers(origSeriesController, cloneSeriesController);
		
		dialogs[0].setControllers(origGraphController, cloneGraphController);
		
		dialogs[2].setControllers(origAxisController, cloneAxisController);
		
		dialogs[3].setControllers(origlLabelController, cloneLabelController);

		// initData runs only after every dialog has its controllers.
		for (int i = 0; i < dialogs.length; i++) {
			if (dialogs[i] != null) {
				dialogs[i].initData();
			}
		}

		// Linking casts the panels of tabs 0 and 1. Those tabs must supply a ChartTypePanel and a
		// ChartSourceDataDialog.
		linkDialogs();
	}
	
	/**
	 * Link dialogs list with each other.
	 */
	private void linkDialogs() {		
		final ChartTypePanel ctd0 = (ChartTypePanel)this.dialogs[0].getPanel();
		final ChartSourceDataDialog ctd1 = (ChartSourceDataDialog)this.dialogs[1].getPanel();

		// The linker of tab 0 reaches the range and series tabs, and both report back to tab 0 as
		// listeners.
		ctd0.getLinker().link(ctd1.getRangeTab());
		ctd0.getLinker().link(ctd1.getSeriesTab());
		ctd1.getRangeTab().addListener(ctd0);
		ctd1.getSeriesTab().addListener(ctd0);
	}

	/**
	 * Shows chart options dialog.
	 */
	public void showDialog(SheetDocument doc) {
		// The document must be set before resolveChart runs, because a new chart is built on it
		// when no chart is selected.
		this.doc = doc;
		
		ChartModel chartModel = resolveChart(this.doc);
		// The dialogs receive both the model and a copy of it made by ChartCopier.
		ChartModel _cloneddModel = cloneChart(chartModel);
		
		createDialogs(chartModel, _cloneddModel);
		
		// Without a selected chart, the type panel is set up for a new chart.
		if (!hasChartSelection()) {
			((ChartTypePanel)this.dialogs[0].getPanel()).initForNewChart();
		}
		showTab(0);
	}
	
	/**
	 * Reset the series of the chart model.
	 * 
	 * @param chart
	 */
	private void resetChart(SeriesFormulaChart chart) {
		ChartDocument chartDoc = chart.getChartDocument();
		try {
			// Any exception from resetting the series is ignored.
			ChartDocumentHelper.resetSeries(chartDoc, (byte)0x00, -1, true, false);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Clone the work.
	 * 
	 * @param original
	 * @return clonned chart
	 */
	private ChartModel cloneChart(ChartModel original) {
		return ChartCopier.copy(original);
	}

	/**
	 * Returns the selected chart, or a new chart for the document.
	 * 
	 * @param docuemnt
	 * @return ChartModel
	 */
	private ChartModel resolveChart(SheetDocument docuemnt) {
		SeriesFormulaChart model = null;
		
		if (hasChartSelection()) {
			ChartSelection selected = ((ChartSelection)app.getSelection());
			model 	= (SeriesFormulaChart) selected.getChart();
		}
		else {
			ChartDocument chartDoc = new ChartDocument();
			// A new chart gets a fresh ChartDocument and reset series, and it is attached to the
			// book view before use.
			model = new SeriesFormulaChart(chartDoc, this.doc);
			resetChart(model);
			model.onChartViewAttached(app.getBookView());
		}
		
		return model;
	}
	
	/**
	 * 
	 * @return boolean
	 */
	private boolean hasChartSelection() {
		return (app.getSelection() instanceof ChartSelection);
	}
	
	/**
	 * Validates dialogs.
	 * If validation fails returns immediately rather than applies changes.
	 */
	private void validateAndApply() {
		// The first panel that rejects its input stops the loop. Nothing is applied, and the
		// dialogs stay open.
		int len = this.dialogs.length;
		boolean validated = true;
		for (int i = 0; i < len; i++) {
			validated = this.dialogs[i].getPanel().validateInput();
			if (!validated) {
				return;
			}
		}
		// Only the last tab applies the changes, and only after every panel has validated.
		this.dialogs[3].applyChanges();
		disposeDialogs();
	}

	/**
	 * Closes chart options dialog.
	 * @param tabIndex tab index
	 */
	public void closeDialog(final int tabIndex) {
		// Closing hides the current tab and disposes all dialogs without applying anything.
		hideTab(tabIndex);
		disposeDialogs();
	}

	/**
	 * Goes back to previous tab.
	 * @param tabIndex current tab
	 */
	public void goBack(final int tabIndex) {
		hideTab(tabIndex);
		// Valid only from tabs 1 to 3, because showTab indexes the array directly.
		showTab(tabIndex - 1);
	}

	/**
	 * Goes to the next tab.
	 * @param tabIndex current tab
	 */
	public void goNext(final int tabIndex) {
		// Only tab 1 validates before moving on; the other tabs advance without a check.
		if (tabIndex != 1 || this.dialogs[1].getPanel().validateInput()) {
			hideTab(tabIndex);
			showTab(tabIndex + 1);
		}
	}

	/**
	 * Applies the changes and closes Chart options dialog.
	 */
	public void applyChanges(final int tabIndex) {
		try {
			validateAndApply();
		} catch (ChartInputException e) { // in case of wrong input
			MessageBox.showMessage(this.app.getBookView(), UiResources.getMessage(52),
			        app.getApplicationName(),
			        2);
			showTab(3);
		}
	}

	/**
	 * Sets the current tab index.
	 * @param index current tab index
	 */
	public void setTabIndex(final byte index) {
		tabIndex = index;
	}

	/**
	 * Gets the current tab index.
	 * @return tabIndex current tab index
	 */
	public byte getTabIndex() {
		return tabIndex;
	}

	/**
	 * Shows a chart options dialog.
	 * 
	 * @param index tab index
	 */
	private void showTab(final int index) {
		// prepareToShow must run before the dialog becomes visible.
		dialogs[index].prepareToShow();
		dialogs[index].setVisible(true);
	}

	/**
	 * Hides a chart options dialog.
	 * 
	 * @param index tab index
	 */
	private void hideTab(final int index) {
		dialogs[index].setVisible(false);
	}

	
	/**
	 * Dispose all the dialogs.
	 */
	private void disposeDialogs() {
		// Disposal is posted to the Swing event queue, so it runs after the current event has been
		// handled.
		SwingUtilities.invokeLater(new DialogDisposer(this));
	}

	/**
	 * For the Disposer.
	 * 
	 * @return dialogs list 
	 */
	static ChartWizardDialog[] getDialogs(ChartDialogManager m) {
		// Package access lets DialogDisposer read the array without a public getter.
		return m.dialogs;
	}
}
