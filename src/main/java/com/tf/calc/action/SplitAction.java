package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcEditorView;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.SplitPosition;
import com.tf.xcom.util.ShortUtils;

import java.awt.event.ActionEvent;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The action for view spread sheet with multiple view.
 */
public class SplitAction extends AbstractCalcAction {
	
	/**
	 * The action's name.
	 */
	public static final String NAME = "SplitAction";
	
	/**
	 * Shared instance.
	 */
	public static final SplitAction INSTANCE = new SplitAction (
				new ActionBinding [] { 
							CalcViewCopyAction.INSTANCE,
							CalcViewPasteAction.INSTANCE,
							CalcViewWorksheetAction.INSTANCE,
							CalcViewUndoAction.INSTANCE });
	
	/**
	 * Creates a new instance of SplitAction
	 */
	public SplitAction (ActionBinding [] bindings) {
		super(NAME, bindings);
	}
	
	/**
	 * Handles checked state. If the next state is checked, split view, 
	 * otherwise unsplits view or hides split bar.
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow wb = (CalcWindow)CalcViewRegistry.getCurrent();
		if (wb != null) {
			BaseBookView bv = wb.getBookView();
			// doSplit is true exactly when the sheet is not split yet.
			boolean doSplit = !bv.getActiveSheet().isSplit();
			// createSplitUndo must run first. It reads the current split point and turns splitting
			// off on the view before applySplit rewrites the sheet's split fields.
			SplitPosition undoPosition = createSplitUndo(bv);
			applySplit(bv, doSplit, undoPosition);
			if (undoPosition != null && bv instanceof CalcEditBookView) {
				// Undo brings the removed split back at its point; redo removes it again.
				final BaseBookView view = bv;
				final SplitPosition position = undoPosition;
				((CalcEditBookView) bv).getUndoSupport().postEdit(new AbstractUndoableEdit() {
					public void undo() {
						super.undo();
						applySplit(view, true, position);
					}

					public void redo() {
						super.redo();
						createSplitUndo(view);
						applySplit(view, false, null);
					}
				});
			}
		}
	}
	
	/**
	 * Returns a value needed for undo.
	 * 
	 * - return
	 * 	the split position
	 */
	private static SplitPosition createSplitUndo(BaseBookView ownerBookView) {
		// This stays null when the sheet is not split, and applySplit then takes the split point
		// from the selection.
		SplitPosition toReturn = null;
		
		final ActiveSheet active = ownerBookView.getActiveSheet();
		if (active.isSplit()) {
			final int splitRow = active.getSplitRow();
			final int splitColumn = active.getSplitColumn();
			
			toReturn = new SplitPosition(splitRow, splitColumn);
			ownerBookView.setSplitEnabled(false);
		}
		return toReturn;
	}
	
	/**
	 * gets icon path.
	 * 
	 * - return
	 * 	icon path
	 */
	protected String getIconPath() {
		return null;
	}
	
	/**
	 * gets text.
	 * 
	 * - return
	 * 	String text
	 */
	protected String getText() {
		return UiResources.getLongDescription(81);
	}
	
	/**
	 * gets description.
	 * 
	 * - return
	 * 	String description
	 */
	protected String getDescription() {
		return null;
	}
	
	/**
	 * gets menu text.
	 * 
	 * - return
	 * 	String menu text
	 */
	public String getMenuText() {
		return UiResources.getMenuItem(78);
	}
	
	/**
	 * gets mnemonic.
	 * 
	 * - return
	 * 	int mnemonic
	 */
	protected int getMnemonic() {
		return UiResources.getResourceString("ID_MNEMONIC_MENU_WINDOW_SPLIT").charAt(0);
	}
	
