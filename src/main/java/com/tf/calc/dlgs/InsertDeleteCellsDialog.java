/*
 * Offers a choice of how to insert or delete cells and then carries it out. The constructor's mode
 * picks the layout and control IDs, the four radios write a shared option number from 0 to 3, and
 * onOk sends that number to the CellShiftEdit or to the row and column actions. After a successful
 * edit it broadcasts an insertDelete property change, tagged fromPaste when the clipboard holds a
 * CVSelectionEdit with copy type 0, and then refreshes the book view. Insert-paste mode offers
 * only the two shift options.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.action.DeleteColAction;
import com.tf.calc.action.DeleteRowAction;
import com.tf.calc.action.InsertColAction;
import com.tf.calc.action.InsertRowAction;
import com.tf.calc.edit.CellShiftEdit;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.exception.EditException;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.BookView;
import com.tf.ccdoc.SheetHost;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.util.LocaleResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class InsertDeleteCellsDialog extends BaseDialog
    implements ActionListener, SheetHost, com.tf.calcview.edit.CVClipboard
{     
    private JRadioButton shiftHorizontalRadio;
    private JRadioButton shiftVerticalRadio;
    private JRadioButton entireRowRadio;
    private JRadioButton entireColumnRadio;
    
    private CalcWindow app;
    private LocaleResourceBundle resources;
    
    /**
     * Option chosen by the radios: 0 shifts horizontally, 1 shifts vertically, 2 takes the entire
     * row and 3 the entire column. Both start at 1 to match the vertical radio that initControls
     * selects.
     */
    private int selectedInsertOption = 1;
    private int selectedDeleteOption = 1;
    
    /**
     * Performs the shift inserts and deletes; whole rows and columns go through the shared actions
     * instead.
     */
    private CellShiftEdit cellEditor;
    
    /**
     * Mode values passed to the constructor and read back through getMode; insert and insert-paste
     * share the insert layout, while delete has its own.
     */
    public static int MODE_INSERT = 0;
    public static int MODE_DELETE = 1;
    public static int MODE_INSERT_PASTE = 2;
    
    /**
     * Runs the three-argument constructor first, then repeats the control setup, replaces its cell
     * editor with one built from the given copy data and adds a further window listener.
     */
    public InsertDeleteCellsDialog(CalcWindow app, boolean modal, int mode, CVSelectionCopyData data) {
        this(app, modal, mode);
        this.app = app;
        initControls();
        cellEditor = new CellShiftEdit(app, data);
        addWindowListener(new InsertDeleteFocusOnOpenAdapter(this));
    }
    
    public InsertDeleteCellsDialog(CalcWindow app, boolean modal, int mode) {
        super(app, modal, mode);
        this.app = app;
        initControls();
        cellEditor = new CellShiftEdit(app);
        addWindowListener(new InsertDeleteInitialFocusAdapter(this));
    }
    
    /**
     * Delete mode loads the delete layout and both insert modes load the insert-cells layout, so
     * bindControls must pick the matching control IDs.
     */
    protected void loadDialogResource() {
        if (getMode() == MODE_DELETE) {
            loadDialog("com/tf/calcedit/resources/DeleteDlg.ui", "com.tf.calcedit.resources.CEDlgResource", getClass().getClassLoader());
        } else {
            loadDialog("com/tf/calcedit/resources/InsertCellsDlg.ui", "com.tf.calcedit.resources.CEDlgResource", getClass().getClassLoader());
        }
    }
    
    /**
     * Binds the same four fields to either layout, so the rest of the dialog does not depend on
     * which layout is active.
     */
    protected void bindControls() {     
        if (getMode() == MODE_DELETE){
            shiftHorizontalRadio    = (JRadioButton)getControl("IDC_DELETE_SHIFTLEFT");
            shiftVerticalRadio      = (JRadioButton)getControl("IDC_DELETE_SHIFTUP");
            entireRowRadio         = (JRadioButton)getControl("IDC_DELETE_ENTIREROW");
            entireColumnRadio      = (JRadioButton)getControl("IDC_DELETE_ENTIRECOLUMN");   
        }else{
            shiftHorizontalRadio    = (JRadioButton)getControl("IDC_INSERTCELLS_SHIFT_RIGHT");
            shiftVerticalRadio      = (JRadioButton)getControl("IDC_INSERTCELLS_SHIFT_DOWN");
            entireRowRadio         = (JRadioButton)getControl("IDC_INSERTCELLS_ROW");
            entireColumnRadio      = (JRadioButton)getControl("IDC_INSERTCELLS_COLUMN");
        }        
    }
    
    protected void registerListeners() {
        shiftHorizontalRadio.addActionListener(this);
        shiftVerticalRadio.addActionListener(this);
        entireRowRadio.addActionListener(this);
        entireColumnRadio.addActionListener(this);
    } 
    
    /**
     * Dispatches on the mode and then on the option number kept by actionPerformed.
     */
    protected void onOk() {
        BookView bookView = app.getBookView();
        
        try {
            if (getMode() == MODE_INSERT) {                
                switch (selectedInsertOption) {
                case 0:
                    cellEditor.insertShiftRight();break;
                case 1:
                    cellEditor.insertShiftDown();break;
                case 2:
                    // Cases 2 and 3 call the shared row and column actions with a null event
                    // rather than the cell editor.
                    InsertRowAction.INSTANCE.actionPerformed(null);break;
                case 3:
                    InsertColAction.instance.actionPerformed(null);break;
                default:
                }
            }else if (getMode() == MODE_DELETE){
                switch (selectedDeleteOption) {
                case 0:
                    cellEditor.deleteShiftLeft();break; 
                case 1:
                    cellEditor.deleteShiftUp();break;
                case 2:
                    DeleteRowAction.INSTANCE.actionPerformed(null);break;
                case 3:
                    DeleteColAction.INSTANCE.actionPerformed(null);break;
                default:
                }
            }else if (getMode() == MODE_INSERT_PASTE){                
                // Insert-paste only ever holds 0 or 1 here, because its row and column radios are
                // hidden; any other value does nothing.
                switch (selectedInsertOption) {
                case 0:
                    cellEditor.insertShiftRight();break;
                case 1:
                    cellEditor.insertShiftDown();break;
                default:
                }
            }
            // Disposes before broadcasting, so listeners run after the edit is applied and the
            // dialog is closed.
            dispose();
            
            CVEditTransfer content = CVClipboard.clipboard.getContents();            
            CalcPropertyEvent propertyEvent = new CalcPropertyEvent(this, "insertDelete", null, null);            
            // The event is tagged fromPaste only when the clipboard content is a CVSelectionEdit
            // whose copy data has copy type 0.
            if (content != null && content instanceof CVSelectionEdit){
                CVSelectionCopyData copyData = ((CVSelectionEdit)content).getCopyData();
                if (copyData != null && copyData.getCopyType() == 0){
                    propertyEvent.setPropagationId("fromPaste");
                }
            }
            CalcViewRegistry.getInstance().propertyChange(propertyEvent);            
        } catch (EditException e) {
            // If the sheet component reports that it handled the failure, the last undoable edit
            // is undone; otherwise the dialog is disposed. A handled failure thrown before the
            // earlier dispose leaves the dialog undisposed.
            if(((CellEditorView)bookView.getSheetComponent()).handleEditException(e)){
                app.getActiveUndoManager().undo();
            }else{
                dispose();
            }
        }
        
        // Runs after both success and failure: a full revalidate and repaint when the view state
        // asks for it.
        if(bookView.getViewState().needsRevalidate()){
            bookView.revalidate();
            bookView.repaint();
        } else {
            // Otherwise only the sheet component is repainted.
            bookView.getSheetComponent().repaint();
        }
    }
    
    protected void onCancel() {
        dispose();
    }
    
    /**
     * Needs the radios already bound, since it selects and focuses the vertical one. In
     * insert-paste mode the row and column radios are hidden and left out of the group, which
     * leaves only the two shift choices.
     */
    private void initControls() {
        resources = LocaleResourceBundle.getBundle("com.tf.calcedit.resources.CEDlgResource", LocaleManager.getLocale(), app.getClass().getClassLoader());
        shiftVerticalRadio.setSelected(true);
        shiftVerticalRadio.requestFocus();
        ButtonGroup group = new ButtonGroup();
        group.add(shiftHorizontalRadio);
        group.add(shiftVerticalRadio);
        if (getMode() == MODE_INSERT_PASTE){
            setTitle(resources.getString("IDS_INSERTPASTE_TITLE"));
            entireRowRadio.setVisible(false);
            entireColumnRadio.setVisible(false);
        }else{
            group.add(entireRowRadio);
            group.add(entireColumnRadio);
        }
    }
    
    /**
     * The same four radios serve every mode, so both option numbers are set together and onOk
     * reads the one for the current mode.
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        
        Object source = e.getSource();
        
        if(source == shiftHorizontalRadio){
            selectedInsertOption = 0;
            selectedDeleteOption = 0;
        }else if(source == shiftVerticalRadio){
            selectedInsertOption = 1;
            selectedDeleteOption = 1;
        }else if(source == entireRowRadio){
            selectedInsertOption = 2;
            selectedDeleteOption = 2;
        }else if(source == entireColumnRadio){
            selectedInsertOption = 3;
            selectedDeleteOption = 3;
        }
    }

    /**
     * Gives other classes in the package access to the private vertical radio.
     */
    static JRadioButton getShiftVerticalRadio(InsertDeleteCellsDialog dialog) {
        return dialog.shiftVerticalRadio;
    }
}
