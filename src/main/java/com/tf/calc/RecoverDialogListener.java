package com.tf.calc;

import com.tf.common.dlgs.RecoverDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The action listener for the recover dialog. */
class RecoverDialogListener implements ActionListener {
    private final RecoverDialog dialog;

    RecoverDialogListener(RecoverDialog dialog) {
        this.dialog = dialog;
    }

    /**  It will be invoked if the user select a file to open. */
    public void actionPerformed(ActionEvent e) {
        dialog.dispose();

        // Registers to open the files later.
        String[] files = dialog.getSelectedFiles();
        for (int i=0; i < files.length; i++) {
            String file = files[i];
            // Every selected path is queued, but only the first is opened now. The rest stay in
            // the shared pending list.
            AutoSaver.getPendingFiles().add(file);
        }

        // Opens the first file.
        AutoSaver.openPendingFile();
    }
}
