package com.tf.calcview.edit;

/**
 * Clipboard content of a shape cut or copy, built from the request values "bookView", "book",
 * "sheet" and "shape".
 */
public class ShapeTransferData extends CVShapeTransfer {

	public ShapeTransferData(EditData data) {
		super(new CVShapeCopyData(data));
	}

	public CVShapeCopyData getContent() {
		return getShapeData();
	}
}
