/*
 * Connects the custom-list page of the options dialog to the fill-series lists and the stored
 * preferences. The constructor binds the list, entry area and buttons found in the host dialog,
 * then fills one list model: a fixed "new list" entry at row 0, the built-in lists, then the user
 * lists from preferences. Selecting a row copies it into the entry area, and the add and delete
 * buttons change the model. saveLists writes the user rows back to preferences and hands them to
 * the fill series.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcPreferences;
import com.tf.calc.CalcWindow;
import com.tf.calc.edit.FillSeries;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.common.control.MessageBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CustomListController implements ListSelectionListener, ActionListener {

    JList list;
    JTextArea entryText;
    JButton addButton;
    JButton deleteButton;

    String[] initialItems;
    DefaultListModel listModel = new DefaultListModel();
    OptionDialog host;
    CalcWindow app;
    JPanel panel;

    private FillSeries customLists;
    /**
     * Number of leading rows that cannot be edited or deleted: row 0 plus every built-in list;
     * user rows start at this index.
     */
    private int fixedCount;
    
    public CustomListController(CalcWindow calcWindow, OptionDialog dialogHost, FillSeries fillSeries, JPanel jpanel) {

        app = calcWindow;
        host = dialogHost;
        panel = jpanel;

        // This runs before customLists is assigned, so initComponents must not use the fill
        // series.
        initComponents();

        customLists = fillSeries;

        // the first entry and the built-in lists cannot be edited
        this.fixedCount = customLists.getBuiltInLists().length + 1;

        // load user-defined lists
        loadLists();

        // add listeners
        attachListeners();
    }

    private void initComponents() {

        // Expects the panel's first child to be a panel whose second component is a scroll pane;
        // the list found by id is placed into that scroll pane.
        JScrollPane sp = (JScrollPane) ((JPanel)panel.getComponent(0)).getComponent(1);
        list = (JList)host.findControl("IDC_OPTIONS_CUSTOMLIST_CUSTOMLIST_LIST");
        sp.setViewportView(list);

        entryText = (JTextArea)host.findControl("IDC_OPTIONS_CUSTOMLIST_ENTRY_TEXT");

        addButton = (JButton) host.findControl("IDC_OPTIONS_CUSTOMLIST_ADD");

        deleteButton = (JButton) host.findControl("IDC_OPTIONS_CUSTOMLIST_DELETE");
    }

    final void loadLists() {
        // Row 0 is the entry for starting a new list, which is why fixedCount adds one to the
        // built-in count.
        listModel.addElement(UiResources.getNewUserDefinedList());

        // Load non-removable built-in lists
        String[] builtInLists = customLists.getBuiltInLists();
        for (int i = 0; i < builtInLists.length; i++) {
            listModel.addElement(builtInLists[i]);
        }

        // Load user-defined items
        String[] items = CalcPreferences.getCustomList();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Null entries and entries equal to a row already present, including a built-in
                // list, are not added, so the model holds no duplicates.
                if (items[i] != null && !listModel.contains(items[i])) {
                    listModel.addElement(items[i]);
                }
            }
        }

        // hand the user-defined lists to the fill series
        customLists.setCustomLists(items);
    }

    final void saveLists() {

        // Save user-defined items
        String[] customItems = new String[listModel.size() - fixedCount];
        for (int i = 0, j = fixedCount; j < listModel.size(); j++) {
            customItems[i++] = (String) listModel.elementAt(j);
        }

        // The stored list is cleared and rebuilt in model order, then read back so the fill series
        // matches what was stored.
        CalcPreferences.clearCustomList();
        for (int i = 0; i < customItems.length; i++) {
            CalcPreferences.addCustomItem(customItems[i]);
        }
        
        customLists.setCustomLists(CalcPreferences.getCustomList());
    }

    private final void attachListeners() {

        // The model is set before the listener is added and row 0 is selected, so valueChanged
        // runs once for row 0 and clears the entry area.
        list.setModel(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(this);

        list.setSelectedIndex(0);

        addButton.addActionListener(this);
        deleteButton.addActionListener(this);

        entryText.setLineWrap(true);
        entryText.setWrapStyleWord(true);
    }

    /*
     * Listeners
     */
    public final void valueChanged(ListSelectionEvent e)
    {
        if(list.getModel().getSize() > 0)
        {
            String selected = (String)list.getSelectedValue();
            int index = list.getSelectedIndex();

            if (index == -1) {
                //  defend when the selected list item was removed
            } else {
                /*
                 * Disable EntryField if selected list is builtInLists
                 */
                entryText.setEnabled(index == 0 || index >= fixedCount);
                // Row 0 and user rows can take input; built-in rows are read-only. Only user rows
                // can be deleted.
                addButton.setEnabled(index == 0 || index >= fixedCount);
                deleteButton.setEnabled(index >= fixedCount);

                StringBuffer buf = new StringBuffer();
                // Lists are stored comma-joined and shown one item per line, so "a,b" appears as
                // two lines.
                buf.append(selected.replace(',','\n'));

                if (index == 0) {
                    entryText.setText("");
                    entryText.requestFocus();
                } else {
                    entryText.setText(buf.toString());
                }
            }
        }
    }

    // ActionListener
    public final void actionPerformed(ActionEvent event)
    {
        final Object src = event.getSource();

        CalcViewFrame frame = CalcViewRegistry.getCurrentFrame();

        // add for User Defined List
        if (src == addButton) {

            // The size before adding is the index the appended item will get, so it can be
            // selected and scrolled to.
            int selectedIndex = listModel.getSize();
            String value =  readEntry();

            if (value == null) {
                entryText.requestFocus();
            } else {

                // For new item
                if (list.getSelectedIndex() == 0) {
                    // The new value is checked against every row, built-in ones included, before
                    // it is appended.
                    if (containsItem(value)) {
                        // clear when the input already exists
                        entryText.setText("");
                    } else {
                        listModel.addElement(value);
                        list.setSelectedIndex(selectedIndex);
                        list.ensureIndexIsVisible(selectedIndex);
                    }

                // For replacement
                } else {
                    // A replacement equal to any existing row, including the unchanged selected
                    // row itself, is dropped without a message.
                    if (containsItem(value)) {
                        // ignore when the input already exists
                    } else {
                        listModel.setElementAt(value, list.getSelectedIndex());
                    }
                }
            }

        } else if (src == deleteButton) {

            // The row is removed only after the user confirms; selection then returns to row 0, so
            // the entry area is reset.
            if (MessageBox.showConfirm((java.awt.Component) app, UiResources.getMessage(31),
                    frame.getApplicationName(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                //  Remove the item from the List Model
                int selectedIndex = list.getSelectedIndex();
                listModel.removeElementAt(selectedIndex);
                // Selects the first entry
                list.setSelectedIndex(0);
            }
        }
    }

    /**
     * Exact, case-sensitive match against every model row, built-ins included.
     */
    private final boolean containsItem(String value) {
        for (int i = 0; i < listModel.getSize(); i++) {
            if (value.equals(listModel.getElementAt(i))) {
                return true;
            }
        }
        return false;
    }

    private final String readEntry() {
        String text = entryText.getText();
        String ret = "";

        // init check
        if (text.equals("") || text.startsWith("\n")) {
            // Empty input, or input starting with a line break, counts as no entry and makes the
            // caller refocus the text area.
            return null;
        }

        // StringTokenizer skips empty tokens, so blank lines are dropped: "a\n\nb" becomes "a,b".
        StringTokenizer st = new StringTokenizer(text, "\n");
        while (st.hasMoreTokens()) {
            ret += st.nextToken();
            if (st.hasMoreElements()) {
                ret += ",";
            }
        }

        return ret;
    }

}
