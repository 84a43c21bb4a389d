/*
 * Replaces a failed paste command with a new one built from the clipboard. paste runs the
 * inherited command; on any exception it saves that command's level and calls loadClipboard to
 * pick a replacement. It then calls itself again while pasteable stays true, and otherwise throws
 * PasteFailedException wrapping the error. loadClipboard prefers shape data, unless the current
 * command is already a ShapeCopyEdit, and then an image when level is below 1.
 */
package com.tf.calc.edit;

import com.tf.calcedit.edit.IEditContext;
import com.tf.calcedit.edit.PasteAction;
import com.tf.calcedit.edit.PasteFailedException;
import com.tf.calcedit.exception.ClipboardException;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVShapeTransfer;

import java.awt.datatransfer.Transferable;

public class ClipboardPasteEdit extends PasteAction
{
    public ClipboardPasteEdit()
    {
    }

    /**
     * Load data from the clipboard.
     */
    protected void loadClipboard()
    {
        try {
            CVEditTransfer inputData = CVClipboard.instance.getEditTransfer();
            // The instanceof ShapeCopyEdit test keeps a failed shape paste from being rebuilt as
            // another shape paste on retry.
            if (!(command instanceof ShapeCopyEdit) &&
                inputData != null &&
                inputData instanceof CVShapeTransfer &&
                ((CVShapeTransfer)inputData).getShapeData() != null) {
                command = new ShapeCopyEdit(((CVShapeTransfer)inputData).getShapeData());
                return;
            }
            Transferable trans = CVClipboard.instance.getTransferable();
            if (trans != null) {
                if (level < 1 &&
                    trans.isDataFlavorSupported(CVEditTransfer.IMAGE_FLAVOR)) {
                    command = new ImagePasteEdit(trans);
                }
                else {
                    pasteable = false;
                }
            } else {
                pasteable = false;
            }

        } catch (ClipboardException e) {
            // A clipboard read failure counts as nothing to paste, so paste throws rather than
            // retries.
            pasteable = false;
        }
    }

    /**
     * paste
     *
     */
    public void paste(IEditContext context)
    {
    	try{
	        command.execute(context);
    	} catch( Exception e)
    	{
	        // If the paste failed then load the data from the clipboard again
	        // and retry the paste.
	        level = command.getLevel();
	        loadClipboard();
	        if (pasteable) {
	            paste(context);
	        } else {
	            throw new PasteFailedException(e);
	        }
    	}
    }
}
