/*
 * Drives an argument dialog for the function being typed in a cell's formula. Each argument gets a
 * row with a name label, an editable text button and a result label, and every edit is written
 * back into the cell editor. onInsertFunction runs on caret moves in the formula bar: it splits
 * the formula, stores the argument texts in argValues and builds or adjusts the rows. Edits, sheet
 * switches and range selections reach commitEdit, which evaluates the argument and the whole call
 * and writes "=" + formulaPrefix + rebuilt call + formulaSuffix to the input pane. While the
 * dialog is open the sheet's edit panes are read-only; onClose commits, cancelDialog rolls back,
 * and both detach the listeners and restore the panes.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.CalcWindow;
import com.tf.calc.action.InsertFunctionAction;
import com.tf.calc.action.ReferenceAction;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.FlaggedRangeFormula;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.FormulaArgumentParser;
import com.tf.calc.formula.FormulaParser;
import com.tf.calc.formula.FormulaTypeAnalyzer;
import com.tf.calc.formula.FormulaUtils;
import com.tf.calc.formula.FunctionTable;
import com.tf.calc.formula.parser.ParseError;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.FunctionCatalog;
import com.tf.calc.func.ParamTypeTable;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.ccformula.ErrorValue;
import com.tf.common.control.MessageBox;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.layout.Glue;
import com.tf.common.layout.LayoutConstraint;
import com.tf.common.layout.Strut;
import com.tf.common.util.LocaleResourceBundle;
import com.tf.xcom.ccformat.dlgs.TFTextButton;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterEvent;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterListener;
import com.tf.xcom.ccutil.NumberParser;
import com.tf.xcom.format.FormatType;
import com.tf.xcom.format.LocaleSymbols;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * As a CalcViewListener it gets propertyChange for active-sheet and formula-selection changes. As
 * a FocusListener and MouseListener it is attached to each argument text field. As a
 * HeaderFooterListener it gets buttonPressed from the row buttons and from formulaEditor.
 */
