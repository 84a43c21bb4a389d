/*
 * Previews the active workbook as HTML. It saves the book view through SaveAction into a fresh
 * temporary .htm file with the HTML-preview flag set, opens the result with the system handler,
 * and marks the file and its companion .files directory for deletion at JVM exit. I/O failures are
 * swallowed, with a stack trace only when debug flags are on.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.common.debug.DebugFlags;
import com.tf.common.util.TFSystemUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

public class HTMLPreviewAction extends AbstractCalcAction {

    public static final String ACTION_ID = "HTMLPreviewAction";

    public static final HTMLPreviewAction INSTANCE = new HTMLPreviewAction(new ActionBinding[] {
            CalcViewPasteAction.INSTANCE, CalcViewSelectAllAction.INSTANCE, });

    public HTMLPreviewAction(ActionBinding[] bindings) {
        super(ACTION_ID, bindings);
    }

    public void actionPerformed(ActionEvent evt) {

        CalcWindow calcFrame = (CalcWindow)CalcViewRegistry.getActiveFrame();
        
        if (calcFrame != null) {
                
            try {
                // temporary file
                File file = File.createTempFile("tmp_", ".htm");                              

                FileOutputTarget output = new FileOutputTarget(calcFrame.getBookView(), file.getPath());
                output.setHtmlPreview(true);

                // The save writes to the temp path held by FileOutputTarget; the other arguments
                // choose the filter and options passed to saveWithFilter.
                SaveAction.saveWithFilter(calcFrame, output, 4, true, false);

                // the html(*.htm) file name without .htm
                String onlyName = ViewUtils.getBaseName(file.getName());
                String parentPath = ViewUtils.getParentDir(file.getPath());
                
                
                // Open the generated file
                TFSystemUtil.openFile(file.getCanonicalPath() );
                
                // Delete the extra files for html.
                File subDir = new File(parentPath + '/' + onlyName + ".files");
                // Companion files are looked for in a sibling directory named from the temp file's
                // base name plus .files. If that directory is absent, only the .htm file is
                // scheduled for cleanup.
                if (subDir.exists()) {
                    File[] flsubDir = subDir.listFiles();

                    // deleteOnExit postpones removal until the JVM shuts down, so the preview
                    // files stay on disk while the opened document may still need them.
                    for (int i = 0; i < flsubDir.length; ++i) {
                        flsubDir[i].deleteOnExit();
                    }

                    subDir.deleteOnExit();
                }

                // delete
                file.deleteOnExit();

            } catch (IOException ioex) {
                // Any IOException from creating, saving or opening ends the preview quietly unless
                // debugging is enabled.
                if (DebugFlags.enabled) {
                    ioex.printStackTrace();
                }
            }              
        }        
    }

    protected String getIconPath() {
        return null;
    }

    protected String getDescription() {
        return null;
    }

    protected String getToolTip() {
        return null;
    }

    protected String getMenuText() {
        return UiResources.getMenuItem(107);
    }

    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE_HTMLPREVIEW").charAt(0);
    }
}
