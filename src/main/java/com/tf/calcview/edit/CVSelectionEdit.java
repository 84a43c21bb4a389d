/*
 * Puts copied cells on the clipboard and offers them to other programs as tab separated text and,
 * when the HTML writer class can be loaded, also as HTML. Each export is built on its first
 * request and kept in a field, so later reads return the same result.
 */
package com.tf.calcview.edit;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Copied or cut cells on the clipboard. Other programs get the cells as tab separated text and
 * as HTML.
 */
public class CVSelectionEdit extends CVEditTransfer {

	protected CVSelectionCopyData copyData;

	private String text;
	private CellTransferable html;

	/**
	 * Data that is not already CVSelectionCopyData is wrapped in one that copies its mode, type
	 * and values. Null leaves copyData null, so getMode reports -1 and nothing is exported.
	 */
	public CVSelectionEdit(EditData data) {
		if (data instanceof CVSelectionCopyData) {
			copyData = (CVSelectionCopyData) data;
		} else if (data != null) {
			copyData = new CVSelectionCopyData(data);
		}
	}

	public CVSelectionCopyData getCopyData() {
		return copyData;
	}

	public EditData getDelegate() {
		return copyData;
	}

	protected DataFlavor[] getExportFlavors() {
		if (copyData == null || copyData.getSheet() == null || !copyData.hasRanges()) {
			return new DataFlavor[0];
		}
		if (getHtmlTransferable() != null) {
			return new DataFlavor[] { TransferFlavors.TEXT, TransferFlavors.HTML };
		}
		return new DataFlavor[] { TransferFlavors.TEXT };
	}

	protected Object getExportData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (TransferFlavors.TEXT.equals(flavor)) {
			if (text == null) {
				text = CVFormatUtil.toText(copyData.getSheet(), copyData.getRanges());
			}
			return text;
		}
		if (TransferFlavors.HTML.equals(flavor) && getHtmlTransferable() != null) {
			return html.getTransferData(html.getDataFlavor());
		}
		return super.getExportData(flavor);
	}

	private CellTransferable getHtmlTransferable() {
		if (html == null && copyData != null) {
			html = CellTransferable.createHtml(copyData);
		}
		return html;
	}
}
