/*
 * Shows a properties dialog for the workbook in the active calc window and, if the user confirms
 * it, copies the edited values back into the book. actionPerformed reads values from the book's
 * document property set, its summary property set and its document info, and fills the dialog from
 * them. It shows the dialog with show(). After that it checks isConfirmed() to decide whether to
 * write anything back. The shared instance is built once with five bindings, and its menu text
 * comes from UiResources.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.ccdoc.CalcBook;
import com.tf.common.dlgs.DialogFactory;
import com.tf.common.dlgs.PropertiesDialog;
import com.tf.io.XFile;
import com.tf.ole.property.DocumentProperties;
import com.tf.ole.property.SummaryProperties;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action for calc:properties.
 */
public class PropertiesAction extends AbstractCalcAction{

    /**
     * Passed to the superclass constructor as the action's name, together with the binding array.
     */
    public static final String className = "PropertiesAction";
    /**
     * Built when the class loads, with five bindings. The constructor is public, so other
     * instances can be made with other bindings.
     */
    public static final PropertiesAction instance = new PropertiesAction(new ActionBinding[]{CalcViewCopyAction.instance,
                                                                        CalcViewPasteAction.instance, 
                                                                        CalcViewWorksheetAction.instance,
                                                                        CalcViewUndoAction.instance,
                                                                        CalcViewSelectAllAction.instance});

    public PropertiesAction(ActionBinding[] ab){
        super(className, ab);
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        // The active frame is cast to CalcWindow. With no active frame the action does nothing.
        CalcWindow calcWindow = (CalcWindow)CalcViewRegistry.getActiveFrame();
        if (calcWindow == null) {
            return;
        }
        CalcBook calcBook = calcWindow.getBook();        
        DocumentProperties docProps = calcBook.getDocumentProperties();
        SummaryProperties summaryProps = calcBook.getSummaryProperties();
        
        // The file path is read from the book view's preferences under "String Path", with null as
        // the default. It is wrapped in an XFile for the dialog, and 1 is passed as the last
        // argument.
        String path = calcWindow.getBookView().getPreferences().getString("String Path", null);
        PropertiesDialog propertiesDialog = 
            DialogFactory.createPropertiesDialog((Component) calcWindow, new XFile(path), 1);

        propertiesDialog.setTitle(docProps.getTitle());
        propertiesDialog.setSubject(docProps.getSubject());
        // The author is read from the book's document info, not from the document property set
        // that the other text fields use.
        propertiesDialog.setAuthor(calcBook.getDocumentInfo().getAuthor());
        propertiesDialog.setKeywords(docProps.getKeywords());
        propertiesDialog.setComments(docProps.getComments());
        
        // A null revision leaves the dialog's revision unset. Otherwise the string is parsed as a
        // decimal int.
        String rev = docProps.getRevision();
        if(rev != null) propertiesDialog.setRevision(Integer.parseInt(rev));
        
        propertiesDialog.setCategory(docProps.getCategory());
        propertiesDialog.setManager(docProps.getManager());
        propertiesDialog.setCompany(docProps.getCompany());
        
        // The three dates come from the summary property set; all other fields come from the
        // document property set.
        propertiesDialog.setCreateDate(summaryProps.getCreateDate());
        propertiesDialog.setModifyDate(summaryProps.getModifyDate());
        propertiesDialog.setLastPrinted(summaryProps.getLastPrinted());
        
        propertiesDialog.setProgramName(docProps.getProgramName());
        propertiesDialog.setTemplate(docProps.getTemplate());

        // show.
        propertiesDialog.show();
        
        // playback
        if(propertiesDialog.isConfirmed()){
            // Only a confirmed dialog writes back, and only title, subject, author, keywords,
            // comments, creation date, category, manager and company. The other fields are shown but
            // not saved.
            docProps.setTitle(propertiesDialog.getTitle());
            docProps.setSubject(propertiesDialog.getSubject());
            docProps.setAuthor(propertiesDialog.getAuthor());
            summaryProps.setKeywords(propertiesDialog.getKeywords());
            summaryProps.setComments(propertiesDialog.getComments());
            
            summaryProps.setCreateDate(propertiesDialog.getCreateDate());
            docProps.setCategory(propertiesDialog.getCategory());
            docProps.setManager(propertiesDialog.getManager());
            docProps.setCompany(propertiesDialog.getCompany());
        }
    }

    /** {@inheritDoc} */
    protected String getIconPath() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getLabel() {
        return UiResources.getLongDescription(19);
    }

    /** {@inheritDoc} */
    protected String getAcceleratorText() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getTooltip() {
        return UiResources.getMenuItem(11);
    }
    
    /** {@inheritDoc} */
    protected int getMnemonic() {
        // The mnemonic is the first character of the localized resource string, returned as its
        // int code.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE_PROPERTIES").charAt(0);
    }
    
    /** {@inheritDoc} */
    public boolean isAlwaysEnabled(){
        // Reports the action as always enabled.
        return true;
    }
}
