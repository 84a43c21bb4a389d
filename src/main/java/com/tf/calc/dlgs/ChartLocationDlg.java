package com.tf.calc.dlgs;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.chart.control.ChartLocationController;
import com.tf.chart.ui.dialogs.ChartDialogPage;
import com.tf.common.control.MessageBox;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Chart dialog page that chooses between moving the chart to a new sheet and placing it as an
 * object in an existing sheet.
 */
public class ChartLocationDlg
	extends	ChartDialogPage
	implements KeyListener {

	private JPanel newSheetPanel;

	private JPanel objectPanel;

	private JRadioButton newSheetRadio;

	private JRadioButton objectRadio;

	private JTextField newSheetNameField;

	private JComboBox objectCombo;

	private ButtonGroup locationGroup;

	/**
	 * Initializes properties.
	 * 
	 * @param chartContext
	 * @param chartDocument
	 */
	public ChartLocationDlg(com.tf.chart.ChartContext chartContext,
			com.tf.chart.ChartContext chartDocument) {

		super(chartContext, chartDocument);
	}

	/**
	 * Loads UI from the chart location .ui file.
	 * @see com.tf.chart.ui.dialogs.ChartDialogPage#loadUi()
	 */
	protected void loadUi() {

		loadResource( "com/tf/chart/ui/resources/MainPageChartLocation.ui",
				"com/tf/chart/ui/resources/UIResource",
				getClass().getClassLoader());
	}

	/**
	 * Load the controls to the controller.
	 * @see com.tf.chart.ui.dialogs.ChartDialogPage#bindControls()
	 */
	protected void bindControls() {

		newSheetPanel = (JPanel) findComponent( "IDC_CHARTLOCATION_PANEL_ASNEWSHEET" );
		objectPanel = (JPanel) findComponent( "IDC_CHARTLOCATION_PANEL_ASOBJECTIN" );
		newSheetRadio = (JRadioButton) findComponent( "IDC_CHARTLOCATION_RADIOBUTTON_ASNEWSHEET" );
		objectRadio = (JRadioButton) findComponent( "IDC_CHARTLOCATION_RADIOBUTTON_ASOBJECTIN" );
		newSheetNameField = (JTextField) findComponent( "IDC_CHARTLOCATION_TXTFIELD_ASNEWSHEET" );
		objectCombo = (JComboBox) findComponent( "IDC_CHARTLOCATION_COMBOBOX_ASOBJECTIN" );

		initGroup();
	}
	
	/**
	 * Set the default chart images, add group controls
	 * on the location.
	 */
	private void initGroup(){
		
		locationGroup = new ButtonGroup();
		locationGroup.add( newSheetRadio );
		locationGroup.add( objectRadio );
		objectRadio.requestFocus();
		objectRadio.setSelected( true );
		
		newSheetPanel.add( new JLabel( com.tf.common.util.DialogUtils
				.getImageIcon( this, "com/tf/chart/ui/images/chart_NewSheet.gif" ) ) );
		objectPanel.add( new JLabel( com.tf.common.util.DialogUtils
				.getImageIcon( this, "com/tf/chart/ui/images/chart_WorkSheet.gif" ) ) );
	}

	/**
	 * Updates data from the controller related.
	 */
	public void populate(){

		fillSheetList();
		suggestSheetName();
		selectCurrentLocation();
	}

	/**
	 * Fills the available sheet list, with the sheets
	 * from the current book.
	 */
	private void fillSheetList(){

		// Sheets of type 2 are left out of the combo. current counts positions in the combo, not
		// in the book, so it has its own counter. If the active sheet is not listed, the first
		// entry is selected.
		objectCombo.removeAllItems();
		String[] names = getBook().getSheetNames();
		int current = 0;
		int count = 0;

		for( int i = 0; i < names.length; i++ ){
			if( getBook().getSheet( i ).getSheetType() != 2 ){
				objectCombo.addItem( names[ i ] );
				if( getBook().getActiveSheetIndex() == getBook().getSheetIndex( names[ i ] ) ){
					current = count;
				}
				count++;
			}
		}
		objectCombo.setSelectedIndex( current );
	}

	/**
	 * Suggests a new sheet name from the sheet name prefix
	 * and a counter.
	 */
	private void suggestSheetName(){

		// The counter rises while any name in the book matches PREFIX1, PREFIX2 and so on,
		// and the scan restarts after each match. For example, names X, PREFIX2, PREFIX1 give PREFIX3.
		// The suggested name is never one already in the book.
		String[] names = getBook().getSheetNames();
		int count = 1;
		String toSuggest = ActiveSheet.SHEET_NAME_PREFIX + count;
		int i = 0;
		
		while( i < names.length ){
			if( names[ i ].equals( toSuggest ) ){
				count++;
				toSuggest = ActiveSheet.SHEET_NAME_PREFIX + count;
				i = 0;
			} else {
				i++;
			}
		}

		newSheetNameField.setText( toSuggest );
		// Typing in the name field switches the choice to a new sheet (see keyTyped).
		newSheetNameField.addKeyListener( this );
	}

	/**
	 * Selects the new sheet option when the chart's sheet
	 * is of type 2.
	 */
	private void selectCurrentLocation(){

		// The controller's sheet being of type 2 selects the new-sheet option. Otherwise
		// setSelected(false) leaves the object option chosen in initGroup in place.
		boolean isChartSheet = ( (ChartLocationController) getController() ).getSheet().getSheetType()
				== 2;
		newSheetRadio.setSelected( isChartSheet );
	}

	/**
	 * Depending on the user data selects the moving
	 * method(to chartsheet or to object in)
	 * @return true if success else false
	 */
	public boolean applyLocation(){

		// A failed move to a new sheet shows message 23 and returns false. Placing the chart as an
		// object needs an editable view; otherwise NotEditableException goes to the caller.
		if( newSheetRadio.isSelected() ){
			try{
				applyNewSheet();
			} catch ( com.tf.chartview.exception.ChartSheetException ese ){
				MessageBox.showErrorMessage( this,
						com.tf.chart.ui.ChartUIResourceManager.getMessage( 23 ) );
				return false;
			}
		} else if( CalcViewAccessor.ViewModes.isEditable() ){
			applyObject();
		} else
			throw new com.tf.calcview.view.NotEditableException();

		return true;
	}

	/**
	 * Moves the chart to a new sheet with the user more or less specified
	 * name.
	 * @throws com.tf.chartview.exception.ChartSheetException
	 */
	private void applyNewSheet()
			throws com.tf.chartview.exception.ChartSheetException{

		( (ChartLocationController) getController() ).moveToNewSheet( getNewSheetName() );
	}

	/**
	 * Moves the chart to the object with the user specified
	 * name.
	 */
	private void applyObject(){

		( (ChartLocationController) getController() ).moveToSheet( getSelectedObject() );
	}

	/**
	 * 
	 * @return The chart should be created in this instance the name of the
	 *         chartsheet.
	 */
	private String getNewSheetName(){

		return newSheetNameField.getText();
	}

	/**
	 * @return The chart should be created in this instance the name of the
	 *         worksheet containing the chart.
	 */
	private String getSelectedObject(){

		return (String) objectCombo.getSelectedItem();
	}
	
	private SheetDocument getChart(){

		// The controller's sheet must be a SheetDocument, and its workbook a CalcDocument, or
		// these casts fail.
		return (SheetDocument) ( (ChartLocationController) getController() ).getSheet();
	}
	
	private CalcDocument getBook(){
		
		return (CalcDocument) getChart().getWorkbook();
	}

	public void keyPressed( KeyEvent kEvent ){

	}

	/**
	 * Updates the state of the dialog according to the
	 * key event data.
	 * @param kEvent
	 */
	public void keyTyped( KeyEvent kEvent ){

		// Any typing in the new-sheet name field selects that option.
		if( kEvent.getSource() == newSheetNameField ){
			newSheetRadio.setSelected( true );
		}
	}

	public void keyReleased( KeyEvent kEvent ){

	}
}
