/*
 * Registers seven property handlers in ChartCommandRegistry and hands out two controllers, Graph
 * for the chart type and Axes for the title, legend, axis titles and gridlines, both built on
 * Base. Each setter reads the old value from the chart document, writes the new one and calls
 * changed. changed skips equal values, runs the chart's update bracket and sends a
 * ChartPropertyEvent of kind KIND_OPTIONS to the listeners. The handlers call the same setters, so
 * an event's old or new value can be replayed through ChartCommandRegistry.apply or revert.
 */
package com.tf.chart.control;

import com.tf.chart.Chart;
import com.tf.chart.ChartModel;
import com.tf.chartview.model.doc.ChartDocument;
import com.tf.chartview.view2.ChartViewKeys;

import java.util.ArrayList;

/**
 * Creates the type and axis controllers of a chart. Their edits change the chart document, redraw
 * the chart and are reported to the edit listeners; their handlers are registered in
 * ChartCommandRegistry.
 */
public final class ChartControllers {

	static {
		// The static block runs once, when the class is first initialized, for example on the
		// first create call. Until then, ChartCommandRegistry.get finds none of these commands and
		// apply returns false. The handler's value must be an Integer and its control a
		// GraphController, or the cast throws ClassCastException.
		ChartCommandRegistry.register("ChartType", new ControlPropertyHandler() {
			public void setProperty(ChartController control, Object value) {
				((GraphController) control).setChartType(((Integer) value).intValue());
			}
		});
		ChartCommandRegistry.register("ChartStacked", new ControlPropertyHandler() {
			public void setProperty(ChartController control, Object value) {
				((GraphController) control).setStacked(((Boolean) value).booleanValue());
			}
		});
		// This handler and the four after it need an AxisController, so giving them a Graph throws
		// ClassCastException; their String values may be null.
		ChartCommandRegistry.register("ChartTitle", new ControlPropertyHandler() {
			public void setProperty(ChartController control, Object value) {
				((AxisController) control).setTitle((String) value);
			}
		});
		ChartCommandRegistry.register("ChartLegend", new ControlPropertyHandler() {
			public void setProperty(ChartController control, Object value) {
				((AxisController) control).setLegendVisible(((Boolean) value).booleanValue());
			}
		});
		ChartCommandRegistry.register("CategoryAxisTitle", new ControlPropertyHandler() {
			public void setProperty(ChartController control, Object value) {
				((AxisController) control).setCategoryAxisTitle((String) value);
			}
		});
		ChartCommandRegistry.register("ValueAxisTitle", new ControlPropertyHandler() {
			public void setProperty(ChartController control, Object value) {
				((AxisController) control).setValueAxisTitle((String) value);
			}
		});
		ChartCommandRegistry.register("ValueGridlines", new ControlPropertyHandler() {
			public void setProperty(ChartController control, Object value) {
				((AxisController) control).setGridlines(((Boolean) value).booleanValue());
			}
		});
	}

	private ChartControllers() {
	}

	public static GraphController createGraphController(ChartModel chart) {
		return new Graph(chart);
	}

	public static AxisController createAxisController(ChartModel chart) {
		return new Axes(chart);
	}

	/** Keeps the listeners and reports the edits. */
	private abstract static class Base implements ChartEditController {
		/**
		 * Listeners are kept in the order they were added, and duplicates are allowed; removeItem
		 * drops only the first match.
		 */
		private final ArrayList items = new ArrayList();
		protected final ChartModel chart;

		Base(ChartModel chart) {
			this.chart = chart;
		}

		public Chart getChart() {
			return chart;
		}

		public void addItem(ChartEditListener item) {
			items.add(item);
		}

		public void removeItem(ChartEditListener item) {
			items.remove(item);
		}

		/**
		 * Throws IndexOutOfBoundsException for an index outside 0 to the listener count minus one.
		 */
		public ChartEditListener getItem(int index) {
			return (ChartEditListener) items.get(index);
		}

		ChartDocument doc() {
			return chart.getChartDocument();
		}

