package com.tf.calc.action;

import com.tf.calc.Calc;
import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.TemplatesDlg;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.io.FilterFactory;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.util.CommandEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BookDocument;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.ccfilter.ImportFilter;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action for template
 */
public class TemplateAction extends AbstractCalcAction {
    /**
     * Marks template URLs; buildUrl, isTemplateUrl and openTemplate all rely on this exact prefix.
     */
    private static final String URL_PREFIX = "template://";

    /** a differentiation flag of document opening */
    static public boolean opening = false;

    /** The action's command key constants */
    public static final String NAME = "TemplateAction";

    /** singleton */
    public static final TemplateAction INSTANCE = new TemplateAction(new ActionBinding[] {
            CalcViewPasteAction.INSTANCE, CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE,
            CalcViewSelectAllAction.INSTANCE });

    /**
     * Private Constructor.
     */
    private TemplateAction(ActionBinding aBinding[]) {
        super(NAME, aBinding);
    }

    public void actionPerformed(ActionEvent ae) {
        CalcWindow window = (CalcWindow) CalcViewRegistry.getActiveFrame();
        // In single-book mode a "beforeBookClose" CommandEvent is sent to the window, and the
        // dialog is skipped if a listener cancels it.
        if (ViewUtils.isSingleBookMode()) {
            CommandEvent abortEvent = new CommandEvent(this, "beforeBookClose", null, null);
            window.propertyChange(abortEvent);
            if (abortEvent.isCancelled()) {
                return;
            }
        }

        TemplatesDlg templateDialog = new TemplatesDlg(window, true);
        // Calling pack first gives the dialog its size, so setLocationRelativeTo can place it
        // correctly over the window.
        templateDialog.pack();
        templateDialog.setLocationRelativeTo((Component) window);
        templateDialog.setVisible(true);

    }

    protected String getIconPath() {
        return "com/tf/common/images/common_New_18.png";
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(13);
    }

    protected String getShortDescription() {
        return UiResources.getMenuItem(1);
    }

    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE_NEW").charAt(0);
    }

    public static String buildUrl(String templatePath, String name) {
        return URL_PREFIX + name + "@" + templatePath;
    }

    public static boolean isTemplateUrl(String str) {
        // Only the prefix is checked, so the '@' separator is not verified here.
        return str.startsWith(URL_PREFIX);
    }

    public static void openTemplate(CalcViewFrame frame, String url) {
        int index = url.indexOf('@');
        String iStorage = url.substring(index + 1);
        String iStream = url.substring(URL_PREFIX.length(), index);

        // The flag is reset to false before every import, whether or not that import succeeds.
        opening = false;
        ImportFilter filter;

        try {
            // The storage path is opened as a FileOutputTarget, and the entry name picks the
            // stream that the filter reads.
            FileOutputTarget out = new FileOutputTarget(iStorage);
            out.setEntryName(iStream);
            FilterFactory factory = (FilterFactory) Calc.getSharedApplication().lookup(
                    "importFilterFactory");
            // The factory is fetched from the shared application under "importFilterFactory"; the
            // filter kind is chosen by the argument 2.
            filter = (ImportFilter) factory.createFilter(2);

            filter.setSource(out);
            filter.importFile();
            BookDocument doc = new BookDocument(filter.getBook());
            // The entry name is stored on the new document under the "String Path" property.
            doc.putProperty("String Path", iStream);
            frame.showBook(doc);
        } catch (Exception e) {
            // On any failure the trace is printed and the frame is left without a new book.
            e.printStackTrace();
        }
    }

    public boolean isAlwaysEnabled() {
        return true;
    }

}
