package com.tf.calcview.edit;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Transferable of one flavor whose data is generated from copied cells when it is first asked
 * for. The context names the "bookView", "sheet" and "ranges" of the cells.
 */
public abstract class CellTransferable implements Transferable {

	/** The class that writes copied cells as HTML; it takes a TransferContext. */
	public static final String HTML_EXPORT_CLASS = "com.tf.calc.edit.HtmlExportTransferable";

	protected TransferContext context;

	public CellTransferable(TransferContext context) {
		this.context = context;
	}

	public abstract DataFlavor getDataFlavor();

	/** The generated data, null until it is generated. */
	public abstract Object getData();

	protected abstract void generateHtml();

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { getDataFlavor() };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return getDataFlavor().equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		if (getData() == null && context != null) {
			try {
				generateHtml();
			} catch (RuntimeException e) {
				IOException io = new IOException("Cannot export the cells");
				io.initCause(e);
				throw io;
			}
		}
		return getData();
	}

	/**
	 * Creates the HTML transferable of the given cells, or returns null when the HTML writer is
	 * not available.
	 */
	public static CellTransferable createHtml(TransferContext context) {
		try {
			Class c = Class.forName(HTML_EXPORT_CLASS, true, CellTransferable.class.getClassLoader());
			Constructor ctor = c.getConstructor(new Class[] { TransferContext.class });
			return (CellTransferable) ctor.newInstance(new Object[] { context });
		} catch (Exception e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}
}
