/*
 * Lists a chart's series in a dialog tab and lets the user edit each series' name, values, x
 * values, categories and bubble sizes, either as cell references or as literal text. The chart
 * preview is placed with setChart, and updateView then fills the list and attaches listeners.
 * Clicking a text button opens a modeless range dialog while the owner dialog is hidden, and sheet
 * or selection changes from the calc window are written into that dialog's text. Both applying a
 * dialog and leaving a field commit the text through the SeriesController and then reload the
 * page. An integer state chooses whether the preview or a message panel fills the series area.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.chart.SeriesFormulaChart;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.formula.TableTable;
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
import com.tf.ccdoc.SheetRangeFormatter;
import com.tf.chart.control.SeriesController;
import com.tf.chart.ui.ChartUIResourceManager;
import com.tf.chart.ui.dialogs.ChartChangeListener;
import com.tf.chart.ui.dialogs.ChartPreview;
import com.tf.chart.ui.dialogs.ChartStateHandler;
import com.tf.chart.ui.dialogs.ChartTabPage;
import com.tf.chart.ui.dialogs.FieldFocusEvent;
import com.tf.chart.ui.dialogs.FieldFocusListener;
import com.tf.chart.ui.dialogs.FieldFocusManager;
import com.tf.chartview.ChartView;
import com.tf.chartview.exception.ChartReferenceException;
import com.tf.chartview.exception.SeriesCountException;
import com.tf.chartview.exception.SeriesDataException;
import com.tf.chartview.model.doc.ChartDocument;
import com.tf.chartview.model.doc.ChartGroup;
import com.tf.chartview.model.doc.ChartSeries;
import com.tf.chartview.view2.util.ChartValidator;
import com.tf.common.control.MessageBox;
import com.tf.xcom.ccformat.dlgs.MessagePanel;
import com.tf.xcom.ccformat.dlgs.TFTextButton;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterEvent;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as listener for its own widgets, its range dialogs, the calc window and the field focus
 * manager, so most behaviour is driven by events routed back into this one object.
 */
