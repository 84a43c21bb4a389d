package com.tf.calc.chart;

import com.tf.chart.ChartModel;
import com.tf.chart.undo.ChartUndoEdit;
import com.tf.chartview.ChartEntry;
import com.tf.chartview.model.doc.ChartDocument;
import com.tf.chartview.model.doc.ChartSeries;
import com.tf.chartview.view2.ChartView;

/**
 * The undo edit for the series editor tab.
 */
class SeriesUndoEdit extends ChartUndoEdit {

	/**Specifies the undo snapshot*/
	private ChartSeries[] undoSnapshot;
	/**Specifies the redo snapshot*/
	private ChartSeries[] redoSnapshot;
	
	/**Specifies the owner of this instance*/
	private final ChartSeriesUndo owner;
	
	/**
	 * @param entry
	 * @param view2
	 */
	public SeriesUndoEdit(ChartSeriesUndo owner, ChartEntry entry, ChartView view2) {
		super(entry, view2);
		this.owner = owner;
	}

	
	@Override
	public void saveRedoState() {
		// The snapshot is sized to the current series count, and each series is cloned into it.
		int numValues = getEntry().getChartDocument().getSeriesCount();
		redoSnapshot = new ChartSeries[numValues];
		
		snapshotSeries(redoSnapshot, numValues);
	}
	
	@Override
	public void saveUndoState() {
		int numValues = getEntry().getChartDocument().getSeriesCount();
		undoSnapshot = new ChartSeries[numValues];
		
		snapshotSeries(undoSnapshot, numValues); 		
	}
	
	/**
	 * Take a snapshot of the current ChartSeries objects.
	 * 
	 * @param snapshot snapshot holder
	 * @param numValues number of Chart series
	 */
	private void snapshotSeries(ChartSeries[] snapshot, int numValues) {
		ChartDocument chartDoc = getEntry().getChartDocument();
		
		for (int i = 0; i < numValues; i++) {
			snapshot[i] = (ChartSeries)chartDoc.getSeries(i).clone();
		}
	}
	
	
	@Override
	public void redo() {
		// saveRedoState must run before redo; otherwise the snapshot is null and this throws
		// NullPointerException.
		restoreSeries(redoSnapshot);
	}	
	
	@Override
	public void undo() {
		// saveUndoState must run before undo, or the snapshot is null.
		restoreSeries(undoSnapshot);
	}	
	
	/**
	 * Restore the series according to the given snapshot.
	 * 
	 * @param snapshot
	 */
	private void restoreSeries(ChartSeries[] snapshot) {
		((ChartModel)getEntry()).beginUpdate();
				
		ChartDocument chartDoc = getEntry().getChartDocument();	
		int n = snapshot.length;
		
		// The series are replaced by clones of the snapshot, so the snapshot stays separate from
		// the document and can be restored again.
		chartDoc.removeAllSeries();
		
		for (int i = 0; i < n; i++) {
			chartDoc.addSeries((ChartSeries)snapshot[i].clone());
		}		
		
		//draw the chart
		redraw(getEntry().getView());
		
		((ChartModel)getEntry()).endUpdate();
	}
}
