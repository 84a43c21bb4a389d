/*
 * Runs Save As. It can first warn about unsupported features, then prepares a file dialog with a
 * title, the allowed formats, a suggested file name and a starting directory. actionPerformed
 * derives a FORMAT_* selector from the event source or the document state; that selector picks the
 * filter set from createFilterSet and shapes the suggested name. performSave shows the dialog and
 * rejects a target that is already open, unless it is the document's own file. The chosen file
 * then goes to PDF printing, an ExportRunner or SaveAction.saveWithFilter. SaveAction calls in
 * with a null event, which yields FORMAT_NORMAL or FORMAT_EXCEL.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.CalcPreferences;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.action.CVPrintAction;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.FilterMessages;
import com.tf.calcview.util.CommandEvent;
import com.tf.calcview.util.ExportFlags;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.BookDocument;
import com.tf.calcview.view.PrintSettings;
import com.tf.ccdoc.ExportableAction;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.common.control.AppletFileDialogFactory;
import com.tf.common.control.FileDialog;
import com.tf.common.control.FileDialogFactory;
import com.tf.common.control.MessageBox;
import com.tf.common.dlgs.ChoiceDialog;
import com.tf.common.filter.ExportRunner;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.util.LocaleResourceBundle;
import com.tf.common.util.Platform;
import com.tf.common.util.StringUtils;
import com.tf.xcom.ccutil.MessageFormatter;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Vector;

public class SaveAsAction extends AbstractCalcAction implements ExportableAction {

    /**
     * Selectors for createFilterSet and for the suggested-name rules in actionPerformed.
     */
    public final static byte FORMAT_NORMAL = 0;

    public final static byte FORMAT_EXCEL = 1;

    public final static byte FORMAT_PDF = 2;

    public final static byte FORMAT_HTML = 3;

    /**
     * Suffix that replaces the current extension when suggesting a PDF file name.
     */
    private final String PDF_EXTENSION = ".pdf";

    public static final String ACTION_NAME = "SaveAsAction";

    /**
     * Shared instance bound to the copy, paste and select-all actions.
     */
    public static final SaveAsAction INSTANCE = new SaveAsAction(new ActionBinding[]
    { CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CalcViewSelectAllAction.INSTANCE });

    public SaveAsAction(ActionBinding[] d) {
        super(ACTION_NAME, d);
    }

    public void actionPerformed(ActionEvent e) {
        CalcWindow xlsWnd = (CalcWindow) CalcViewRegistry.getActiveFrame();
        BaseBookView bookView = xlsWnd.getBookView();

        Vector unsupportedList = xlsWnd.getBookView().getBookDocument()
                .getVectorOption("unsupported vector");
        if (unsupportedList != null && unsupportedList.size() > 0) {
            // The dialog lists one message per unsupported feature; a result of 1 abandons Save
            // As, and any other result continues.
            int ret = ChoiceDialog.showChoice(bookView, getFilterMessages(unsupportedList));
            if (ret == 1) {
                return;
            }
        }
        String title = UiResources.getMenuItem(4);
        // A null event, as sent by SaveAction, keeps the default title.
        if (e != null && e.getSource() == SaveAsPDFAction.INSTANCE) {
            title = UiResources.getMenuItem(98);
        }

        FileDialog fileDialog = FileDialogFactory.createFileDialog(bookView, title,
                1);

        // Precedence is a PDF source, then an HTML source, then the document's autofill axis of 2;
        // otherwise the selector stays FORMAT_NORMAL.
        byte filterType = FORMAT_NORMAL;
        if (e != null && e.getSource() == SaveAsPDFAction.INSTANCE) {
            filterType = FORMAT_PDF;
        } else if (e != null && e.getSource() == SaveAsHTMLAction.INSTANCE) {
            filterType = FORMAT_HTML;
        } else if (xlsWnd.getDocument2().getAutoFillAxis() == 2) {
            filterType = FORMAT_EXCEL;
        }
        ExportFlags filterFlags = createFilterSet(filterType);

        BookDocument doc = xlsWnd.getBookView().getBookDocument();

        int nFilter;
        if (filterType == FORMAT_HTML) {
            // HTML always preselects filter id 4; other formats preselect the document's stored
            // filter id, which defaults to 0.
            nFilter = 4;
        } else {
            nFilter = doc.getIntOption("int FilterID", 0);
        }
        int filterCode = ExportFlags.getExportCode(nFilter);
        // Sets the full filter list plus the entry matching the current filter code, so the dialog
        // opens on the document's current format.
        fileDialog.setFilterList(filterFlags.getFlags(), filterFlags.getFlagsFor(filterCode));
        String filePath = doc.getStringOption("String Path", null);
        if (StringUtils.isEncoded(filePath)) {
            try {
                // An encoded path is decoded as UTF-8; if decoding fails, the encoded form stays
                // in use.
                filePath = URLDecoder.decode(filePath, "utf8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        String fileName = ViewUtils.getFileName(filePath);
        // A .cbf file is suggested under its base name with ".xls", and its directory is not
        // reused.
        boolean cbf = fileName.toLowerCase(Locale.US).endsWith(".cbf");
        if (cbf) {
            fileName = ViewUtils.getBaseName(fileName) + ".xls";
        }
        if (filterType == FORMAT_PDF) {
            int extPosition = fileName.lastIndexOf(".");
            if (extPosition == -1)
                extPosition = fileName.length();
            // Replaces everything after the last dot, so "budget.xls" becomes "budget.pdf", and a
            // name without a dot such as "notes" becomes "notes.pdf".
            fileName = fileName.substring(0, extPosition) + PDF_EXTENSION;
        }

        if (filterType == FORMAT_HTML) {
            // HTML always takes the base name plus ".htm".
            fileName = ViewUtils.getBaseName(fileName) + ".htm";
        }

        fileDialog.setFile(fileName);

        String defaultDirectory = cbf ? null : ViewUtils.getDirectoryPart(filePath);
        // With no usable directory from the current path, the dialog starts in the
        // preference-defined location.
        if (defaultDirectory == null || defaultDirectory.equals(""))
        {
            defaultDirectory = CalcPreferences.getDefaultFileLocation();
        }
        fileDialog.setDefaultDirectory(defaultDirectory);

        performSave(xlsWnd, fileDialog, filterFlags);
    }

    /**
     * Each vector entry must be an Integer; the result holds one message per entry in the same
     * order, each ending with a period.
     */
    private String[] getFilterMessages(Vector v) {
        String[] filterMsgs = new String[v.size()];

        for (int i = 0; i < filterMsgs.length; i++) {
            switch (((Integer) v.get(i)).intValue()) {
                case 0:
                    filterMsgs[i] = FilterMessages
                            .getFilterMessage("ID_FILTER_MSG_HEADER_FOOTER_PICTURE");
                    break;
                case 10:
                    filterMsgs[i] = FilterMessages
                            .getFilterMessage("ID_FILTER_MSG_CUSTOM_VIEW");
                    break;
                case 20:
                    filterMsgs[i] = FilterMessages.getFilterMessage("ID_FILTER_MSG_CF");
                    break;
                case 21:
                    filterMsgs[i] = FilterMessages
                            .getFilterMessage("ID_FILTER_MSG_STYLE");
                    break;
                case 22:
                    filterMsgs[i] = FilterMessages
                            .getFilterMessage("ID_FILTER_MSG_PHONETIC_GUIDE");
                    break;
                case 23:
                    filterMsgs[i] = FilterMessages
                            .getFilterMessage("ID_FILTER_MSG_BACKGROUND");
                    break;
                case 30:
                    filterMsgs[i] = FilterMessages
                            .getFilterMessage("ID_FILTER_MSG_SHARE_WORKBOOK");
                    break;
                case 31:
                    filterMsgs[i] = FilterMessages
                            .getFilterMessage("ID_FILTER_MSG_SCENARIO");
                    break;
                case 32:
                    filterMsgs[i] = FilterMessages.getFilterMessage("ID_FILTER_MSG_MACRO");
                    break;
                case 41:
                    filterMsgs[i] = FilterMessages
                            .getFilterMessage("ID_FILTER_MSG_AUTOFILTER");
                    break;
                case 42:
                    filterMsgs[i] = FilterMessages.getFilterMessage("ID_FILTER_MSG_GUTS");
                    break;
                case 43:
                    filterMsgs[i] = FilterMessages
                            .getFilterMessage("ID_FILTER_MSG_DATA_VALIDATION");
                    break;
                case 44:
                    filterMsgs[i] = FilterMessages.getFilterMessage("ID_FILTER_MSG_TABLE");
                    break;
                case 45:
                    filterMsgs[i] = FilterMessages
                            .getFilterMessage("ID_FILTER_MSG_DATA_CONSOLIDATION");
                    break;
                case 46:
                    filterMsgs[i] = FilterMessages
                            .getFilterMessage("ID_FILTER_MSG_PIVOT_TABLE");
                    break;
            }
            filterMsgs[i] = filterMsgs[i] + ".";
        }
        return filterMsgs;
    }

    public void performSave(CalcWindow parentFrame, FileDialog fileDlg, ExportFlags filterFlags) {
        boolean bCancelled = false;
        fileDlg.setVisible(true);
        // A result of 1 counts as cancel; any pending command is cancelled so it does not continue
        // with no file chosen.
        if (fileDlg.getResult() == 1)
            bCancelled = true;
        if (bCancelled) {
            if (CommandEvent.currentCommand != null)
                CommandEvent.currentCommand.cancel();
            return;
        }

        // Without both a file name and a directory the method returns silently.
        if ((fileDlg.getFile() != null) && (fileDlg.getDirectory() != null)) {
            // The dialog's selected filter is mapped back to a filter type and then to a format
            // id; ids 6 and 7 take the special branches below.
            int filterType = filterFlags.getFilterForType(fileDlg.getSelectedFilter());
            filterType = ExportFlags.getFormatType(filterType);

            // Remembers the chosen directory in the application's "RecentDirectory" property.
            parentFrame.getApplication().setProperty("RecentDirectory",
                    fileDlg.getDirectory());
            String filePath = fileDlg.getDirectory() + fileDlg.getFile();

            String currentFilePath = ViewUtils.getFileName(filePath);

            String path = parentFrame.getBookView().getBookDocument().getStringOption("String Path",
                    null);
            String popupFileName = ViewUtils.getFileName(path);
            // Only the file names returned by getFileName are compared, for the chosen path and
            // the document's current path.
            boolean popupSelected = (popupFileName != null)
                    && (currentFilePath.equals(popupFileName));

            if (popupSelected) {
                // Saving over the document's own file name backs up the old file first.
                SaveAction.backupOldFile(parentFrame.getBook(), filePath);
            }

            // The message bundle is loaded with UiResources' class loader, resolved once and
            // cached in resourceClassCache.
            LocaleResourceBundle uiResources = LocaleResourceBundle.getBundle(
                    "com.tf.calc.resources.Resource", LocaleManager.getCurrentLocale(),
                    (resourceClassCache == null
                            ? (resourceClassCache = loadClass("com.tf.calc.ui.UiResources"))
                            : resourceClassCache).getClassLoader());

            // Checked by file name alone; a match refuses the save unless the name is the
            // document's own file.
            boolean fileOpened = parentFrame.getApplication().isFileOpen(currentFilePath);

            if (fileOpened && !popupSelected) {
                // this file is already opened.

                String msg = MessageFormatter.format(uiResources.getString("IDSM_MESSAGE_SAVEAS_OPENED_FILENAME"), currentFilePath);//$NON-NLS-1$
                MessageBox.showWarning((Component) parentFrame, msg);

                return;
            } else {
                switch (filterType) {
                    case 6: {
                        // ### When it's PDF, Delegate to PDF Action.
                        SaveAsPDFAction.INSTANCE.putValue("filePath", filePath);
                        BaseBookView baseView = CalcViewRegistry.getActiveFrame()
                                .getBookView();
                        if (baseView.canPrint(false)) {
                            CVPrintAction.printView(baseView, true, null, null, null,
                                    1, true, false);
                        }
                        break;
                    }

                    case 7: {
                        boolean applet = ViewUtils.isRemote(filePath);
                        Window owner = null;
                        // For a remote path an owner window is obtained and released once the
                        // export has run.
                        if (applet) {
                            owner = AppletFileDialogFactory.getOwnerWindow(parentFrame
                                    .getBookView());
                        }

                        PrintSettings ps = new PrintSettings();
                        // This format is written by an ExportRunner with fresh print settings, not
                        // by an export filter.
                        ExportRunner exRunner = new ExportRunner(filePath, ps);
                        exRunner.run((Component) parentFrame);

                        if (owner != null) {
                            AppletFileDialogFactory.releaseWindow(owner);
                        }

                        break;
                    }
                    default:
                        // Every other format goes through the shared filter save, threaded and not
                        // silent.
                        SaveAction.saveWithFilter(parentFrame, new FileOutputTarget(parentFrame
                                .getBookView(), filePath), filterType, false, true);

                }
            }
        }
    }

    /**
     * The PDF selector adds none of the spreadsheet or text formats; FORMAT_EXCEL standalone gives
     * XLS, CSV, XLT and TXT, and FORMAT_NORMAL also adds XML and HTML.
     */
    public ExportFlags createFilterSet(byte filterType) {
        boolean applet = !Platform.isStandalone();

        ExportFlags flags = new ExportFlags();
        if (filterType != FORMAT_PDF) {
            flags.addFlag(ExportFlags.XLS_FLAG);
            flags.addFlag(ExportFlags.CSV_FLAG);
            flags.addFlag(ExportFlags.XLT_FLAG);
            flags.addFlag(ExportFlags.TXT_FLAG);
            if (filterType != FORMAT_EXCEL) {
                flags.addFlag(ExportFlags.XML_FLAG);
            }

            if (filterType != FORMAT_EXCEL) {
                flags.addFlag(ExportFlags.HTML_FLAG);
            }
        }

        // The PDF entry is added only when not running standalone, whatever the selector.
        if (applet) {
            flags.addFlag(ExportFlags.PDF_FLAG);
        }

        return flags;
    }

    protected String getIconPath() {
        return null;
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(15);
    }

    protected String getMenuLabel() {
        return UiResources.getMenuItem(4);
    }

    protected String getShortDescription() {
        return null;
    }

    protected int getMnemonicKey() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE_SAVEAS").charAt(0);
    }

    /*
     * Methods not with key for static binding
     */
    public boolean isAlwaysEnabled() {
        return true;
    }
    static Class resourceClassCache;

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
