package com.tf.calc;

import com.tf.calc.action.SaveAction;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BookDocument;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.common.dlgs.RecoverDialog;
import com.tf.common.manager.DocumentManager;
import com.tf.common.manager.HelpManager;
import com.tf.common.util.StringUtils;
import com.tf.io.XFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * This class auto-saves the files when the auto-save timer is triggered.
 */
public class AutoSaver implements ActionListener {
    
    /** a parent view. */
    private CalcSheetView view;
    /** the list which contains pending files */
    private static ArrayList pendingFiles = new ArrayList();
    /** a save directory */
    private static String saveDirectory = HelpManager.getInstance().getAutoSaveDirectory();
    /** a document manager */
    private DocumentManager documentManager;
    /** the CBF extention */
    public static final String CBF_EXT = ".cbf";
    /** the XLS extention */
    public static final String XLS_EXT = ".xls";
    
    /**
     * Constructor
     */
    public AutoSaver(CalcSheetView view) {
        // The view supplies both the book document that names the file and the sheet that is
        // written.
        this.view = view;
    }
    
    /**
     * Sets a document manager to this auto-saver.
     * 
     * @param p_docManager A document manager.
     */
    public void setDocumentManager(DocumentManager p_docManager) {
        documentManager = p_docManager;
    }
    
    /**
     * Returns a document manager.
     * 
     * @return A document manager.
     */
    public DocumentManager getDocumentManager() {
        return documentManager;
    }
    
    /**
     * Runs auto-saving.
     */
    public void actionPerformed(ActionEvent e) {
        // Timer-driven saves always show the progress bar and write the CBF format.
        saveFile(true, true);
    }
    
    /**
     * Save the current file.
     * 
     * @param p_useBar    Can the progress bar be used?
     * @param p_isCbfMode Does it save as the CBF extention?
     * @return The saving path or null.
     */
    public final String saveFile(boolean p_useBar, boolean p_isCbfMode) {
        // Returns null without writing anything while regular auto-save is switched off, so
        // callers must allow for a null path.
        if (CalcPreferences.isRegularAutoSave() == false) { // We support an option to auto-save files or not. If the option
            return null;                                    // is unchecked, it auto-saving is not executed.
        }
        
        // The path depends only on the document's file name, so two open books with the same name
        // in different folders share one auto-save file.
        final String path = buildSavePath(p_isCbfMode, view.getBookDocument());
        
        FileOutputTarget target = new FileOutputTarget(view, path);
        
        SaveAction.saveWithFilter(view.getFrame(), target, 0, true, p_useBar);
        
        return path;
    }
    
    /**
     * Returns a saving path.
     * 
     * @param p_isCbfMode Does it save as the CBF extention?
     * @param view        A parent view.
     * @return A saving path in the auto-save directory.
     */
    public static String buildSavePath(boolean p_isCbfMode, BookDocument view) {
        String path = view.getProperty("String Path", null);
        // A URL-encoded path is decoded first, e.g. "My%20Book.xls" becomes "My Book.xls". If
        // decoding fails, the encoded text is kept.
        if (StringUtils.isUrlEncoded(path)) {
            try {
                path = URLDecoder.decode(path, "utf8");
            } catch (UnsupportedEncodingException ueex) {
                ueex.printStackTrace();
            }
        }
        String filename = ViewUtils.getFileName(path);
        // The extension is replaced, e.g. "Report.xls" in CBF mode gives "Report.cbf".
        filename = ViewUtils.removeExtension(filename) + (p_isCbfMode ? CBF_EXT : XLS_EXT);
        // saveDirectory is read once when the class loads, so later changes to the auto-save
        // directory are not seen here.
        path = saveDirectory+System.getProperty("file.separator")+filename;
        
        return path;
    }
    
    /**
     * Discards the auto-saved file.
     */
    public void discardSaved() {
        XFile file = getSaveFile();
        if (file != null) {
            file.delete();
        }
    }
    
    /**
     * Returns the file that is currently auto-saved.
     * 
     * @return The file that is currently auto-saved.
     */
    public XFile getSaveFile() {
        // Always builds the ".cbf" name, the form that timer-driven saves write.
        String path = view.getBookDocument().getProperty("String Path", null);
        if (StringUtils.isUrlEncoded(path)) {
            try {
                path = URLDecoder.decode(path, "utf8");
            } catch (UnsupportedEncodingException ueex) {
                ueex.printStackTrace();
            }
        }
        path = ViewUtils.getFileName(path);
        path = ViewUtils.removeExtension(path) + CBF_EXT;
        path = saveDirectory+System.getProperty("file.separator")+path;
        
        return new XFile(path);
    }
    
    /**
     * Tries to recover previously saved files.
     * 
     * @param parent
     * @return recovery result
     */
    public static boolean recoverFiles(Calc parent) {
        File fdir = new File(saveDirectory);
        
        // Searches files that end with .cbf
        File[] files = fdir.listFiles();
        if (files == null) {
            return true;
        }
        List result = new ArrayList();
        // Only regular files ending in ".cbf" are offered. Subdirectories and other files are
        // skipped.
        for (int i=0; i < files.length; i++) {
            File f = files[i];
            
            if (f.isFile() && f.getName().endsWith(CBF_EXT)) {
                result.add(f);
            }
        }
        
        int size = result.size();
        // With nothing to recover, no dialog is shown. The method returns true on every path.
        if (size <= 0) {
            return true;
        }
        
        // List up the file names
        String[] names = new String[size];
        for (int i=0; i < names.length; i++) {
            // Files from listFiles carry the directory in their path, so these names are full
            // paths that openPendingFile can open directly.
            names[i] = result.get(i).toString();
        }
        
        // Shows the recover dialog.
        RecoverDialog dlg = new RecoverDialog(parent);
        dlg.setLocationRelativeTo(parent);
        dlg.setFileNames(names);
        dlg.setOpenListener(new RecoverDialogListener(dlg));
        dlg.pack();
        // Positioned again after pack, so centering uses the packed size rather than the initial
        // one.
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
        
        return true;
    }
    
    /**
     * Opens the first file which is contained in the pendingFiles.
     */
    public static void openPendingFile() {
        if (pendingFiles.size() <= 0) {
            return;
        }
        
        // First in, first out: each call opens and removes one queued path, leaving the rest for
        // later calls.
        String path = pendingFiles.get(0).toString();
        HelpManager.getInstance().openDocument("CALC_EDITOR", path);
        
        pendingFiles.remove(0);
    }
    
    /**
     * @return Returns the pendingFiles.
     */
    static ArrayList getPendingFiles() {
        // Returns the live shared list, not a copy. RecoverDialogListener appends to it directly.
        return pendingFiles;
    }
 }
