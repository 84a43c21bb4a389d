package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.chart.SeriesFormulaChart;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.formula.FormulaParser;
import com.tf.calc.formula.parser.ParseError;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.RangeTextBuilder;
import com.tf.chart.control.DataRangeControl;
import com.tf.chart.ui.ChartUIResourceManager;
import com.tf.chart.ui.dialogs.ChartPreviewPanel;
import com.tf.chart.ui.dialogs.ChartTabPage;
import com.tf.chart.ui.dialogs.DataRangeListener;
import com.tf.chart.ui.dialogs.FocusChangeEvent;
import com.tf.chart.ui.dialogs.FocusChangeListener;
import com.tf.chart.ui.dialogs.FocusTracker;
import com.tf.chart.ui.dialogs.StateChangeListener;
import com.tf.chartview.exception.InvalidRangeException;
import com.tf.chartview.exception.NoDataException;
import com.tf.chartview.view2.util.ChartValidator;
import com.tf.chartview.view2.util.StateKinds;
import com.tf.common.control.MessageBox;
import com.tf.xcom.ccformat.dlgs.MessagePanel;
import com.tf.xcom.ccformat.dlgs.TFTextButton;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterEvent;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This is 'Data Range' tab of the chart dialog panel. It set the data range and data source(row or column).
 * <p>
 * This class is a central part of parsing and validating the data range and data source.
 */
