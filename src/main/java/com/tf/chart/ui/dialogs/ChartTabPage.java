package com.tf.chart.ui.dialogs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.tf.chart.control.ChartController;
import com.tf.chart.ui.ChartUIResourceManager;

/**
 * A tab of a chart dialog whose controls come from a ".ui" layout. The constructor calls
 * loadResources (which calls loadUI), then loadComponents and findComponents to bind the controls.
 * The owner content hands the page its controllers and its dialog; the page edits the chart of
 * getChartController.
 */
public abstract class ChartTabPage extends JPanel {

	private Map controls = new HashMap();
	private ChartController controller;
	private ChartController originalController;
	private JDialog dialog;
	private final ArrayList changeListeners = new ArrayList();

	protected ChartTabPage() {
		super(null);
		loadResources();
		loadComponents();
		findComponents();
	}

	/** Loads the layout of the page, usually by loadUI. */
	protected void loadResources() {
	}

	/** Binds the controls of the layout. */
	protected void loadComponents() {
	}

	/** Binds the controls of the layout. */
	protected void findComponents() {
	}

	/** Loads the layout at path with the texts of bundleName into the page. */
	protected void loadUI(String path, String bundleName, ClassLoader loader) {
		controls = ChartUIResourceManager.loadLayout(this, path, bundleName, loader);
	}

	/** The control of the layout with the given id, or null. */
	public Component findComponent(String id) {
		return (Component) controls.get(id);
	}

	/** The controllers of the chart being edited and of the working copy the page edits. */
	public void setControllers(ChartController original, ChartController working) {
		this.originalController = original;
		this.controller = working;
	}

	public void setChartController(ChartController controller) {
		this.controller = controller;
	}

	/** The controller of the chart the page edits. */
	public ChartController getChartController() {
		return controller;
	}

	public ChartController getControl() {
		return controller;
	}

	public ChartController getOriginalController() {
		return originalController;
	}

	/** Sets the dialog that holds the page; without one, the dialog the page is shown in. */
	public void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	public JDialog getDialog() {
		if (dialog != null) {
			return dialog;
		}
		Window w = SwingUtilities.getWindowAncestor(this);
		return w instanceof JDialog ? (JDialog) w : null;
	}

	public JDialog getOwnerDialog() {
		return getDialog();
	}

	/** Called when the page becomes the selected one. */
	public void onActivated() {
	}

	/** The size the page needs in its dialog. */
	public Dimension getDialogSize() {
		return getPreferredSize();
	}

	/** Adds a listener to the page's chart changes. */
	public void addListener(EventListener l) {
		if (l instanceof ChartChangeListener) {
			addChangeListener((ChartChangeListener) l);
		}
	}

	/** Adds a listener to the page's data range changes; pages without a range take it as a chart listener. */
	public void addListener(DataRangeListener l) {
		addListener((EventListener) l);
	}

	/**
	 * Links a page that shows the same chart data: a series page re-checks its series when this
	 * page's range changes, and a range page re-checks its range when this page's series change.
	 */
	public void setLinkedPanel(final ChartTabPage panel) {
		if (panel == null || panel == this) {
			return;
		}
		if (panel instanceof ChartChangeListener) {
			addListener(new DataRangeListener() {
				public void dataRangeChanged() {
					((ChartChangeListener) panel).applyChartChanges();
				}
			});
		}
		if (panel instanceof DataRangeListener) {
			addChangeListener(new ChartChangeListener() {
				public void applyChartChanges() {
					((DataRangeListener) panel).dataRangeChanged();
				}
			});
		}
	}

	public void removeListener(EventListener l) {
		if (l instanceof ChartChangeListener) {
			removeChangeListener((ChartChangeListener) l);
		}
	}

	public void addChangeListener(ChartChangeListener l) {
		if (!changeListeners.contains(l)) {
			changeListeners.add(l);
		}
	}

	public void removeChangeListener(ChartChangeListener l) {
		changeListeners.remove(l);
	}

	/** Tells the change listeners added to this base that the chart changed. */
	protected void fireChartChanged() {
		Object[] ls = changeListeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			((ChartChangeListener) ls[i]).applyChartChanges();
		}
	}
}
