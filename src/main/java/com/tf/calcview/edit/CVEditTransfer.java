package com.tf.calcview.edit;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Content put on the clipboard by a copy, a cut or a format painting. Inside the program it is
 * handed over as itself; a copy or cut (mode 0 or 1) also offers its export flavors (text,
 * HTML) to other programs.
 */
public abstract class CVEditTransfer implements Transferable {

	/** Plain text: the cells as tab separated lines. */
	public static final DataFlavor DATA_FLAVOR = TransferFlavors.TEXT;

	public static final DataFlavor HTML_FLAVOR = TransferFlavors.HTML;

	public static final DataFlavor IMAGE_FLAVOR = TransferFlavors.IMAGE;

	/** The copied data whose mode and type this transfer reports. */
	public abstract EditData getDelegate();

	/** 0 copy, 1 cut, 2 format painting once, 3 format painting that stays on. */
	public int getMode() {
		EditData data = getDelegate();
		return data != null ? data.getMode() : -1;
	}

	/** The kind of transfer, the same value as {@link #getMode()}. */
	public int getType() {
		return getMode();
	}

	/** True when other programs may read this transfer from the system clipboard. */
	public boolean isExportable() {
		int mode = getMode();
		return mode == 0 || mode == 1;
	}

	/** Called when the transfer leaves the clipboard. */
	public void dispose() {
	}

	protected DataFlavor[] getExportFlavors() {
		return new DataFlavor[0];
	}

	protected Object getExportData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor[] export = isExportable() ? getExportFlavors() : new DataFlavor[0];
		DataFlavor[] all = new DataFlavor[export.length + 1];
		all[0] = TransferFlavors.EDIT_TRANSFER;
		System.arraycopy(export, 0, all, 1, export.length);
		return all;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		DataFlavor[] flavors = getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (TransferFlavors.EDIT_TRANSFER.equals(flavor)) {
			return this;
		}
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return getExportData(flavor);
	}
}