public class FunctionArgumentsDialog extends BaseDialog implements
    CalcViewListener, FocusListener, HeaderFooterListener, ParamTypeTable, MouseListener
{

  /**
   * evaluateArg returns "" for an argument equal to one of these, ignoring case, so its result
   * label shows the parameter type name instead of a value.
   */
  private static final String[] errorStrings = {"#DIV/0!", "#N/A", "#NAME?", "#NULL!", "#NUM!",
      "#REF!", "#VALUE!"};

  /**
   * Created once in init and reused for every argument. editArgument hides this dialog and shows
   * it, and applyEditorText copies its text back into the current row and shows this dialog again.
   */
  private TextButtonDialog formulaEditor;
  private JScrollPane argScrollPane;
  private JList functionList;
  private JPanel functionNamePanel;
  private JPanel argPanel; // panel that is inside the scroll pane
  /**
   * Holds one TFTextButton per row, with the index equal to the argument number. It is kept
   * parallel with resultLabels and with the row panels in argPanel, and removeArgRow removes the
   * same index from all three.
   */
  private Vector argButtons;
  private Vector resultLabels;
  /**
   * Index of the argument whose field last had focus. propertyChange writes selected references
   * into this row, and commitEdit stores its text under this key.
   */
  private int currentArg;
  private JLabel equalLabel;
  private JLabel resultLabel1;
  private JLabel resultLabel2;
  private String functionName;
  /**
   * Keys are argument indices as decimal strings ("0", "1", ...) and values are the argument
   * texts. Empty arguments have no key, and buildFormulaText turns those gaps into empty slots.
   */
  private HashMap argValues;
  /**
   * Set through setCategory. It is read as the index into FunctionCatalog.variantArgNames for
   * LOOKUP and INDEX, and checked for 3 when loadArgNames builds the first description.
   */
  private int category;
  private JTextArea functionDescription;
  private JTextArea argDescriptionLabel;
  private AbstractFunction functionInfo;
  /**
   * Number of argument slots. A value of 30 marks a function with a variable argument count
   * throughout this class: its rows start at 2, grow one at a time up to 4, then jump to 30.
   */
  private int argCount;
  private int minArgCount;
  private LocaleResourceBundle resources;
  private CalcWindow calcApp;
  private XcDocumentListener docListener = new XcDocumentListener();

  /**
   * Client property set on each argument text field, holding its index as a string. focusGained
   * and editArgument parse it back with Integer.parseInt.
   */
  private static String ARGUMENT_INDEX_KEY = "ARGUMENTINDEX";

  /**
   * Text of the cell's formula before and after the function call being edited, without the
   * leading "=". parseFormulaParts fills both, and commitEdit puts the rebuilt call between them.
   */
  private String formulaPrefix = "";
  private String formulaSuffix = "";
  private String[] argDescriptions, argTypeNames, argNames;
  /**
   * Set by onInsertFunction and cleared by commitEdit. While it is set, refreshAll does not
   * recapture the edit prefix.
   */
  private boolean suppressUpdate = false;
  private boolean arrayFormula = false;
  /**
   * The locale's list separator, written between arguments by buildFormulaText and searched for by
   * stripClosingParen.
   */
  private char argSeparator = new LocaleSymbols().getListSeparator();
  /**
   * Passed to the cell editor's commit in onClose. setArrayFormula sets Ctrl+Shift for an existing
   * array formula, and releasing Enter or actionPerformed overwrite it with the event's modifiers.
   */
  private int modifiers = 0;
  private int sheetIndex; // sheet on which the formula is being edited
  private FocusListener focusListener;
  private KeyListener keyListener = new ConfirmCancelKeyListener();

  /**
   * Set just before switching back to the formula's sheet. The resulting active-sheet event then
   * only commits, instead of writing a sheet prefix into the argument.
   */
  private boolean pendingCommit = false;
  private KeyListener fieldKeyListener = new TextButtonKeyListener();
  private KeyListener buttonKeyListener = new TextEditKeyListener();
  /**
   * Last parameter list stored. hasArgsChanged compares the next parse against it.
   */
  private ArrayList argList;
  private CaretListener caretListener = new CaretUpdateListener();
  /**
   * Segment count from the previous parse in onInsertFunction. A different count counts as a
   * change of function.
   */
  private int lastListSize = 1;

  private String sheetPrefix = ""; // sheet part of formula currently being edited
  private String refText = ""; // reference part of formula currently being edited
  private String editPrefix = ""; // text in editor before formula currently being edited

  /**
   * sheetIndex is read from the active sheet before anything else, so later sheet switches can be
   * undone. Registering with the book view lets it reach this dialog, and setArgumentsDialog(null)
   * in onClose and cancelDialog undoes that.
   */
  public FunctionArgumentsDialog(CalcWindow calcApp, boolean modal) {
    super(calcApp, modal);
    this.calcApp = calcApp;
    this.sheetIndex = this.calcApp.getBookView().getActiveSheet().getSheetIndex();
    init();
    CalcSheetView bookView = (CalcSheetView) this.calcApp.getBookView();
    bookView.setArgumentsDialog(this);
    // Disable editing and hide caret on the cell editor panes
    for (int i = 0; i < 4; i++) {
      bookView.getEditPane(i).getCellEditor().getTextPane().setEditable(false);
      bookView.getEditPane(i).getCellEditor().getTextPane().setCaretColor(Color.WHITE);
    }
    attachMainListeners();
  }

  /**
   * The focus handler attaches caretListener only while the formula bar's text field has focus, so
   * caret moves there re-run onInsertFunction. keyListener gives Enter and Escape in that field
   * the dialog's commit and cancel meaning.
   */
  private void attachMainListeners() {
    // Listen to focus and keys of the main formula bar while the dialog is open
    focusListener = new CaretListenerFocusHandler();
    CalcDocumentView mainBean = (CalcDocumentView) this.calcApp.getMainBean();
    mainBean.getFormulaBar().getTextField().addFocusListener(focusListener);
    mainBean.getFormulaBar().getTextField().addKeyListener(keyListener);
  }

  /**
   * findComponents has to run before the description areas and the scroll pane are configured,
   * because it fills those fields. For Spanish, Italian, German and French the two description
   * areas are 520 pixels wide, and 365 for any other language, both 40 high.
   */
  private void init() {
    resources = LocaleResourceBundle.getBundle("com.tf.calc.resources.FunctionResource",
        LocaleManager.getLocale(), this.calcApp.getClass().getClassLoader());
    findComponents();
    String currentLanguageCode = LocaleManager.getLocale().getLanguage();
    if (currentLanguageCode.equals("es") || currentLanguageCode.equals("it")
        || currentLanguageCode.equals("de") || currentLanguageCode.equals("fr")) {
      functionDescription.setPreferredSize(new Dimension(520, 40));
      argDescriptionLabel.setPreferredSize(new Dimension(520, 40));
    } else {
      functionDescription.setPreferredSize(new Dimension(365, 40));
      argDescriptionLabel.setPreferredSize(new Dimension(365, 40));
    }

    // Horizontal scrolling is off and the vertical bar is always present. resizeArgPanel instead
    // limits the visible height to the first five rows.
    argScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    argScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    argScrollPane.setViewportView(argPanel);
    argScrollPane.setBorder(null);
    JScrollBar verticalScrollBar = argScrollPane.getVerticalScrollBar();
    // One click on the bar's track moves 80 pixels, and one arrow step moves 20.
    verticalScrollBar.setBlockIncrement(80);
    verticalScrollBar.setUnitIncrement(20);
    // Ensure we get events
    calcApp.addListener(this);
    formulaEditor = new TextButtonDialog(calcApp, false, "", 350, this);
    formulaEditor.addListener(this);
    JTextField field = formulaEditor.getButton().getTextField();
    // Add F4 helper
    field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "ReferenceAction");
    field.getActionMap().put("ReferenceAction", ReferenceAction.instance);
    field.addKeyListener(fieldKeyListener);
    field.addMouseListener(this);
  }

  /**
   * The layout comes from a .ui resource with strings from DlgResource. findComponents then looks
   * its parts up by their IDC_ names.
   */
  protected void loadDialogUi() {
    loadUi("com/tf/calc/resources/FunctionArgumentsDlg.ui",
        "com.tf.calc.resources.DlgResource", this.getClass().getClassLoader());
  }

  /**
   * Closing the window cancels rather than commits, and Enter or Escape on the dialog itself reach
   * ConfirmCancelKeyListener.
   */
  protected void addListeners() {
    addWindowListener(new WindowCloseAdapter());
    addKeyListener(keyListener);
  }

  /**
   * functionList is created here and not taken from the layout. The two description areas wrap by
   * word, are read-only, transparent and unfocusable, so keyboard focus moves only between
   * argument fields.
   */
  protected void findComponents() {
    argScrollPane = (JScrollPane) findComponent("IDC_FUNCTIONARGUMENTS_SCROLLPANE");
    functionNamePanel = (JPanel) findComponent("IDC_FUNCTIONARGUMENTS_FUNCTIONNAME");
    argPanel = (JPanel) findComponent("IDC_FUNCTIONARGUMENTS_ARGPANEL");
    functionList = new JList();
    equalLabel = (JLabel) findComponent("IDC_FUNCTIONARGUMENTS_EQUAL");
    equalLabel.setText(" = ");
    resultLabel1 = (JLabel) findComponent("IDC_FUNCTIONARGUMENTS_FORMULARESULT1");
    resultLabel2 = (JLabel) findComponent("IDC_FUNCTIONARGUMENTS_FORMULARESULT2");
    functionDescription = (JTextArea) findComponent("IDC_FUNCTIONARGUMENTS_FUNCTIONDESCRIPTION");
    functionDescription.setLineWrap(true);
    functionDescription.setWrapStyleWord(true);
    functionDescription.setEditable(false);
    functionDescription.setOpaque(false);
    functionDescription.setFocusable(false);
    argDescriptionLabel = (JTextArea) findComponent("IDC_FUNCTIONARGUMENTS_ARGUMENTDESCRIPTION");
    argDescriptionLabel.setLineWrap(true);
    argDescriptionLabel.setWrapStyleWord(true);
    argDescriptionLabel.setEditable(false);
    argDescriptionLabel.setOpaque(false);
    argDescriptionLabel.setFocusable(false);
  }

  /**
   * pendingCommit is set first, so that switching back to the formula's sheet produces an event
   * that only runs commitEdit. Then the cell editor commits with the stored modifiers. A
   * RuntimeException from the commit is swallowed, so the listener removal and pane restoring
   * below still run.
   */
  protected void onClose() {
    pendingCommit = true;
    CalcSheetView bookView = (CalcSheetView) this.calcApp.getBookView();
    CalcDocumentView mainBean = (CalcDocumentView) this.calcApp.getMainBean();
    commitCurrentArg();
    CalcBook book = this.calcApp.getBook();
    // The cell editor commits on the sheet where editing started, even if the user browsed to
    // another sheet to pick references.
    if (book.getActiveSheetIndex() != sheetIndex) {
      book.setActiveSheetIndex(sheetIndex);
    }
    try {
      bookView.getActiveEditPane().getCellEditor().commit(modifiers);
    } catch (RuntimeException expected) {
      // ignored
    }
    calcApp.removeListener(this);
    mainBean.getFormulaBar().getTextField().removeCaretListener(caretListener);
    mainBean.getFormulaBar().getTextField().removeFocusListener(focusListener);
    mainBean.getFormulaBar().getTextField().removeKeyListener(keyListener);
    // Re-enable editing and reveal the caret
    for (int i = 0; i < 4; i++) {
      bookView.getEditPane(i).getCellEditor().getTextPane().setEditable(true);
      bookView.getEditPane(i).getCellEditor().getTextPane().setCaretColor(Color.BLACK);
    }
    dispose();
    bookView.setArgumentsDialog((FunctionArgumentsDialog) null);
  }

  /**
   * Unlike onClose, the current argument is not committed and the sheet is not switched back. The
   * formula bar's edit is rolled back, then the same cleanup runs.
   */
  protected void cancelDialog() {
    CalcSheetView bookView = (CalcSheetView) this.calcApp.getBookView();
    CalcDocumentView mainBean = (CalcDocumentView) this.calcApp.getMainBean();
    // Roll back the formula being edited
    mainBean.getFormulaBar().cancelEdit();
    calcApp.removeListener(this);
    mainBean.getFormulaBar().getTextField().removeCaretListener(caretListener);
    mainBean.getFormulaBar().getTextField().removeFocusListener(focusListener);
    mainBean.getFormulaBar().getTextField().removeKeyListener(keyListener);
    // Re-enable editing and reveal the caret
    for (int i = 0; i < 4; i++) {
      bookView.getEditPane(i).getCellEditor().getTextPane().setEditable(true);
      bookView.getEditPane(i).getCellEditor().getTextPane().setCaretColor(Color.BLACK);
    }
    dispose();
    bookView.setArgumentsDialog((FunctionArgumentsDialog) null);
  }

  /**
   * The source is either an argument row's TFTextButton, which opens the large editor for that
   * argument, or formulaEditor itself, whose button copies the text back.
   */
  public void buttonPressed(HeaderFooterEvent event) {
    Object source = event.getSource();
    if (source instanceof TFTextButton) {
      editArgument(source);
    } else if (source == formulaEditor) {
      applyEditorText();
    }
  }

  public void buttonReleased(HeaderFooterEvent event) {}

  /**
   * Child 1 of a TFTextButton is its text field, which carries the argument index. This dialog is
   * hidden while the editor is shown, and the editor receives this dialog's title and the
   * argument's current text.
   */
  private void editArgument(Object source) {
    currentArg = Integer.parseInt((String) ((JTextField) ((TFTextButton) source).getComponent(1))
        .getClientProperty(ARGUMENT_INDEX_KEY));
    setVisible(false);
    formulaEditor.showDialog();
    formulaEditor.setTitle(getTitle());
    formulaEditor.setButtonText(((TFTextButton) argButtons.get(currentArg)).getText());
    CalcViewSelectAllAction.instance.updateState();
  }

  /**
   * The text goes into the current row before the editor closes and this dialog reappears. Any
   * exception is only printed, so a failure leaves the editor open.
   */
  void applyEditorText() {
    try {
      ((TFTextButton) argButtons.get(currentArg)).setText(formulaEditor.getButtonText());
      ((TFTextButton) argButtons.get(currentArg)).requestFocus();
      formulaEditor.closeDialog();
      setVisible(true);
      CalcViewSelectAllAction.instance.updateState();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Registered only on argument text fields, which is why the component can be cast to JTextField.
   * The field is scrolled into view first. When focus moves to a different argument, the old range
   * highlight is turned back into a plain selection, the formula's sheet is reactivated, and the
   * edit prefix is recaptured for the new field.
   */
  public void focusGained(FocusEvent arg0) {
    Component component = arg0.getComponent();
    // Ensure any scrolling needed is done
    Component comp = component;
    Rectangle bounds = comp.getBounds();
    JViewport viewport = argScrollPane.getViewport();
    // The field's bounds are in its row's coordinates, so they are converted to the viewport's
    // coordinates before scrolling.
    viewport.scrollRectToVisible(SwingUtilities.convertRectangle(comp.getParent(), bounds, viewport));
    // Track last field focused
    int newArg = Integer.parseInt((String) ((JTextField) component).getClientProperty(ARGUMENT_INDEX_KEY));
    if (currentArg != newArg) {
      CalcSheetView bookView = (CalcSheetView) this.calcApp.getBookView();
      RangeList oldRangeList = bookView.getFormulaSelection();
      // The base range of the old formula selection becomes the ordinary selection, so the
      // previous argument's reference highlight does not carry over.
      if (oldRangeList != null) {
        bookView.setFormulaSelection((RangeList) null);
        bookView.getSelectionManager().select(oldRangeList.getBaseRange());
      }
      CalcBook book = this.calcApp.getBook();
      if (book.getActiveSheetIndex() != sheetIndex) {
        // The sheet switch below fires an active-sheet event, and pendingCommit makes that event
        // only commit.
        pendingCommit = true;
        book.setActiveSheetIndex(sheetIndex);
      }
      currentArg = newArg;
      updateFormulaPrefix();
    }
    argDescriptionLabel.setText(argDescriptions[currentArg]);
    // Functions with a variable argument count get more rows when the last row is focused
    if (argCount == 30 && componentCount() == currentArg + 1) {
      // Example: with rows 0 and 1 shown, focusing row 1 gives componentCount 2 == 1 + 1, so row 2
      // is added. Focusing row 3 of four rows adds rows 4 to 29 at once.
      if (currentArg < 3) {
        addArgRow(currentArg + 1);
      } else if (currentArg == 3) {
        for (int i = 4; i < 30; i++) {
          addArgRow(i);
        }
      }
      resizeArgPanel();
    }
  }

  public void focusLost(FocusEvent arg0) {
    commitCurrentArg();
  }

  /**
   * Reads the stored text, not the field text, for currentArg. It may quote it through
   * quoteIfText, e.g. abc becomes "abc" when the parser's result type is 1 and the parameter type
   * is not 0, 4, 10 or 14. The quoted form is written back to argValues and the row. A non-empty
   * argument is then evaluated alone on the active sheet, and only an error result changes the
   * row's result label here.
   */
  private void commitCurrentArg() {
    String argText = (String) argValues.get(currentArg + "");
    String newText = null;
    try {
      newText = quoteIfText(argText);
    } catch (Exception pe) {
      // An exception from quoting shows error code 2 on the row and skips evaluation.
      this.showResult(new ErrorValue((byte) 2), currentArg);
      return;
    }
    // argText null also gives newText null, so both checks test argText before using newText.
    if (argText != null && !newText.equals(argText)) {
      argValues.put(currentArg + "", newText);
      ((TFTextButton) argButtons.get(currentArg)).setText(newText);
    }
    if (argText != null && argText.length() > 0) {
      try {
        String tempFormula = "=" + newText;
        byte[] compiledFormula = ((CalcDocument) this.calcApp.getBook()).getFormulaManager().getParser().parse(
            tempFormula, arrayFormula);
        Object evaluateResult = ((CalcDocument) this.calcApp.getBook()).getFormulaManager().getEvaluator().evaluateAt(
            compiledFormula, this.calcApp.getBook().getActiveSheetIndex());
        if (evaluateResult instanceof ErrorValue) {
          showResult(evaluateResult, currentArg);
        }
      } catch (Exception anyEx) {
        this.showResult(new ErrorValue((byte) 2), currentArg);
      }
    }
  }

  /**
   * Each child of argPanel is one row panel, so this equals the number of argument rows shown.
   */
  private int componentCount() {
    return argPanel.getComponents().length;
  }

  /**
   * Used when the function name is not in FunctionTable's name list. Element 0 of the list is the
   * name, so the argument count is size - 1. Names, descriptions and type names are all empty
   * strings, so the rows show blank labels.
   */
  private void loadArguments(ArrayList argList) {
    argCount = argList.size() - 1;
    minArgCount = 1;
    argValues = new HashMap();
    argDescriptions = new String[argCount];
    argNames = new String[argCount];
    argTypeNames = new String[argCount];
    if (argList != null) {
      for (int i = 0; i < argList.size() - 1; i++) {
        argDescriptions[i] = "";
        argNames[i] = "";
        argTypeNames[i] = "";
        if (!argList.get(i + 1).equals("")) {
          argValues.put(i + "", argList.get(i + 1));
        }
      }
    }
    argDescriptionLabel.setText("");
    updateDescription();
    rebuildArgRows(argList);
    refreshEmptyArgLabels();
    resultLabel1.setText("");
    resultLabel2.setText("");
    // This is a good place to resize the dialog:
    resizeArgPanel();
  }

  /**
   * Returns false when the function is not supported, in which case the dialog has already been
   * cancelled. The name must be set first because selectFunctionInfo reads it. storeArgValues must
   * run before rebuildArgRows because each new row takes its initial text from argValues.
   */
  public boolean showFunction(String functionName, int category, int function, ArrayList params) {
    // Extract the parameters into a HashMap with the key being the argument number.
    // The category and function are used to look up the parameter names (argNames).
    setFunctionName(functionName);
    if (!selectFunctionInfo(category, function, params)) {
      return false;
    }
    storeArgValues(params);
    rebuildArgRows(params);
    refreshAll();
    return true;
  }

  /**
   * category 0 or 1 means the catalog position is not known yet. The name is then searched in
   * categoryFunctionNames and turned into category i + 2 and index j, the same offset loadArgNames
   * subtracts. The break leaves only the inner loop, so a name found in several categories ends
   * with the last match.
   */
  private boolean selectFunctionInfo(int category, int function, ArrayList params) {
    String functionName = this.functionName;
    // Dollar variants are looked up as DOLLAR
    if (FunctionTable.isLocalName(this.functionName)) {
      functionName = "DOLLAR";
    }
    if (category == 0 || category == 1) {
      for (int i = 0; i < FunctionCatalog.categoryFunctionNames.length; i++) {
        for (int j = 0; j < FunctionCatalog.categoryFunctionNames[i].length; j++) {
          if (FunctionCatalog.categoryFunctionNames[i][j].equals(functionName)) {
            category = i + 2;
            function = j;
            break;
          }
        }
      }
    }

    // The name is checked again against FunctionTable. An unsupported function shows a message and
    // cancels the whole dialog.
    this.functionInfo = FunctionTable.getFunction(functionName);
    if (this.functionInfo == null) {
      MessageBox.showMessage(this, this.resources.getString("IDSM_FUNCTION_UNSUPPORTED"));
      cancelDialog();
      return false;
    }

    this.argCount = this.functionInfo.getMaxArgCount();
    // For variable-count functions two rows are the minimum, whatever the function reports.
    if (this.argCount == 30) {
      minArgCount = 2;
    } else {
      minArgCount = this.functionInfo.getMinArgCount();
    }

    // LOOKUP and INDEX are special cases because their parameters differ.
    if (this.functionName.equals("LOOKUP") || this.functionName.equals("INDEX")) {
      // The field category, set by setCategory, picks which argument list of LOOKUP or INDEX is
      // used, not the category searched above.
      this.argCount = FunctionCatalog.variantArgNames[this.category].length;
    }

    // Load the parameter names, descriptions and types

    loadArgNames(category, function);
    loadArgTypes();

    return true;
  }

  /**
   * Element 0 of params is the function name, so params index i is stored under key i - 1.
   * Example: ["SUM", "A1", "", "3"] gives {"0": "A1", "2": "3"}. parseFormulaParts must run after
   * this because it rebuilds the call from argValues.
   */
  private void storeArgValues(ArrayList params) {
    argList = params;
    argValues = new HashMap();
    if (params != null) {
      for (int i = 1; i < params.size(); i++) {
        if (!params.get(i).equals("")) {
          argValues.put( (i - 1) + "", params.get(i));
        }
      }
    }
    if (params != null) {
      parseFormulaParts();
    }
  }

  /**
   * The name is upper-cased and shown as the title of the outer titled border of the name panel.
   */
  private void setFunctionName(String functionName) {
    this.functionName = functionName.toUpperCase();
    ( (TitledBorder) ( (CompoundBorder) functionNamePanel.getBorder()).getOutsideBorder()).setTitle(
        this.functionName);
    repaint();
  }

  /**
   * Row count rules: LOOKUP and INDEX use their variant's argument count. A variable-count
   * function uses params.size() (which includes the name) when that is 4 or less, 30 when it is
   * larger, and 2 without params. A fixed-count function uses argCount. The result is then clamped
   * to minArgCount..argCount. Example: ["SUM", "A1", "B1"] gives 3 rows, one more than the
   * arguments typed.
   */
  private void rebuildArgRows(ArrayList params) { // one row per shown argument
    argButtons = new Vector(argCount);
    resultLabels = new Vector(argCount);
    int rows = 0;
    if (functionName.equals("LOOKUP") || functionName.equals("INDEX")) {
      rows = FunctionCatalog.variantArgNames[this.category].length;
    } else if (argCount == 30) {
      if (params != null) {
        int paramNum = params.size();
        if (paramNum > 4) {
          rows = 30;
        } else {
          rows = paramNum;
        }
      } else {
        rows = 2;
      }
    } else {
      rows = argCount;
    }
    if (functionInfo.hasFixedArgCount()) {
      rows = argCount;
    }
    if (rows > argCount) {
      rows = argCount;
    }
    if (rows < minArgCount) {
      rows = minArgCount;
    }

    for (int j = 0; j < rows; j++) {
      addArgRow(j);
    }
    resizeArgPanel();
  }

  /**
   * The order is: description text, type placeholders on empty rows, the whole-call result, then
   * the edit prefix unless onInsertFunction has suppressed it.
   */
  private void refreshAll() {
    try {
      argDescriptionLabel.setText(argDescriptions[0]);
    } catch (ArrayIndexOutOfBoundsException outOfBounds) {
      // Do nothing. There are no parameters.
    }
    updateDescription();
    // "Undo" blanking of empty fields
    refreshEmptyArgLabels();
    // Update results fields
    evaluateFormula();
    // Update the formula editor's prefix & suffix
    if (!suppressUpdate) {
      updateFormulaPrefix();
    }
  }

  /**
   * The cell editor's text must start with "=" and contain "(". The text from position 1 up to the
   * first "(" is the function part, and everything from the "(" on is kept. Both this text and the
   * call rebuilt from argValues are upper-cased and lose a trailing separator before they are
   * compared.
   */
  private void parseFormulaParts() {
    // Get the current value of the formula editor box.
    String fullFormula = ( (CalcSheetView) this.calcApp.getBookView()).getInputPane().getCellEditor().getText();
    // Normalize the function name and the argument text.
    String argText =
        fullFormula.substring(1, fullFormula.indexOf('(')).trim().toUpperCase()
            + fullFormula.substring(fullFormula.indexOf('(')).trim().toUpperCase();
    // Strip a trailing separator if present.
    fullFormula = stripClosingParen(argText);
    // Build the formula as we interpret it.
    String formula = stripClosingParen(buildFormulaText().toUpperCase());
    // Compare the formulas
    if (!fullFormula.equals(formula)) {
      // The rebuilt call is searched without its last ")". Example with "," as separator: editor
      // text "=1+SUM(A1,B1)*2" gives offset 2 and end 12, so the prefix is "1+" and the suffix is
      // "*2". For "=SUM(A1" the end 7 is past the length 6, so the suffix falls back to "".
      int offset = fullFormula.indexOf(formula.substring(0, formula.length() - 1));
      int end = offset + formula.length();
      formulaPrefix = fullFormula.substring(0, offset);
      try {
        formulaSuffix = fullFormula.substring(end);
      } catch (IndexOutOfBoundsException barFormula) {
        formulaSuffix = "";
      }
    } else {
      formulaPrefix = "";
      formulaSuffix = "";
    }
  }

  /**
   * Only the last separator is examined. Example with ",": "SUM(A1,)" becomes "SUM(A1)" and
   * "SUM(A1, " becomes "SUM(A1", but "SUM(A1,B1)" is returned unchanged.
   */
  private String stripClosingParen(String s) {
    int index = s.lastIndexOf(argSeparator);
    if (index == -1) {
      return s;
    }
    String lhs = s.substring(0, index);
    String rhs = s.substring(index + 1).trim(); // no trailing blanks
    if (rhs.equals(")") || rhs.equals("")) {
      return lhs + rhs; // drop the trailing separator
    } else {
      return s;
    }
  }

  /**
   * Gaps between stored indices become empty slots, e.g. {"0":"A1","2":"3"} gives "SUM(A1,,3)".
   * The last slot always exists because maxIndex comes from the keys. The argument text is kept
   * as entered.
   */
  private String buildFormulaText() {
    // Rebuild the function formula from the argValues.
    String formula = functionName + "(";
    int maxIndex = maxArgIndex();
    // maxArgIndex is -1 when argValues is empty, which gives "NAME()".
    if (maxIndex == -1) {
      formula += ")";
    } else {
      for (int i = 0; i <= maxIndex; i++) {
        if (i == maxIndex) {
          // Key maxIndex always exists because maxIndex was taken from the keys, so only the last
          // slot is read without a null check.
          formula += argValues.get(i + "").toString() + ")";
        } else {
          if (argValues.get(i + "") != null) {
            formula += argValues.get(i + "").toString();
          }
          formula += argSeparator;
        }
      }
    }
    return formula;
  }

  /**
   * Null, already quoted and "="-prefixed texts pass through, and so does anything
   * Double.parseDouble accepts, such as 3.5. Otherwise the text is parsed as a formula, and it is
   * quoted only when the result type is 1 and the parameter is not of a number or logical type.
   * The parameter type is looked up for currentArg, not for the text passed in, so currentArg must
   * already name the argument.
   */
  private String quoteIfText(String argText) {
    if (argText == null || argText.startsWith("\"") || argText.endsWith("\"")
        || argText.startsWith("=")) {
      // Null, explicitly quoted or formula => return as is
      return argText;
    }
    try {
      Double.parseDouble(argText); // Evaluates to a number
      return argText;
    } catch (NumberFormatException notNumeric) {
      // It's probably text
    }
    CalcDocument doc = (CalcDocument) this.calcApp.getBook();
    // Precede it with the equal sign, for the temp formula
    String tempFormula = "=" + argText;
    try {
      // Compile the formula
      byte[] compiledFormula = doc.getFormulaManager().getParser().parse(tempFormula, arrayFormula);
      int dataType = FormulaTypeAnalyzer.getResultType(doc, compiledFormula);
      byte cellType = functionInfo.getParamType(currentArg);
      // Only a text result for a parameter that takes no logical or number gets quoted
      if (dataType != 1 || isNonTextType(cellType)) {
        return argText;
      }
    } catch (ParseError pe) {
      return argText; // Fails silently
    }
    // Provide quotation marks around the string.
    return '"' + argText + '"';
  }

  /**
   * Per typeName, 0 and 10 are NUMBER and 4 and 14 are LOGICAL. Text for these parameters is never
   * quoted.
   */
  private boolean isNonTextType(byte cellType) {
    switch (cellType) {
      case 4: // FALLTHRU
      case 14:
      case 0: // FALLTHRU
      case 10:
        return true;
      default:
        return false;
    }
  }

  /**
   * The largest key is found whatever the HashMap's iteration order is. The result is -1 for an
   * empty map.
   */
  private int maxArgIndex() {
    Set argIndices = argValues.keySet();
    int maxIndex = -1;
    Iterator it = argIndices.iterator();
    while (it.hasNext()) {
      int intVal = Integer.parseInt(it.next().toString());
      if (intVal > maxIndex) {
        maxIndex = intVal;
      }
    }
    return maxIndex;
  }


  /**
   * The width is at least 420 pixels. The height is first the whole panel's, then cut to the
   * summed heights of the first five rows when that is smaller or when the panel has no height
   * yet. Example: 30 rows of 25 pixels give a 750 pixel panel shown in a 125 pixel pane. pack then
   * resizes the dialog.
   */
  private void resizeArgPanel() {
    int argPanelWidth = 420;
    if (argPanel.getPreferredSize().width > 420) {
      argPanelWidth = argPanel.getPreferredSize().width;
    }
    int panelHeight = argPanel.getPreferredSize().height;
    argScrollPane.setPreferredSize(new Dimension(argPanelWidth, panelHeight));
    int h = 0;
    Component[] c = argPanel.getComponents();
    for (int i = 0; i < c.length && i < 5; i++) {
      h += c[i].getPreferredSize().height;
    }
    if (h < argScrollPane.getPreferredSize().height || panelHeight == 0) {
      argScrollPane.setPreferredSize(new Dimension(argPanelWidth, h));
      argScrollPane.repaint();
    }
    pack();
  }

  /**
   * Looks up IDSM_FUNCTION_DESCRIPTION_ plus the name, with local names read as DOLLAR. A missing
   * key falls back to the undefined-function text.
   */
  private void updateDescription() {
    String functionDescription = null;

    String functionName = this.functionName;
    if (FunctionTable.isLocalName(this.functionName)) {
      functionName = "DOLLAR";
    }

    try {
      functionDescription = resources.getString("IDSM_FUNCTION_DESCRIPTION_" + functionName);
    } catch (Exception e) {
      functionDescription = resources.getString("IDSM_FUNCTION_UNDEFINED");
    }

    this.functionDescription.setText(functionDescription);
  }

  /**
   * Names come from categoryArgNames[category - 2][function][i]. For a variable-count function, a
   * slot past the catalog's list reuses the name at repeatBase with a counter. A slot whose type
   * is 10 or more gets the counter too and becomes the new repeatBase. Example: a catalog listing
   * only number with type 10 gives number1, number2, and so on. The description key uses name,
   * which holds no counter.
   */
  private void loadArgNames(int category, int function) {
    argNames = new String[this.argCount];
    argDescriptions = new String[this.argCount];
    // A function with no arguments still gets a one-element description array, so refreshAll can
    // show the no-argument text.
    if (this.argCount == 0) { // update if shown function has no parameters
      argDescriptions = new String[1];
      argDescriptions[0] = resources.getString("IDSM_FUNCTION_ARGUMENT_DESCRIPTION_DONT_NEED");
    }
    String functionName = this.functionName;
    if (FunctionTable.isLocalName(this.functionName)) {
      functionName = "DOLLAR";
    }

    // Get the argument actual descriptions
    functionInfo = FunctionTable.getFunction(functionName);
    if (this.functionInfo == null) {
      MessageBox.showMessage(this, this.resources.getString("IDSM_FUNCTION_UNSUPPORTED"));
      cancelDialog();
      return;
    }
    int repeatCount = 0;
    byte[] types = this.functionInfo.getParamTypes();
    int repeatBase = 0;
    String name = null;
    for (int i = 0; i < this.argCount; i++) {
      // LOOKUP and INDEX have differing parameters.
      if (functionName.equals("LOOKUP") || functionName.equals("INDEX")) {
        argNames[i] = FunctionCatalog.variantArgNames[this.category][i];
        name = argNames[i];
      } else {
        try {
          // This throws once i passes the catalog's list for this function, which the catch below
          // handles.
          argNames[i] = FunctionCatalog.categoryArgNames[category - 2][function][i];// for normal functions
          name = argNames[i];
        } catch (Exception ex) {
          if (this.argCount == 30) {
            argNames[i] = FunctionCatalog.categoryArgNames[category - 2][function][repeatBase];
            name = argNames[i];
            argNames[i] += ++repeatCount;
          } else {
            argNames[i] = "";
          }
        }
        // The type check needs types.length > i because types can be shorter than the 30 slots.
        if (this.argCount == 30 && types.length > i && types[i] >= 10) {
          repeatBase = i;
          argNames[i] += ++repeatCount;
        }
      }

      argDescriptions[i] = argNames[i];
      try {
        argDescriptions[i] +=
            ": "
                + resources.getString("IDSM_FUNCTION_ARGUMENT_DESCRIPTION_" + functionName + "_" + name);
        // For variant 3, replace lookup_vector with Array in the first description
        if (this.category == 3 && i == 0) {
          String lookup_vector = "lookup_vector";
          String array = "Array";
          int startIndex = argDescriptions[i].indexOf(lookup_vector);
          if (startIndex > 0) {
            String first = argDescriptions[i].substring(0, startIndex);
            String second = argDescriptions[i].substring(startIndex + lookup_vector.length());
            argDescriptions[i] = first + array + second;
          }
        }
      } catch (Exception ex) {
        // Any missing description resource falls back to this fixed English text for that slot.
        argDescriptions[i] = "Argument Description Unavailalbe";
      }
    }

  }

  /**
   * Once a repeating type code (10 or more) is seen, it is used for every later slot, including
   * slots past the end of types. Earlier slots use their own code. Example: types {0, 10} with 30
   * slots gives NUMBER for every slot. A first code of -1 leaves every entry null.
   */
  private void loadArgTypes() {
    byte[] types = functionInfo.getParamTypes();
    argTypeNames = new String[argCount];
    byte repeatStart = (byte) -2;
    if (types[0] == -1) {
      return;
    }
    for (int i = 0; i < argCount; i++) {
      if (types.length > i) {
        if (types[i] >= 10) {
          repeatStart = types[i];
        }
      }
      if (repeatStart != -2) {
        argTypeNames[i] = typeName(repeatStart);
      } else {
        argTypeNames[i] = typeName(types[i]);
      }
    }
  }

  /**
   * A code and the same code plus 10 map to the same resource. Any other code leaves typeKey null,
   * which string concatenation turns into the key suffix null.
   */
  private String typeName(int type) {
    String typeKey = null;
    switch (type) {
      case 0: // FALLTHRU
      case 10:
        typeKey = "NUMBER";
        break;
      case 1: // FALLTHRU
      case 11:
        typeKey = "TEXT";
        break;
      case 2: // FALLTHRU
      case 12:
        typeKey = "ARRAY";
        break;
      case 3: // FALLTHRU
      case 13:
        typeKey = "ALL";
        break;
      case 4: // FALLTHRU
      case 14:
        typeKey = "LOGICAL";
        break;
      case 5: // FALLTHRU
      case 15:
        typeKey = "REFERENCE";
        break;
    }
    return resources.getString("IDSM_FUNCTION_ARGUMENT_TYPE_" + typeKey);
  }

  /**
   * Uses the row's result label, or a throwaway label when the index has no row, since Vector.get
   * throws ArrayIndexOutOfBoundsException there. FormulaUtils and ErrorValue results are drawn red
   * and any other value black. An empty value is drawn white and replaced by the parameter's type
   * name.
   */
  private void showResult(Object evaluateResult, int currentArg) {
    JLabel field = new JLabel();
    try {
      field = (JLabel) resultLabels.get(currentArg);
    } catch (ArrayIndexOutOfBoundsException e) {}
    field.setForeground(Color.RED);
    if (evaluateResult instanceof FormulaUtils) {
      evaluateResult = resources.getString("IDSM_FUNCTION_INVALID_RESULT");
    } else if (evaluateResult instanceof ErrorValue) {
      evaluateResult = ( (ErrorValue) evaluateResult).getErrorText();
    } else {
      field.setForeground(Color.BLACK);
    }
    if (evaluateResult.equals("")) {
      field.setForeground(Color.WHITE);
      try {
        evaluateResult = argTypeNames[currentArg];
      } catch (ArrayIndexOutOfBoundsException e) {}
    }
    field.setText(evaluateResult.toString());
  }

  /**
   * Only rows with no stored text are changed, and they get the white type-name placeholder. Rows
   * with values keep their result.
   */
  private void refreshEmptyArgLabels() {
    int componentCount = componentCount();
    for (int i = 0; i < componentCount; i++) {
      JLabel label = (JLabel) resultLabels.get(i);
      if (argValues.get(i + "") == null || argValues.get(i + "").equals("")) {
        label.setForeground(Color.WHITE);
        label.setText(argTypeNames[i]);
      }
    }
  }

  /**
   * Evaluates the rebuilt call at the active cell of the active sheet's selection. An array result
   * is cut to its top-left element and a reference result is turned into cell text. An error shows
   * as an empty red label, and any exception as an empty label. NOW, TODAY and RAND only get the
   * word volatile.
   */
  private void evaluateFormula() {
    Object evaluateResult = null;
    CalcDocument doc = (CalcDocument) this.calcApp.getBook();
    String tempFormula = null;
    int resultType = 0;
    try {
      tempFormula = "=" + buildFormulaText();
      ActiveSheet target = doc.getActiveSheet();
      int currentSheet = doc.getActiveSheetIndex();
      RangeList rl = target.getSelection();
      // The active cell's row and column are passed to evaluateTokens, so relative references
      // resolve from the cell being edited.
      int r = rl.getActiveRow();
      int c = rl.getActiveColumn();

      FormulaParser fp = doc.getFormulaManager().getParser();
      byte[] data = fp.parse(tempFormula, arrayFormula);
      resultType = fp.getFormulaSize();
      resultType =
          ( (FormatType) doc.getNumberFormats().getFormat(resultType)).getType();
      evaluateResult =
          doc.getFormulaManager().getEvaluator().evaluateTokens(data, currentSheet, r, c, null, arrayFormula);

      // For a two-dimensional array result only element [0][0] is shown.
      if (evaluateResult instanceof Object[][]) {
        evaluateResult = ( (Object[][]) evaluateResult)[0][0];
      }
      // A reference (INDEX, OFFSET) shows the value it refers to.
      if (evaluateResult instanceof CcDocumentRowRange) {
        evaluateResult = rangeToText((CcDocumentRowRange) evaluateResult, target);
      }

      resultLabel1.setForeground(Color.RED);
      resultLabel2.setForeground(Color.RED);
      if (evaluateResult instanceof FormulaUtils) {
        evaluateResult = resources.getString("IDSM_FUNCTION_INVALID_RESULT");
      } else if (evaluateResult instanceof ErrorValue) {
        // The label stays red with empty text, so an error gives a blank red result.
        evaluateResult = "";
      } else {
        resultLabel1.setForeground(Color.BLACK);
        resultLabel2.setForeground(Color.BLACK);
      }
    } catch (Exception e) {
      evaluateResult = "";
    }
    if (functionName.equals("NOW") || functionName.equals("TODAY") || functionName.equals("RAND")) {
      resultLabel1.setText("volatile");
    } else {
      // With no arguments stored the labels are blanked rather than showing the result of NAME().
      if (argValues.isEmpty()) {
        evaluateResult = "";
      }
      String resultText = formatValue(evaluateResult);
      resultLabel1.setText(resultText); // Label for formula's result
      if (evaluateResult instanceof double[][]) {
        double[][] result_array = (double[][]) evaluateResult;
        resultLabel2.setText("" + result_array[0][0]);
      } else if (FormatType.isNumericFormat(resultType) && !resultText.equals("")) {
        String formattedNumber = CellEditorView.formatNumber(Double.parseDouble(resultText), resultType, doc);
        resultLabel2.setText("" + formattedNumber);
      } else {
        resultLabel2.setText("" + resultText);
      }
    }
  }

  /**
   * Rows are joined with ";" and columns with ",", and each double uses Java's default text.
   * Example: {{1, 2}, {3, 4}} gives "{1.0,2.0;3.0,4.0}". Any other non-null value uses toString,
   * and null gives "".
   */
  private String formatValue(Object intermediateValue) {
    if (intermediateValue == null) {
      return "";
    }
    if (intermediateValue instanceof double[][]) {
      double[][] result_array = (double[][]) intermediateValue;
      StringBuffer result = new StringBuffer("{");
      for (int i = 0; i < result_array.length; i++) {
        for (int j = 0; j < result_array[i].length; j++) {
          result.append(result_array[i][j]);
          if (j < result_array[i].length - 1) {
            result.append(',');
          }
        }
        if (i < result_array.length - 1) {
          result.append(';');
        }
      }
      result.append('}');
      return result.toString();
    } else {
      return intermediateValue.toString();
    }
  }

  /**
   * A single cell gives its cell text, wrapped in double quotes when the sheet reports it as text.
   * A larger range gives an array literal in the form formatValue uses, e.g. a row holding 5 and x
   * gives {5,"x"}.
   */
  private String rangeToText(CcDocumentRowRange value, ActiveSheet activeSheet) {
    if (value.isSingleCell()) {
      if (activeSheet.isText(value.getFirstRow(), value.getFirstColumn())) {
        return '"' + activeSheet.getCellText(value.getFirstRow(), value.getFirstColumn()) + '"';
      } else {
        return activeSheet.getCellText(value.getFirstRow(), value.getFirstColumn());
      }
    }
    StringBuffer expandedRange = new StringBuffer("{");
    for (int r = value.getFirstRow(); r <= value.getLastRow(); r++) {
      for (int c = value.getFirstColumn(); c <= value.getLastColumn(); c++) {
        String cellRef = activeSheet.getCellText(r, c);
        if ( (cellRef == null) || (cellRef.trim().length() == 0)) {
          expandedRange.append('0'); // empty elements return a 0
        }
        if (activeSheet.isText(r, c)) {
          expandedRange.append('"');
          expandedRange.append(activeSheet.getCellText(r, c));
          expandedRange.append('"');
        } else {
          expandedRange.append(activeSheet.getCellText(r, c));
        }
        if (c < value.getLastColumn()) {
          expandedRange.append(',');
        }
      }
      if (r < value.getLastRow()) {
        expandedRange.append(';');
      }
    }
    expandedRange.append('}');
    return expandedRange.toString();
  }

  /** @return "" == no value */
  private Object evaluateArg(String arg) {
    // Checks are tried in this order: TRUE and FALSE give "1" and "0"; error literals give ""; a
    // cell or, when ":" is present, an area reference gives its cell text; NumberParser's value;
    // and finally "=" + arg evaluated on the active sheet. An ErrorValue result is returned as the
    // object so showResult can colour it, and any failure gives "".
    if (arg.equalsIgnoreCase("true")) {
      return "1";
    } else if (arg.equalsIgnoreCase("false")) {
      return "0";
    }
    // Check for error messages. Evaluate to an empty string.
    for (int i = 0; i < errorStrings.length; i++) {
      if (arg.equalsIgnoreCase(errorStrings[i])) {
        return "";
      }
    }
    // Check for range, number or formula
    CalcDocument doc = (CalcDocument) this.calcApp.getBook();
    try {
      CcDocumentRowRange range = new CcDocumentRowRange();
      // Without a colon the text is read as one cell, e.g. B3. With a colon, e.g. A1:B2, it is
      // read as an area.
      if (arg.indexOf(":") == -1) {
        CcDocumentRowRange.parseCell(range, 0, 0, arg, false);
      } else {
        CcDocumentRowRange.parseArea(range, 0, 0, arg, false);
      }
      return rangeToText(range, doc.getActiveSheet());
    } catch (Exception notRange) {
    }
    try {
      NumberParser parser = new NumberParser();
      parser.parse(null, arg.toCharArray());
      double number = parser.getValue();
      return "" + number;
    } catch (Exception notNumber) {
    }
    try {
      String tempFormula = "=" + arg;
      byte[] compiledFormula = doc.getFormulaManager().getParser().parse(tempFormula, arrayFormula);
      Object evaluateResult = doc.getFormulaManager().getEvaluator().evaluateAt(compiledFormula, doc.getActiveSheetIndex());
      if (evaluateResult instanceof ErrorValue) {
        return evaluateResult;
      }
      return "" + evaluateResult;
    } catch (Exception exp) {
      return "";
    }
  }

  /**
   * LOOKUP and INDEX need this to be set before showFunction, since it indexes variantArgNames.
   */
  public void setCategory(int category) {
    this.category = category;
  }

  /**
   * When the active cell belongs to an existing array formula, the selection is widened to that
   * formula's range and onClose will pass Ctrl+Shift to the cell editor's commit. Turning the flag
   * off resets the modifiers to 0.
   */
  public void setArrayFormula(boolean arrayFormula) {
    this.arrayFormula = arrayFormula;
    if (arrayFormula) {
      SheetDocument ad = (SheetDocument) this.calcApp.getBook().getActiveSheet();
      RangeList rl = ad.getSelection();
      FlaggedRangeFormula oldFormulas =
          (FlaggedRangeFormula) ad.getArrayFormulas().getAt(rl.getActiveRow(), rl.getActiveColumn());
      if (oldFormulas != null) {
        rl.setRange( (oldFormulas.getRange()));
        modifiers = ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK;
      }
    } else {
      modifiers = 0;
    }
  }

  /**
   * argNumber must equal the current number of rows, because the button and result label are
   * appended to vectors that are read by index. argNames and argTypeNames must have an entry at
   * argNumber. The result label is filled from evaluateArg on the initial text, or shows the type
   * name when that gives "".
   */
  private void addArgRow(final int argNumber) {

    JPanel row = new JPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

    TFTextButton text;
    JLabel label, result;
    text = new TFTextButton();
    label = new JLabel();
    result = new JLabel();
    JTextField field = (JTextField) text.getComponent(1);
    // Add F4 helper
    field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "ReferenceAction");
    field.getActionMap().put("ReferenceAction", ReferenceAction.instance);
    // Add focus adapters
    field.addFocusListener(this);
    field.addMouseListener(this);
    field.addKeyListener(keyListener);
    field.addKeyListener(buttonKeyListener);
    // Prepare the text field
    String argValue = "";
    if (argValues.get(argNumber + "") != null) {
      argValue = (String) argValues.get(argNumber + "");
    }
    // focusGained and editArgument read the index back from this property.
    field.putClientProperty(ARGUMENT_INDEX_KEY, String.valueOf(argNumber));
    field.setText(argValue);
    // The document listener is added after setText, so filling the initial text does not run
    // commitEdit.
    field.getDocument().addDocumentListener(docListener);
    // Prepare the label
    label.setText(argNames[argNumber]);
    // Prepare the button's layout and add it to the row
    layoutRowComponents(row, text, label, result);
    // Add the button to our vector
    argButtons.add(text);
    // Add the label to our vector
    resultLabels.add(result);
    // Use the evaluateArg method to populate the result field
    Object o = evaluateArg(argValue);
    if (o.equals("")) {
      result.setForeground(Color.WHITE);
      result.setText(argTypeNames[argNumber]);
    } else {
      showResult(o, argNumber);
    }
  }

  /**
   * Clears the sheet and reference parts and captures the active field's text. A "+" is appended
   * when that text does not end in an operator, "(", "=", "!" or ":", so a selected range becomes
   * a new term. Example: "A1" becomes "A1+", and selecting B2 then gives "A1+B2", while "SUM("
   * stays as it is and gives "SUM(B2".
   */
  void updateFormulaPrefix() {
    sheetPrefix = "";
    refText = "";
    editPrefix = currentEditorText();
    if (editPrefix.length() != 0 && isOperatorText(editPrefix.substring(editPrefix.length() - 1))) {
      editPrefix += "+";
    }
  }

  /**
   * The large editor's field takes precedence when it has focus; otherwise the current row's field
   * is used.
   */
  String currentEditorText() {
    if (formulaEditor.getButton().getTextField().hasFocus()) {
      return formulaEditor.getButtonText();
    }
    JTextField field = (JTextField) ( (TFTextButton) argButtons.get(currentArg)).getComponent(1);
    return field.getText();
  }

  public void mouseClicked(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {}

  /**
   * A click can move the caret, so the text a selected reference will extend is captured again.
   */
  public void mouseReleased(MouseEvent e) {
    updateFormulaPrefix();
  }

  /**
   * Children are added in the order glue, label, strut, button, " = ", result, so the button is
   * child 3. setFieldTexts relies on that index. The button is 180 pixels wide and the result
   * label 100.
   */
  private void layoutRowComponents(JPanel row, TFTextButton textButton, JLabel label, JLabel result) {
    Glue glue = new Glue();
    Strut strut = new Strut(5);
    label.setHorizontalTextPosition(SwingConstants.RIGHT);
    textButton.addListener(this);
    int h = textButton.getPreferredSize().height;
    textButton.setPreferredSize(new Dimension(180, h));

    // Result fields are shown beside the argument fields.
    JLabel equalSign = new JLabel();
    equalSign.setText("  =  ");

    equalSign.setPreferredSize(new Dimension(equalSign.getPreferredSize().width, result.getPreferredSize().height));
    result.setPreferredSize(new Dimension(100, result.getPreferredSize().height));

    row.add(glue);
    row.add(label);
    row.add(strut);
    row.add(textButton);
    row.add(equalSign);
    row.add(result);
    argPanel.add(row, new LayoutConstraint(1));
    resizeArgPanel();
  }

  /**
   * Runs on every caret move in the formula bar. When a function can be inserted at the caret, the
   * last segment from FormulaArgumentParser is used: element 0 is the name and the rest are
   * argument texts. A new segment count or a new name rebuilds every row. The same function with
   * different arguments updates the rows in place. With nothing changed it returns early, and
   * where no function fits the detail parts are hidden.
   */
  void onInsertFunction() {
    suppressUpdate = true;
    String formula;
    CalcDocumentView view = (CalcDocumentView) this.calcApp.getMainBean();
    formula = view.getFormulaBar().getFormulaText(); // get the current formula
    showDetails();
    if (InsertFunctionAction.canInsertFunctionHere(formula)) {
      FormulaArgumentParser parser = new FormulaArgumentParser();
      ArrayList fnList = parser.splitOuterSegments();
      int size = fnList.size();
      // A different segment count from the previous call counts as a change of function.
      boolean functionChanged = this.lastListSize != size ? true : false;
      ArrayList paramList = (ArrayList) fnList.get(size - 1);
      if (!( (String) paramList.get(0)).equals(functionName)) {
        functionChanged = true;
      }
      lastListSize = size;
      String fcName = (String) paramList.get(0);
      if (!hasArgsChanged(paramList) && !functionChanged) {
        return;
      }
      if (functionChanged) {
        setFunctionName(fcName);
      }
      String[] listString = FunctionTable.getFunctionNames();
      int functionIndex = -1;
      // The last index whose name matches is kept.
      for (int i = 0; i < listString.length; i++) {
        if (listString[i].equals(fcName)) {
          functionIndex = i;
        }
      }

      if (functionIndex == -1) {
        // Rows are removed from the last to the first so the indices of the remaining rows stay
        // valid.
        for (int j = argPanel.getComponents().length - 1; j >= 0; j--) {
          this.removeArgRow(j);
        }
        loadArguments(paramList);
        return;
      }
      if (functionChanged) {
        for (int i = argPanel.getComponents().length - 1; i >= 0; i--) {
          this.removeArgRow(i);
        }
        // Category 1 makes selectFunctionInfo search the catalog for the name, replacing
        // functionIndex when the name is found there.
        showFunction(fcName, 1, functionIndex, paramList);
      } else {
        storeArgValues(paramList);
        updateArgRows(paramList, functionIndex);
        setFieldTexts(paramList);
        refreshAll();
        this.resizeArgPanel();
      }
    } else {
      hideDetails();
    }
  }

  /**
   * Does the same name lookup as onInsertFunction, keeping the last match and loading generic rows
   * when the name is not found.
   */
  private int findFunctionIndex(String fcName, ArrayList paramList) {
    String[] listString = FunctionTable.getFunctionNames();
    int functionIndex = -1;
    for (int i = 0; i < listString.length; i++) {
      if (listString[i].equals(fcName)) {
        functionIndex = i;
      }
    }
    if (functionIndex == -1) {
      loadArguments(paramList);
    }
    return functionIndex;
  }

  /**
   * The row panel, its button and its result label are removed at the same index, keeping the
   * three in step.
   */
  private void removeArgRow(int row) {
    Component[] components = this.argPanel.getComponents();
    this.argPanel.remove(components[row]);
    this.argButtons.remove(row);
    this.resultLabels.remove(row);
  }

  /**
   * Changes rows only for variable-count functions; paramSize excludes the name. Four rows with
   * five or more arguments expand to 30, and 30 rows with four or fewer shrink to 4. Otherwise,
   * below five arguments with a mismatch, the rows change by one. Example: 2 rows and 3 arguments
   * add row 2.
   */
  private void updateArgRows(ArrayList paramList, int functionIndex) {
    int paramSize = paramList.size() - 1;
    int rowNum = this.componentCount();
    if (this.argCount == 30) {
      if (rowNum == 4 && paramSize >= 5) {
        for (int i = 4; i < 30; i++) {
          addArgRow(i);
        }
      } else if (rowNum == 30 && paramSize <= 4) {
        Component[] cp = this.argPanel.getComponents();
        for (int i = 29; i >= 4; i--) {
          this.removeArgRow(i);
        }
      } else {
        if (paramSize < 5 && rowNum != paramSize) {
          this.adjustArgRows(paramList, functionIndex);
        }
      }
    }
  }

  private void adjustArgRows(ArrayList paramList, int functionIndex) {
    int paramSize = paramList.size() - 1;
    int rowNum = this.componentCount();
    Component[] cp = this.argPanel.getComponents();
    // At most one row is added or removed per call, and removal stops at minArgCount.
    if (rowNum > paramSize && rowNum > this.minArgCount) {
      this.removeArgRow(rowNum - 1);
    } else if (rowNum < paramSize) {
      // Names and types are reloaded before the new row is added, because addArgRow reads argNames
      // and argTypeNames at that index.
      this.selectFunctionInfo(1, functionIndex, paramList);
      this.addArgRow(rowNum);
    }
  }

  /**
   * Only rows that have a parsed argument are updated. The document listener is detached around
   * setText so that rewriting the text does not run commitEdit. The result label then shows the
   * raw parameter text as passed by showResult.
   */
  private void setFieldTexts(ArrayList paramList) {
    Component[] components = this.argPanel.getComponents();
    int len = Math.min(components.length, paramList.size() - 1);
    Document doc = null;
    for (int i = 0; i < len; i++) {
      Container order = (Container) components[i];
      // Child 3 of each row is its text button, per the order in layoutRowComponents.
      TFTextButton btn = (TFTextButton) order.getComponent(3);
      JTextField field = (JTextField) btn.getComponent(1);
      doc = field.getDocument();
      doc.removeDocumentListener(this.docListener);
      field.setText( (String) paramList.get(i + 1));
      doc.addDocumentListener(this.docListener);
      Object o = paramList.get(i + 1);
      this.showResult(o, i);
    }
  }

  /**
   * The first call only records the list and reports no change. After that, a size difference or
   * any differing argument from index 1 on counts as a change. The name at index 0 is compared by
   * onInsertFunction instead.
   */
  private boolean hasArgsChanged(ArrayList paramList) {
    boolean changed = false;
    if (this.argList == null) {
      this.argList = paramList;
      return false;
    }
    if (this.argList.size() != paramList.size()) {
      return true;
    }
    for (int i = 1; i < paramList.size(); i++) {
      if (!this.argList.get(i).equals(paramList.get(i))) {
        return true;
      }
    }
    return changed;
  }

  /**
   * The argument rows stay visible, while the name panel, result labels and descriptions are
   * hidden and the window is made shorter.
   */
  private void hideDetails() {
    int height =
        this.getPreferredSize().height - this.functionNamePanel.getPreferredSize().height
            - this.functionDescription.getPreferredSize().height
            - this.functionDescription.getPreferredSize().height;
    this.setSize(this.getPreferredSize().width, height);
    this.functionNamePanel.setVisible(false);
    this.resultLabel1.setVisible(false);
    this.resultLabel2.setVisible(false);
    this.equalLabel.setVisible(false);
    this.functionDescription.setVisible(false);
    this.argDescriptionLabel.setVisible(false);

  }

  private void showDetails() {
    this.functionNamePanel.setVisible(true);
    this.resultLabel1.setVisible(true);
    this.resultLabel2.setVisible(true);
    this.equalLabel.setVisible(true);
    this.functionDescription.setVisible(true);
    this.argDescriptionLabel.setVisible(true);
    this.setSize(this.getPreferredSize());
  }

  /**
   * Trimmed empty text removes the key, so buildFormulaText leaves that slot empty. With a ","
   * separator, prefix "1+", arguments A1 and B1 and suffix "*2", the cell editor receives
   * "=1+SUM(A1,B1)*2". A currentArg with no row reads as empty text and so removes its key.
   */
  public void commitEdit() {
    suppressUpdate = false;
    // Get the current TextField's value and store it into the argValues hashmap.
    String fieldValue = "";
    try {
      fieldValue = ( (TFTextButton) argButtons.get(currentArg)).getText().trim();
    } catch (ArrayIndexOutOfBoundsException e) {}
    if (fieldValue.equals("")) {
      argValues.remove(currentArg + "");
    } else {
      argValues.put(currentArg + "", fieldValue);
    }
    // Obtain value calculated by the function
    int firstQuote = fieldValue.indexOf('\"');
    if (firstQuote != -1 && fieldValue.substring(firstQuote + 1).indexOf('\"') != -1) {
      showResult(evaluateArg(fieldValue), currentArg);
      evaluateFormula();
    } else {
      showResult(evaluateArg(fieldValue), currentArg);
      evaluateFormula();
    }
    // "Undo" blanking of empty fields
    refreshEmptyArgLabels();
    // Build full formula text
    String buildFormulaText = buildFormulaText();
    String s = "=" + formulaPrefix + buildFormulaText + formulaSuffix;
    ( (CalcSheetView) this.calcApp.getBookView()).getInputPane().getCellEditor().setText(s);

  }

  // We listen for changes of the active sheet and of the formula selection.
  public void propertyChange(PropertyChangeEvent pce) {
    // Handles two kinds of event: a change of active sheet and a new formula selection.
    String propertyName = pce.getPropertyName();

    if (ViewUtils.isActiveSheetProperty(propertyName)) {// activesheet was changed
      // This is the sheet switch that onClose or focusGained started, so it only commits. The
      // formula's sheet is marked active again.
      if (pendingCommit) {
        pendingCommit = false;
        ( (CalcSheetView) this.calcApp.getBookView()).setFormulaSheetActive(true);
        commitEdit();
        return;
      }
      ActiveSheet as = (ActiveSheet) pce.getNewValue();
      if (as == null) {
        return;
      }
      // Store the prefix for the formula reference
      sheetPrefix = as.getName() + "!";
      // refText is "" after each updateFormulaPrefix, so this gives editPrefix plus the sheet
      // prefix. Example: "A1+" on a sheet named Sheet2 gives "A1+Sheet2!", ready for a selected
      // range.
      String newRefText = sheetPrefix + refText;
      formulaEditor.setButtonText(editPrefix + newRefText);
      ((TFTextButton) argButtons.get(currentArg)).setText(editPrefix + newRefText);
      // Update UI
      boolean hasFocus = as.getSheetIndex()==sheetIndex;
      ( (CalcSheetView) this.calcApp.getBookView()).setFormulaSheetActive(hasFocus);
      // Update value table
      commitEdit();
      return;
    }

    // Each selected range becomes a reference, with the sheet prefix when one is set, and the
    // references are joined with ",". Example: two ranges on Sheet2 give "Sheet2!A1,Sheet2!B2:C3".
    // The row's document listener is detached while the text is set, so commitEdit runs once,
    // explicitly.
    if (pce.getPropertyName().equals("formulaSelection")) {// formula was changed
      RangeList rl = (RangeList) pce.getNewValue();
      if (rl == null) {
        return;
      }
      TFTextButton textbutton = ((TFTextButton) argButtons.get(currentArg));
      JTextField field = (JTextField) textbutton.getComponent(1);
      field.getDocument().removeDocumentListener(docListener);
      String[] references = new String[rl.getRangeCount()];
      for (int i = 0; i < rl.getRangeCount(); i++) {
        CcDocumentRowRange cdrr = rl.getRange(i);
        references[i] = cdrr.toReference(false, cdrr.getFirstRow(), cdrr.getFirstColumn());
      }

      StringBuffer textAddr = new StringBuffer();
      for (int i = 0; i < references.length; i++) {
        if (sheetPrefix == null || sheetPrefix.equals("")) {
          textAddr.append(references[i]);
        } else {
          textAddr.append(sheetPrefix + references[i]);
        }
        if (i < references.length - 1) {
          textAddr.append(',');
        }
      }
      String selectionText = textAddr.toString();
      formulaEditor.setButtonText(editPrefix + selectionText);
      textbutton.setText(editPrefix + selectionText);
      commitEdit();
      field.getDocument().addDocumentListener(docListener);
    }
  }

  /**
   * Consumes Enter and Escape on press so that only the release acts. Releasing Enter keeps the
   * event's modifiers and closes with a commit, and releasing Escape cancels.
   */
  class ConfirmCancelKeyListener implements KeyListener {

    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        e.consume();
      }
    }

    public void keyReleased(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        // Keep the modifiers so the formula is committed accordingly
        modifiers = e.getModifiers();
        onClose();
        e.consume();
      } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        cancelDialog();
        e.consume();
      }
    }

    public void keyTyped(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        e.consume();
      }
    }
  }

  /** Returns whether the text is not an operator, so that a plus sign has to follow it. */
  private boolean isOperatorText(String s) {
    return !(s.equals("+") || s.equals("-") || s.equals("*") || s.equals("/") || s.equals("!")
        || s.equals("^") || s.equals("&") || s.equals("(") || s.equals("=") || s.equals(":"));
  }

  /**
   * Moves the focus to the text field of the current argument.
   */
  public void requestFocus() {
    super.requestFocus();
    JTextField field = ( (JTextField) ( (TFTextButton) argButtons.get(currentArg)).getComponent(1));
    field.requestFocus();
  }

  /**
   * The caret listener is attached only while the formula bar field has focus, so onInsertFunction
   * runs only for caret moves made there.
   */
  class CaretListenerFocusHandler implements FocusListener {

    public void focusGained(FocusEvent arg0) {
      ((JTextComponent) arg0.getComponent()).addCaretListener(caretListener);
    }

    public void focusLost(FocusEvent arg0) {
      ((JTextComponent) arg0.getComponent()).removeCaretListener(caretListener);
    }

  }

  /**
   * Attached to the large editor's field, where Enter copies the text back into the current row
   * and closes the editor.
   */
  class TextButtonKeyListener implements KeyListener {

    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        applyEditorText();
        e.consume(); // Don't let it reach other listeners
      }
    }

    public void keyReleased(KeyEvent arg0) {}

    public void keyTyped(KeyEvent e) {}

  }

  /**
   * Attached to each argument field, so every key release recaptures the text that a later range
   * selection will extend.
   */
  class TextEditKeyListener implements KeyListener {

    public void keyPressed(KeyEvent e) {}

    public void keyReleased(KeyEvent e) {
      updateFormulaPrefix();
    }

    public void keyTyped(KeyEvent e) {}

  }

  /**
   * Every caret move in the formula bar re-parses the formula through onInsertFunction.
   */
  class CaretUpdateListener implements CaretListener {
    public void caretUpdate(CaretEvent arg0) {
      onInsertFunction();
    }

  }


  /**
   * Closing the window rolls back, the same as Escape.
   */
  private class WindowCloseAdapter extends WindowAdapter {
    public void windowClosing(WindowEvent e) {
      cancelDialog();
    }
  }

  /**
   * One shared instance, so setFieldTexts and propertyChange can detach and re-attach it around
   * text they set themselves. Each insertion or removal in an argument field runs commitEdit.
   */
  private class XcDocumentListener implements DocumentListener {

    public void changedUpdate(DocumentEvent arg0) {

    }

    public void insertUpdate(DocumentEvent arg0) {
      commitEdit();
    }

    public void removeUpdate(DocumentEvent arg0) {
      commitEdit();
    }
  }

  /**
   * Records the event's modifiers before the base class handles it, so a later onClose commits
   * with them.
   */
  public void actionPerformed(ActionEvent e) {
    modifiers = e.getModifiers();
    super.actionPerformed(e);
  }
}
