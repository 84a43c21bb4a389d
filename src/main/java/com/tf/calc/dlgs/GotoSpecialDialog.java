package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.EditOptions;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.common.control.MessageBox;
import com.tf.xcom.ccutil.CcConstants;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * Dialog that picks one selection mode and, for modes 1 and 2, a set of content checkboxes, then
 * applies them to the active book.
 */
public class GotoSpecialDialog extends BaseDialog implements ItemListener, CcConstants {

  /** A count of radio buttons */
  final int RADIO_COUNT = 15;

  /** A radio buttons */
  private JRadioButton[] radioButtons;

  /** numbers checkbox. */
  private JCheckBox numbersCheck;

  /** text checkbox. */
  private JCheckBox textCheck;

  /** logic checkbox. */
  private JCheckBox logicCheck;

  /** errors checkbox. */
  private JCheckBox errorsCheck;

  /** Spreadsheet */
  private CalcWindow app;

  /** Create a GoTo Special Dialog */
  public GotoSpecialDialog(CalcWindow app, boolean isModal) {

    super(app, isModal);

    this.app = app;

    // The buttons and checkboxes are read right after super returns, so createControls must
    // already have filled them; this constructor does not fill them.
    ButtonGroup group = new ButtonGroup();
    group.add(radioButtons[1]);
    group.add(radioButtons[2]);
    group.add(radioButtons[3]);
    group.add(radioButtons[4]);
    group.add(radioButtons[7]);
    group.add(radioButtons[8]);
    group.add(radioButtons[11]);

    // Default state is mode 1 with all four content types checked.
    radioButtons[1].setSelected(true);
    numbersCheck.setSelected(true);
    textCheck.setSelected(true);
    logicCheck.setSelected(true);
    errorsCheck.setSelected(true);
  }

  /** Load the UI layout. */
  protected final void loadLayout() {
    loadResource("com/tf/calc/resources/GotoSpecialDlg.ui",
      "com.tf.calc.resources.DlgResource", this.getClass().getClassLoader());
  }

  /** Create each controls. */
  protected final void createControls() {
    // Radio buttons
    radioButtons = new JRadioButton[RADIO_COUNT];
    radioButtons[1] = (JRadioButton) getControl("IDC_GOTOSPECIAL_CONSTANTS");
    radioButtons[2] = (JRadioButton) getControl("IDC_GOTOSPECIAL_FORMULAS");
    radioButtons[3] = (JRadioButton) getControl("IDC_GOTOSPECIAL_BLANKS");
    radioButtons[4] = (JRadioButton) getControl("IDC_GOTOSPECIAL_CURRENT");
    radioButtons[7] = (JRadioButton) getControl("IDC_GOTOSPECIAL_ROW");
    radioButtons[8] = (JRadioButton) getControl("IDC_GOTOSPECIAL_COLUMN");

    radioButtons[11] = (JRadioButton) getControl("IDC_GOTOSPECIAL_LAST");
    numbersCheck = (JCheckBox) getControl("IDC_GOTOSPECIAL_NUMBERS");
    textCheck = (JCheckBox) getControl("IDC_GOTOSPECIAL_TEXT");
    logicCheck = (JCheckBox) getControl("IDC_GOTOSPECIAL_LOGIC");
    errorsCheck = (JCheckBox) getControl("IDC_GOTOSPECIAL_ERRORS");
  }

  /** Register event handlers. */
  protected final void registerListeners() {
    // Null slots are skipped, so listeners go only on the seven created buttons.
    int size = radioButtons.length;
    for (int i = 0; i < size; i++) {
      if (radioButtons[i] != null) {
        radioButtons[i].addItemListener(this);
      }
    }
  }

  /** Called when OK Button is pressed. */
  protected final void onOk() {
    // The dialog is hidden before the book changes, so an error box from applySelection shows with
    // the dialog already gone. The view repaints last to show the new selection.
    setVisible(false);
    applySelection();
    dispose();
    app.getBookView().getViewComponent().repaint();
  }

  /** Called when Cancel Button is pressed. */
  protected final void onCancel() {
    setVisible(false);
    dispose();
  }

  /**
   * radioButton인덱스를 반환한다.<br>
   * @return radioButton인덱스
   */
  public int getSelectedOption() {

    // Returns the highest selected index, or -1 when none is selected. The group allows at most
    // one.
    int sel = -1;
    for (int i = 0; i < RADIO_COUNT; i++) {
      if (radioButtons[i] != null && radioButtons[i].isSelected()) {
        sel = i;
      }
    }

    return sel;
  }

