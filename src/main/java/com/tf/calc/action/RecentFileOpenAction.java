/*
 * Opens a file picked from the recent-file list, taking its path from the event's action command.
 * A path that CVOpenAction treats as a directory entry is passed on by file name to CVOpenAction's
 * directory handling. For any other path, the folder part is stored as the application's
 * RecentDirectory property. A missing file produces a warning, and a file CVOpenAction rejects is
 * ignored. An openable file is loaded either in this window or through HelpManager, depending on
 * whether the window accepts document loads.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewApplication;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.action.CVOpenAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.util.ViewUtils;
import com.tf.common.control.MessageBox;
import com.tf.common.manager.DocumentLoadable;
import com.tf.common.manager.HelpManager;
import com.tf.xcom.ccutil.MessageFormatter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Action for calc:file:recentFileOpen.
 * The action command holds the path of the file to open.
 */
public class RecentFileOpenAction extends AbstractCalcAction{

    public static final String className = "RecentFileOpenAction";
    public static final RecentFileOpenAction instance = new RecentFileOpenAction(new ActionBinding[]{CalcViewPasteAction.instance});

    /**
     * The constructor is private, so the static instance is the only one.
     */
    private RecentFileOpenAction(ActionBinding[] ab){
        super(className, ab);
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWindow = (CalcWindow)CalcViewRegistry.getActiveFrame();
        if (calcWindow == null) {
            return;
        }
        String path = e.getActionCommand();
        String fileName = ViewUtils.getFileName(path);

        CalcViewApplication app = calcWindow.getApplication();
        if (CVOpenAction.isDirectoryEntry(path, app)) {
            CVOpenAction.openDirectoryEntry(fileName, app);
        } else {
            // Keeps the path text before the last occurrence of the file name. For "/docs/a.xls"
            // with file name "a.xls" this is "/docs/".
            String recentDir = path.substring(0, path.lastIndexOf(fileName));
            // This is stored before the existence check, so a recent entry whose file is gone
            // still updates RecentDirectory.
            calcWindow.getApplication().setProperty("RecentDirectory", recentDir);
            if (!new File(path).exists()) { 
                // The path is formatted into message 65. The warning is shown over the window with
                // the application name as its title and 2 as its type.
                String message = MessageFormatter.format(UiResources.getMessage(65), path);
                MessageBox.showWarning((Component) calcWindow, message, calcWindow.getApplicationName(), 2);
                return;
            }

            // A file CVOpenAction does not accept is skipped without a message.
            if(!CVOpenAction.isOpenableFile(path)) {
                return;
            }
            // A window that does not implement DocumentLoadable always opens the file itself. Only
            // a DocumentLoadable window that refuses loads hands the path to HelpManager with its
            // application ID.
            if (calcWindow instanceof DocumentLoadable) {
                if (((DocumentLoadable) calcWindow).isDocumentLoadable()) {
                    CVOpenAction.instance.openFile(calcWindow, path);
                } else {
                    HelpManager.getInstance().openDocument(calcWindow.getApplicationID(), path);
                }
            } else {
                CVOpenAction.instance.openFile(calcWindow, path);
            }
        }
    }

    /** {@inheritDoc} */
    protected String getIconPath() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getLabel() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getAcceleratorText() {
        return null;
    }
}
