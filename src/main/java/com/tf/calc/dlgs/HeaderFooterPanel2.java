package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.control.text.PreviewScaleProvider;
import com.tf.ccdoc.PageSetup;
import com.tf.ccdoc.SectionTarget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A class that controls the header and footer panel of the Page Setup dialog.
 * 
 */
public class HeaderFooterPanel2 implements ActionListener, ItemListener,
		PreviewScaleProvider {

	/**
	 * The scale of the previews.
	 */
	private final static double PREVIEW_SCALE = 0.8;

	/** The preview of the header. */
	HeaderFooterPanel headerPreview = null;

	/** The preview of the footer. */
	HeaderFooterPanel footerPreview = null;

	/** The dialog that edits a custom header. */
	HeaderFooterDialog headerDialog;

	/** The dialog that edits a custom footer. */
	HeaderFooterDialog footerDialog;

	/**
	 * False while refreshItems rebuilds the combos, so itemStateChanged ignores the selection
	 * events fired by removing and adding items.
	 */
	private boolean ready = false;

	String[] headerFooterNames;

	/** The dialog that opens this panel. */
	PageSetupDialog owner;

	/** The sheet document that will be edited. */
	SheetDocument sheetDoc;

	/** "Print..." button. */
	JButton printButton;

	/** "Print Preview..." button. */
	JButton printPreviewButton;

	/** The combo box that lists the headers. */
	JComboBox headerCombo;

	/** The combo box that lists the footers. */
	JComboBox footerCombo;

	/** "Custom Header..." button. */
	JButton customHeaderButton;

	/** "Custom Footer..." button. */
	JButton customFooterButton;

	/** The document that holds the edited sheet. */
	CalcDocument book;

	/** The maximum count of displaying items of the combo box. */
	final int MAX_ROW_COUNT = 5;

	int currentPage = 0;

	/** The panel that will be dealt with. */
	JPanel panel;

	/**
	 * The constructor. Creates a header and footer panel with a specified
	 * parent dialog.
	 * 
	 * @param parent
	 *            The dialog that will have the panel.
	 * @param panel
	 *            The panel that will be controlled.
	 */
	public HeaderFooterPanel2(PageSetupDialog parent, JPanel panel) {
		// Gets the parent dialog and the document.
		owner = parent;
		this.panel = panel;
		book = (CalcDocument) parent.getBookFrame().getBook();
		headerFooterNames = new String[] { UiResources.getResourceString("IDSM_HEADERFOOTER_NAME_0"), UiResources.getResourceString("IDSM_HEADERFOOTER_NAME_1") };

		// Creates the preview of the header and footer.
		headerPreview = new HeaderFooterPanel(this);
		footerPreview = new HeaderFooterPanel(this);
		footerPreview.setCompactBorder(false);

		// findControls must run before bindListeners and initPreviews, which use the controls it
		// finds. The previews must exist before initPreviews adds them. sheetDoc is set last, so
		// nothing called above may use it.
		findControls();

		bindListeners();

		initPreviews();

		// Gets a sheet document which will be edited.
		sheetDoc = (SheetDocument) book.getSheet(
				book.getActiveSheetIndex());
	}

	/**
	 * Finds controls that will be necessary for the class.
	 */
	private void findControls() {
		headerCombo = (JComboBox) owner
				.findControl("IDC_PAGESETUP_HEADERFOOTER_HEADER_LIST");
		footerCombo = (JComboBox) owner
				.findControl("IDC_PAGESETUP_HEADERFOOTER_FOOTER_LIST");

		customHeaderButton = (JButton) owner
				.findControl("IDC_PAGESETUP_HEADERFOOTER_CUSTOMHEADER");
		customFooterButton = (JButton) owner
				.findControl("IDC_PAGESETUP_HEADERFOOTER_CUSTOMFOOTER");

		printButton = (JButton) owner
				.findControl("IDC_PAGESETUP_HEADERFOOTER_PRINT");
		printPreviewButton = (JButton) owner
				.findControl("IDC_PAGESETUP_HEADERFOOTER_PRINTPREVIEW");
	}

	/**
	 * Binds listeners to controls.
	 */
	private void bindListeners() {
		headerCombo.addItemListener(this);
		footerCombo.addItemListener(this);

		panel.addComponentListener(new ComponentShownAdapter(this));
		customHeaderButton.addActionListener(this);
		customFooterButton.addActionListener(this);
		printButton.addActionListener(new PrintActionListener(this));
		printPreviewButton.addActionListener(new PreviewActionListener(this));
	}

	/**
	 * Adds a new header that will be added to the combo box.
	 */
	public final void addHeaderItem(SectionTarget tempHeader) {
		// A null header, or one whose three sections are all null, is not added.
		if (tempHeader == null
				|| (tempHeader.getLeft() == null
						&& tempHeader.getCenter() == null && tempHeader.getRight() == null)) {
			return;
		}

		// Updates the combo boxes.
		int sz = sheetDoc.getPrimaryStyles().length - 1;

		// If the combo box already holds the maximum count, the last item
		// will be replaced.
		if (headerCombo.getItemCount() <= sz)
			headerCombo.addItem(tempHeader);
		else {
			// Removes the last item from the list.
			headerCombo.removeItemAt(headerCombo.getItemCount() - 1);

			// Adds the new item to the list.
			headerCombo.addItem(tempHeader);
		}

		// Selects the item of the combo box.
		headerCombo.setSelectedItem(tempHeader);

		// Adds the item to the array.
		sheetDoc.getPrimaryStyles()[sz] = tempHeader;
	}

	/**
	 * Adds a new footer that will be added to the combo box.
	 */
	public final void addFooterItem(SectionTarget tempFooter) {
		// Same rules as addHeaderItem, using the secondary styles array.
		if (tempFooter == null
				|| (tempFooter.getLeft() == null 
						&& tempFooter.getCenter() == null && tempFooter.getRight() == null)) {
			return;
		}

		// Updates the combo boxes.
		int sz = sheetDoc.getSecondaryStyles().length - 1;

		// If the combo box already holds the maximum count, the last item
		// will be replaced.
		if (footerCombo.getItemCount() <= sz)
			footerCombo.addItem(tempFooter);
		else {
			// Removes the last item from the list.
			footerCombo.removeItemAt(footerCombo.getItemCount() - 1);

			// Adds the new item to the list.
			footerCombo.addItem(tempFooter);
		}

		// Selects the item of the combo box.
		footerCombo.setSelectedItem(tempFooter);

		// Adds the item to the array.
		sz = sheetDoc.getSecondaryStyles().length - 1;
		sheetDoc.getSecondaryStyles()[sz] = tempFooter;
	}

	/**
	 * Refreshes the header and footer combo boxes.
	 */
	void refreshItems() {
		ready = false;

		// Refreshes the header list.
		headerCombo.removeAllItems();
		// Null slots are skipped, so combo indexes can differ from array indexes.
		for (int i = 0; i < sheetDoc.getPrimaryStyles().length; i++) {
			SectionTarget sc = sheetDoc
					.getPrimaryStyles()[i];

			if (sc != null)
				headerCombo.addItem(sc);
		}

		// Refreshes the footer list.
		footerCombo.removeAllItems();
		for (int i = 0; i < sheetDoc.getSecondaryStyles().length; i++) {
			SectionTarget sc = sheetDoc
					.getSecondaryStyles()[i];

			if (sc != null)
				footerCombo.addItem(sc);
		}

		// Gets header and footer information and stores the selected indexes.
		PageSetup setup = sheetDoc.getPageSetup();

		if (setup != null) {

			// Header.
			SectionTarget sc = setup.getHeader();
			// The page setup header becomes the owner's portrait settings and the footer its
			// landscape settings (the first choice, none, when the sheet has none). Each preview reads
			// those settings, so it is current once its setting is made, whether it is refreshed
			// before or after the combo changes.
			owner.setPortraitSettings(sc != null ? sc : (SectionTarget) headerCombo.getItemAt(0));
			addHeaderItem(sc);
			refreshHeaderPreview();
			// The selected header index is stored with setAutoFillAxis and the footer index with
			// setAutoFillStep.
			sheetDoc.setAutoFillAxis(headerCombo.getSelectedIndex());

			// Footer.
			sc = setup.getFooter();
			owner.setLandscapeSettings(sc != null ? sc : (SectionTarget) footerCombo.getItemAt(0));
			refreshFooterPreview();
			addFooterItem(sc);
			sheetDoc.setAutoFillStep(footerCombo.getSelectedIndex());
		}

		ready = true;
	}

	/**
	 * Applies the current edit data to the book object.
	 */
	public final void applyToModel() {
		// Unlike refreshItems, this does not check the page setup for null. A missing header or
		// footer is created, then its three sections are copied from the owner's portrait (header)
		// or landscape (footer) settings.
		PageSetup setup = sheetDoc.getPageSetup();
		SectionTarget headerFooter;

		// Header.
		headerFooter = setup.getHeader();
		if (headerFooter == null) {
			headerFooter = new SectionTarget((CalcDocument) sheetDoc.getBook());
			setup.setHeader(headerFooter);
		}
		headerFooter.setLeft(owner.getPortraitSettings().getLeft());
		headerFooter.setCenter(owner.getPortraitSettings().getCenter());
		headerFooter.setRight(owner.getPortraitSettings().getRight());

		// Footer.
		headerFooter = setup.getFooter();
		if (headerFooter == null) {
			headerFooter = new SectionTarget((CalcDocument) sheetDoc.getBook());
			setup.setFooter(headerFooter);
		}
		headerFooter.setLeft(owner.getLandscapeSettings().getLeft());
		headerFooter.setCenter(owner.getLandscapeSettings().getCenter());
		headerFooter.setRight(owner.getLandscapeSettings().getRight());
	}

	/**
	 * Initializes necessary previews.
	 */
	private void initPreviews() {
		// Header.
		JPanel previewPanel = (JPanel) owner
				.findControl("IDC_PAGESETUP_HEADERFOOTER_HEADER_PREVIEW");
		// BorderLayout CENTER makes each preview fill its panel.
		previewPanel.setLayout(new BorderLayout());
		previewPanel.add(headerPreview, BorderLayout.CENTER);

		// Footer.
		previewPanel = (JPanel) owner
				.findControl("IDC_PAGESETUP_HEADERFOOTER_FOOTER_PREVIEW");
		previewPanel.setLayout(new BorderLayout());
		previewPanel.add(footerPreview, BorderLayout.CENTER);

		// Sets initial count of the rows to appear at a time.
		headerCombo.setMaximumRowCount(MAX_ROW_COUNT);
		footerCombo.setMaximumRowCount(MAX_ROW_COUNT);

		// The print preview button is hidden when the frame is already in preview mode.
		printPreviewButton.setVisible(!owner.getBookFrame().isPreviewMode());
	}

	/**
	 * Refreshes the header preview.
	 */
	public void refreshHeaderPreview() {
		SectionTarget headerFooter = owner.getPortraitSettings();

		if (headerFooter != null)
			headerPreview.setHeaderFooter(headerFooter);
	}

	/**
	 * Refreshes the footer preview.
	 */
	public void refreshFooterPreview() {
		SectionTarget headerFooter = owner.getLandscapeSettings();

		if (headerFooter != null) {
			footerPreview.setHeaderFooter(headerFooter);
		}
	}

	// Below is event handling.

	public void itemStateChanged(ItemEvent e) {
		// Events fired during refreshItems are ignored. Only SELECTED events act, so deselecting
		// the old item does nothing.
		if (!ready)
			return;

		if (e.getStateChange() == ItemEvent.SELECTED) {
			Object selectedCombo = e.getSource();

			if (selectedCombo == headerCombo) {
				owner.setPortraitSettings((SectionTarget) headerCombo
						.getSelectedItem());
				sheetDoc.setAutoFillAxis(headerCombo.getSelectedIndex());
				refreshHeaderPreview();
				headerPreview.repaint();
			} else if (selectedCombo == footerCombo) {
				owner.setLandscapeSettings((SectionTarget) footerCombo
						.getSelectedItem());
				sheetDoc.setAutoFillStep(footerCombo.getSelectedIndex());
				refreshFooterPreview();
				footerPreview.repaint();
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object selectedButton = e.getSource();

		if (selectedButton == customHeaderButton) { // Header.
			// The header dialog takes title index 0 and final argument 1; the footer dialog uses
			// index 1 and 2.
			headerDialog = new HeaderFooterDialog(
					(CalcWindow) owner.getFrame(), headerFooterNames[0], owner, true, 1);

			SectionTarget header = owner.getPortraitSettings();
			if (header != null) {
				headerDialog.setLeftContent(header.getLeft());
				headerDialog.setCenterContent(header.getCenter());
				headerDialog.setRightContent(header.getRight());
				// The dialog is prefilled with the current three sections.
				headerDialog.applyContents();
			}

			// The preview repaints only when showDialog returns 0.
			if (headerDialog.showDialog(owner) == 0)
				headerPreview.repaint();
		} else if (selectedButton == customFooterButton) { // Footer.
			footerDialog = new HeaderFooterDialog(
					(CalcWindow) owner.getFrame(), headerFooterNames[1], owner, true, 2);

			SectionTarget footer = owner.getLandscapeSettings();
			if (footer != null) {
				footerDialog.setLeftContent(footer.getLeft());
				footerDialog.setCenterContent(footer.getCenter());
				footerDialog.setRightContent(footer.getRight());
				footerDialog.applyContents();
			}

			if (footerDialog.showDialog(owner) == 0)
				footerPreview.repaint();
		}

	}

	/**
	 * Previews draw at 0.8 scale.
	 */
	public double getPreviewScale() {
		return PREVIEW_SCALE;
	}
}