		/** Redraws the chart and reports the edit, unless nothing changed. */
		void changed(String key, String name, Object oldValue, Object newValue) {
			// No event when the values are equal, both null included; for example
			// setLegendVisible(true) on a visible legend gives TRUE and TRUE, so nothing is
			// redrawn or reported.
			if (oldValue == null ? newValue == null : oldValue.equals(newValue)) {
				return;
			}
			// The update bracket runs before any listener is told, so listeners see the document
			// already changed.
			chart.beginUpdate();
			chart.endUpdate();
			ChartEditEvent e = new ChartPropertyEvent(key, name, oldValue, newValue, ChartEditEvent.KIND_OPTIONS);
			// Iterates a snapshot, so a listener may add or remove listeners inside chartEdited
			// without disturbing this loop.
			Object[] ls = items.toArray();
			for (int i = 0; i < ls.length; i++) {
				((ChartEditListener) ls[i]).chartEdited(e);
			}
		}
	}

	private static final class Graph extends Base implements GraphController {
		Graph(ChartModel chart) {
			super(chart);
		}

		public int getChartType() {
			return doc().getChartType();
		}

		public void setChartType(int type) {
			Integer old = new Integer(doc().getChartType());
			doc().setChartType(type);
			// The new value is read back from the document, so the event reports what the document
			// actually holds after setChartType.
			changed(ChartViewKeys.CHART_TYPE, "ChartType", old, new Integer(doc().getChartType()));
		}

		public boolean isStacked() {
			// Reads group 0 only, while setStacked writes every group, so the old value in the
			// event is the first group's flag.
			return doc().getGroup(0).getTypeOptions().isStacked();
		}

		public void setStacked(boolean stacked) {
			Boolean old = Boolean.valueOf(isStacked());
			for (int i = 0; i < doc().getGroupList().size(); i++) {
				doc().getGroup(i).getTypeOptions().setStacked(stacked);
			}
			changed(ChartViewKeys.CHART_TYPE, "ChartStacked", old, Boolean.valueOf(stacked));
		}
	}

	private static final class Axes extends Base implements AxisController {
		Axes(ChartModel chart) {
			super(chart);
		}

		public String getTitle() {
			return doc().getTitle();
		}

		public void setTitle(String title) {
			String old = doc().getTitle();
			doc().setTitle(title);
			changed(ChartViewKeys.CHART_OPTIONS, "ChartTitle", old, doc().getTitle());
		}

		public boolean isLegendVisible() {
			return doc().isLegendVisible();
		}

		public void setLegendVisible(boolean visible) {
			Boolean old = Boolean.valueOf(doc().isLegendVisible());
			doc().setLegendVisible(visible);
			changed(ChartViewKeys.CHART_OPTIONS, "ChartLegend", old, Boolean.valueOf(visible));
		}

		public String getCategoryAxisTitle() {
			return doc().getCategoryAxisTitle();
		}

		public void setCategoryAxisTitle(String title) {
			String old = doc().getCategoryAxisTitle();
			doc().setCategoryAxisTitle(title);
			// Unlike setTitle, this reports the argument as given instead of reading it back from
			// the document.
			changed(ChartViewKeys.CHART_OPTIONS, "CategoryAxisTitle", old, title);
		}

		public String getValueAxisTitle() {
			return doc().getValueAxisTitle();
		}

		public void setValueAxisTitle(String title) {
			String old = doc().getValueAxisTitle();
			doc().setValueAxisTitle(title);
			changed(ChartViewKeys.CHART_OPTIONS, "ValueAxisTitle", old, title);
		}

		public boolean hasGridlines() {
			// Both the getter and setGridlines touch only the Y axis of group 0.
			return doc().getGroup(0).getYAxis().hasGridlines();
		}

		public void setGridlines(boolean gridlines) {
			Boolean old = Boolean.valueOf(hasGridlines());
			doc().getGroup(0).getYAxis().setGridlines(gridlines);
			changed(ChartViewKeys.CHART_OPTIONS, "ValueGridlines", old, Boolean.valueOf(gridlines));
		}
	}
}
