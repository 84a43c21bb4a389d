/*
 * Saves the active workbook in place or hands off to Save As. actionPerformed reads the book
 * document's options: the unsupported-features vector, the filter id, the path and the read-only
 * flag. It reroutes to SaveAsAction when unsupported features exist, the file is read-only or a
 * .cbf, the filter id is 1 and some sheet has content, or the path is remote; otherwise it backs
 * up the old file and calls saveWithFilter. saveWithFilter, which SaveAsAction also uses, stamps
 * the modification date, fires "beforeSave", asks format-specific questions and exports through a
 * filter from the "exportFilterFactory" service. It finishes with a SaveWorker.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.io.FilterFactory;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.FilterMessages;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.SaveWorker;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BookDocument;
import com.tf.ccdoc.CalcBook;
import com.tf.ccfilter.ExportFilter;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.common.control.MessageBox;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.util.LocaleResourceBundle;
import com.tf.xcom.ccutil.MessageFormatter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.Vector;

/**
 * Saves the active document.
 */
public class SaveAction extends AbstractCalcAction {

    /** The name for this action. */
    public static final String ACTION_NAME = "SaveAction";

    /** The singleton. */
    public static final SaveAction INSTANCE = new SaveAction(new ActionBinding[]{
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CalcViewSelectAllAction.INSTANCE,
            CalcViewSelectAllAction.INSTANCE});

    public SaveAction(ActionBinding[] actions) {
        super(ACTION_NAME, actions);
    }

    public void actionPerformed(ActionEvent pEvent) {
        CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
        if (frame == null) {
            return;
        }
        CalcWindow activeSheetWnd = (CalcWindow) frame;

        BookDocument bookDocument = activeSheetWnd.getBookView().getBookDocument();
        CalcBook book = bookDocument.getBook();
        // Any recorded unsupported feature sends the user to Save As, which lists those features
        // before continuing.
        Vector unsupportedList = bookDocument.getVectorOption("unsupported vector");
        if (unsupportedList != null && unsupportedList.size() > 0) {
            SaveAsAction.INSTANCE.actionPerformed(pEvent);
            return;
        }

        int nFilterId = bookDocument.getIntOption("int FilterID", 0);
        String filePath = bookDocument.getStringOption("String Path", null);
        boolean readOnly = bookDocument.getBooleanOption("boolean ReadOnly", false);
        // The warning does not stop the flow; the read-only flag then forces Save As at the
        // combined test below.
        if (readOnly) {
            String message = UiResources.getMessage(61);
            message = MessageFormatter.format(message, ViewUtils.getFileName(filePath));
            MessageBox.showWarning((Component) activeSheetWnd, message, activeSheetWnd.getApplicationName(),
                    0);
        }

        // A .cbf path is treated like a read-only file, so it can only be saved under a new name.
        if (filePath.toLowerCase().endsWith(".cbf")) {
            readOnly = true;
        }

        // The plain | evaluates every operand, so isRemoteFile always runs; && still skips
        // hasDataItems unless the filter id is 1.
        if (readOnly | (nFilterId == 1
                && SaveAction.hasDataItems(book)) | ViewUtils.isRemoteFile(filePath)) {
            SaveAsAction.INSTANCE.actionPerformed(pEvent);
        } else {
            SaveAction.backupOldFile(book, filePath);
            FileOutputTarget output = new FileOutputTarget(activeSheetWnd.getBookView(), filePath);
            // The filter id is read again with the earlier value as fallback; the write itself
            // runs on a thread and is not silent.
            SaveAction.saveWithFilter(frame, output,
                    bookDocument.getIntOption("int FilterID", nFilterId), false, true);
        }
    }

    public static void backupOldFile(CalcBook book, String filePath) {
        // Backs up only a modified book whose path contains ".xls"; "report.xls" becomes
        // "report.bak", and "data.xlsx" also becomes "data.bak" because lastIndexOf matches the
        // prefix.
        if (book.isModified() && filePath.lastIndexOf(".xls") != -1) {
            File oldFile = new File(filePath);
            String backupFilePath = filePath.substring(0, filePath
                    .lastIndexOf(".xls"))
                    + ".bak";
            oldFile.renameTo(new File(backupFilePath));
            // The modified flag is cleared right after the rename, before the new content is
            // written.
            book.setModified(false);
        }
    }

    protected String getIconPath() {
        return "com/tf/common/images/common_Save_18.png";
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(14);
    }

    protected String getShortDescription() {
        return UiResources.getStandardToolTip(2);
    }

    protected String getMenuLabel() {
        return UiResources.getMenuItem(3);
    }