  /**
   * 라디오 버튼을 선택 한다.<br>
   * @param btn radio button
   */
  public void selectOption(int btn) {
    // btn must be in 0..14 or the array access throws. Indexes without a control are ignored.
    if (radioButtons[btn] != null) {
      radioButtons[btn].setSelected(true);
    }
  }

  /**
   * numbers checkbox의 선택 여부를 설정한다.<br>
   * @param check true, false
   */
  public void setNumbersChecked(boolean check) {
    numbersCheck.setSelected(check);
  }

  /**
   * numbers checkbox가 선택 여부를 반환한다.<br>
   * @return 선택 여부
   */
  public boolean isNumbersChecked() {
    return numbersCheck.isSelected();
  }

  /**
   * text checkbox의 선택 여부를 설정한다.<br>
   * @param check true, false
   */
  public void setTextChecked(boolean check) {
    textCheck.setSelected(check);
  }

  /**
   * text checkbox가 선택 여부를 반환한다.<br>
   * @return 선택 여부
   */
  public boolean isTextChecked() {
    return textCheck.isSelected();
  }

  /**
   * logic checkbox의 선택 여부를 설정한다.<br>
   * @param check true, false
   */
  public void setLogicChecked(boolean check) {
    logicCheck.setSelected(check);
  }

  /**
   * logic checkbox가 선택 여부를 반환한다.<br>
   * @return 선택 여부
   */
  public boolean isLogicChecked() {
    return logicCheck.isSelected();
  }

  /**
   * error checkbox의 선택 여부를 설정한다.<br>
   * @param check true, false
   */
  public void setErrorsChecked(boolean check) {
    errorsCheck.setSelected(check);
  }

  /**
   * error checkbox가 선택 여부를 반환한다.<br>
   * @return 선택 여부
   */
  public boolean isErrorsChecked() {
    return errorsCheck.isSelected();
  }

  /**
   * ItemListener의 itemStateChanged 메소드 구현.
   */
  public void itemStateChanged(ItemEvent event) {

    Object src = event.getSource();
    // Only the SELECTED event of button 1 or 2 enables the checkboxes. Every other event,
    // including their own DESELECTED events, disables them. When switching from 1 to 2, the final
    // state depends on the new button's SELECTED event arriving after the old button's DESELECTED
    // one.
    if (src == radioButtons[1] && event.getStateChange() == ItemEvent.SELECTED
        || src == radioButtons[2] && event.getStateChange() == ItemEvent.SELECTED) {
      numbersCheck.setEnabled(true);
      textCheck.setEnabled(true);
      logicCheck.setEnabled(true);
      errorsCheck.setEnabled(true);
    } else {
      numbersCheck.setEnabled(false);
      textCheck.setEnabled(false);
      logicCheck.setEnabled(false);
      errorsCheck.setEnabled(false);
    }
  }

  /**
   * radioButton Controls들의 선택에 따른 Book처리 메소드. <br>
   */
  private void applySelection() {

    CalcDocument book = (CalcDocument) app.getBook();

    try {
      int rs = getSelectedOption();
      // -1, or any index without a case, leaves the book unchanged, but the active cell is still
      // shown below.
      switch (rs) {
        case 1:
        case 2:
          // select flags (each false by default)
          boolean selectFormulas = false;
          boolean selectNumbers = false;
          boolean selectText = false;
          boolean selectLogicalValues = false;
          boolean selectErrorValues = false;

          // Index 2 adds formulas to the search. The four checkbox flags apply to both indexes.
          if (rs == 2)
            selectFormulas = true; /* select only FORMULA contents */

          if (isNumbersChecked())
            selectNumbers = true;

          if (isTextChecked())
            selectText = true;

          if (isLogicChecked())
            selectLogicalValues = true;

          if (isErrorsChecked())
            selectErrorValues = true;

          // have the Calc Book find these cells
          book.findCells(new EditOptions(selectFormulas, selectNumbers, selectText,
                                         selectLogicalValues, selectErrorValues));
          break;

        case 3:
          book.applyCellEdit();
          break;

        case 4:
          book.selectRange(false);
          break;

        case 12:
          book.findCellRanges();
          break;

        case 7:
          book.findRowRanges();
          break;

        case 8:
          book.findColumnRanges();
          break;

        case 11:
          book.selectLastRow();
          break;
      }
      // Scrolls to the sheet's active cell after every mode.
      CalcSheetView bookView = (CalcSheetView) app.getBookView();
      app.getBookView().showActiveCell(bookView.getSheetView(), book.getActiveSheetIndex(),
                                          bookView.getSheetView().getSheet().getSelection().getActiveCell());
    }
    catch (Exception ex) {
      // Any failure is reported with the exception text instead of propagating out of onOk.
      MessageBox.showMessage((Component) app, ex.getMessage(), app.getApplicationName(), 0);
    }
  }
}
