/*
 * Lets the user pick a spreadsheet function by category and starts a formula for it. Opening the
 * dialog begins cell editing with "=" and puts the caret after it. Cancel ends that editing, while
 * OK records the function as recent and hands its name, category index and list index to
 * InsertFunctionAction.showFunction. Choosing a category refills the function list and selects its
 * first entry, and each list selection reloads the example and description from the function
 * resource bundle.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcPreferences;
import com.tf.calc.CalcWindow;
import com.tf.calc.action.InsertFunctionAction;
import com.tf.calc.formula.FunctionTable;
import com.tf.calc.func.FunctionGroups;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.util.LocaleResourceBundle;
import com.tf.xcom.ccformat.dlgs.ListItemRenderer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InsertFunctionDialog extends BaseDialog implements ListSelectionListener {

    /** Function list. */
    private JList functionList;

    /** Category list. */
    private JComboBox categoryCombo;
    DefaultComboBoxModel categoryModel;

    /** Selected index in function category combo box. */
    private int selectedCategoryIndex;

    /** Selected index in function name list. */
    private int selectedFunctionIndex;

    /** Selected function name as shown in the list. */
    private String selectedFunctionName = null;

    /** Calc. */
    private CalcWindow app;

    private JLabel categoryLabel;

    /** Function name label. */
    private JLabel functionNameLabel;

    /** Example label. */
    private JLabel exampleLabel;

    /** Function description label. */
    private JTextArea descriptionArea;

    /** Search label. */
    private JLabel searchLabel;

    /** Search text field. */
    private JTextField searchField;

    /** Search button. */
    private JButton searchButton;

    /**
     * Modal. Editing starts only after initControls, with the caret at offset 1, just after the
     * "=".
     */
    public InsertFunctionDialog(CalcWindow app) {
        super(app, true);
        this.app = app;
        initControls();
        CalcSheetView bookView = (CalcSheetView) app.getBookView();
        String formula = "=";
        bookView.startEditing(bookView.getSheetView(), formula);
        
        int length = formula.length();
        bookView.setSelection(length, length);
    }

    /**
     * Hides the search controls. Assumes bindControls has already set categoryCombo and
     * functionList, and that the recent-function list is non-empty, since selectedFunctionName is
     * read from its first entry.
     */
    private void initControls() {

        searchLabel = (JLabel) getControl("IDC_FUNCTION_SEARCHLABEL");
        searchField = (JTextField) getControl("IDC_FUNCTION_SEARCH");
        searchButton = (JButton) getControl("IDC_FUNCTION_SEARCHBUTTON");

        searchLabel.setVisible(false);
        searchField.setVisible(false);
        searchButton.setVisible(false);

        categoryLabel = (JLabel) getControl("IDC_FUNCTION_FUNCTIONCATEGORY");
        functionNameLabel = (JLabel) getControl("IDC_FUNCTION_FUNCTIONNAME");
        exampleLabel = (JLabel) getControl("IDC_FUNCTION_EXAMPLE");
        descriptionArea = (JTextArea) getControl("IDC_FUNCTION_DESCRIPTION");

        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setEditable(false);
        descriptionArea.setOpaque(false);
        descriptionArea.setFocusable(false);

        String currLang = LocaleManager.getLocale().getLanguage();
        // The description area is 520 pixels wide for Spanish, Italian, German and French, and 365
        // for any other language.
        if (currLang.equals("es") || currLang.equals("it") || currLang.equals("de") 
                || currLang.equals("fr")) {
        	descriptionArea.setPreferredSize(new Dimension(520, 50));
        } else {
        	descriptionArea.setPreferredSize(new Dimension(365, 50));
        }
        
        functionList.setCellRenderer(new ListItemRenderer());
        JScrollPane js = (JScrollPane) getControl("IDC_FUNCTION_SCROLLPANE2");
        js.setViewportView(functionList);
        js.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        js.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        loadCategories();
        fillFunctionList(0);
        categoryCombo.setSelectedIndex(0);
        functionList.setSelectedIndex(0);
        selectedFunctionName = functionList.getSelectedValue().toString();
    }

    /**
     * The model is created once and reused; each call empties it and reloads the category names,
     * whose order must match the indices that fillFunctionList handles.
     */
    private void loadCategories() {
        String categories[] = UiResources.getFunctionListStrings();
        if (categoryModel == null) {
            categoryModel = new DefaultComboBoxModel();
        }
        categoryModel.removeAllElements();
        for (int i = 0; i < categories.length; i++)
            categoryModel.addElement(categories[i]);
        categoryCombo.setModel(categoryModel);
    }

    protected void loadDialogResource() {
        loadDialog("com/tf/calc/resources/InsertFunctionDlg.ui", "com.tf.calc.resources.DlgResource", getClass().getClassLoader());
    }

    protected void bindControls() {
        categoryCombo = (JComboBox) getControl("IDC_FUNCTION_FUNCTIONCATEGORY_LIST");
        categoryCombo.setRequestFocusEnabled(false);
        functionList = (JList) getControl("IDC_FUNCTION_FUNCTIONNAME_LIST");
    }

    /**
     * Records the choice before disposing, then passes on the indices saved by onCategoryChanged
     * and updateDescription.
     */
    protected void onOk() {
        CalcPreferences.addRecentFunction(selectedFunctionName);
        dispose();
        InsertFunctionAction.showFunction(
                selectedFunctionName,
                selectedCategoryIndex,
                selectedFunctionIndex,
                null,
                false);

    }

    /**
     * Ends the cell edit that the constructor started.
     */
    protected void onCancel() {
        dispose();

        CalcSheetView bookView = (CalcSheetView) app.getBookView();
        bookView.cancelEditing();

    }

    protected void registerListeners() {
        categoryCombo.addActionListener(this);
        functionList.addListSelectionListener(this);

        // EnterKeyAdapter goes on both the combo and the list, DoubleClickListener2 on the list
        // only, and DialogCloseAdapter on the window.
        DoubleClickListener2 MouseListener = new DoubleClickListener2(this);
        EnterKeyAdapter keyListener = new EnterKeyAdapter(this);

        categoryCombo.addKeyListener(keyListener);
        functionList.addKeyListener(keyListener);
        functionList.addMouseListener(MouseListener);

        addWindowListener(new DialogCloseAdapter(this));
    }

    /**
     * Every action event reaching here re-reads the category, after the base dialog's own
     * handling.
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        onCategoryChanged();
    }

    /**
     * Called when the category selection is changed.
     * 
     */
    private void onCategoryChanged() {
        // A value of -1 means nothing is selected, and the list is then left unchanged. Otherwise
        // selecting row 0 of the new list fires valueChanged and so updates the description.
        selectedCategoryIndex = categoryCombo.getSelectedIndex();

        if (selectedCategoryIndex == -1) {
            return;
        }

        fillFunctionList(selectedCategoryIndex);

        functionList.setSelectedIndex(0);
    }

    /**
     * Called when the selection is changed.
     */

    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == functionList) {
            updateDescription();
        }
    }

    /**
     * Update function description.
     */
    private void updateDescription() {
        String msg = null;
        String name = null;

        // With no selection, for example right after the list data is replaced, the labels keep
        // their previous text.
        if (functionList.getSelectedValue() == null) {
            return;
        }
        selectedFunctionName = functionList.getSelectedValue().toString();
        name = selectedFunctionName;

        // Names that FunctionTable reports as local use the DOLLAR resource keys.
        if (FunctionTable.isLocalName(name)) {
            name = "DOLLAR";
        }
        selectedFunctionIndex = functionList.getSelectedIndex();
        functionList.ensureIndexIsVisible(selectedFunctionIndex);
        LocaleResourceBundle resources = LocaleResourceBundle.getBundle(
                "com.tf.calc.resources.FunctionResource", LocaleManager.getLocale(), app.getClass().getClassLoader());
        String funcDesc;
        try {
            msg = resources.getString("IDSM_FUNCTION_EXAMPLE_" + name);
            funcDesc = resources.getString("IDSM_FUNCTION_DESCRIPTION_" + name);

            // For DOLLAR the example keeps its text from the first "(" onward but takes the shown
            // name in front, so a shown name Y and an example starting "DOLLAR(" give "Y(" plus
            // the rest. An example without "(" makes substring throw, and the catch supplies the
            // placeholders.
            if (name.equals("DOLLAR")) {
                msg = selectedFunctionName + msg.substring(msg.indexOf("("));
            }
        } catch (Exception e) {
            // Any failure, such as a missing resource key, shows fixed placeholder texts.
            msg = "Example Name Unavailable";
            funcDesc = "Function Description Unavailable";
        }
        exampleLabel.setText(msg);
        descriptionArea.setText(funcDesc);
    }

    /**
     * Fill function list.
     * 
     * @param grpIdx
     *            group index which means function category.
     */
    private void fillFunctionList(int grpIdx) {
        // Index 0 shows recent functions and 1 shows all function names; indices from 2 upward map
        // to FunctionGroups.names[grpIdx - 2], so category 5 shows group 3.
        if (grpIdx == 0) {
            functionList.setListData(CalcPreferences.recentFunctions);
        } else if (grpIdx == 1) {
            functionList.setListData(FunctionTable.getFunctionNames());
        } else {

            boolean hasLocal = (FunctionTable.localDollarName == "DOLLAR");
            String[] orgList = FunctionGroups.names[grpIdx - 2];
            // Category 11 keeps a currency slot at the end of its group. When hasLocal is true
            // that last entry is dropped, so a group of 5 becomes its first 4; otherwise the entry
            // is overwritten with localDollarName.
            if (grpIdx == 11) {
                if (hasLocal) {
                    String[] newList = new String[orgList.length - 1];
                    System.arraycopy(orgList, 0, newList, 0, orgList.length - 1);
                    orgList = newList;
                } else {

                    orgList[orgList.length - 1] = FunctionTable.localDollarName;
                }
            }

            functionList.setListData(orgList);
        }
    }

}
