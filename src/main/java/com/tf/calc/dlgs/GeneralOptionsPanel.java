/*
 * Binds the general page of an option dialog to the calculator's preferences. The constructor
 * looks up controls by id, sets spinner ranges and listeners, and fills the fields from
 * CalcPreferences and the book's properties. applySettings writes the values back and swaps or
 * stops the auto-save timer when its settings changed. The dialog passed in must be an
 * OptionDialog, because the constructor casts it.
 */
package com.tf.calc.dlgs;

import com.tf.calc.AutoSaver;
import com.tf.calc.CalcPreferences;
import com.tf.calc.view.CalcSheetView;
import com.tf.ccdoc.DocumentOptions;
import com.tf.common.control.DirectoryDialog;
import com.tf.common.control.FileDialogFactory;
import com.tf.common.control.TFSpinControl;
import com.tf.common.manager.AutoSaveTimer;
import com.tf.common.manager.HelpManager;
import com.tf.common.util.DialogUtils;
import com.tf.common.util.Platform;
import com.tf.io.XFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class GeneralOptionsPanel implements ActionListener, ItemListener, FocusListener {

    private OptionDialog dialog;
    private DocumentOptions document;
    private JTextField applicationField;
    private JTextField userNameField;
    private JButton browseButton;
    private JCheckBox asvIntervalCheck;
    private TFSpinControl asvIntervalSpin;
    private TFSpinControl recentFileSpin;
    private TFSpinControl sheetCountSpin;

    public GeneralOptionsPanel(JDialog dialog, DocumentOptions document) {
        this.dialog = (OptionDialog) dialog;
        this.document = document;
        initControls();
        initListeners();
        populateFields();
    }

    private void initControls() {
        applicationField = (JTextField) dialog.getControl("IDC_OPTIONS_GENERAL_DEFAULTFILE_TEXT");
        userNameField = (JTextField) dialog.getControl("IDC_OPTIONS_GENERAL_USERNAME_TEXT");
        browseButton = (JButton) dialog.getControl("IDC_OPTIONS_GENERAL_DEFAULTFILE_BTN");
        asvIntervalCheck = (JCheckBox) dialog.getControl("IDC_OPTIONS_GENERAL_ASVINTERVAL_CHECK");
        recentFileSpin = (TFSpinControl) dialog.getControl("IDC_OPTIONS_GENERAL_RECENTFILE_SPIN");
        // In restricted mode the recent-files count cannot be changed.
        if(HelpManager.isRestrictedMode()) {
        	recentFileSpin.setEnabled(false);
        }
        sheetCountSpin = (TFSpinControl) dialog.getControl("IDC_OPTIONS_GENERAL_SHEETCOUNT_SPIN");
        asvIntervalSpin = (TFSpinControl) dialog.getControl("IDC_OPTIONS_GENERAL_ASVINTERVAL_SPIN");

        // Allowed ranges are 1 to 9 recent files, 1 to 255 sheets in a new book, and 1 to 120 for
        // the auto-save interval.
        recentFileSpin.setMinimum(1.0);
        recentFileSpin.setMaximum(9.0);
        sheetCountSpin.setMinimum(1.0);
        sheetCountSpin.setMaximum(255.0);
        asvIntervalSpin.setMinimum(1.0);
        asvIntervalSpin.setMaximum(120.0);

    }

    private void initListeners() {
        if (com.tf.common.util.Platform.isMac()) {
            browseButton.setIcon(com.tf.common.swing.IconLoader.loadIcon("com/tf/common/util/images/browse_mac.gif", getClass()));
        } else {
            browseButton.setIcon(com.tf.common.swing.IconLoader.loadIcon("com/tf/common/util/images/browse.gif", getClass()));
        }
        if (Platform.isFileAccessRestricted()) {
            browseButton.setEnabled(false);
        }
        browseButton.addActionListener(this);
        // Read-only, so the default location can change only through the browse button.
        applicationField.setEditable(false);
        asvIntervalCheck.addItemListener(this);
        userNameField.addFocusListener(this);
    }

    /**
     * Selects the whole text when a text field gains focus, so typing replaces the old user name.
     */
    public void focusGained(FocusEvent ev) {
        if (ev.getSource() instanceof JTextField) {
            JTextField field = (JTextField) ev.getSource();
            field.selectAll();
        }
    }

    public void focusLost(FocusEvent ev) {}

    private void populateFields() {
        applicationField.setText(CalcPreferences.getDefaultFileLocation());
        userNameField.setText(dialog.getCalc().getBook().getProperties().getUserName());

        asvIntervalSpin.setValue(CalcPreferences.getAutoSaveInterval());
        asvIntervalCheck.setSelected(CalcPreferences.isRegularAutoSaveEnabled());

        // Auto-save controls depend on auto-recover. With it off, or in restricted mode, the
        // checkbox and spinner are both disabled; otherwise the spinner follows the checkbox.
        boolean boo = CalcPreferences.isAutoRecoverEnabled();
        if(HelpManager.isRestrictedMode()) {
        	boo = false;
        }
        asvIntervalSpin.setEnabled(boo && asvIntervalCheck.isSelected());
        asvIntervalCheck.setEnabled(boo);

        recentFileSpin.setValue(CalcPreferences.getMaxRecentFiles());
        sheetCountSpin.setValue(CalcPreferences.getSheetsInNewBook());
    }

    void applySettings() {
        String location = applicationField.getText();

        // An empty or null location leaves the stored default location unchanged.
        if (location != null && !location.equals("")) {
            CalcPreferences.setDefaultFileLocation(location);
        }

        dialog.getCalc().getBook().getProperties().setUserName(userNameField.getText());

        applyAutoSave();

        double recent = recentFileSpin.getValue();
        // A spinner value that is not a number falls back to 1. Other values are cut to an
        // integer, so 4.7 becomes 4.
        if (Double.isNaN(recent)) {
            CalcPreferences.setMaxRecentFiles(1);
        } else {
            CalcPreferences.setMaxRecentFiles((int) recent);
        }

        double book = sheetCountSpin.getValue();
        if (Double.isNaN(book)) {
            CalcPreferences.setSheetsInNewBook(1);
        } else {
            CalcPreferences.setSheetsInNewBook((int) book);
        }
    }

    private void applyAutoSave() {
        AutoSaver handler = ((CalcSheetView) dialog.getCalc().getBookView()).getBookController();
        AutoSaveTimer oldManager = (AutoSaveTimer) handler.getDocumentManager();
        boolean autosave = asvIntervalCheck.isSelected();
        // The spinner value is cut to an integer. A result of 0 is replaced with the stored
        // interval, so the interval comparison below then counts as unchanged.
        int newInterval = (int)asvIntervalSpin.getValue();
        if(newInterval == 0)
	        newInterval = CalcPreferences.getAutoSaveInterval();

        // When both the auto-save flag and the interval match the stored values, the running timer
        // is left alone.
        if (CalcPreferences.isRegularAutoSave() == autosave
                && CalcPreferences.getAutoSaveInterval() == newInterval) {
            // nothing to do if nothing changed
        } else {
            CalcPreferences.setUseRegularAutoSave(autosave);
            if (autosave) {
                CalcPreferences.setAutoSaveInterval(newInterval);
                // A new timer with the new interval replaces the handler's document manager. In
                // restricted mode it is installed but not started.
                AutoSaveTimer newManager =
                        new AutoSaveTimer(handler, newInterval);
                handler.setDocumentManager(newManager);
                if(!HelpManager.isRestrictedMode()) {
                	newManager.start();
                }
            } else {
                // Turning auto-save off stops the timer that was running before.
                oldManager.stop();
            }
        }
    }

    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == browseButton) {
            DirectoryDialog dialog = FileDialogFactory.createDirectoryDialog(this.dialog, null);
            // The chooser opens at the directory part of the current location.
            dialog.setDirectory(new XFile(applicationField.getText()).getDirectoryPath());
            dialog.setVisible(true);
            String path = dialog.getDirectory();
            // A cancelled or empty choice keeps the current text.
            if (path != null && !DialogUtils.isEmptyPath(path)) {
                applicationField.setText(path);
            }
        }
    }

    public void itemStateChanged(ItemEvent ev) {
        if (ev.getSource() == asvIntervalCheck) {
            boolean checked = asvIntervalCheck.isSelected();
            // The spinner follows the checkbox. The checkbox can be toggled only when auto-recover
            // enabled it in populateFields.
            asvIntervalSpin.setEnabled(checked);
        }
    }

}
