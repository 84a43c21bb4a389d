package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.dlgs.BasePageSetupDialog;
import com.tf.calcview.dlgs.PrintRangePanel;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.ccdoc.PrintSettings;
import com.tf.ccdoc.SectionTarget;
import com.tf.common.swing.IconLoader;

import javax.swing.JLabel;

/**
 * Page setup for the active sheet. Keeps separate section targets for portrait and landscape
 * printing.
 */
public class PageSetupDialog extends BasePageSetupDialog
{
	
	private CalcWindow application;
	
	private HeaderFooterPanel2 helper;
	
	private SectionTarget portraitSettings = null;
	
	private SectionTarget landscapeSettings = null;
	
	private JLabel portraitImage;
	
	private JLabel landscapeImage;
	
	
	/**
	 * @param application
	 * @param viewFrame
	 * @param modal
	 */
	public PageSetupDialog(CalcWindow application,CalcViewFrame viewFrame, boolean modal) {
		super(viewFrame, modal);
		this.application = application;
		// Requires createControls to have assigned the two image labels before this runs.
		initPreview();
	}
	
	/**
	 * Sets the orientation preview images and loads the section targets.
	 */
	private void initPreview() {
		portraitImage.setIcon(IconLoader.loadIcon(
			"com/tf/calcview/images/calc_PsetupPortrait.png", getClass()));
		landscapeImage.setIcon(IconLoader.loadIcon(
			"com/tf/calcview/images/calc_PsetupLandscape.png", getClass()));
		
		loadSectionTargets();
	}
	
	/**
	 * @see com.tf.calcview.dlgs.BasePageSetupDialog#createControls()
	 */
	protected void createControls() {
		super.createControls();
		// add custom ui here
		portraitImage = (JLabel)lookupControl("IDC_PAGESETUP_PAGEMARGIN_IMAGE");
		landscapeImage = (JLabel)lookupControl("IDC_PAGESETUP_PAGEMARGIN_LANDSCAPE_IMAGE");
	}

	/**
	 * @see com.tf.calcview.dlgs.BasePageSetupDialog#initPanels()
	 */
	public void initPanels() {
		super.initPanels();
	}
	
	//----------------------------------------------------------------

	/**
	 * Return the HeaderFooterPanel for use in extensions to this class
	 * 
	 * @return
	 */
	public HeaderFooterPanel2 getHelper() {
		return helper;
	}

	/**
	 * Set the helper panel item.
	 * 
	 * @param helper
	 */
	public void setHelper( HeaderFooterPanel2 helper ) {
		this.helper = helper;
	}

	//----------------------------------------------------------------

	/**
	 * @see com.tf.calcview.dlgs.BasePageSetupDialog#loadHeaderFooter()
	 */
	protected void loadHeaderFooter() {
		((SheetDocument) getViewFrame().getBookView().getActiveSheet()).reloadStyles();
		// Also replaces the portrait target with the sheet's header, overriding what
		// loadSectionTargets set.
		setHelper( new HeaderFooterPanel2( this, pageSection ));
		setPortraitSettings(getPageSetup() == null ? null : getPageSetup().getHeader());
	}

	/**
	 * @see com.tf.calcview.dlgs.BasePageSetupDialog#initHeaderFooter()
	 */
	protected void initHeaderFooter() {
	}

	/**
	 * @see com.tf.calcview.dlgs.BasePageSetupDialog#createPrintRangePanel()
	 */
	protected PrintRangePanel createPrintRangePanel() {
		CalcDocument book = (CalcDocument) getViewFrame().getBook();
		PrintSettings printSec = book.getSheet(book.getActiveSheetIndex()).getPrintSettings();
		// The print range panel works on the print settings of the active sheet.
		return new PrintRangeDialog(application, this, printSec, book);
	}

	//----------------------------------------------------------------

	/**
	 * @see com.tf.calcview.dlgs.BasePageSetupDialog#refreshHeaderFooter()
	 */
	protected void refreshHeaderFooter() {
		// The helper is null until loadHeaderFooter has run. Refreshing and applying both need it.
		getHelper().refreshItems();
	}

	//----------------------------------------------------------------

	/**
	 * @see com.tf.calcview.dlgs.BasePageSetupDialog#applyHeaderFooter()
	 */
	protected void applyHeaderFooter() {
		getHelper().applyToModel();
	}

	//----------------------------------------------------------------

	/**
	 * Loads the section targets for portrait and landscape modes,
	 * creating new ones where the print settings have none.
	 */
	public void loadSectionTargets() {

		CalcDocument book = (CalcDocument) getViewFrame().getBook();
		PrintSettings printSec = book.getSheet(book.getActiveSheetIndex()).getPrintSettings();
		SectionTarget settings;

		SectionTarget section = printSec.getPortraitTarget();

		// A missing target is replaced by a new one for the book. It is only kept in this dialog
		// and is not stored back into the print settings here.
		if(section == null) {
			section = new SectionTarget(book);
		}
		setPortraitSettings(section);

		section = printSec.getLandscapeTarget();
		if(section == null) {
			section = new SectionTarget(book);
		}
		setLandscapeSettings(section);

		settings = null;
		section = null;
	}

	/** return SectionTarget for Portrait printing */
	public SectionTarget getPortraitSettings() {
		return portraitSettings;
	}

	/** set SectionTarget settings for Portrait printing */
	public void setPortraitSettings(SectionTarget target) {
		this.portraitSettings = target;
	}

	/** return SectionTarget for Landscape printing */
	public SectionTarget getLandscapeSettings() {
		return landscapeSettings;
	}

	/** set SectionTarget settings for Landscape printing */
	public void setLandscapeSettings(SectionTarget target) {
		this.landscapeSettings = target;
	}
	/**
	 * Notifies the application that miscellaneous settings were modified.
	 */
	protected void commit(){
		super.commit();
		
		// After the base commit, the application gets a "miscModified" event with no old or new
		// value.
		CalcPropertyEvent ev = new CalcPropertyEvent(this, "miscModified", null, null);
		application.propertyChange(ev);
		
		
	}
} // end of class PageSetupDialog
