package com.tf.calc.dlgs;

import com.tf.calc.action.CalculationNowAction;
import com.tf.calc.doc.CalcDocument;
import com.tf.ccdoc.CalculationSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

/**
 * Not a component itself. It binds to controls in the dialog's loaded layout and writes user
 * choices into CalculationSettings.
 */
public class CalcOptionsPanel implements ItemListener, ActionListener {

    // Calc Part.
    /** Automatic calc mode radio button. */
    private JRadioButton autoRadio;

    /** Manual calc mode radio button. */
    private JRadioButton manualRadio;

    /** Automatic except tables calc mode radio button. */
    private JRadioButton autoExceptTablesRadio;

    /** Recalculate check box. */
    private JCheckBox recalculateCheck;

    /** Calculate now button. */
    private JButton calcNowButton;

    /** Calculate sheet button. */
    private JButton calcSheetButton;

    /** Update remote check box. */
    private JCheckBox updateRemoteCheck;

    /** Save external links check box. */
    private JCheckBox saveExternalLinksCheck;

    /** Precision check box. */
    private JCheckBox precisionCheck;

    /** Accept labels check box. */
    private JCheckBox acceptLabelsCheck;

    private JCheckBox date1904Check;

    ButtonGroup calcModeGroup = new ButtonGroup();

    // Parent of controls of this options panel.
    private OptionDialog dialog;

    /** Calculation settings to store user settings. */
    private CalculationSettings settings;

    /**
     * Construct a <code>CalcOptionsPanel</code> on the controls of the given dialog.
     * 
     */
    public CalcOptionsPanel(JDialog dialog, CalculationSettings settings) {
        // The dialog must be an OptionDialog. Controls are bound before settings are assigned, and
        // loadSettings then overrides the automatic default set by disableDependentControls.
        this.dialog = (OptionDialog) dialog;
        initControls();
        this.settings = settings;
        disableDependentControls();
        loadSettings();

    }

    /**
     * Initialize controls.
     * 
     */
    private void initControls() {
        autoRadio = (JRadioButton) dialog.findControl("IDC_OPTIONS_CALC_AUTOMATIC");
        manualRadio = (JRadioButton) dialog.findControl("IDC_OPTIONS_CALC_MANUAL");
        autoExceptTablesRadio = (JRadioButton) dialog.findControl("IDC_OPTIONS_CALC_AUTOMATICEXCEPTTABLES");
        calcModeGroup.add(autoRadio);
        calcModeGroup.add(manualRadio);
        calcModeGroup.add(autoExceptTablesRadio);

        recalculateCheck = (JCheckBox) dialog.findControl("IDC_OPTIONS_CALC_RECALCULATE");
        calcNowButton = (JButton) dialog.findControl("IDC_OPTIONS_CALC_CALCNOW");
        calcSheetButton = (JButton) dialog.findControl("IDC_OPTIONS_CALC_CALCSHEET");

        String osName = System.getProperty("os.name");
        // On macOS, "F9" in the calculate-now label is replaced by "Cmd+="; for example, "Calc Now
        // (F9)" becomes "Calc Now (Cmd+=)". The label must contain "F9".
        if (osName.toLowerCase(Locale.US).indexOf("mac os") > -1) {
            // the OS is MacOS.
            String text = calcNowButton.getText();
            int index = text.indexOf("F9");
            String text1 = text.substring(index + 2);
            String text2 = text.substring(0, index);
            String temp = text2 + "Cmd+=" + text1;
            temp.replaceAll("F9", "Cmd+=");
            calcNowButton.setText(temp);
        }

        updateRemoteCheck = (JCheckBox) dialog.findControl("IDC_OPTIONS_CALC_UPDATEREMOTE");
        saveExternalLinksCheck = (JCheckBox) dialog.findControl("IDC_OPTIONS_CALC_SAVEEXTERNALLINK");
        precisionCheck = (JCheckBox) dialog.findControl("IDC_OPTIONS_CALC_PRECISION");
        acceptLabelsCheck = (JCheckBox) dialog.findControl("IDC_OPTIONS_CALC_ACCEPTLABELS");
        date1904Check = (JCheckBox) dialog.findControl("IDC_OPTIONS_CALC_1904");

        registerListeners();
    }

    /**
     * Register an event listeners.
     */
    private void registerListeners() {
        // Register event listener for action events.
        autoRadio.addItemListener(this);
        manualRadio.addItemListener(this);
        autoExceptTablesRadio.addItemListener(this);
        calcNowButton.addActionListener(this);
        calcSheetButton.addActionListener(this);
    }

    /**
     * Load Calculation settings to this options panel.
     * 
     */
    void loadSettings() {
        // Mode codes are 0 manual, 1 automatic and 2 automatic except tables. Any other code keeps
        // the automatic default.
        switch (settings.getCalcMode()) {
        case 0:
            manualRadio.setSelected(true);
            break;
        case 1:
            autoRadio.setSelected(true);
            break;
        case 2:
            autoExceptTablesRadio.setSelected(true);
            break;
        }
        recalculateCheck.setSelected(settings.isRecalculate());
        date1904Check.setSelected(settings.isDate1904());
    }

    /**
     * Save the user broad-setting to this option panel.
     * 
     */
    void saveSettings() {
        // Writes back the same mode codes; only the mode, recalculate and 1904 dates are saved.
        if (autoRadio.isSelected()) {
            settings.setCalcMode((byte) 1);
        } else if (manualRadio.isSelected()) {
            settings.setCalcMode((byte) 0);
        } else if (autoExceptTablesRadio.isSelected()) {
            settings.setCalcMode((byte) 2);
        }
        settings.setRecalculate(recalculateCheck.isSelected());
        settings.setDate1904(date1904Check.isSelected());
    }

    /**
     * Select automatic mode and disable dependent controls, i.e. updateRemoteCheck, ...
     * 
     */
    private void disableDependentControls() {
        // These controls stay disabled; only the recalculate check is toggled later.
        autoRadio.setSelected(true);
        autoExceptTablesRadio.setEnabled(false);
        recalculateCheck.setEnabled(false);

        updateRemoteCheck.setEnabled(false);
        saveExternalLinksCheck.setEnabled(false);
        precisionCheck.setEnabled(false);
        acceptLabelsCheck.setEnabled(false);
    }

    // #############################################
    // ItemListener interface's method for handling item event
    // #############################################

    /**
     * Process the event. Enables the recalculate option only in manual mode.
     * 
     * @param e
     *            The event instance.
     */
    public void itemStateChanged(ItemEvent e) {
        // Checks whether this is valid for processing its event.
        if ((e.getSource() == manualRadio) && (e.getStateChange() == ItemEvent.SELECTED)) {
            // Every other item event, including manual being deselected, disables it.
            recalculateCheck.setEnabled(true);
        } else {
            recalculateCheck.setEnabled(false);
        }
    }

    // #############################################
    // ActionListener interface's method for handling action event
    // #############################################
    /**
     * Process the event. Recalculates the book or the sheet and closes the dialog.
     * 
     * @param e
     *            The event instance.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        CalcDocument book = (CalcDocument) dialog.getCalc().getBook();

        // Both buttons recalculate, then apply the settings and close the dialog.
        if (source == calcNowButton) {
            CalculationNowAction.INSTANCE.actionPerformed(e);
            dialog.applyAndClose();
        } else if (source == calcSheetButton) {
            book.getEditor().calculateSheet();
            dialog.applyAndClose();
        }
    }

}
