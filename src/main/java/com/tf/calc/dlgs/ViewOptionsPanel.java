/*
 * Backs the view page of the options dialog: it binds that page's checkboxes, radio groups and a
 * gridline colour chooser, fills them from wherever each setting is kept, and writes them back on
 * save. Status bar, formula bar and comment display are global preferences; headers, gridlines,
 * zero values and gridline colour belong to the sheet; scroll bars to the frame's book view
 * options; sheet tabs and object display to the given view settings. After saving, comment shapes
 * are re-hidden or shown if the comment mode changed, and the view menu is synced.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcEditorHelper;
import com.tf.calc.CalcPreferences;
import com.tf.calc.doc.SheetDocument;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.ViewSettings;
import com.tf.calcview.CalcViewRegistry;
import com.tf.common.control.TFColorChooser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ViewOptionsPanel {

    private JCheckBox statusBarCheck ;

    private JCheckBox formulaBarCheck ;

    private JCheckBox verticalScrollBarCheck ;

    private JCheckBox gridlineCheck ;

    private JCheckBox zeroValuesCheck ;

    private JCheckBox sheetTabsCheck ;

    private JCheckBox headersCheck ;

    private JCheckBox horizontalScrollBarCheck ;

    private JRadioButton noCommentsRadio ;

    private JRadioButton commentIndicatorRadio ;

    private JRadioButton commentAndIndicatorRadio ;

    private JRadioButton showAllRadio ;

    private JRadioButton showPlaceholdersRadio ;

    private JRadioButton hideAllRadio ;

    /**
     * Makes the three comment radios exclusive; saveSettings reads the mode from the group's
     * selected model.
     */
    ButtonGroup commentGroup = new ButtonGroup();

    /**
     * Same for the three object display radios, whose panel is hidden but whose values are still
     * loaded and saved.
     */
    ButtonGroup showObjectsGroup = new ButtonGroup();

    private JPanel colorPanel;

    private TFColorChooser colorChooser;

    /**
     * The constructor casts its parent to this type, and every control is looked up through it.
     */
    private OptionDialog dialog;

    private ViewSettings viewSettings;

    private SheetDocument document;

    /**
     * Comment mode as it was when the panel was built; saveSettings compares the new mode against
     * it to decide whether comment shapes need updating.
     */
    private byte previousMode = CalcPreferences.getMemo();


    public ViewOptionsPanel(JDialog parent, ViewSettings settings, SheetDocument sheet) {

        // The dialog must be set before bindControls, which looks up every control through it.
        this.dialog = (OptionDialog) parent;

        bindControls();

        this.viewSettings = settings;

        // The sheet must be set before initDefaultState, which reads its workbook palette.
        this.document = sheet;

        initDefaultState();

        // loadSettings needs the colour chooser that initDefaultState creates, so these two calls
        // must stay in this order.
        loadSettings();

    }


    private void initDefaultState() {



        this.formulaBarCheck.setSelected(true);

        this.statusBarCheck.setSelected(true);

        this.headersCheck.setSelected(true);

        this.horizontalScrollBarCheck.setSelected(true);

        this.verticalScrollBarCheck.setSelected(true);

        this.zeroValuesCheck.setSelected(true);

        this.gridlineCheck.setSelected(true);

        this.sheetTabsCheck.setSelected(true);


        // The chooser is created here and placed into colorPanel, which the layout provides only
        // as a container.
        this.colorChooser = new TFColorChooser(

                2, 2, 6);

        // The chooser's default is the palette's automatic colour; the selection from palette
        // entry 31 is replaced by the sheet's gridline colour in loadSettings.
        this.colorChooser.setDefaultColor(this.document.getWorkbook().getPalette().getAutomaticColor());

        this.colorChooser.setSelectedColor(this.document.getWorkbook().getPalette().getColor((byte) 31));

        this.colorChooser.setMoreColorsEnabled(false);

        this.colorPanel.setLayout(new BorderLayout());

        this.colorPanel.add(this.colorChooser, BorderLayout.CENTER);



    }


    /**

     * binds the controls from the dialog

     */

    private void bindControls() {

        this.statusBarCheck = (JCheckBox) this.dialog.getControl("IDC_OPTIONS_VIEW_STATUSBAR");

        this.formulaBarCheck = (JCheckBox) this.dialog.getControl("IDC_OPTIONS_VIEW_FORMULABAR");

        this.verticalScrollBarCheck = (JCheckBox) this.dialog.getControl("IDC_OPTIONS_VIEW_VSCROLLBAR");

        this.gridlineCheck = (JCheckBox) this.dialog.getControl("IDC_OPTIONS_VIEW_GRIDLINE");

        this.zeroValuesCheck = (JCheckBox) this.dialog.getControl("IDC_OPTIONS_VIEW_ZEROVALLUE");

        this.sheetTabsCheck = (JCheckBox) this.dialog.getControl("IDC_OPTIONS_VIEW_SHEETTAB");

        this.headersCheck = (JCheckBox) this.dialog.getControl("IDC_OPTIONS_VIEW_ROWCOLUMNHEADER");

        this.horizontalScrollBarCheck = (JCheckBox) this.dialog.getControl("IDC_OPTIONS_VIEW_HSCROLLBAR");

        this.colorPanel = (JPanel) this.dialog.getControl("IDC_OPTIONS_VIEW_COLOR_CONTROL");



        // the objects panel is hidden

        ((JPanel)this.dialog.getControl("IDC_OPTIONS_VIEW_OBJECT")).setVisible(false);


        //Comments

        this.noCommentsRadio = (JRadioButton) this.dialog.getControl("IDC_OPTIONS_VIEW_NONE");

        this.commentIndicatorRadio = (JRadioButton) this.dialog.getControl("IDC_OPTIONS_VIEW_COMMENTINDICATORONLY");

        this.commentAndIndicatorRadio = (JRadioButton) this.dialog.getControl("IDC_OPTIONS_VIEW_COMMENTANDINDICATOR");

        this.commentGroup.add(this.noCommentsRadio);

        this.commentGroup.add(this.commentIndicatorRadio);

        this.commentGroup.add(this.commentAndIndicatorRadio);


        //Objects

        this.showAllRadio = (JRadioButton) this.dialog.getControl("IDC_OPTIONS_VIEW_SHOWALL");

        this.showPlaceholdersRadio = (JRadioButton) this.dialog.getControl("IDC_OPTIONS_VIEW_SHOWPLACEHOLDERS");

        this.hideAllRadio = (JRadioButton) this.dialog.getControl("IDC_OPTIONS_VIEW_HIDEALL");

        this.showObjectsGroup.add(this.showAllRadio);

        this.showObjectsGroup.add(this.showPlaceholdersRadio);

        this.showObjectsGroup.add(this.hideAllRadio);


    }


    /**

     *  load the settings for the view options from the document into the dialog

     */

    void loadSettings() {

        // Status and formula bar states come from global preferences, not from this sheet.
        this.statusBarCheck.setSelected(CalcPreferences.isStatusBarToolBar());

        this.formulaBarCheck.setSelected(CalcPreferences.isFormulaToolBar());

        this.headersCheck.setSelected(this.document.isHeadersVisible());

        // Scroll bar visibility is read from the book view options of the dialog's frame, not from
        // viewSettings.
        this.horizontalScrollBarCheck.setSelected(this.dialog.getFrame().getBook().getViewOptions().isHorizontalScrollBarVisible());

        this.verticalScrollBarCheck.setSelected(this.dialog.getFrame().getBook().getViewOptions().isVerticalScrollBarVisible());

        this.gridlineCheck.setSelected(this.document.isGridlinesVisible());

        this.zeroValuesCheck.setSelected(this.document.isZeroValuesVisible());

        this.sheetTabsCheck.setSelected(this.viewSettings.isSheetTabsVisible());

        this.colorChooser.setSelectedColor(this.document.getGridlineColor());


        //Comments

        switch (CalcPreferences.getMemo()) {

            // Comment modes 0, 1 and 2 map to none, indicator only, and comment and indicator; any
            // other value leaves the group with no selection.
            case 2:

                this.commentAndIndicatorRadio.setSelected(true);

                break;

            case 0:

                this.noCommentsRadio.setSelected(true);

                break;

            case 1:

                this.commentIndicatorRadio.setSelected(true);

                break;

        }


        //Objects

        switch (this.viewSettings.getObjectDisplayMode()) {

            // Object modes 0, 16 and 32 map to show all, placeholders and hide all; any other
            // value selects no radio, and saveSettings then leaves the stored mode unchanged.
            case 0:

                this.showAllRadio.setSelected(true);

                break;

            case 16:

                this.showPlaceholdersRadio.setSelected(true);

                break;

            case 32:

                this.hideAllRadio.setSelected(true);

                break;

        }


    }


    /**

     *  save the settings for the view options from the dialog into the document

     */

    void saveSettings() {

        // control views

        CalcPreferences.setStatusBarToolBar(this.statusBarCheck.isSelected());

        CalcPreferences.setFormulaToolBar(this.formulaBarCheck.isSelected());

        this.document.setHeadersVisible(this.headersCheck.isSelected());

        this.dialog.getFrame().getBook().getViewOptions().setHorizontalScrollBarVisible(this.horizontalScrollBarCheck.isSelected());

        this.dialog.getFrame().getBook().getViewOptions().setVerticalScrollBarVisible(this.verticalScrollBarCheck.isSelected());

        this.document.setGridlinesVisible(this.gridlineCheck.isSelected());

        this.document.setZeroValuesVisible(this.zeroValuesCheck.isSelected());

        this.viewSettings.setSheetTabsVisible(this.sheetTabsCheck.isSelected());


        // The chooser's selected index is narrowed to a byte to serve as the sheet's palette-based
        // gridline colour.
        byte newColor = (byte) this.colorChooser.getSelectedColorIndex();

        this.document.setGridlineColor(newColor);

        // Index 56 turns the automatic gridline flag on; any other index turns it off.
        this.document.setAutomaticGridlineColor(newColor == 56);


        // Starts at 1, so indicator only is saved whenever neither the none radio nor the comment
        // and indicator radio is selected, including when no radio is selected.
        int newCommentsMode = 1;

        //comments

        if (this.commentGroup.getSelection() == this.noCommentsRadio.getModel() ) {

            newCommentsMode = 0;

        } else if (this.commentGroup.getSelection() == this.commentAndIndicatorRadio.getModel() ) {

            newCommentsMode = 2;

        }


        // The mode is stored before refreshSheetViews runs, since that method reads it back from
        // the preferences.
        CalcPreferences.setMemo((byte) newCommentsMode);

        //Objects

        if (this.showObjectsGroup.getSelection() == this.showAllRadio.getModel()) {

            this.viewSettings.setObjectDisplayMode((short) 0);

        } else if (this.showObjectsGroup.getSelection() == this.showPlaceholdersRadio.getModel()) {

            this.viewSettings.setObjectDisplayMode((short) 16);

        } else if (this.showObjectsGroup.getSelection() == this.hideAllRadio.getModel()) {

            this.viewSettings.setObjectDisplayMode((short) 32);

        }


        // Shapes are updated only when the mode differs from the one at construction; going from 1
        // to 2 shows every comment, while saving 1 again leaves shapes as they are.
        if (this.previousMode != newCommentsMode)

            this.refreshSheetViews();

        // Brings the active frame's view menu in line with the preferences just saved.
        CalcEditorHelper.syncViewMenuStates((Container) CalcViewRegistry.getActiveFrame());


    }

    /**
     * Sets every comment shape in every sheet of the workbook: shown only in mode 2, hidden in
     * modes 0 and 1, with no regard to each comment's own shown state.
     */
    private void refreshSheetViews(){

        boolean hidden = (CalcPreferences.getMemo() != 2);

        CalcBook book = this.document.getWorkbook();

        int sheetCount = book.getSheetCount();

        for (int i = 0; i < sheetCount; i++) {

            ActiveSheet sheet = book.getSheet(i);

            Iterator iterator = sheet.getComments().iterator();

            while (iterator.hasNext()) {

                CommentRecord record = (CommentRecord) iterator.next();

                record.getShape(sheet.getDrawingModel()).setHidden(hidden);

            }

        }


    }


}
