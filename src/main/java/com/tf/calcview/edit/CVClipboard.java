package com.tf.calcview.edit;

import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcPropertyEvent;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The clipboard shared by the views. Classes implement this interface to reach it by its short
 * names; all of them name the one {@link Store}. It holds the transfer of the last copy, cut or
 * format painting and offers copies and cuts to other programs through the system clipboard.
 * A change of its content is announced as the property "clipboardContents" (Boolean: whether
 * there is content).
 */
public interface CVClipboard {

	Store SHARED = new Store();

	Store INSTANCE = SHARED;

	Store instance = SHARED;

	Store shared = SHARED;

	Store current = SHARED;

	Store store = SHARED;

	/**
	 * Static access to the shared clipboard. It is a nested type rather than a field so that a
	 * class implementing CVClipboard may have a field of its own named "clipboard".
	 */
	final class clipboard {

		private clipboard() {
		}

		public static CVEditTransfer getContents() {
			return SHARED.getContents();
		}

		public static CVEditTransfer getContent() {
			return SHARED.getContents();
		}

		public static CVEditTransfer getTransfer() {
			return SHARED.getContents();
		}

		public static void setContent(CVEditTransfer transfer) {
			SHARED.setContent(transfer);
		}

		public static void start(CVEditTransfer transfer) {
			SHARED.start(transfer);
		}

		public static void cancel() {
			SHARED.cancel();
		}

		public static void clear() {
			SHARED.clear();
		}
	}

	/**
	 * Holder of the clipboard content.
	 */
	final class Store implements ClipboardOwner {

		public static final String PROPERTY = "clipboardContents";

		/** Put on the system clipboard to withdraw an offer: it has no flavors. */
		private static final Transferable EMPTY = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[0];
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return false;
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				throw new UnsupportedFlavorException(flavor);
			}
		};

		private CVEditTransfer content;
		/** The content as last put on the system clipboard, while this store owns it. */
		private Transferable exported;
		private Clipboard localClipboard;
		private final PropertyChangeSupport support = new PropertyChangeSupport(this);

		Store() {
		}

		public synchronized CVEditTransfer getContents() {
			return content;
		}

		public CVEditTransfer getContent() {
			return getContents();
		}

		public CVEditTransfer getTransfer() {
			return getContents();
		}

		public CVEditTransfer getEditTransfer() {
			return getContents();
		}

		/** The current transfer, used to restore the clipboard when a paste is undone. */
		public CVEditTransfer getCopyState() {
			return getContents();
		}

		public boolean hasContents() {
			return getContents() != null;
		}

		/**
		 * Puts a copy or cut on the clipboard. Copies and cuts are offered to other programs
		 * too; a format painting stays inside the program.
		 */
		public void setContent(CVEditTransfer transfer) {
			CVEditTransfer old;
			synchronized (this) {
				old = content;
				content = transfer;
			}
			if (old != null && old != transfer) {
				old.dispose();
			}
			if (transfer != null && transfer.isExportable()) {
				exported = transfer;
				setSystemContents(transfer, this);
			}
			fireChanged(old != null, transfer != null);
		}

		public void setContents(CVEditTransfer transfer) {
			setContent(transfer);
		}

		/** Starts a transfer that stays inside the program, such as a format painting. */
		public void start(CVEditTransfer transfer) {
			CVEditTransfer old;
			synchronized (this) {
				old = content;
				content = transfer;
			}
			if (old != null && old != transfer) {
				old.dispose();
			}
			fireChanged(old != null, transfer != null);
		}

		/** Ends the current transfer (the paint or the marked copy) and empties the clipboard. */
		public void cancel() {
			clear();
		}

		public void reset() {
			clear();
		}

		/**
		 * Empties the clipboard. What this store had offered to other programs is withdrawn
		 * too, so a finished cut cannot be pasted again as text.
		 */
		public void clear() {
			CVEditTransfer old;
			synchronized (this) {
				old = content;
				content = null;
			}
			if (old == null) {
				return;
			}
			old.dispose();
			if (exported != null && exported == getSystemContentsQuietly()) {
				setSystemContents(EMPTY, null);
			}
			exported = null;
			fireChanged(true, false);
		}

		/**
		 * What the system clipboard holds: this store's content, another program's data or null.
		 */
		public Transferable getTransferable() {
			Clipboard cb = getSystemClipboard();
			try {
				return cb.getContents(this);
			} catch (IllegalStateException e) {
				return null;
			}
		}

		/** True when the system clipboard offers the flavor. */
		public boolean isFlavorAvailable(DataFlavor flavor) {
			Clipboard cb = getSystemClipboard();
			try {
				return cb.isDataFlavorAvailable(flavor);
			} catch (IllegalStateException e) {
				return false;
			}
		}

		/** Another program took the system clipboard: the copy here is no longer the latest. */
		public void lostOwnership(Clipboard cb, Transferable contents) {
			CVEditTransfer old = null;
			synchronized (this) {
				if (contents != null && contents == exported && content == contents) {
					old = content;
					content = null;
				}
			}
			if (contents == exported) {
				exported = null;
			}
			if (old != null) {
				old.dispose();
				fireChanged(true, false);
			}
		}

		public void addPropertyChangeListener(PropertyChangeListener l) {
			support.addPropertyChangeListener(l);
		}

		public void removePropertyChangeListener(PropertyChangeListener l) {
			support.removePropertyChangeListener(l);
		}

		private Transferable getSystemContentsQuietly() {
			try {
				return getSystemClipboard().getContents(this);
			} catch (IllegalStateException e) {
				return null;
			}
		}

		private void setSystemContents(Transferable t, ClipboardOwner owner) {
			try {
				getSystemClipboard().setContents(t, owner);
			} catch (IllegalStateException e) {
				// the system clipboard is busy; the content stays usable inside the program
			}
		}

		private synchronized Clipboard getSystemClipboard() {
			if (!GraphicsEnvironment.isHeadless()) {
				try {
					return Toolkit.getDefaultToolkit().getSystemClipboard();
				} catch (RuntimeException e) {
					// no access to the system clipboard: fall back to one inside the program
				}
			}
			if (localClipboard == null) {
				localClipboard = new Clipboard("calc");
			}
			return localClipboard;
		}

		private void fireChanged(boolean had, boolean has) {
			Boolean oldValue = Boolean.valueOf(had);
			Boolean newValue = Boolean.valueOf(has);
			support.firePropertyChange(new PropertyChangeEvent(this, PROPERTY, oldValue, newValue));
			try {
				CalcViewRegistry registry = CalcViewRegistry.getInstance();
				if (registry != null) {
					registry.propertyChange(new CalcPropertyEvent(this, PROPERTY, oldValue, newValue));
				}
			} catch (RuntimeException e) {
				// no view is listening yet
			}
		}
	}
}