    protected int getMnemonicKey() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE_SAVE").charAt(0);
    }

    /**
     * document 가 cell 을 갖고 있는지를 체크.
     */
    public static boolean hasDataItems(CalcBook book) {
        // Returns true at the first sheet with content; a book with zero sheets returns false.
        for (int i = 0; i < book.getSheetCount(); i++) {
            if (book.getSheetAt(i).hasContent()) {
                return true;
            }
        }
        return false;
    }

    private static void calculateBeforeSave(CalcWindow frame) {
        CalcBook book = frame.getBook();

        // Recalculates only when the book calculates manually and asks for recalculation before saving.
        if (book.getOptions().getCalcMode() == 0 && book.getOptions().isRecalculate()) {
            CalculationNowAction.calculateNow();
        }
    }

    private static void updateModifiedDate(CalcWindow frame) {
        CalcBook book = frame.getBook();
        // Both the properties and the document info are stamped before the "beforeSave" event, so
        // listeners see the new date.
        book.getProperties().markUpdated();
        book.getDocumentInfo().setLastModified(new Date(System.currentTimeMillis()));
    }

    public static void saveWithFilter(final CalcViewFrame frame, FileOutputTarget outputTarget,
            int nOutputFilterId, final boolean bSilently, final boolean bThread) {

        // The target carries the filter id so later stages know the chosen format.
        outputTarget.setFilterId(nOutputFilterId);

        CalcWindow bookWnd = (CalcWindow) frame;
        updateModifiedDate(bookWnd);
        // A silent save skips recalculation and tags the event with "silently"; a normal save
        // recalculates first, then fires an untagged event.
        if (bSilently) {
            frame.propertyChange(new CalcPropertyEvent(bookWnd, "beforeSave",
                    null, "silently"));
        } else {
            calculateBeforeSave(bookWnd);
            frame.propertyChange(new CalcPropertyEvent(bookWnd, "beforeSave",
                    null, null));
        }

        // A result of 1 reopens Save As and 2 abandons the save; any other value proceeds to
        // export.
        int nOption = askSaveOptions(nOutputFilterId, bookWnd.getBook(), frame);
        switch (nOption) {
            case 1:
                SaveAsAction.INSTANCE.actionPerformed(null);
                return;
            case 2:
                return;
        }

        FilterFactory factory = (FilterFactory) frame.getApplication().getService(
                "exportFilterFactory");
        final ExportFilter filter = factory.createFilter(nOutputFilterId);
        try {
            // Export runs on the calling thread before the worker exists, so write failures
            // surface here and stop the save.
            filter.export(outputTarget);
        } catch (IOException e) {
            // check if it's read-only.
            LocaleResourceBundle bundle = null;
            try {
                // The message bundle is loaded with the class loader of com.tf.io.XFile, resolved
                // once and kept in xFileClassCache.
                bundle = LocaleResourceBundle.getBundle("com.tf.io.resources.XFileResource",
                        LocaleManager.getCurrentLocale(), (xFileClassCache == null
                                ? (xFileClassCache = loadClass("com.tf.io.XFile"))
                                : xFileClassCache).getClassLoader());
            } catch (MissingResourceException e1) {
                e1.printStackTrace();
            }
            // English fallback text used when the resource bundle cannot be found.
            String noWritePermission = "no write permission";
            if (bundle != null)
                noWritePermission = bundle.getString("IDS_NO_WRITE_PERMISSION");

            // Only an exact match of the localized message counts as read-only; it shows a warning
            // and reopens Save As. Any other IOException shows its message and returns.
            if (noWritePermission.equals(e.getLocalizedMessage())) {

                // it's read only!
                String message = UiResources.getMessage(68);
                MessageBox.showWarning((Component) frame, message, frame.getApplicationName(), 0);

                SaveAsAction.INSTANCE.actionPerformed(null);
                return;
            }
            // Falls back to toString when the exception has no localized message.
            String errorMessage = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
            MessageBox.showWarning((Component) frame, errorMessage, frame.getApplicationName(), 0);
            return;
        }

        SaveWorker worker = new SaveWorker(frame, filter, outputTarget, bSilently);
        // When bThread is true the worker is started; otherwise run() executes directly on the
        // current thread.
        if (bThread) {
            worker.start();
        } else {
            worker.run();
        }
    }

    /**
     * 파일 포맷에 따른 저장 옵션창을 띄움
     * 
     * @param nOutputFilterId
     *            필터 포맷
     * @param book
     *            문서
     * @param frame
     *            부모 윈도우
     */
    private static int askSaveOptions(int nOutputFilterId, CalcBook book, CalcViewFrame frame) {
        // Returns 0 to proceed, or the user's answer from a prompt: for filter id 2 or 3 with
        // several sheets, the choice dialog's answer; for filter id 1, or 2 and 3 with one sheet,
        // a yes/no/cancel answer when any sheet has content.
        String message;

        switch (nOutputFilterId) {
            case 2:
            case 3:
                // A two-sheet book saved with filter id 3 returns here with the choice dialog's
                // answer and never reaches the content check.
                boolean multipleSheet = book.getSheetCount() > 1;

                if (multipleSheet) {
                    message = UiResources.getMessage(48);
                    return MessageBox.askChoice((Component) frame, message,
                            frame.getApplicationName(), 1);

                }
                // falls through to the data check
            case 1:
                // A single-sheet book with filter id 2 or 3 joins filter id 1 here; an empty book
                // produces no prompt.
                boolean hasDataItems = hasDataItems(book);
                if (hasDataItems) {

                    message = FilterMessages
                            .getFilterMessage("ID_FILTER_MSG_SAVE_XML");

                    return MessageBox.askYesNoCancel((Component) frame, message,
                            frame.getApplicationName(), 0, 3);
                }
                break;
            default:
                break;
        }

        // Every other filter id, and any book without content, proceeds without prompting.
        return 0;
    }
    /**
     * Lazily filled by the export error path on first need.
     */
    static Class xFileClassCache;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an Error, so callers need not declare
            // it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
