/*
 * A dialog for choosing a sheet tab's color. The layout file supplies the color panel and the OK
 * and Cancel buttons. initComponents places a ColorChooser in the panel, loads it with the book's
 * palette and preselects the active sheet's current tab color index. onOk saves an undo state,
 * stores the chosen index as the tab color and disposes; onCancel only disposes.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.ccdoc.ActiveSheet;
import com.tf.common.control.ColorChooser;

import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * 시트탭 색 다이얼로그 dialog
 */
public class SheetTabColorDlg extends BaseDialog implements ActionListener {
    /**
     * 생성자
     */
    public SheetTabColorDlg(CalcWindow applet) {
        super(applet, true);
    }
    
    /**
     * 리소스 로드
     */
    protected void loadResources() {
        loadLayout("com/tf/calc/resources/SheetTabColorDlg.ui", "com.tf.calc.resources.DlgResource", this.getClass().getClassLoader());
    }
    
    /**
     * 컴포넌트 추가 및 초기화
     */
    protected void initComponents() {
        colorPanel = (JPanel) findControl("IDC_SHEETTAB_COLORPANEL");

        colorChooser = new ColorChooser(6, new ButtonGroup());
        // the layout's panel places no children itself
        colorPanel.setLayout(new java.awt.BorderLayout());
        colorPanel.add(colorChooser);

        okButton = (JButton) findControl("IDC_OK");
        cancelButton = (JButton) findControl("IDC_CANCEL");

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // The owner window is cast to CalcWindow to reach the active sheet, so this dialog has to
        // be owned by a CalcWindow.
        ActiveSheet activeSheet = ((CalcWindow) getOwnerWindow()).getBookView().getActiveSheet();
        // the swatches show the book's palette, whose index the tab keeps (SheetTabBar paints it)
        colorChooser.setColors(activeSheet.getBook().getPalette().getColors());
        int nTabColor = activeSheet.getTabColor();
        // Selecting the current tab color before the dialog is shown makes it the initial choice.
        colorChooser.setSelectedColor(nTabColor);
        colorChooser.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
    }

    /**
     * OK
     */
    protected void onOk() {
        // onOk looks the active sheet up again instead of reusing the one from initComponents.
        ActiveSheet activeSheet = ((CalcWindow) getOwnerWindow()).getBookView().getActiveSheet();
        // The undo state is saved before setTabColor, so it is taken while the old color is still
        // in place.
        activeSheet.saveUndoState();
        int nColorIndex = colorChooser.getSelectedColor();
        activeSheet.setTabColor(nColorIndex);
        dispose();
    }

    /**
     * CANCEL
     */
    protected void onCancel() {
        dispose();
    }
    
    /** 이벤트 등록 작업 */
    protected void registerListeners() {}
    
    // private variables
    private JPanel colorPanel;
    private ColorChooser colorChooser;
    private JButton okButton;
    private JButton cancelButton;
}
