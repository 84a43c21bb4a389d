/*
 * Lists the book's hidden sheet names in single-selection mode with the first one preselected. OK
 * or a double click unhides the chosen sheet, shows it, refreshes the tab bar and updates
 * SheetContentCondition, then closes the dialog; Cancel only closes it.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.ui.SheetContentCondition;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.dlgs.CalcDialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class UnhideSheetDlg extends CalcDialog implements MouseListener {

  private JList sheetList;

  private CalcWindow calc;


  public UnhideSheetDlg(CalcWindow owner, CalcDocument doc, boolean isModal) {
    super(owner, isModal);
    this.calc = owner;

    String[] input = this.calc.getBook().getHiddenSheetNames();
    this.sheetList.setListData(input);
    this.sheetList.setSelectedIndex(0);
    this.sheetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  protected void loadResources() {
    loadLayout("com/tf/calc/resources/UnhideDlg.ui"
        , "com.tf.calc.resources.DlgResource"
        , getClass().getClassLoader());
  }

  protected void bindComponents() {
    this.sheetList = (JList) findComponent("IDC_UNHIDE_SHEET_LIST");
    // The scroll pane is found by position: the second child of the first child of the content
    // pane's first child, so it depends on the structure of UnhideDlg.ui.
    JScrollPane sp =
        (JScrollPane) ((JPanel) ((JPanel) getContentPane().getComponent(0)).getComponent(0))
            .getComponent(1);
    sp.setViewportView(this.sheetList);
  }

  protected void registerListeners() {
    this.sheetList.addMouseListener(this);
  }

  protected void onOk() {

    unhideSelectedSheet();

    dispose();

  }

  protected void onCancel() {

    dispose();
  }

  /**
   * A double click acts like OK on the clicked selection.
   */
  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2) {

      unhideSelectedSheet();

      dispose();
    }
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  public void unhideSelectedSheet() {

    CalcSheetView calcSheetView;
    int index = 0;
    // An empty list, no selection, or a name the book can't find (index -1) leaves everything
    // unchanged.
    if (this.sheetList.getModel().getSize() > 0) {

      String sheetName = (String) this.sheetList.getSelectedValue();

      if (sheetName != null) {

        index = this.calc.getBook().getSheetIndex(sheetName);

        if (index != -1) {
          calcSheetView = (CalcSheetView) this.calc.getBookView();
          ((CalcDocument) this.calc.getBook()).unhideSheet(index);
          calcSheetView.showSheet(index);
          calcSheetView.getSheetTabBar().refreshTabs();

          SheetContentCondition.INSTANCE.update();
        }
      }
    }
  }
}
