/*
 * Shows a titled section of controls placed with absolute coordinates: a mode combo, a preset
 * combo, text buttons, labels, a preview and an action button. Combo changes switch which buttons
 * are visible. Mode index 1 shows one wide custom button; otherwise the preset row shows, and
 * presets 2 and above swap the two text buttons and their label for a second custom button. Each
 * text button hides the owner dialog and opens one shared picker dialog, and an event from the
 * picker closes it and shows the owner again.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.common.control.TFComboBox;
import com.tf.xcom.ccformat.dlgs.TFTextButton;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterEvent;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterListener;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class HeaderFooterPanel3 extends JPanel implements
        HeaderFooterListener, ActionListener {

    JPanel contentPanel = new JPanel();
    TFComboBox modeCombo = new TFComboBox();
    TFComboBox presetCombo = new TFComboBox();
    
    TFTextButton firstTextButton = new TFTextButton(0);
    JLabel firstLabel = new JLabel();
    TFTextButton secondTextButton = new TFTextButton(0);
    JLabel secondLabel = new JLabel();
    TextPreviewPanel previewPanel = new TextPreviewPanel(this);
    JButton actionButton = new JButton();
    JLabel thirdLabel = new JLabel();
    
    TFTextButton firstCustomButton = new TFTextButton(0);
    TFTextButton secondCustomButton = new TFTextButton(0);
    TextButtonDialog pickerDialog;
    
    TitledBorder sectionBorder;
    
    CalcWindow calcApp;
    JDialog ownerDialog;
    /**
     * Indexes used are 0 for the border prefix, 1–2 for modes, 3–10 for presets, 11–13 for labels,
     * 14 for the preview text and 15 for the action button, so at least 16 entries are needed.
     */
    String[] resourceStrings = UiResources.getConditionPanelStrings();
    String previewText;
    
    String[] modeOptions = new String[2];
    String[] presetOptions = new String[8];
    
    /**
     * The option arrays must be filled before buildLayout adds them to the combos.
     */
    public HeaderFooterPanel3(CalcWindow calcApp, JDialog ownerDlg) {
        this.calcApp = calcApp;
        this.ownerDialog = ownerDlg;
        for (int i = 0; i < 2; i++) {
            this.modeOptions[i] = this.resourceStrings[1 + i];
        }
        for (int i = 0; i < 8; i++) {
            this.presetOptions[i] = this.resourceStrings[3 + i];
        }
        this.previewText = this.resourceStrings[14];
        buildLayout();
    }
    
    private void buildLayout() {
        // With null layouts every child is placed by setBounds; contentPanel itself spans 528 by
        // 94 pixels at (8, 4).
        setLayout(null);
        contentPanel.setLayout(null);
        contentPanel.setBorder(this.sectionBorder =
                new TitledBorder(new EtchedBorder(), ""));
        // One non-modal picker is shared by all four text buttons. The panel listens to it so the
        // picker's own event can bring the owner dialog back.
        pickerDialog = new TextButtonDialog(calcApp, false, "", 551, ownerDialog);
        pickerDialog.addListener(this);
        
        modeCombo.setBounds(14, 22, 88, 18);
        modeCombo.addActionListener(this);
        for (int i = 0; i < 2; i++) {
            modeCombo.addItem(modeOptions[i]);
        }
        modeCombo.setSelectedIndex(0);
        contentPanel.add(modeCombo);
        
        // Both custom buttons start hidden and overlap other controls. The first covers x 110–510,
        // where the preset combo and text buttons sit, and the second covers x 254–510, where the
        // two text buttons and label sit.
        firstCustomButton.setBounds(110, 22, 400, 18);
        firstCustomButton.addButtonListener(this);
        firstCustomButton.setVisible(false);
        contentPanel.add(firstCustomButton);
        secondCustomButton.setBounds(254, 22, 256, 18);
        secondCustomButton.addButtonListener(this);
        secondCustomButton.setVisible(false);
        contentPanel.add(secondCustomButton);
        
        presetCombo.setBounds(110, 22, 136, 18);
        presetCombo.addActionListener(this);
        presetCombo.setMaximumRowCount(4);
        for (int i = 0; i < 8; i++) {
            presetCombo.addItem(presetOptions[i]);
        }
        presetCombo.setSelectedIndex(0);
        contentPanel.add(presetCombo);
        
        firstTextButton.setBounds(254, 22, 104, 18);
        firstTextButton.addButtonListener(this);
        contentPanel.add(firstTextButton);
        firstLabel.setText(this.resourceStrings[11]);
        firstLabel.setBounds(366, 26, 40, 14);
        contentPanel.add(firstLabel);
        secondTextButton.setBounds(406, 22, 104, 18);
        secondTextButton.addButtonListener(this);
        contentPanel.add(secondTextButton);
        
        secondLabel.setText(this.resourceStrings[12]);
        secondLabel.setBounds(14, 50, 168, 14);
        contentPanel.add(secondLabel);
        
        previewPanel.setBounds(190, 50, 232, 35);
        previewPanel.setText(this.previewText);
        contentPanel.add(previewPanel);
        
        actionButton.setText(this.resourceStrings[15]);
        actionButton.setMargin(
                new Insets(2, 2, 2, 2));
        actionButton.setBounds(430, 57, 79, 25);
        contentPanel.add(actionButton);
        
        thirdLabel.setText(this.resourceStrings[13]);
        thirdLabel.setBounds(14, 66, 168, 14);
        contentPanel.add(thirdLabel);
        
        contentPanel.setBounds(8, 4, 528, 94);
        add(contentPanel);
    }
    
    /**
     * Index 0 toggles the preset combo and its trailing controls. Index 1 toggles only the two
     * text buttons and the label between them, leaving the combo alone. Any other index does
     * nothing.
     */
    private void setSectionVisible(int index, boolean visible) {
        if (index == 0) {
            presetCombo.setVisible(visible);
            firstTextButton.setVisible(visible);
            firstLabel.setVisible(visible);
            secondTextButton.setVisible(visible);
        } else if (index == 1) {
            firstTextButton.setVisible(visible);
            firstLabel.setVisible(visible);
            secondTextButton.setVisible(visible);
        }
    }
    
    /**
     * The title is the prefix, the page number, then the number again in parentheses; with prefix
     * X and page 3 it reads X3(3).
     */
    public void setBorderTitle(int pageNo) {
        this.sectionBorder.setTitle(new StringBuffer()
                .append(this.resourceStrings[0]).append(pageNo)
                .append("(").append(pageNo).append(")").toString());
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == modeCombo) {
            // Mode 1 shows only the wide custom button. Other modes restore the preset row and
            // re-apply the preset rule, so a preset index of 2 or more still shows the second
            // custom button.
            if (modeCombo.getSelectedIndex() == 1) {
                setSectionVisible(0, false);
                this.secondCustomButton.setVisible(false);
                this.firstCustomButton.setVisible(true);
            } else {
                this.firstCustomButton.setVisible(false);
                setSectionVisible(0, true);
                if (presetCombo.getSelectedIndex() >= 2) {
                    setSectionVisible(1, false);
                    this.secondCustomButton.setVisible(true);
                }
            }
        } else if (source == presetCombo) {
            // Presets 0 and 1 use the two text buttons; from index 2 on they are replaced by the
            // second custom button.
            if (presetCombo.getSelectedIndex() >= 2) {
                setSectionVisible(1, false);
                this.secondCustomButton.setVisible(true);
            } else {
                this.secondCustomButton.setVisible(false);
                setSectionVisible(1, true);
            }
        }
    }
    
    /**
    * Calls this method when a text button event is occured.
    *
    * @param hfe the text button event
    */
   public void onButtonEvent(HeaderFooterEvent hfe) {
       // All four buttons behave alike: the owner dialog stays hidden while the picker is open.
       Object source = hfe.getSource();
       if (source == firstTextButton) {
           ownerDialog.setVisible(false);
           this.pickerDialog.showDialog();
       } else if (source == secondTextButton) {
           ownerDialog.setVisible(false);
           this.pickerDialog.showDialog();
       } else if (source == this.firstCustomButton) {
           ownerDialog.setVisible(false);
           this.pickerDialog.showDialog();
       } else if (source == this.secondCustomButton) {
           ownerDialog.setVisible(false);
           this.pickerDialog.showDialog();
       } else if (source == pickerDialog) {
           pickerDialog.closeDialog();
           this.ownerDialog.setVisible(true);
       }
   }
}
