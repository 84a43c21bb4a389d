/*
 * Lets the user edit header or footer text in three sections (left, center and right), each held
 * in a styled caret text component inside the layout's scroll panes. The constructor type chooses
 * header or footer mode and the layout file, and the first six resource strings become the token
 * texts. applyContents loads stored SectionContent arrays into the editors through
 * SectionConverter. While the dialog is open, the toolbar inserts tokens or applies a font to
 * whichever section is in focusedText. OK exports each editor back through a new converter and
 * hands the result to the owner PageSetupDialog, and showDialog returns the RESULT_ value that was
 * set.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.SectionContent;
import com.tf.ccdoc.SectionConverter;
import com.tf.ccdoc.SectionTarget;
import com.tf.common.util.DialogUtils;
import com.tf.xcom.ccformat.dlgs.TabPageFont;
import com.tf.xcom.ccformat.format.CellFormat;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class HeaderFooterDialog extends BaseDialog implements ActionListener,
    KeyListener, WindowListener {
  /**
   * Values stored in dialogResult and returned by showDialog. dialogResult starts at -1 and keeps
   * it when the dialog closes without OK or Cancel, for example through Escape.
   */
  public static final int RESULT_OK = 0;
  public static final int RESULT_CANCEL = 1;
  int dialogResult = -1;
  /**
   * The font button in the top toolbar.
   */
  private JButton fontButton;
  /**
   * The token buttons (excl. font button) in the top toolbar.
   */
  private JButton tokenButton1;
  private JButton tokenButton2;
  private JButton tokenButton3;
  private JButton tokenButton4;
  private JButton tokenButton5;
  private JButton tokenButton6;
  /**
   * The ok/cancel button in the lower right corner of the dialog.
   */
  JButton okButton;
  JButton cancelButton;
  /**
   * The scroll panes for the text components.
   */
  private JScrollPane leftScrollPane;
  private JScrollPane centerScrollPane;
  private JScrollPane rightScrollPane;
  /**
   * The text components.
   */
  private CaretTextComponent leftText;
  CaretTextComponent centerText;
  private CaretTextComponent rightText;
  /**
   * The section that the font and token buttons act on, and the one given focus whenever the
   * window is activated.
   */
  CaretTextComponent focusedText = leftText;
  private transient FocusListener focusListener = new TextFieldFocusListener(this);
  /**
   * The hf contents.
   */
  SectionContent[] leftContent = null;
  SectionContent[] centerContent = null;
  SectionContent[] rightContent = null;
  PageSetupDialog owner = null;
  /**
   * Set from the constructor type. It chooses which owner settings and which helper list
   * commitContents writes to.
   */
  boolean headerMode = true;
  /**
   *The image directory for the icons of the toolbar buttons.
   */
  public final static String IMAGE_DIR = "com/tf/calc/dlgs/images/";
  /**
   * Header/footer resource strings. initTexts copies the first six into tokenTexts, so the array
   * must hold at least six entries.
   */
  String[] resourceStrings;
  /**
   * The texts for the token buttons.
   */
  String[] tokenTexts;
  CalcWindow calcWindow;
  public static final int HEADER_TYPE = 1;
  public static final int FOOTER_TYPE = 2;

  /**
   * resourceStrings must be assigned before initTexts copies the tokens. The type also decides the
   * layout file in loadLayout.
   */
  public HeaderFooterDialog(CalcWindow calcApp, String title,
      PageSetupDialog owner, boolean modal, int headerOrFooterType) {
    super(calcApp, modal, headerOrFooterType);
    this.calcWindow = calcApp;
    this.owner = owner;
    headerMode = headerOrFooterType == HEADER_TYPE;
    this.resourceStrings = UiResources.getHeaderFooterStrings();
    initTexts();
  }

  /**
   * @return	the content of the left section.
   */
  public SectionContent[] getLeftContent() {
    return leftContent;
  }

  /**
   * @param content	the content of the left section.
   */
  public void setLeftContent(SectionContent[] content) {
    this.leftContent = content;
  }

  /**
   * @return	the content of the center section.
   */
  public SectionContent[] getCenterContent() {
    return centerContent;
  }

  /**
   * @param content	the content of the center section.
   */
  public void setCenterContent(SectionContent[] content) {
    this.centerContent = content;
  }

  /**
   * @return		the content of the right section.
   */
  public SectionContent[] getRightContent() {
    return rightContent;
  }

  /**
   * @param content	the content of the right section.
   */
  public void setRightContent(SectionContent[] content) {
    this.rightContent = content;
  }

  @Override
  protected void loadLayout() {
    // Only HEADER_TYPE loads the header layout; any other dialog type loads the footer layout.
    if (getDialogType() == HEADER_TYPE) {
      loadLayoutResource("com/tf/calc/resources/HeaderDlg.ui",
		  "com.tf.calc.resources.DlgResource", this.getClass()
		      .getClassLoader());
    } else {
      loadLayoutResource("com/tf/calc/resources/FooterDlg.ui",
		  "com.tf.calc.resources.DlgResource", this.getClass()
		      .getClassLoader());
    }
  }

  @Override
  protected void bindControls() {
    fontButton = (JButton) getControl("IDC_HEADERFOOTER_BTN_0");
    tokenButton1 = (JButton) getControl("IDC_HEADERFOOTER_BTN_1");
    tokenButton2 = (JButton) getControl("IDC_HEADERFOOTER_BTN_2");
    tokenButton3 = (JButton) getControl("IDC_HEADERFOOTER_BTN_3");
    tokenButton4 = (JButton) getControl("IDC_HEADERFOOTER_BTN_4");
    tokenButton5 = (JButton) getControl("IDC_HEADERFOOTER_BTN_5");
    tokenButton6 = (JButton) getControl("IDC_HEADERFOOTER_BTN_6");

    okButton = (JButton) getControl("IDC_OK");
    cancelButton = (JButton) getControl("IDC_CANCEL");

    leftScrollPane = (JScrollPane) getControl("IDC_HEADERFOOTER_LEFT_TEXT");
	// Horizontal scroll bars are never shown for the three section panes.
	leftScrollPane
	.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    centerScrollPane = (JScrollPane) getControl("IDC_HEADERFOOTER_CENTER_TEXT");
	centerScrollPane
	.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    rightScrollPane = (JScrollPane) getControl("IDC_HEADERFOOTER_RIGHT_TEXT");
	rightScrollPane
		.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    // Each section gets its own editor that accepts styled, non-plain input, so font changes apply
    // per character range.
    leftText = new CaretTextComponent();
    leftText.setStyledInput(true);
    leftText.setPlainTextOnly(false);
    centerText = new CaretTextComponent();
    centerText.setStyledInput(true);
    centerText.setPlainTextOnly(false);
    rightText = new CaretTextComponent();
    rightText.setStyledInput(true);
    rightText.setPlainTextOnly(false);
    leftScrollPane.setViewportView(leftText);
    centerScrollPane.setViewportView(centerText);
    rightScrollPane.setViewportView(rightText);

    JTextArea insertMessage = (JTextArea) getControl("IDC_HEADERFOOTER_INSERT_MSG");
    String message = getResourceString("IDS_HEADERFOOTER_INSERT_MSG");
    ViewUtils.setMessageText(insertMessage, message);
  }

  @Override
  protected void registerListeners() {
    addWindowListener(this);
  }

  @Override
  protected void onBeforeShow() {
  }

  @Override
  protected void onAfterShow() {
  }

  /**
   * Index i of tokenTexts is the text that tokenButton(i+1) inserts, and the same array is passed
   * to every SectionConverter.
   */
  private void initTexts() {
    tokenTexts = new String[6];
    for (int i = 0; i < 6; i++) {
      tokenTexts[i] = resourceStrings[i];
    }

    // The dialog itself handles keys in every section for Escape and the Alt shortcuts, and one
    // shared focus listener is attached to all three sections.
    leftText.addKeyListener(this);
    centerText.addKeyListener(this);
    rightText.addKeyListener(this);
    leftText.addFocusListener(focusListener);
    centerText.addFocusListener(focusListener);
    rightText.addFocusListener(focusListener);

    // Font 0 of the book (the font of the default cell format) supplies the starting font for all
    // three sections. Passing true replaces any character attributes already set.
    CellFormat cellFormat = (CellFormat) calcWindow.getBook().getFonts().getFormat(0);
    SimpleAttributeSet attrSet = new SimpleAttributeSet();
    ViewUtils.applyCellFormat(attrSet, cellFormat, calcWindow.getBook().getFontList());
    leftText.setCharacterAttributes(attrSet, true);
    centerText.setCharacterAttributes(attrSet, true);
    rightText.setCharacterAttributes(attrSet, true);
    // The left section keeps the default alignment, while the center and right sections get
    // centered and right-aligned paragraphs, matching their place on the page.
    SimpleAttributeSet aligmentAttrSet = new SimpleAttributeSet();
    StyleConstants.setAlignment(aligmentAttrSet, StyleConstants.ALIGN_CENTER);
    centerText.setParagraphAttributes(aligmentAttrSet, false);
    aligmentAttrSet = new SimpleAttributeSet();
    StyleConstants.setAlignment(aligmentAttrSet, StyleConstants.ALIGN_RIGHT);
    rightText.setParagraphAttributes(aligmentAttrSet, false);
  }

  /**
   * Icons and button listeners are attached here rather than in bindControls. For a modal dialog
   * setVisible blocks until closeDialog runs, so the value returned is the one set by the OK or
   * Cancel handler.
   */
  public int showDialog(PageSetupDialog owner) {
    initButtons();
    this.pack();
    this.setLocationRelativeTo(owner);
    this.setVisible(true);
    return dialogResult;
  }

  /**
   * Hides and then releases the window. This also ends the blocking setVisible call in showDialog
   * for a modal dialog.
   */
  public void closeDialog() {
	setVisible(false);
	this.dispose();
  }

  public void windowOpened(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
    // assign the initial focus
	focusedText.requestFocus();
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowClosing(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  /**
   * Call after the setters and before showing. Each section gets a fresh SectionConverter bound to
   * its own document, with the shared token texts and book.
   */
  public void applyContents() {
	CalcDocument book = (CalcDocument) calcWindow.getBook();
	SectionConverter converter = new SectionConverter(leftText
		.getStyledDocument(), tokenTexts, book);
	converter.importContents(leftContent);
	converter = new SectionConverter(centerText.getStyledDocument(),
		tokenTexts, book);
	converter.importContents(centerContent);
	converter = new SectionConverter(rightText.getStyledDocument(),
		tokenTexts, book);
	converter.importContents(rightContent);
  }

  private void initButtons() {
    fontButton.setIcon(DialogUtils.loadIcon(this, IMAGE_DIR
		+ "header1.gif"));
	fontButton.addActionListener(this);
	tokenButton1
		.setIcon(DialogUtils.loadIcon(this, IMAGE_DIR
					+ "header2.gif"));
	tokenButton1.addActionListener(this);
	tokenButton2
		.setIcon(DialogUtils.loadIcon(this, IMAGE_DIR
					+ "header3.gif"));
	tokenButton2.addActionListener(this);
	tokenButton3
		.setIcon(DialogUtils.loadIcon(this, IMAGE_DIR
					+ "header4.gif"));
	tokenButton3.addActionListener(this);
	tokenButton4
		.setIcon(DialogUtils.loadIcon(this, IMAGE_DIR
					+ "header5.gif"));
	tokenButton4.addActionListener(this);
	tokenButton5
		.setIcon(DialogUtils.loadIcon(this, IMAGE_DIR
					+ "header6.gif"));
	tokenButton5.addActionListener(this);
	tokenButton6
		.setIcon(DialogUtils.loadIcon(this, IMAGE_DIR
					+ "header7.gif"));
	tokenButton6.addActionListener(this);

	// Each section registers its own focus handler class.
	leftText.addFocusHandler(new ShiftFocusHandler(this));
	centerText.addFocusHandler(new ShiftTabFocusListener(this));
	rightText.addFocusHandler(new ShiftTabFocusListenerAlt(this));
  }

  /**
   * Method to implement the behavior of the font button, the token buttons
   * and the ok/cancel button.
   */
  public void actionPerformed(ActionEvent ev) {
	Object source = ev.getSource();
	if (source == fontButton) {
	  // create font property dialog modally
	  FontDialog fontDialog = new FontDialog(calcWindow, true);
	  // The font dialog is prefilled from the focused section's current character attributes:
	  // family, size, color index, sub- and superscript, strikethrough and underline.
	  fontDialog.fontTab.setNormalFontEnabled(false);
	  AttributeSet attrSet = focusedText.getCharacterAttributes();
	  String largestDefaultName = StyleConstants.getFontFamily(attrSet);
	  fontDialog.fontTab.setFontName(largestDefaultName);
	  String largestDefaultSize = String
		  .valueOf(CharAttributeUtil.getFontSize(attrSet));
	  fontDialog.fontTab.setFontSize(largestDefaultSize);
	  int defaultColorIndex = CharAttributeUtil.getColorIndex(attrSet);
	  fontDialog.fontTab.setColorIndex(defaultColorIndex);
	  if (StyleConstants.isSubscript(attrSet)) {
		fontDialog.fontTab.setSubscript(true);
	  }
	  if (StyleConstants.isSuperscript(attrSet)) {
		fontDialog.fontTab.setSuperscript(true);
	  }
	  boolean defaultStrikedValue = StyleConstants.isStrikeThrough(attrSet);
	  fontDialog.fontTab.setStrikethrough(defaultStrikedValue ? 1 : 0);
	  byte defaultUnderlineValue = CharAttributeUtil.getUnderline(attrSet);
	  // Only underline values 1 and 2 are passed on; any other value leaves the font tab's own
	  // setting.
	  if (defaultUnderlineValue == 1) {
		fontDialog.fontTab.setUnderline(1);
	  } else if (defaultUnderlineValue == 2) {
		fontDialog.fontTab.setUnderline(2);
	  }

	  // A showDialog result of 0 means apply; any other result leaves the section unchanged.
	  boolean fontApply = (0 == fontDialog.showDialog());

	  if (fontApply) {
		TabPageFont fontTabPanel = fontDialog.fontTab;
		Font font = fontTabPanel.getFont();
		SimpleAttributeSet aset = new SimpleAttributeSet();
		StyleConstants.setFontFamily(aset, font.getFamily());
		// The size is cast to int, so a fractional size such as 10.5 becomes 10.
		StyleConstants.setFontSize(aset, (int) fontTabPanel.getFontSize());

		int fontStyle = fontTabPanel.getFontStyle();
		if ((fontStyle & Font.BOLD) != 0) {
		  StyleConstants.setBold(aset, true);
		}
		if ((fontStyle & Font.ITALIC) != 0) {
		  StyleConstants.setItalic(aset, true);
		}
		StyleConstants.setSubscript(aset, fontTabPanel.isSubscript());
		StyleConstants.setSuperscript(aset, fontTabPanel.isSuperscript());
		StyleConstants.setStrikeThrough(aset, fontTabPanel.isStrikethrough());
		CharAttributeUtil.setUnderline(aset, (byte) fontTabPanel.getUnderline());
		CharAttributeUtil.setColorIndex(aset, fontTabPanel.getColorIndex(), fontTabPanel.getColor());
		// An empty section has no text to restyle, so the attributes are also set at paragraph
		// level.
		if (focusedText.getText().length() == 0)
		  focusedText.setParagraphAttributes(aset, false);
		// Passing true replaces, rather than merges, the character attributes of the current
		// selection.
		focusedText.setCharacterAttributes(aset, true);
		fontDialog.dispose();
	  }
	} else if (source == tokenButton1) {
	  // The token text replaces the selection in the focused section, or is inserted at the caret,
	  // and focus goes back there so typing can continue.
	  focusedText.replaceSelection(tokenTexts[0]);
	  focusedText.requestFocus();
	} else if (source == tokenButton2) {
	  focusedText.replaceSelection(tokenTexts[1]);
	  focusedText.requestFocus();
	} else if (source == tokenButton3) {
	  focusedText.replaceSelection(tokenTexts[2]);
	  focusedText.requestFocus();
	} else if (source == tokenButton4) {
	  focusedText.replaceSelection(tokenTexts[3]);
	  focusedText.requestFocus();
	} else if (source == tokenButton5) {
	  focusedText.replaceSelection(tokenTexts[4]);
	  focusedText.requestFocus();
	} else if (source == tokenButton6) {
	  focusedText.replaceSelection(tokenTexts[5]);
	  focusedText.requestFocus();
	} else if (source == okButton) {
	  // OK writes the sections to the owner before closing. Cancel closes without exporting, so
	  // the owner settings are left untouched.
	  this.commitContents();
	  dialogResult = RESULT_OK;
	  this.closeDialog();
	} else if (source == cancelButton) {
	  dialogResult = RESULT_CANCEL;
	  this.closeDialog();
	}
  }

  /**
   * dialogResult is not set on Escape, so showDialog returns the value it already held.
   */
  public void keyReleased(KeyEvent e) {
	// If the user presses ESC, the dialog is closed.
	if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
	  closeDialog();
	}
  }

  /**
   * Uses the legacy modifier mask. A matching letter moves focus even when that section already
   * has it.
   */
  public void keyPressed(KeyEvent e) {
	// ALT+L, ALT+C and ALT+R move the focus to the left, center and right
	// edit field
	if ((e.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK) {
	  if (e.getKeyCode() == KeyEvent.VK_L) {
		leftText.requestFocus();
	  } else if (e.getKeyCode() == KeyEvent.VK_C) {
		centerText.requestFocus();
	  } else if (e.getKeyCode() == KeyEvent.VK_R) {
		rightText.requestFocus();
	  }
	}
  }

  public void keyTyped(KeyEvent e) {
  }

  /**
   * Retrieves the responding section target from the page setup and adds the
   * converted contents to it.
   */
  final void commitContents() {
	CalcDocument book = (CalcDocument) calcWindow.getBook();
    SectionTarget sectionTarget;
	// In header mode the target is the owner's portrait settings; otherwise it is the landscape
	// settings.
	if (headerMode) {
	  sectionTarget = owner.getPortraitSettings();
	} else {
	  sectionTarget = owner.getLandscapeSettings();
	}
	SectionConverter converter = new SectionConverter(leftText
		.getStyledDocument(), tokenTexts, book);
	// Each export also replaces the stored content, so the getters afterwards return what was
	// committed.
	leftContent = converter.exportContents();
	sectionTarget.setLeftSection(leftContent);
	converter = new SectionConverter(centerText.getStyledDocument(),
		tokenTexts, book);
	centerContent = converter.exportContents();
	sectionTarget.setCenterSection(centerContent);
	converter = new SectionConverter(rightText.getStyledDocument(),
		tokenTexts, book);
	rightContent = converter.exportContents();
	sectionTarget.setRightSection(rightContent);
	// The filled target is then registered with the owner's helper as a header or footer item.
	if (headerMode) {
	  owner.getHelper().addHeaderItem(sectionTarget);
	} else {
	  owner.getHelper().addFooterItem(sectionTarget);
	}
  }
}
