package com.tf.calc.edit;

import com.tf.calc.ui.UiResources;
import com.tf.calcedit.edit.EditCommand;
import com.tf.calcedit.edit.IEditContext;
import com.tf.calcedit.edit.PasteFailedException;
import com.tf.calcedit.edit.PasteSpecialAction;
import com.tf.calcedit.exception.EditWarningException;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.edit.CVShapeTransfer;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.common.debug.DebugFlags;

import java.awt.datatransfer.Transferable;

/**
 * Paste special. level steps through clipboard formats in a fixed order: selection data below 1,
 * HTML below 21, data flavor below 31, shapes below 41, images below 42. A failed command's level
 * makes the next load skip the formats already tried.
 */
public class PasteSpecialEdit extends PasteSpecialAction
{
    public PasteSpecialEdit()
    {
    }

    /**
     * Load data from the clipboard.
     */
    protected void loadClipboard()
    {
        try {
            CVEditTransfer inputData = CVClipboard.instance.getEditTransfer();

            // Selection data is used only while level is below 1. In that case command stays null,
            // so paste() builds it from the copy data.
            if (level < 1
                && command == null
                && inputData != null
                && inputData instanceof CVSelectionEdit
                && ((CVSelectionEdit) inputData).getCopyData() != null)
            {
                // Selection data is pasted by the command created in paste().
            } else {
                Transferable trans = CVClipboard.instance.getTransferable();
                if (trans != null) {
                    if (level < 21
                        && trans.isDataFlavorSupported(CVEditTransfer.HTML_FLAVOR))
                    {
                        // HTML paste
                        command = new HtmlPasteEdit(trans);
                    } else if (
                        level < 31
                        && trans.isDataFlavorSupported(CVEditTransfer.DATA_FLAVOR))
                    {
                        command = new PasteDataCommand(trans);
                    } else if (
                        level < 41
                        && inputData != null
                        && inputData instanceof CVShapeTransfer
                        && ((CVShapeTransfer) inputData).getShapeData() != null)
                    {
                        // Shape copy
                        command = new RangeShapeCopyEdit(
                            ((CVShapeTransfer) inputData).getShapeData());
                    } else if (
                        level < 42
                        && trans.isDataFlavorSupported(CVEditTransfer.IMAGE_FLAVOR))
                    {
                        // Image paste
                        command = new RangeImagePasteEdit(trans);
                    } else
                    {
                        pasteable = false;
                    }
                } else {
                    pasteable = false;
                }
            }
        } catch (Exception e) {
        	// This trace is always printed, unlike the debug-guarded output in paste().
        	e.printStackTrace();
            pasteable = false;
        }
    }

    /**
     * Create a paste command.
     * @return the command; throws PasteFailedException if it could not be created.
     */
    protected EditCommand createPasteCommand(
        IEditContext context,
        CVSelectionCopyData inputData)
    {
        RangePasteAction r = null;

        // Mode 1 pasted back into the same source becomes a SelectionCopyEdit. From any other
        // source, the copy data's mode is reset to 0 before a command is chosen.
        if (inputData.getMode() == 1) {
            if (inputData.getSource() == context.getSource()) {
                return new SelectionCopyEdit(inputData);
            }else{
                inputData.setMode(0);
            }
        }

        CcDocumentRowRange[] pasteRanges =
            (CcDocumentRowRange[]) context.get("ranges");

        try {
            switch(inputData.getCopyType())
            {
            case 2:
            case 4:
            case 6:
            case 7:
                return new RangeEditCommand(inputData);
            case 3:
            case 5:
            case 8:
                // These copy types need ShiftCellsCommand only when there is more than one paste
                // range. A single range falls through to PasteCommand.
                if (pasteRanges.length > 1) {
                    return new ShiftCellsCommand(inputData);
                }
                // fall through
            default:
            	r = new PasteCommand(inputData);
            	break;
            }
        } catch (Exception e) {
            // If command construction throws, the clipboard is marked not pasteable and the
            // failure is reported to the caller.
            pasteable = false;
            throw new PasteFailedException(e);
        }

        return r;
    }

    /**
     * paste
     */
    public void paste(IEditContext context)
    {
        // Get the command for the selection copy.
        if (pasteable && command == null) {
            // The cast relies on loadClipboard having left command null only in its selection
            // branch.
            CVSelectionCopyData inputData =
                ((CVSelectionEdit) CVClipboard.instance.getEditTransfer()).getCopyData();
            command = createPasteCommand(context, inputData);
        }

        try {
            command.execute(context);
        } catch (Exception e) {
            if (DebugFlags.enabled) {
                if (e.getMessage() != null && e.getMessage().length() > 0) {
                    System.err.println(e.getMessage());
                } else {
                    e.printStackTrace();
                }
            }

            // On a warning the user is asked. Confirming undoes the paste and returns. Declining
            // reruns the command with warnings ignored, and returns if that succeeds; otherwise it
            // falls through to the reload and retry below.
            if (e instanceof EditWarningException) {
                if (UiResources.confirm(28)) {
                    command.getUndoableEdit().undo();
                    return;
                } else {
                    try {
                        context.setIgnoreWarnings(true);
                        command.execute(context);
                        return;
                    } catch (EditWarningException ec) {
                        if (DebugFlags.enabled) {
                            ec.printStackTrace();
                        }
                    }
                }
            }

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
