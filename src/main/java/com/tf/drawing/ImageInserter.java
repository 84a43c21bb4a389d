package com.tf.drawing;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.RangeList;
import com.tf.common.manager.HelpManager;
import com.tf.drawing.undo.DrawingUndoBase;

/**
 * Puts pictures on the active sheet (from a file or from the clip-art folder) and keeps the
 * defaults of new autoshapes. A new picture sits with its top left corner on the active cell, at
 * the size of the image, on top of the other shapes.
 */
public final class ImageInserter {

	/** Name of the clip-art folder under the home folder ({@link HelpManager#getHomeDirectory()}). */
	public static final String CLIPART_FOLDER = "clipart";

	private static final String[] SUFFIXES = { "png", "jpg", "jpeg", "gif", "bmp" };

	private ImageInserter() {
	}

	/** The clip-art folder. */
	public static File getClipArtDirectory() {
		return new File(HelpManager.getHomeDirectory(), CLIPART_FOLDER);
	}

	/** Lets the user pick a picture from the clip-art folder and inserts it. */
	public static void insertImage(DrawingMainBean bean, boolean undoable, boolean select) {
		File dir = getClipArtDirectory();
		insertImage(bean, dir.isDirectory() ? dir.getPath() : null, undoable, select);
	}

	/**
	 * Inserts a picture. A path naming a file inserts that file; otherwise a file dialog opens in
	 * the folder. Returns the folder of the inserted picture, or the path given when nothing was
	 * inserted.
	 *
	 * @param undoable records the insertion as one undo step
	 * @param select   makes the new picture the only selected shape
	 */
	public static String insertImage(DrawingMainBean bean, String path, boolean undoable, boolean select) {
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile()) {
			file = choosePicture(bean, file);
			if (file == null) {
				return path;
			}
		}
		try {
			insertImage(bean, file, undoable, select);
		} catch (IOException e) {
			bean.setStatusMessage(e.getMessage());
			return path;
		}
		File parent = file.getAbsoluteFile().getParentFile();
		return parent == null ? path : parent.getPath();
	}

	private static File choosePicture(DrawingMainBean bean, File dir) {
		JFileChooser chooser = new JFileChooser(dir != null && dir.isDirectory() ? dir : null);
		chooser.setAcceptAllFileFilterUsed(true);
		chooser.setFileFilter(new FileNameExtensionFilter("Pictures", SUFFIXES));
		JComponent parent = null;
		try {
			parent = bean.getViewPanel();
		} catch (RuntimeException e) {
			parent = null;
		}
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile();
	}

	/** Reads the picture file and puts it on the active sheet; returns the new shape. */
	public static ImageShape insertImage(DrawingMainBean bean, File file, boolean undoable, boolean select)
			throws IOException {
		byte[] data = Files.readAllBytes(file.toPath());
		Image image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null) {
			throw new IOException("Not a picture: " + file.getName());
		}
		ImageShape shape = new ImageShape(image, file.getName(), data);
		insertShape(bean, shape, undoable, select);
		return shape;
	}

	/** Puts a picture shape at the active cell of the active sheet, at the size of its image. */
	public static void insertShape(DrawingMainBean bean, ImageShape shape, boolean undoable, boolean select) {
		DrawingDocument doc = bean.getDrawingDocument();
		if (doc == null) {
			throw new IllegalStateException("no drawing document");
		}
		IShapeList list = doc.getShapeList();
		DrawingUndoBase undo = undoable ? bean.getUndoManager() : null;
		if (undo != null) {
			undo.beginRecord();
		}
		if (doc instanceof ActiveSheet) {
			ActiveSheet sheet = (ActiveSheet) doc;
			RangeList sel = sheet.getSelection();
			int row = sel == null ? 0 : sel.getActiveRow();
			int col = sel == null ? 0 : sel.getActiveColumn();
			int x = CoordinateConverter.columnToX(0, col, 0, sheet, 1f);
			int y = CoordinateConverter.rowToY(0, row, 0, sheet, 1f);
			shape.setSheet(sheet);
			shape.setBounds(new Rectangle(x, y, Math.max(1, shape.getImageWidth()),
				Math.max(1, shape.getImageHeight())));
		} else {
			shape.setBounds(new Rectangle(0, 0, Math.max(1, shape.getImageWidth()),
				Math.max(1, shape.getImageHeight())));
		}
		if (select) {
			ShapeList selected = list.getSelectedShapes();
			for (int i = 0; i < selected.getShapeCount(); i++) {
				selected.getShape(i).setActive(false);
			}
		}
		list.add(shape);
		shape.setActive(select);
		if (undo != null) {
			undo.endRecord();
			undo.commit();
		}
		JComponent panel = bean.getViewPanel();
		if (panel != null) {
			panel.repaint();
		}
	}

	/**
	 * Keeps the format of the shape (fill, line, stored fill and geometry groups) as the format
	 * of new autoshapes of the document.
	 */
	public static void setAutoShapeDefaults(Object document, DrawingShape shape) {
		if (document == null || shape == null) {
			return;
		}
		Map props = new HashMap();
		ShapeFormat format = shape.getFormat();
		props.put(DrawingShape.FORMAT, format != null ? format.copy() : new ShapeFormat(true));
		Object fill = shape.getProperty(AutoShape.FILL_KEY);
		if (fill != null) {
			props.put(AutoShape.FILL_KEY, ShapeProperties.copyValue(fill));
		}
		Object geometry = shape.getProperty(AutoShape.GEOMETRY_KEY);
		if (geometry != null) {
			props.put(AutoShape.GEOMETRY_KEY, ShapeProperties.copyValue(geometry));
		}
		DrawingDefaults.setDefaults(owningDocument(document), props);
	}

	/** The book a sheet belongs to, so that the defaults set from any of its sheets hold for all of them. */
	private static Object owningDocument(Object document) {
		Object book = document instanceof DrawingHost ? ((DrawingHost) document).getDocument() : null;
		return book != null ? book : document;
	}

	/** Gives a new autoshape the defaults of its document. */
	public static void applyAutoShapeDefaults(Object document, DrawingShape shape) {
		Map table = new HashMap();
		DrawingDefaults.fillDefaults(owningDocument(document), table);
		shape.setProperties(table);
	}
}
