package com.tf.calcview.view;

import com.tf.calcview.control.text.TextFlow;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CellShapeText;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.ShapeText;
import com.tf.drawing.ViewportModel;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

/**
 * The in-place text editor of a shape (text box, comment): a text flow placed over the shape in
 * its pane while editing. The delete mode constants tell how a shape is removed with its cell.
 */
public class ShapeDeleteMode extends DrawingShape {

	/** The shape stays when its cell is cleared. */
	public static final int DEFAULT = 0;
	/** The shape is deleted with its cell (comments). */
	public static final int DELETE = 1;

	private static final List<ShapeDeleteMode> EDITORS = new ArrayList<ShapeDeleteMode>();

	protected final CalcShapeView shapeView;
	protected final TextFlow flowPane;
	protected final BaseBookView bookView;
	protected final CalcBook book;
	private final boolean textBox;

	public ShapeDeleteMode(CalcShapeView shapeView, boolean textBox, BaseBookView bookView, CalcBook book) {
		this.shapeView = shapeView;
		this.textBox = textBox;
		this.bookView = bookView;
		this.book = book;
		this.flowPane = new TextFlow();
		ShapeText text = shapeView.getShape().getText();
		if (text instanceof CellShapeText) {
			flowPane.getTextComponent().setText(((CellShapeText) text).getText());
		} else if (text != null) {
			flowPane.getTextComponent().setText(text.toString());
		}
		synchronized (EDITORS) {
			EDITORS.add(this);
		}
		// Esc ends the text edit, which stores the text into the shape
		flowPane.getTextComponent().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "endTextEdit");
		flowPane.getTextComponent().getActionMap().put("endTextEdit", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setEditing(false);
			}
		});
	}

	/** Whether a shape text editor is editing with the given component. */
	public static boolean isActive(Object textComponent) {
		if (textComponent == null) {
			return false;
		}
		synchronized (EDITORS) {
			for (ShapeDeleteMode e : EDITORS) {
				if (e.flowPane.getTextComponent() == textComponent && e.isEditing()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isTextBox() {
		return textBox;
	}

	public TextFlow getTextFlow() {
		return flowPane;
	}

	public StyledDocument getStyledDocument() {
		Document d = flowPane.getTextComponent().getDocument();
		return d instanceof StyledDocument ? (StyledDocument) d : null;
	}

	/** The pane of a viewport: the viewport itself when it is a pane, else the shape's owner. */
	protected CalcEditorView findEditorView(ViewportModel model) {
		if (model instanceof CalcEditorView) {
			return (CalcEditorView) model;
		}
		return shapeView.getOwnerView();
	}

	public boolean isEditing() {
		return flowPane.getParent() != null;
	}

	/** Places the text flow over the shape in its pane, or takes it away and keeps the text. */
	public void setEditing(boolean editing) {
		CalcEditorView pane = findEditorView(shapeView.getViewModel());
		if (editing && !isEditing()) {
			pane.add(flowPane);
			updateTextBounds();
			flowPane.getTextComponent().requestFocus();
		} else if (!editing && isEditing()) {
			storeText();
			Container parent = flowPane.getParent();
			parent.remove(flowPane);
			parent.repaint();
		}
	}

	/** Ends editing, keeping the typed text in the shape. */
	public void commitText() {
		if (isEditing()) {
			setEditing(false);
		} else {
			storeText();
		}
	}

	private void storeText() {
		ShapeText text = shapeView.getShape().getText();
		if (text instanceof CellShapeText) {
			try {
				Document d = flowPane.getTextComponent().getDocument();
				((CellShapeText) text).setText(d.getText(0, d.getLength()));
			} catch (BadLocationException e) {
				// the whole document is always in range
			}
		}
	}

	/** Puts the text flow over the shape's bounds in the pane. */
	public void updateTextBounds() {
		CalcEditorView pane = findEditorView(shapeView.getViewModel());
		Rectangle r = pane.getViewBounds(shapeView.getElement());
		flowPane.setBounds(r.x + 2, r.y + 2, Math.max(10, r.width - 4), Math.max(10, r.height - 4));
		flowPane.revalidate();
		flowPane.repaint();
	}

	public JTextComponent getTextComponent() {
		return flowPane.getTextComponent();
	}

	/** Forgets this editor (its view is disposed). */
	void release() {
		synchronized (EDITORS) {
			EDITORS.remove(this);
		}
	}
}
