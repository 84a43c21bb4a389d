/*
 * Drag handler that skips the superclass step of skipIfReferenced when any selected shape has a
 * comment. It looks up the value mapped to each key of the shape map in the comment collection of
 * the active frame's sheet. The first hit returns at once; otherwise the superclass runs.
 */
package com.tf.calc.view;

import java.util.Set;

import com.tf.calc.CalcWindow;
import com.tf.calcview.CalcViewRegistry;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeCollector;
import com.tf.drawing.ShapeModel;
import com.tf.drawing.handler.DragHandler;
import com.tf.drawing.handler.MoveTool;

public class ShapeDragHandler extends DragHandler {
	
	public ShapeDragHandler() {
		super();
	}
	
	public ShapeDragHandler(MoveTool moveTool) {
		super(moveTool);
	}
	
	protected void skipIfReferenced() {
		ActiveSheet sheet = (ActiveSheet) ((CalcWindow)CalcViewRegistry.getActiveFrame()).getDocument2();
		RangeCollector referenceFinder = sheet.getComments();

		Set<ShapeModel> selection = (Set<ShapeModel>) shapeMap.keySet();
		for (ShapeModel selected : selection) {
			Object ref = referenceFinder.getCommentForShape((ShapeModel) shapeMap.get(selected));
			if (ref != null) {
				return; // a selected shape belongs to a comment, so nothing is moved
			}
		}		                
		super.skipIfReferenced();
	}
}