public class TabPageChartDataRange extends ChartTabPage implements ItemListener,
		HeaderFooterListener, FocusChangeListener, CalcViewListener, StateChangeListener, DataRangeListener {
	
	private JPanel panel;
	private TFTextButton rangeButton;
	private JTextField rangeField; // this is a field that text button has
	private JRadioButton rowsRadio;
	private JRadioButton columnsRadio;
	private ButtonGroup radioGroup;
	
	private JPanel subtypePanel;
	private MessagePanel subtypeChooser;
	
	private TextButtonDialog rangeDialog;
	private boolean updating = false;
	private ChartPreviewPanel chartPanel;
	private FocusTracker focusHandler = new FocusTracker();
	
	private int state = -1;
	private MessagePanel dataRangeChooser;
	
	private ArrayList listeners = new ArrayList();
	
	private void initComponents() {
		
		panel.setLayout(new BorderLayout());
		
		// add radiobuttons to button group
		radioGroup = new ButtonGroup();
		radioGroup.add(rowsRadio);
		radioGroup.add(columnsRadio);
		
		subtypeChooser = new MessagePanel(subtypePanel, (byte)-1, false);
		dataRangeChooser = new MessagePanel(panel, (byte)1, true);
		dataRangeChooser.setMessage(ChartUIResourceManager.getMessage(28));
		subtypeChooser.setMessage(ChartUIResourceManager.getMessage(29));
		
		// Relies on the text field being child 1 of the text button.
		rangeField = (JTextField)rangeButton.getComponent(1);
		subtypePanel.add(subtypeChooser);
		
	}
	
	protected void loadComponents() {
		
		panel = (JPanel)findComponent("IDC_DATARANGE_PANEL_DATARANGE");
		rangeButton = (TFTextButton)findComponent("IDC_DATARANGE_TFTXTBUTTON_DATARANGE");
		rowsRadio = (JRadioButton)findComponent("IDC_DATARANGE_RADIOBUTTON_ROWS");
		columnsRadio = (JRadioButton)findComponent("IDC_DATARANGE_RADIOBUTTON_COLUMNS");
		subtypePanel = (JPanel)findComponent("IDC_CUSTOMTYPE_PANEL_CHARTSUBTYPE");
		
		// Needs the components found above; all later methods assume these fields are set.
		initComponents(); // initialize resources loaded
		
	}
	
	protected void loadResources() { // method override
		
		this.loadUI("com/tf/chart/ui/resources/TabPageChartDataRange.ui", "com/tf/chart/ui/resources/UIResource", this.getClass().getClassLoader());
		
	}

	/**
	 * Sets the parent chart panel.
	 * 
	 * @param chart the chart panel
	 */
	public void setChartPanel(ChartPreviewPanel chart) {		
		this.chartPanel = chart;
		panel.add(chartPanel, BorderLayout.CENTER);		
	}

	/**
	 * Applies changes of the chart panel to the chart document.
	 */
	public void applyChanges() {		
		// Listeners are registered last, so the radio selection made in refreshSelection does not
		// fire itemStateChanged.
		applyDataRange();
		refreshSelection();
		registerListeners();		
	}

	/**
	 * Sets the current selection of the sheet as the data range of a new chart. If the data range is not valid, mark
	 * the data range invalid.
	 */
	private void applyDataRange() {

		DataRangeControl control = (DataRangeControl) this.getControl();
		SeriesFormulaChart series = (SeriesFormulaChart) this.chartPanel.getChart();
		// Only a chart without a source range takes the sheet selection; existing charts keep
		// their range.
		final boolean isNewChart = series.getSourceRange() == null;

		if (isNewChart) {
			// The selection is cloned so that setting the sheet index and absolute flag leaves the
			// document's selection as it was.
			CellRange fp = (RangeList) this.getChartDoc().getSelection().clone();
			fp.setSheetIndex(this.getChartDoc().getSheetIndex());
			fp.setAbsolute(true);
			try {
				// commitRange fills this second argument from the Rows radio. Here it is
				// isValidRange: a first area of 3x5 gives true, 5x3 gives false.
				control.setDataRange(fp, this.isValidRange(fp));
				setState(-1);
			} catch (InvalidRangeException e) {
				setState(1);
			} catch (NoDataException e) {
				setState(0);
			}
		}
	}

	protected void registerListeners() {

		this.rowsRadio.addItemListener(this);		
		this.columnsRadio.addItemListener(this);		
		this.rangeButton.addSourceListener(this);
		
		this.rangeField.addFocusListener(this.focusHandler);
		this.rowsRadio.addFocusListener(this.focusHandler);
		this.columnsRadio.addFocusListener(this.focusHandler);
		this.focusHandler.setListener(this);
	}

	/**
	 * Inner method to refresh the fields(range and orientation radio buttons) below.
	 */
	private void refreshSelection() {		
		
		DataRangeControl control = (DataRangeControl) getControl();
		
		this.setState(this.isChartEmpty() ? 28 : -1);
	    this.refreshFromData();	    

	    // Radios are synced only when not updating. Updating is set for a missing range or a
	    // multi-area selection.
	    if (!this.isUpdating()) {
	    	boolean rows = control.isSeriesInRows();
			this.rowsRadio.setSelected(rows);		
			this.columnsRadio.setSelected(!rows);
	    }
	}

	/**
	 * @see {@link TabPageChartDataRange#refreshFromData()}
	 */
	private void refreshFields() {
		this.refreshFromData();
	}

	/**
	 * Returns the preferred size of the panel.
	 * 
	 * @return Returns the preferred size of the panel.
	 */
	public Dimension getDialogSize() {
		return this.panel.getPreferredSize();
	}

	public void onActivated() {
		this.refreshFields();
		this.getDialog().doLayout();
		this.rangeButton.requestFocus();
	}

	/**
	 * Checks whether the data range is valid.
	 * 
	 * @return Returns true if the data range is valid.Otherwise, returns false.
	 */
	public boolean isValidRange(CellRange range) {
		
		// Only the first area is checked. It is true when rows do not exceed columns: 2x4 is true,
		// 4x2 is false.
		if ((range == null)  || (range.getArea(0).getRowCount() > range.getArea(0).getColumnCount())) {
			return false;
		}
		return true;
	}

	/**
	 * Handles the item state changes.
	 */
	public void itemStateChanged(ItemEvent e) {
		
		// The button group also fires DESELECTED for the other radio; filtering on SELECTED
		// updates the control once per switch.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			
			try {				
				DataRangeControl control = (DataRangeControl) getControl();			
				control.setSeriesInRows(e.getItem() == rowsRadio);
				setState(-1);
			} catch (InvalidRangeException ase) {
				setState(1);
			} catch (NoDataException e1) {
				setState(0);
			}
			
			// Listeners are notified and the panel laid out even when the control threw.
			this.notifyListeners();
			this.panel.doLayout();
			this.repaint();
		}
	}

	/**
	 * Handle event
	 */
	public void onSourceEvent(HeaderFooterEvent evt) {
		if (evt.getSource() == rangeButton) {
			openRangeDialog();
		} else if (evt.getSource() == rangeDialog) {
			closeRangeDialog();
		}
	}

	/**
	 * Updates the text of the data range dialog after the active sheet changed.
	 * 
	 * @param oldSheet
	 * @param newSheet
	 */
	private void updateRangeText(int oldSheet, int newSheet) {
		CalcDocument book = (CalcDocument)((CalcWindow) this.getDialog().getParent()).getBook();
		RangeTextBuilder builder = new RangeTextBuilder();
		String updatedChartRange = builder.build(book, oldSheet, newSheet);
		this.rangeDialog.setButtonText(updatedChartRange);
	}

	/**
	 * Updates the text of the data range dialog from the sheet selection.
	 * 
	 * @param selection
	 */
	private void updateFromSelection(RangeList selection) {
        CalcDocument book = (CalcDocument)getSpreadsheet().getBook();

        // Builds an absolute range on the selection's sheet from its row ranges, formatted as
        // formula text.
        CcDocumentRowRange[] rowRanges = CcDocumentRowRange.fromRanges(selection.getRanges());
        String formulaString;
        CellRange range = new CellRange();
        range.setSheetIndex(selection.getSheetIndex());
        range.setRowRanges(rowRanges);
        range.setBook(book);
        range.setAbsolute(true);

        byte[] byteArray = range.toBytes(book);
        formulaString = book.getFormulaUtility().getFormatter().format(byteArray);

        boolean isMultiSelection = range.getAreaCount() > 1;
        // A multi-area selection sets updating. This stops radio syncing and suppresses the parse
        // error box.
        this.setUpdating(isMultiSelection);

        this.rangeDialog.setButtonText(formulaString);
	}

	/**
	 * Creates the data range dialog.
	 */
	private void createRangeDialog() {
		
		CalcWindow spreadsheet = (CalcWindow) CalcViewRegistry.getCurrentFrame();
		
		this.rangeDialog = new TextButtonDialog(spreadsheet, false, getDialog().getTitle()
				+ " - " + ChartUIResourceManager.getString("IDS_DATARANGE_LABEL_DATARANGE"),
				getDialog().getWidth(), getDialog());
		this.rangeDialog.addListener(this);
	}

	/**
	 * Changes the foreground of the tab panel to specified message.
	 * 
	 * @param messageId Message to show.
	 */
	private void showMessage(int messageId) {
		
		// An empty chart always shows message 28, whatever id is passed.
		if (this.isChartEmpty()) {		
			messageId = 28;
		}
		
		// -1 shows the chart preview; any other id swaps it for the message panel.
		if (messageId != -1) {
			dataRangeChooser.setMessage(ChartUIResourceManager.getMessage(messageId));
			this.panel.remove(this.getChartPanel());
			this.panel.add(dataRangeChooser);
		} else {			
			this.panel.remove(this.dataRangeChooser);
			this.panel.add(this.getChartPanel());
		}
		
		this.panel.doLayout();
		this.getDialog().repaint();
	}

	/**
	 * Refills fields with the data from the document.
	 */
	private void refreshFromData() {
		
		if (this.isChartEmpty()) {
			
			this.setUpdating(false);
			
			this.rowsRadio.setEnabled(true);		
			this.columnsRadio.setEnabled(true);
			
			this.rangeButton.setFieldText("");
			this.subtypeChooser.setMessage("");
			
			this.setState(28);
		}
		else {
			
			final CellRange range = ((DataRangeControl) this.getControl()).getDataRange();

			// A non-empty chart without a range disables orientation, since there is no range to
			// orient.
			if (range == null) {
				
				this.setUpdating(true);
				
				this.rowsRadio.setEnabled(false);		
				this.columnsRadio.setEnabled(false);
				
				this.rangeButton.setFieldText("");
				this.subtypeChooser.setMessage(ChartUIResourceManager.getMessage(29));
				
			} else { // update from data
				
				this.setUpdating(false);
				
				this.rowsRadio.setEnabled(true);		
				this.columnsRadio.setEnabled(true);
				
				this.subtypeChooser.setMessage("");			
				this.rangeButton.setFieldText(this.getBook2().getFormulaUtility().getFormatter().format(range.toBytes(this.getBook2())));				
			}
		}
	}

	/**
	 * Opens the data range dialog.
	 */
	private void openRangeDialog() {
		
		if (this.rangeDialog == null) {
			this.createRangeDialog();
		}
		
		CalcWindow spreadsheet = getSpreadsheet();		
		// The main dialog stays hidden while the range dialog is open; closeRangeDialog shows it
		// again.
		this.getDialog().setVisible(false);
		
		this.rangeDialog.showDialog();
		this.rangeDialog.setButtonText(this.rangeButton.getFieldText());
		// Until closeRangeDialog, sheet switches and selection changes rewrite the range dialog
		// text.
		spreadsheet.addListener(this);
	}

	/**
	 * Creates a RangeList object that specifies the selected range in the spreadsheet.
	 * 
	 * @return Returns a RangeList object that specifies the selected range in the spreadsheet.
	 */
	private RangeList buildCurrentRange() {
		
		CalcWindow spreadsheet = this.getSpreadsheet();		
		CellRange range = ((DataRangeControl) this.getControl()).getDataRange();
		RangeList retValue = null;
		
		if (range != null) {
			
			retValue = new RangeList();
			retValue.setSheetIndex(range.getSheetIndex());
			retValue.setAbsolute(true);
			
			for (int i = 0, count = range.getAreaCount(); i < count; i++) {
				retValue.addArea(range.getArea(i));
			}			
		} else { // for insert mode
			retValue = (RangeList) spreadsheet.getBook().getActiveSheet().getSelection().clone();
		}
		
		return retValue;
	}

	/**
	 * Closes the data range dialog.
	 */
	private void closeRangeDialog() {
		
		final CalcWindow spreadsheet = this.getSpreadsheet();
		// Copied first, because commitRange parses the range button's field.
		this.rangeButton.setFieldText(this.rangeDialog.getButtonText());
		
		this.rangeDialog.hideDialog();
		spreadsheet.removeListener(this);
		
		this.commitRange();
		// Shown again whether or not the commit succeeded.
		this.getDialog().setVisible(true);		
	}

	/**
	 * Applies the data range.
	 * 
	 * @return True if everything was OK
	 */
	boolean commitRange() {
		
		CalcDocument book = (CalcDocument) this.getSpreadsheet().getBook();
		FormulaParser parser = book.getFormulaUtility().getParser();
		String data = this.rangeButton.getFieldText();
		SeriesFormulaChart series = (SeriesFormulaChart) this.chartPanel.getChart();
		
		try {
			
			// A parse error only shows the error box and leaves state unchanged. Range errors set
			// state 1 and notify listeners.
			CellRange range = CellRange.fromParsed(book, parser.parse(data));
			range.setAbsolute(true);

			((DataRangeControl) this.getControl()).setDataRange(range,
					this.rowsRadio.isSelected());
			this.setState(-1);
			this.notifyListeners();
			
		} catch (InvalidRangeException ex) {
			this.setState(1);
			this.notifyListeners();
			return false;
		} catch (NoDataException ex) {
			this.setState(1);
			this.notifyListeners();
			return false;
		} catch (ParseError pe) {
			showError();
			return false;
		}
		
		// Fields are refilled from the control only on success.
		this.refreshFields();		
		return true;
	}

	/**
	 * Calls commitRange() if the range field is the focused component.
	 * 
	 * @return Returns false if validation was unsuccessful. Otherwise, returns true.
	 */
	boolean commitIfChanged() {
		// Parses only when the range field was the focused component. Otherwise nothing is
		// validated and true is returned.
		if (this.focusHandler.getFocusedComponent() == this.rangeField) {
			return this.commitRange();
		}
		return true;
	}

	/**
	 * True when the range field is empty or its text parses. A range that failed commitRange when
	 * the field lost the focus (its message shown then) is still in the field.
	 */
	boolean isRangeParsed() {
		String data = this.rangeButton.getFieldText();
		if (data.trim().length() == 0) {
			return true;
		}
		try {
			((CalcDocument) this.getSpreadsheet().getBook()).getFormulaUtility().getParser().parse(data);
			return true;
		} catch (ParseError pe) {
			return false;
		}
	}

	private CalcWindow getSpreadsheet() {
		return (CalcWindow) CalcViewRegistry.getCurrentFrame();
	}

	/**
	 * Shows an error message.
	 */
	private void showError() {		
		// No box while a message state shows on a non-empty chart or while updating, nor while the
		// main dialog is hidden for range editing.
		if (this.getDialog().isVisible() && !this.isEditingRange() && !this.isUpdating()) {
			
			CalcViewFrame frame = CalcViewRegistry.getCurrentFrame();			
			MessageBox.show(getDialog(), ChartUIResourceManager.getMessage(9), frame.getApplicationName(),
				2);
		}
	}

	/**
	 * Capture property change events.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		
		String propertyName = evt.getPropertyName();
		CalcWindow spreadsheet = this.getSpreadsheet();
		
		// Sheets are passed as book indexes of the old and new active sheet.
		if (ViewUtils.isActiveSheetProperty(propertyName)) {
			
			CalcBook calcbook = spreadsheet.getBook();
			final ActiveSheet oldSheet = (ActiveSheet) evt.getOldValue();
			final ActiveSheet newSheet = (ActiveSheet) evt.getNewValue();
			
			this.updateRangeText(calcbook.indexOf(oldSheet.getSheet()), calcbook.indexOf(newSheet.getSheet()));
		}
		else if (propertyName.equals("selction")) {
			
			RangeList range = (RangeList) evt.getNewValue();
			if (range == null) {
				return;
			}
			
			this.updateFromSelection(range);
		}
	}

	/**
	 * Handles focus changes of this tab.
	 */
	public void focusChanged(FocusChangeEvent e) {
		if (e.getComponent() == this.rangeField) {
			this.commitRange();
		}
	}

	/**
	 * Gets the sheet document of the chart.
	 */
	private SheetDocument getChartDoc() {
		return (SheetDocument) ((SeriesFormulaChart) this.chartPanel.getChart())
				.getDocument();
	}

	/**
	 * Gets the current book.
	 * 
	 * @return Returns the current book.
	 */
	private CalcDocument getBook2() {
		
		return (CalcDocument) ((SeriesFormulaChart) this.chartPanel
				.getChart()).getDocument().getBook();
	}

	public ChartPreviewPanel getChartPanel() {
		return this.chartPanel;
	}

	/**
	 * Checks whether we are in the process of data range editing.
	 * 
	 * @return Returns true if we are in the process of data range editing.
	 */
	public boolean isEditingRange() {
		// True while any message state other than -1 is set on a chart with series data.
		return this.getState() != -1 && !this.isChartEmpty();
	}

	public boolean isChartEmpty() {
		return this.getChartPanel().getChart().getSeriesData().isEmpty();
	}

	public boolean isUpdating() {
		return this.updating;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	public void onStateChanged(byte kind, int state) {
		
		// State is stored for every kind; radios are adjusted only for a data-range kind in state
		// 1.
		this.setState(state);
		
		if (StateKinds.isDataRangeKind(kind)) {
			if (state == 1) {
				
				final CellRange fp = ((DataRangeControl) this.getControl()).getDataRange();
				if (fp != null) {
					if (this.isRowOriented(fp)) {
						this.rowsRadio.setSelected(true);
					} else {
						this.columnsRadio.setSelected(true);
					}
				}
			}			
		}
	}

	/**
	 * Determines whether the current selection is row or column oriented.
	 * @param fp
	 * @return true if row oriented, false if column oriented
	 */
	private boolean isRowOriented(CellRange fp) {

		// One row across several columns is column oriented, and one column across several rows is
		// row oriented. Otherwise it is rows when round(rows/2) < columns: 4x3 gives 2<3, rows;
		// 5x3 gives 3<3, columns; 1x1 gives 1<1, columns.
		int len0 = fp.getArea(0).getRowCount();
		int len1 = fp.getArea(0).getColumnCount();

		if (len0 == 1 && len1 > 1) {
			return false;
		}

		if (len1 == 1 && len0 > 1) {
			return true;
		}

		return Math.round((len0 / 2.0)) < len1;
	}

	public void addListener(DataRangeListener l) {
		this.listeners.add(l);
	}

	public void removeListener(DataRangeListener l) {
		this.listeners.remove(l);
	}

	private void notifyListeners() {
		// The size is read once, so listeners added during dispatch are not called this round.
		for (int i = 0, len = this.listeners.size(); i < len; i++) {
			((DataRangeListener) this.listeners.get(i)).dataRangeChanged();
		}
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		// Every state change also swaps the preview/message panel and repaints the dialog.
		this.state = state;
		this.showMessage(state);
	}

	/**
	 * Validates the chart data and updates the state.
	 */
	public void dataRangeChanged() { 
		
		try {
			// InvalidRangeException maps to state 1 and NoDataException to state 0, as in
			// itemStateChanged.
			ChartValidator.validate(this.chartPanel.getChart().getModel());
			this.setState(-1);
		} catch (InvalidRangeException ase) {
			setState(1);
		} catch (NoDataException ned) {
			setState(0);
		}
	}
}
