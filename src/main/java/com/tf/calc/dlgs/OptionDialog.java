package com.tf.calc.dlgs;

import com.tf.calc.Calc;
import com.tf.calc.CalcPreferences;
import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.calcview.util.ViewUtils;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 *  Option dialog
 */
public class OptionDialog extends BaseDialog {

  private ViewOptionsPanel generalTab;
  private CalcOptionsPanel viewTab;
  private GeneralOptionsPanel displayTab;
  private ColorPaletteOptions calcTab;
  private InternationalOptionsPanel formulaTab;
  private CustomListController internationalTab;
  private JTabbedPane tabbedPane;
  private JPanel optionsPanel;
  
  private JPanel generalPanel;
  private JPanel displayPanel;
  private JPanel formulaPanel;
  private JPanel calcPanel;
  private JPanel viewPanel;
  
  // The calc this dialog is for
  CalcWindow window;

  /**
   * Constructor with a parent frame and a bool value representing true if the
   * modality of this dialog is modal, false otherwise.
   */
  public OptionDialog(CalcWindow calcWin,  boolean modal) {
    super(calcWin,  modal);
    // window is assigned before initialize because initialize reads the book from it. initialize
    // also needs tabbedPane and optionsPanel, so bindComponents must already have run by the time
    // super returns.
    window = calcWin;
    initialize();
  }

  /**
   * Initialization.
   */
  private void initialize() {

    CalcDocument book = (CalcDocument) window.getBook();
    generalTab = new ViewOptionsPanel( this, book.getOptions(), (SheetDocument) book.getSheet(book.getCurrentSheetIndex()) );
    viewTab = new CalcOptionsPanel( this, book.getOptions() );
    displayTab = new GeneralOptionsPanel( this, book.getOptions() );
    calcTab = new ColorPaletteOptions( this );
    formulaTab = new InternationalOptionsPanel( this, book.getOptions() );
    // optionsPanel is the sixth component bound in bindComponents. It has to be non-null here.
    internationalTab = new CustomListController( window, this, book.getCustomLists(), optionsPanel );
    
    // Reopen the tab that was selected last time
    int index = ViewUtils.parseInt( Calc.getSharedApplication().getProperty( "OptionDlgTabIndex" ), 0 );
    // Falls back to tab 0 when the stored property does not parse. The value must lie within the
    // tab count, because JTabbedPane rejects any other index except -1.
    tabbedPane.setSelectedIndex(index);
  }

  /*
   * @see com.tf.calcview.dlgs.BaseDialog#loadResources()
   */
  protected final void loadResources() {
    loadLayout( "com/tf/calc/resources/OptionDlg.ui",
                 "com.tf.calc.resources.DlgResource",  this.getClass().getClassLoader());
  }

  /**
   * Obtains the pointers for the controls from the layout.
   */
  protected void bindComponents() {
    // These indexes must follow the child order in OptionDlg.ui. Reordering the layout swaps which
    // panel each field holds.
    tabbedPane = (JTabbedPane) getContentPane().getComponent(0);
    generalPanel = (JPanel)tabbedPane.getComponent(0);
    calcPanel = (JPanel) tabbedPane.getComponent(1);
    displayPanel = (JPanel) tabbedPane.getComponent(2);
    formulaPanel = (JPanel) tabbedPane.getComponent(3);
    viewPanel = (JPanel) tabbedPane.getComponent(4);
    optionsPanel = (JPanel) tabbedPane.getComponent(5);
  }

  /*
   * @see com.tf.calcview.dlgs.BaseDialog#addListeners()
   */
  protected void addListeners() {
    tabbedPane.addChangeListener(new TabIndexChangeListener(this));
  }

  /**
   * Every tab writes its settings into the book options first, so the refresh below already sees
   * the new values.
   */
  protected final void applyAndClose() {
    // apply the changes of every tab
    internationalTab.saveLists();
    viewTab.saveSettings();
    formulaTab.save();
    displayTab.applySettings();
    generalTab.saveSettings();
    Calc.getSharedApplication().setProperty( "RecentDirectory",
                                       CalcPreferences.getDefaultFileLocation() );
    CalcDocument book = (CalcDocument) window.getBook();
    // The editor is refreshed only in display mode 1. Other modes just revalidate and repaint the
    // book view.
    if(book.getOptions().getDisplayMode()==1)
    {
        book.getEditor().refresh();
    }
    window.getBookView().revalidate();
    window.getBookView().repaint();
    // Dispose comes last so the view update runs while the dialog still exists.
    dispose();
  }

  /**
   * Nothing is written, so any edits made in the tabs are dropped.
   */
  protected void cancel() {
    dispose();
  }
  
  /**
   * Returns the Calc instance of this dialog.
   */
  protected CalcWindow getCalc(){
    return window;
  }
  
/**
 * 
 * Gives the tab change listener access to the tabbed pane.
 * 
 */
  static JTabbedPane getTabbedPane(OptionDialog s){
	  return s.tabbedPane;
  }

}