public class TabPageChartSeries extends ChartTabPage implements ActionListener, ListSelectionListener, 
        HeaderFooterListener, CalcViewListener, FieldFocusListener, ChartStateHandler, ChartChangeListener {

    private JPanel seriesPanel;
    private JList seriesList;
    private JPanel editableItemsPanel;
    private JPanel xLabelsPanel;
    private JPanel xValuesPanel;
    private JPanel bubbleSizePanel;
    private JButton addButton;
    private JButton removeButton;
    private TFTextButton nameButton;
    private TFTextButton xValuesButton;
    private TFTextButton valuesButton;
    private JLabel valuesLabel;
    private TFTextButton bubbleSizeButton;
    private TFTextButton categoryButton;
    private JTextField nameField;
    private JTextField xValuesField;
    private JTextField valuesField;
    private JTextField categoryField;
    private JTextField bubbleSizeField;
    
    private TextButtonDialog nameDialog;
    private TextButtonDialog xValuesDialog;
    private TextButtonDialog yValuesDialog;
    private TextButtonDialog bubbleSizeDialog;
    private TextButtonDialog categoryDialog;
    /**
     * The dialog most recently opened by showDialog; propertyChange writes formatted range text
     * into it.
     */
    private TextButtonDialog activeDialog;
    
    private ChartPreview chartComponent;
    private FieldFocusManager focusManager = new FieldFocusManager();
    
    /**
     * A value of -1 shows the chart preview; any other value is passed to showEditor as the id of
     * the message shown in its place.
     */
    private int state = -1;
    private MessagePanel textEditor;
    /**
     * ChartChangeListener instances told to apply changes after each add or remove attempt, in the
     * order they were added.
     */
    private ArrayList listeners = new ArrayList();
    /**
     * Index of the series whose values are loaded into the fields, kept apart from the list
     * selection so valueChanged can tell that the selection has moved on before committing the old
     * series.
     */
    private int seriesIndex = -1;
    
    protected void findComponents() {
        seriesPanel = (JPanel) findComponent("IDC_SERIES_PANEL_SERIES");
        seriesList = (JList) findComponent("IDC_SERIES_LIST_SERIES");
        xLabelsPanel = (JPanel) findComponent("IDC_CHARTSERIES_PANEL_XLABELS");
        xValuesPanel = (JPanel) findComponent("IDC_CHARTSERIES_PANEL_XVALUES");
        bubbleSizePanel = (JPanel) findComponent("IDC_CHARTSERIES_PANEL_BUBBLESIZE");
        editableItemsPanel = (JPanel) findComponent("IDC_CHARTSERIES_PANEL_EDITABLEITEMS");
        addButton = (JButton) findComponent("IDC_SERIES_BUTTON_ADD"); 
        removeButton = (JButton) findComponent("IDC_SERIES_BUTTON_REMOVE");
        bubbleSizeButton = (TFTextButton) findComponent("IDC_SERIES_TFTXTBUTTON_BUBBLESIZE");
        nameButton = (TFTextButton) findComponent("IDC_SERIES_TFTXTBUTTON_NAME");
        xValuesButton = (TFTextButton) findComponent("IDC_SERIES_TFTXTBUTTON_XVALUES");
        valuesButton = (TFTextButton) findComponent("IDC_SERIES_TFTXTBUTTON_VALUES");
        categoryButton = (TFTextButton) findComponent("IDC_SERIES_TFTXTBUTTON_CATEGORY");
        valuesLabel = (JLabel) findComponent("IDC_SERIES_LABEL_VALUES");
        
        // Each TFTextButton is expected to hold its JTextField as child 1; the fields are kept so
        // focus events can be matched to the series property they edit.
        nameField = (JTextField) nameButton.getComponent(1);
        xValuesField = (JTextField) xValuesButton.getComponent(1);
        valuesField = (JTextField) valuesButton.getComponent(1);
        categoryField = (JTextField) categoryButton.getComponent(1);
        bubbleSizeField = (JTextField) bubbleSizeButton.getComponent(1);
        
        // Must follow the lookups because it uses seriesPanel and seriesList.
        initLayout();
    }
    
    private void initLayout() {
        seriesPanel.setLayout(new java.awt.BorderLayout());
        // The message panel is built on seriesPanel up front; showEditor later swaps it with the
        // chart preview.
        textEditor = new MessagePanel(seriesPanel, (byte)1, true);
        seriesList.setSelectedIndex(0);
    }
    
    protected void loadResources() {
        loadUI("com/tf/chart/ui/resources/TabPageChartSeries.ui", //$NON-NLS-1$
            "com/tf/chart/ui/resources/UIResource", this.getClass().getClassLoader()); //$NON-NLS-1$
    }
    
    
    public void setChart(ChartPreview chart) {
        chartComponent = chart;
        // Must be called before refreshData or any edit, since those all read chartComponent; it
        // fills the centre of the BorderLayout set in initLayout.
        seriesPanel.add(chartComponent, BorderLayout.CENTER);
    }
    
    
    public void refreshData() {
        loadSeriesList(chartComponent.getChart());
        updateLabelVisibility(chartComponent.getChart());
        repaint();
    }
    
    public void updateView() {
        refreshData();
        // Listeners are attached only after the first load, so the list selection made inside
        // loadSeriesList on that first pass does not trigger valueChanged.
        addListeners();
    }

    protected void addListeners() {
        seriesList.addListSelectionListener(this);
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        nameButton.addHeaderFooterListener(this);
        xValuesButton.addHeaderFooterListener(this);
        valuesButton.addHeaderFooterListener(this);
        categoryButton.addHeaderFooterListener(this);
        bubbleSizeButton.addHeaderFooterListener(this);
        
        // The focus manager records which of the list and the fields holds focus, and reports
        // field focus loss to onFieldFocusLost.
        seriesList.addFocusListener(focusManager);
        nameField.addFocusListener(focusManager);
        xValuesField.addFocusListener(focusManager);
        valuesField.addFocusListener(focusManager);
        categoryField.addFocusListener(focusManager);
        bubbleSizeField.addFocusListener(focusManager);
        focusManager.addFieldFocusListener(this);
    }

    
    /**
     * Reads the series count from the controller; with no series it clears the list, hides the
     * editors and sets state 31, otherwise it rebuilds the names and keeps the current row when it
     * is still in range.
     */
    private void loadSeriesList(ChartView chartObject) {
        SeriesController chartModel = (SeriesController)getChartController();
        int count = chartModel.getSeriesCount();
        
        if (count < 1) {
            seriesList.setListData(new Vector());
            setEditingEnabled(false);
            setState(31);
            return;
        }

        String[] chartSeries = new String[count];
        
        int idx = getListIndex();
        // An out-of-range or absent selection falls back to the last series: with row 2 selected
        // and only 2 series left, idx becomes 1, and with no selection (-1) it also becomes count
        // - 1.
        if (idx < 0 || idx > count - 1) {
            idx = count - 1;
        }
        
        for (int i = 0; i < count; i++) {
            chartSeries[i] = chartModel.getSeriesName(i);
            
            if (chartSeries[i] == null || chartSeries[i].equals("")) { //$NON-NLS-1$
                // Only the list text gets the default name; the series in the model keeps its
                // empty or null name.
                chartSeries[i] = com.tf.chart.ui.ChartUIResourceManager.getDefaultSeriesName();
            }
        }
        
        seriesList.setListData(chartSeries);
        // The series index is set before the selection so any resulting valueChanged sees equal
        // indexes and does not commit the focused field into another series.
        setSeriesIndex(idx);
        seriesList.setSelectedIndex(idx);
        setEditingEnabled(true);
    }
    
    
    /**
     * Hides or shows the category and editable panels and the remove button together;
     * updateLabelVisibility may later change xLabelsPanel again.
     */
    private void setEditingEnabled(boolean b) {
        xLabelsPanel.setVisible(b);
        editableItemsPanel.setVisible(b);
        removeButton.setEnabled(b);
        repaint();
    }
    
    
    /**
     * Shows the message for the given state instead of the chart,
     * or the chart again when the state is -1.
     */
    private void showEditor(int stateID) {
        // For bubble charts the message with id 28 is always shown, even when -1 is requested, so
        // the preview never appears for them.
        if (isBubbleChart()) {
            stateID = 28;
        }
        
        if (stateID != -1) {
            textEditor.setMessage(com.tf.chart.ui.ChartUIResourceManager.getMessage(stateID));
            // Container.remove ignores a component that is not a child, so this swap works
            // whichever view is currently shown.
            seriesPanel.remove(chartComponent);
            seriesPanel.add(textEditor);
        } else {
            seriesPanel.remove(textEditor);
            seriesPanel.add(chartComponent);
        }
        // Lays out seriesPanel again so the newly added component gets its bounds, then repaints
        // the whole owner dialog.
        seriesPanel.doLayout();
        getOwnerDialog().repaint();
    }


    
    private void updateLabelVisibility(ChartView chartObject) {
        // While a non-bubble message state is pending the panels are left as they are.
        if (hasPendingState()) {
            return;
        }
        
        ChartDocument chartModel = chartObject.getChartDocument();
        
        int chartCount = chartModel.getChartGroups().size();
        boolean hasYValues = false;
        boolean hasBubbleSize = false;
        
        ChartGroup presetFormat = null;
        // hasYValues becomes true if any group has an x value axis, but hasBubbleSize is
        // overwritten by each group whose first format has bubble options, so the last such group
        // decides it.
        for (int i = 0; i < chartCount; i++) {
            presetFormat = chartModel.getChartGroup(i);
            if (presetFormat.getAxisGroup() != null &&	presetFormat.getAxisGroup().getXValueAxis() != null) {
                hasYValues = true;
            }
            // Reads format 0 of every group, which assumes each group has at least one format.
            if (presetFormat.getFormat(0).getBubbleOptions() != null) {
                hasBubbleSize = presetFormat.getFormat(0).getBubbleOptions().hasBubbleSize();
            }
        }
        setLabelVisibility(hasYValues, hasBubbleSize);
    }
    
    /**
     * The x values panel and the category panel are shown exclusively, and the values label reads
     * as Y values whenever x values are shown.
     */
    private void setLabelVisibility(boolean hasYValues, boolean hasBubbleSize) {
        xValuesPanel.setVisible(hasYValues);
        valuesLabel.setText((hasYValues) ? com.tf.chart.ui.ChartUIResourceManager.getString("IDS_SERIES_LABEL_YVALUES") : 
            									com.tf.chart.ui.ChartUIResourceManager.getString("IDS_SERIES_LABEL_VALUES")); //$NON-NLS-1$
        xLabelsPanel.setVisible(!hasYValues);
        bubbleSizePanel.setVisible(hasBubbleSize);
    }
    

    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == addButton) {
            addSeries();
        } else if (ae.getSource() == removeButton) {
            removeSeries();
        }
    }


    public void valueChanged(ListSelectionEvent evt) {
        // No selection, for example after the list is cleared, leaves the fields untouched.
        if (getListIndex() < 0) {
            return;
        }
        
        // Only a field edit is committed, and only when the selection really moved; seriesIndex
        // still names the old series here, so the commit lands on that series.
        if (getListIndex() != getSeriesIndex()
        		&& focusManager.getFocusedComponent() != null
        		&& focusManager.getFocusedComponent() != seriesList) {
            // Commit the field being edited before switching to another series
            commitFocusedField();
        }
        
        setSeriesIndex(getListIndex());
        // Index update comes first so later commits from the freshly loaded fields target the new
        // series.
        loadSeriesValues(getListIndex());
    }

    /**
     * Uses the same field-to-commit mapping as onFieldFocusLost, but takes the field from the
     * focus manager rather than from an event.
     */
    private void commitFocusedField() {
        Component comp = focusManager.getFocusedComponent();
        if (comp == nameField) {
            commitName();
        } else if (comp == xValuesField) {
            commitXValues();
        } else if (comp == valuesField) {
            commitYValues();
        } else if (comp == categoryField) {
            commitCategory();
        } else if (comp == bubbleSizeField) {
            commitBubbleSize();
        }
    }


    /**
     * Formats a pair of sheet indexes with SheetRangeFormatter and places the text in the active
     * dialog, which is set whenever calc window events arrive.
     */
    private void setRangeText(int row1, int row2) {
        CalcBook calcBook = getCalcSheet().getBook(); 
        String rangeName = new SheetRangeFormatter().format(calcBook, row1, row2);
        activeDialog.setRangeText(rangeName);
    }
    
    /**
     * Builds a new RangeList with the same ranges and active index, marks it absolute, encodes it
     * as formula bytes and turns those back into text for the active dialog.
     */
    private void setClipboardRange(RangeList ranges) {
    	CalcDocument calcModel = (CalcDocument)getCalcSheet().getBook();
        CcDocumentRowRange[] range = CcDocumentRowRange.copyOf(ranges.getRanges()); 
        RangeList clipboardRange = new RangeList();
        clipboardRange.setRanges(range);
        clipboardRange.setActiveIndex(ranges.getActiveIndex());
        clipboardRange.setBook(calcModel);
        clipboardRange.setAbsolute(true);
        byte[] bytes = clipboardRange.toFormula(calcModel);
        String str = calcModel.getFormulaContext().getTableTable().formulaToString(bytes);
        activeDialog.setRangeText(str);
    }
    
    /**
     * The same handler serves the text buttons, which open a dialog, and the dialogs, which apply
     * their text; sources are told apart by identity.
     */
    public void onHeaderFooterEvent(HeaderFooterEvent e) {
        if (e.getSource() == nameButton) {
            editName();
        } else if (e.getSource() == xValuesButton) {
            editXValues();
        } else if (e.getSource() == valuesButton) {
            editYValues();
        } else if (e.getSource() == categoryButton) {
            editCategory();
        } else if (e.getSource() == bubbleSizeButton) {
            editBubbleSize();
        } else if (e.getSource() == nameDialog) {
            applyName();
        } else if (e.getSource() == xValuesDialog) {
            applyXValues();
        } else if (e.getSource() == yValuesDialog) {
            applyYValues();
        } else if (e.getSource() == categoryDialog) {
            applyCategory();
        } else if (e.getSource() == bubbleSizeDialog) {
            applyBubbleSize();
        }
    }
    
    /**
     * Fills every field for the given series from the chart document, using formula text when a
     * reference holds a formula.
     */
    private void loadSeriesValues(int currentSeries) {
        ChartDocument chartModel = chartComponent.getChart().getChartDocument();
        ChartSeries activeSeries = chartModel.getSeries(currentSeries);
        TableTable table = getCalcBook().getFormulaContext().getTableTable();
        
        // A name formula takes priority over literal name text; with neither the field is emptied.
        if (activeSeries.getNameReference().getFormula() != null) {
            // Name formula
        	nameButton.setFieldText(table.formulaToString(activeSeries.getNameReference().getFormula()));
        } else {
        	nameButton.setFieldText((activeSeries.getNameText() != null) ? activeSeries.getNameText().getText()
                    : ""); //$NON-NLS-1$
        }
        
        // X values are read from the category reference, the same one the category field shows;
        // hidden panels keep their previous text.
        if (xValuesPanel.isVisible()) {
            // X Values formula
            if (activeSeries.getCategoryReference().getFormula() != null) {
            	xValuesButton.setFieldText(table.formulaToString(activeSeries.getCategoryReference().getFormula()));
            } else {
            	xValuesButton.setFieldText(""); //$NON-NLS-1$
            }
        }
        // Y Values formula
        if (activeSeries.getValueReference().getFormula() != null) {
        	valuesButton.setFieldText(table.formulaToString(activeSeries.getValueReference().getFormula()));
        } else {
        	valuesButton.setFieldText(""); //$NON-NLS-1$
        }

        // Bubble size formula
        if (activeSeries.getBubbleSizeReference().getFormula() != null) {
        	bubbleSizeButton.setFieldText(table.formulaToString(activeSeries.getBubbleSizeReference().getFormula()));
        } else {
        	bubbleSizeButton.setFieldText(""); //$NON-NLS-1$
        }
        
        if (xLabelsPanel.isVisible()) {
            // Category axis formula
            byte[] catFormula = activeSeries.getCategoryReference().getFormula();
            // A series with no category formula shows series 0's category formula when there is
            // more than one series; for series 0 itself this finds the same null.
            if (catFormula == null && chartModel.getSeriesCount() > 1) {
                catFormula = chartModel.getSeries(0).getCategoryReference().getFormula();
            }
            
            if (catFormula != null) {
            	categoryButton.setFieldText(table.formulaToString(catFormula));
            } else {
            	categoryButton.setFieldText(""); //$NON-NLS-1$                
            }
        }
    }

    /**
     * Reloads the list and panels, then repaints the preview so model changes become visible.
     */
    private void refreshAll() {
        refreshData();
        chartComponent.repaint();
    }


    /**
     * Appends a new series at index count; a count or data exception only sets a message state,
     * and listeners are notified and the page refreshed either way.
     */
    private void addSeries() {
        SeriesController chartModel = (SeriesController)getChartController();
        
        boolean added = false;
        try {
            chartModel.addSeries(chartModel.getSeriesCount());
            added = true;
            removeButton.setEnabled(chartModel.getSeriesCount() > 0);
            setState(-1);
        } catch (SeriesCountException e) {
            setState(1);
        } catch (SeriesDataException e) {
            setState(0);
        }
        // notifyListeners runs before the refresh so listeners apply changes before the list is
        // rebuilt.
        notifyListeners();
        refreshAll();
        // refreshAll keeps the old row selected, so a successful add selects the appended last series.
        if (added) {
            // With 3 series and row 0 selected, the refresh keeps row 0 and this line then selects
            // row 3, firing valueChanged to load the new series.
            seriesList.setSelectedIndex(chartModel.getSeriesCount() - 1);
        }
    }


    /**
     * Removes the series named by seriesIndex; after the refresh loadSeriesList clamps the
     * selection if the removed row was the last one.
     */
    private void removeSeries() {
        SeriesController chartModel = (SeriesController)getChartController();
        int idx = getSeriesIndex();
        
        try {
            chartModel.removeSeries(idx);
            removeButton.setEnabled(chartModel.getSeriesCount() > 0);
            setState(-1);
        } catch (SeriesCountException e) {
            setState(1);
        } catch (SeriesDataException e) {
            setState(0);
        }
        notifyListeners();
        refreshAll();
    }


    
    /**
     * Creates a modeless dialog owned by the current calc frame, titled with the owner's title
     * plus the caption and matching the owner's width; registering this page routes its apply
     * event back to onHeaderFooterEvent.
     */
    private TextButtonDialog createDialog(String caption) {
        TextButtonDialog dialog = new TextButtonDialog((CalcWindow)CalcViewRegistry.getCurrentFrame(), false, 
                getOwnerDialog().getTitle() + " - " + caption, //$NON-NLS-1$ 
                getOwnerDialog().getWidth(), getOwnerDialog());
        dialog.addHeaderFooterListener(this);
        return dialog;
    }

  
    /**
     * Show the specified dialog.
     *
     * @param textButton The text button whose text is edited.
     * @param dialog The dialog to show.
     */
    private void showDialog(TFTextButton textButton, TextButtonDialog dialog) {
        // Set first so propertyChange writes into the right dialog once the listener is
        // registered.
        activeDialog = dialog;
        CalcWindow calcSheet = getCalcSheet();
        // The owner is hidden so cells can be picked in the sheet; the dialog starts with the
        // button's current text, and calc window events then replace it.
        getOwnerDialog().setVisible(false);
        dialog.showDialog();
        dialog.setRangeText(textButton.getFieldText());
        calcSheet.addListener(this);
    }
    
    /**
     * Unregisters from the calc window so later selection changes no longer write into the closed
     * dialog, then shows the owner again.
     */
    private void hideDialog(TextButtonDialog dialog) {
        CalcWindow calcSheet = getCalcSheet();
        dialog.closeDialog();
        calcSheet.removeListener(this);
        getOwnerDialog().setVisible(true);
    }


    
    /**
     * Show the name editing dialog.
     */
    private void editName() {
        // Each dialog is created on first use and reused afterwards.
        if (nameDialog == null) {
            nameDialog = createDialog(com.tf.chart.ui.ChartUIResourceManager.getString("IDS_SERIES_LABEL_NAME"));
        }
        showDialog(nameButton, nameDialog);
    }


    /**
     * Show the x-value editing dialog.
     */
    private void editXValues() {
    	if (xValuesDialog == null) {
            xValuesDialog = createDialog(
            		com.tf.chart.ui.ChartUIResourceManager.getString("IDS_SERIES_LABEL_XVALUES"));
        }
        showDialog(xValuesButton, xValuesDialog);
    }


    /**
     * Show the y-value editing dialog.
     */
    private void editYValues() {
    	if (yValuesDialog == null) {
    		yValuesDialog = createDialog(
    				com.tf.chart.ui.ChartUIResourceManager.getString("IDS_SERIES_LABEL_YVALUES"));
        }
        showDialog(valuesButton, yValuesDialog);
    }


    /**
     * Show the category axis value editing dialog.
     */
    private void editCategory() {
        if (categoryDialog == null) {
        	categoryDialog = createDialog(
                    com.tf.chart.ui.ChartUIResourceManager.getString("IDS_SERIES_LABEL_VALUES")); //$NON-NLS-1$
        }
        showDialog(categoryButton, categoryDialog);
    }


    /**
     * Show the bubble size editing dialog.
     */
    private void editBubbleSize() {
        if (bubbleSizeDialog == null) {
        	bubbleSizeDialog = createDialog(
                    com.tf.chart.ui.ChartUIResourceManager.getString("IDS_SERIES_LABEL_VALUES")); //$NON-NLS-1$
        }
        showDialog(bubbleSizeButton, bubbleSizeDialog);
    }

    
    private ChartSeries getCurrentSeries() {
        return chartComponent.getChart().getChartDocument().getSeries(getSeriesIndex());
    }


    /**
     * Copies the dialog text into the field and commits it before closing the dialog and returning
     * focus to the button.
     */
    private void applyName() {
        nameButton.setFieldText(nameDialog.getRangeText());
        commitName();
        hideDialog(nameDialog);
        nameButton.requestFocus();
    }

    
    /**
     * Text starting with '=' is parsed as a range and set as the name reference, and any failure
     * goes to showError; other text is stored as a literal name, and only when a series index is
     * set.
     */
    private void commitName() {
        SeriesController chartModel = (SeriesController)getChartController();
        CellRange range;
        
        String formula = nameButton.getFieldText();
        getCurrentSeries();
        if (isFormula(formula)) {
            try {
                range = parseFormula(formula);
                chartModel.setSeriesNameRange(getSeriesIndex(), range);
                refreshAll();
            } catch (Exception e) {
                showError(e);
            }
        } else {
            if (getSeriesIndex() > -1) {
                chartModel.setSeriesName(getSeriesIndex(), formula);
                refreshAll();
            }
        }
    }
    
    private void applyXValues() {
        xValuesButton.setFieldText(xValuesDialog.getRangeText());
        commitXValues();
        hideDialog(xValuesDialog);
        xValuesButton.requestFocus();
    }


    private int getListIndex() {
        return seriesList.getSelectedIndex();
    }
    
    
    /**
     * Empty text passes a null range to the controller; any other text is parsed as a range
     * whether or not it starts with '='.
     */
    private void commitXValues() {
        SeriesController chartModel = (SeriesController)getChartController();
        CellRange range;
        String formula = xValuesButton.getFieldText();
        try {
            range = (isEmpty(formula)) ? null
                    : parseFormula(formula);
            chartModel.setXValues(getSeriesIndex(), range);
			refreshAll();
        } catch (Exception e) {
            showError(e);
        }
    }



    private void applyYValues() {
        valuesButton.setFieldText(yValuesDialog.getRangeText());
        commitYValues();
        hideDialog(yValuesDialog);
        valuesButton.requestFocus();
    }



    /**
     * Follows the same rules as commitXValues, for the series values.
     */
    private void commitYValues() {
        SeriesController chartModel = (SeriesController)getChartController();
        CellRange range;
        String formula = valuesButton.getFieldText();

        try {
            range = (isEmpty(formula)) ? null 
                    : parseFormula(formula);
            chartModel.setValues(getSeriesIndex(), range);
            refreshAll();
        } catch (Exception e) {
            showError(e);
        }
    }


    private void applyCategory() {
        categoryButton.setFieldText(categoryDialog.getRangeText());
        commitCategory();
        hideDialog(categoryDialog);
        categoryButton.requestFocus();
    }


    /**
     * Unlike the other commits, categories are set without a series index.
     */
    private void commitCategory() {
        SeriesController chartModel = (SeriesController)getChartController();
        
        String formula = categoryButton.getFieldText();
        try {
            chartModel.setCategories((isEmpty(formula)) ? null 
                    : parseFormula(formula));
            refreshAll();
        } catch (Exception e) {
            showError(e);
        }
    }


    private void applyBubbleSize() {
        bubbleSizeButton.setFieldText(bubbleSizeDialog.getRangeText());
        commitBubbleSize();
        hideDialog(bubbleSizeDialog);
        bubbleSizeButton.requestFocus();
    }


    /**
     * Follows the same rules as commitXValues, for the bubble sizes.
     */
    private void commitBubbleSize() {
        SeriesController chartModel = (SeriesController)getChartController();
        CellRange range;
        
        String formula = bubbleSizeButton.getFieldText();
        try {
            range = (isEmpty(formula)) ? null 
                    : parseFormula(formula);
            chartModel.setBubbleSizes(getSeriesIndex(), range);
            refreshAll();
        } catch (Exception e) {
            showError(e);
        }
    }


    /**
     * Tests whether the given formula is null or empty.
     * 
     * @param formula The formula to test
     */
    private boolean isEmpty(String formula) {
        // Null and "" count as empty; whitespace does not.
        return ((formula == null) || (formula.equals(""))); //$NON-NLS-1$
    }


    /**
     * 
     * @param e The exception to display a message for
     */
    private void showError(Exception e) {
        // Only parse errors and chart reference errors show a message box with resource messages 9
        // and 7; any other exception is dropped silently.
        if (e instanceof ParseError) {
        	CalcViewFrame calcView = CalcViewRegistry.getCurrentFrame();
            MessageBox.showMessage(getOwnerDialog(), com.tf.chart.ui.ChartUIResourceManager.getMessage(9),
                calcView.getApplicationName(), 2);
        } else if (e instanceof ChartReferenceException) {
        	CalcViewFrame calcView = CalcViewRegistry.getCurrentFrame();
            MessageBox.showMessage(getOwnerDialog(), com.tf.chart.ui.ChartUIResourceManager.getMessage(7),
                calcView.getApplicationName(), 2);
        }
    }


    /**
     * Handle changes in the active sheet and the selction
     *
     */
    public void propertyChange(PropertyChangeEvent evt) {
    	// A sheet property change formats the old and new active sheet indexes; a change to the
    	// property named "selction" writes the new range list into the active dialog, and a null
    	// list is ignored.
    	String property = evt.getPropertyName();
        CalcWindow calcSheet = getCalcSheet();
        
        if (ViewUtils.isSheetProperty(property)) {
        	CalcBook book = calcSheet.getBook();
            ActiveSheet oldVal = (ActiveSheet)evt.getOldValue();
            ActiveSheet newVal = (ActiveSheet)evt.getNewValue();
            setRangeText(book.getSheetIndex(oldVal.getSheet()), book.getSheetIndex(newVal.getSheet()));
        } else if (property.equals("selction")) { //$NON-NLS-1$
        	RangeList ranges = (RangeList)evt.getNewValue();
            if (ranges == null) {
                return;
            }
            setClipboardRange(ranges);    
        }                   

    }

    
    /**
     * Casts whatever frame is current, so a CalcWindow must be the current frame whenever this
     * page runs.
     */
    private CalcWindow getCalcSheet() { 
    	return (CalcWindow) CalcViewRegistry.getCurrentFrame();
    }


    
    /**
     * Commits only the field that lost focus; focus on the series list matches no branch.
     */
    public void onFieldFocusLost(FieldFocusEvent evt) {
        Component comp = evt.getEditedComponent();
        
        if (comp == nameField) {
            commitName();
        } else if (comp == xValuesField) {
            commitXValues();
        } else if (comp == valuesField) {
            commitYValues();
        } else if (comp == categoryField) {
            commitCategory();
        } else if (comp == bubbleSizeField) {
            commitBubbleSize();
        }
    }


	/**
	 * Checks whether a given reference is formula or a literal
	 * and returns true or false accordingly
	 * @param literal
	 */
    private boolean isFormula(String literal) {
        // Only a leading '=' marks a formula, so " =A1" with a leading space is treated as a
        // literal name.
        if (literal == null || literal.equals("")) {
            return false;
        } else if (literal.charAt(0) == '=') {
            return true;
        }
        return false;
    }


    /**
     * Parses the text with the book's formula parser, converts the result to a CellRange and marks
     * it absolute; bad text raises ParseError.
     */
    private CellRange parseFormula(String formula) throws ParseError {
    	CalcDocument calcModel = getCalcBook();
        
        // generate tokens and parse formula
        CellRange dr = CellRange.fromFormula(calcModel, calcModel.getFormulaContext().getParser().parse(formula));

        dr.setAbsolute(true);
        return dr;
    }


    private SheetDocument getChartModel() {
        return (SheetDocument)((SeriesFormulaChart)chartComponent.getChart()).getSheetDocument();
    }


    /**
     * 
     * @return the CalcModel associated with the current chart.
     */
    private CalcDocument getCalcBook() {
        // Requires the previewed chart to be a SeriesFormulaChart; any other chart type fails the
        // cast.
        return (CalcDocument)((SeriesFormulaChart)chartComponent.getChart())
                .getSheetDocument().getCalcDocument();
    }


    /**
     * True only when a message state is set and the chart is not a bubble chart.
     */
    public boolean hasPendingState() {
        return (getState() != -1) && !isBubbleChart();
    }


	public boolean isBubbleChart() {
		return chartComponent.getChart().getChartType().isBubble();
	}


	/**
	 * The window argument is not used; any reported state is applied directly.
	 */
	public void onStateChanged(byte wnd, int state) {
        setState(state);
    }

    
    public void addChangeListener(ChartChangeListener listener) {
        listeners.add(listener);
    }


	public void removeChangeListener(ChartChangeListener listener) {
		listeners.remove(listener);
	}
    
	
    /**
     * Listeners are called in registration order, with the size read once before the loop.
     */
    private void notifyListeners() {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            ((ChartChangeListener)listeners.get(i)).applyChartChanges();
        }
    }


	public int getState() {
		return state;
	}
    
	
    /**
     * Every state change also swaps the displayed view through showEditor.
     */
    public void setState(int state) {
        this.state = state;
        showEditor(state);
    }


	/**
	 * Validates the chart document and maps the outcome to states the same way addSeries and
	 * removeSeries do: -1 on success, 1 for a count error, 0 for a data error.
	 */
	public void applyChartChanges() {
        try {
            ChartValidator.validate(chartComponent.getChart().getChartDocument());
            setState(-1);
        } catch (SeriesCountException e) {
            setState(1);
        } catch (SeriesDataException e) {
            setState(0);
        }
	}


	private int getSeriesIndex() {
		return seriesIndex;
	}


	private void setSeriesIndex(int seriesIndex) {
		this.seriesIndex = seriesIndex;
	}
}