	/**
	 * Applys spliting.
	 * 
	 * - param
	 *	ownerBookView, (BaseBookView) book view to manage
	 *	doSplit, (boolean) do split?
	 *	undoPosition, (SplitPosition) split position
	 */
	static void applySplit(BaseBookView ownerBookView, boolean doSplit, SplitPosition undoPosition) {
		final ActiveSheet active = ownerBookView.getActiveSheet();
		if (doSplit) {
			final RangeList selectionArea = active.getSelection();
			/* Split point: the selection or the previous split position */
			int splitRow = (undoPosition == null) ? selectionArea.getRow() : undoPosition.getRow();
			int splitColumn = (undoPosition == null) ? selectionArea.getColumn() : undoPosition.getColumn();
			
			/* Current view */
			final int baseRow = active.getTopRow();
			final int baseColumn = active.getLeftColumn();
			
			final CalcEditorView editorView = ownerBookView.getEditorView();
			
			/* Compute indexes of the last row/column */
			final int lastRow = baseRow + active.countRowsFitting(baseRow, editorView.getHeight());
			final int lastColumn = baseColumn + active.countColumnsFitting(baseColumn, editorView.getWidth());

			/* Last rows/columns that fit fully in the view */
			final int lastFullRow = active.getLastFullRow(baseRow, editorView.getHeight());
			final int lastFullColumn = active.getLastFullColumn(baseColumn, editorView.getWidth());
			
			// A point at the view's top-left cell, or outside base..last on either axis, is
			// rejected and replaced by the view's midpoint.
			final boolean isWrongLocation = (splitRow == baseRow) && (splitColumn == baseColumn);
			final boolean isRowBad = (splitRow < baseRow) || (splitRow > lastRow);
			final boolean isColumnBad = (splitColumn < baseColumn) || (splitColumn > lastColumn);
			
			// When the point falls on a last row or column that is only partly visible, that axis
			// is set to the view's base row or column.
			boolean isRowHalf = (splitRow == lastRow) && (lastFullRow != lastRow);
			boolean isColumnHalf = (splitColumn == lastColumn) && (lastFullColumn != lastColumn);
			
			if (isWrongLocation || isRowBad || isColumnBad) {
				/* Split the view in halves */
				splitRow = baseRow + active.countRowsFitting(baseRow, editorView.getHeight() / 2);
				splitColumn = baseColumn + active.countColumnsFitting(baseColumn, editorView.getWidth() / 2);	
			} else {
				/* No split on the axis where the point lies on a partly visible last row/column */
				if (isRowHalf) {
					splitRow = baseRow;
				}

				if (isColumnHalf) {
					splitColumn = baseColumn;
				}
			}
			
			/* Number of pixels from left/top of the book until splitting point */
			final short splitXPixels = (splitColumn == baseColumn) ? 0 :  
				(short)(CoordinateConverter.columnToX(baseColumn, splitColumn, 0, active, active.getZoom()) +
				ownerBookView.getRowHeaders()[1].getWidth());
			final short splitYPixels = (splitRow == baseRow) ? 0 :  
				(short)(CoordinateConverter.rowToY(baseRow, splitRow, 0, active, active.getZoom()) + 
				ownerBookView.getColumnHeaders()[1].getHeight());
		
			/* Set document split variables */
			active.setSplitX(ShortUtils.toUnsigned(splitXPixels));
			active.setSplitY(ShortUtils.toUnsigned(splitYPixels));
			
			// The top and left panes keep the view's first cell; the others go on from the split point.
			active.setBaseColumn(baseColumn);
			active.setBaseRow(baseRow);
			if (splitXPixels != 0) {
				active.setScrollColumn(splitColumn);
			}
			if (splitYPixels != 0) {
				active.setTopRow(splitRow);
			}
			// The split point, read back by createSplitUndo.
			active.setSplitRow(splitYPixels == 0 ? 0 : splitRow);
			active.setSplitColumn(splitXPixels == 0 ? 0 : splitColumn);
			// The split type depends only on which of the two pixel offsets is zero.
			active.setSplitType((short)ActiveSheet.computeSplitType(splitXPixels == 0, splitYPixels == 0));
			// The active cell lies in the pane that starts at the split point.
			active.setActivePane((splitYPixels == 0 ? 1 : 0) + (splitXPixels == 0 ? 2 : 0));
			ownerBookView.setSplitEnabled(true);
		} else {  /* Split disabled */
			/* Restore document to default values; the one pane shows what the top-left pane showed */
			if (active.getSplitRow() > 0) {
				active.setTopRow(active.getBaseRow());
			}
			if (active.getSplitColumn() > 0) {
				active.setScrollColumn(active.getBaseColumn());
			}
			active.setSplitX(0);
			active.setSplitY(0);
			
			active.setBaseColumn(0);
			active.setBaseRow(0);
			active.setSplitRow(0);
			active.setSplitColumn(0);
			active.setFrozen(false);
			active.setSplitType((short) 3);
		}
		// The layout is recomputed before the repaint, so the new split is drawn.
		ownerBookView.revalidate();
		ownerBookView.repaint();
	}
}
