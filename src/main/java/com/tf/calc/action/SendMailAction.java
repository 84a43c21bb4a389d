/*
 * Mails the active workbook as an attachment. It first notifies the view that a save is about to
 * happen, then writes the book to an .xls file in the JVM temp directory through
 * SaveAction.saveWithFilter, and finally passes that file to TFSystemUtil.sendMail. Without an
 * active view nothing happens. An IOException while building the path or saving the file surfaces
 * as an IllegalStateException.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BookDocument;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.common.util.TFSystemUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

public class SendMailAction extends AbstractCalcAction {

    public static final String actionName = "SendMailAction"; //$NON-NLS-1$

    /**
     * Bindings shared by the single INSTANCE created below; they are handed unchanged to the base
     * constructor.
     */
    private static final ActionBinding[] actions = { CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE,
            CalcViewItalicAction.INSTANCE, CalcViewWorksheetAction.INSTANCE, CalcViewSelectAllAction.INSTANCE };
    
    public static final SendMailAction INSTANCE = new SendMailAction(actions);
    
    public SendMailAction(ActionBinding[] bindings) {
        super(actionName, bindings);
    }
    
    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        CalcViewFrame view = CalcViewRegistry.getActiveView();
        if (view != null) {
            // Notify listeners before saving.
            view.propertyChange(new CalcPropertyEvent(this, "beforeSave", null, null));
            
            File tempFile = null;

            int filterIndex = 0;
            BookDocument cc = view.getBookView().getBookDocument();
            String defaultName = null;
            try {
                // The document's path property names the attachment, with calc_attachment passed
                // as the default.
                String title = cc.getProperty("String Path", "calc_attachment"); //$NON-NLS-1$

                // Extract the name
                title = ViewUtils.getFileName(title);
                title = ViewUtils.removeExtension(title);

                // The file name is fixed by the book's name, so mailing the same book twice writes
                // to the same temp file. For example, a book whose name reduces to Budget is saved
                // as Budget.xls in the temp directory.
                tempFile = new File(System.getProperty("java.io.tmpdir"), title + ".xls"); //$NON-NLS-1$ $NON-NLS-2$
                // Registered before saving, so the file is scheduled for removal when the JVM
                // exits even if saving or mailing fails afterwards.
                tempFile.deleteOnExit();

                SaveAction.saveWithFilter(view, new FileOutputTarget(view.getBookView(), tempFile
                        .getCanonicalPath()), filterIndex, true, true);

                TFSystemUtil.sendMail(tempFile);

            } catch (IOException e1) {
                // getCanonicalPath declares IOException. Any IOException from the try block is
                // rethrown unchecked, so the action does not return normally in that case.
                throw new IllegalStateException("Error occured while saving temporary file"); //$NON-NLS-1$
            } 
        }
    }

    /**
     * {@inheritDoc}
     */
    protected String getIconPath() {
        return "com/tf/common/images/common_Mail_18.png"; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    protected String getText() {
        return UiResources.getLongDescription(144);
    }

    /**
     * {@inheritDoc}
     */
    protected String getShortDescription() {
        return UiResources.getStandardToolTip(24);
    }
    
    protected String getMenuItemText() {
    	return UiResources.getMenuItem(99);
    }

    /**
     * {@inheritDoc}
     */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE_SENDMAIL").charAt(0); //$NON-NLS-1$
    }
    
    public boolean isAlwaysEnabled() {
        return true;
    }
}
