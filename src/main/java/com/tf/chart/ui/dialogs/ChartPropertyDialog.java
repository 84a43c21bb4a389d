package com.tf.chart.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.ViewUtils;
import com.tf.chart.Chart;
import com.tf.chart.ChartModel;
import com.tf.chart.action.ChartCopier;
import com.tf.chart.control.ChartController;
import com.tf.chart.control.ChartEditEvent;
import com.tf.chart.control.ChartEditListener;
import com.tf.chart.ui.ChartUIResourceManager;

/**
 * A modal dialog that edits a property of a chart through a working copy of it: the content
 * shows and changes the copy (the preview), OK applies the content to the chart and tells the
 * edit listeners, Cancel drops the copy.
 */
public abstract class ChartPropertyDialog extends JDialog implements ActionListener {

	private final Chart chart;
	private final Chart workingChart;
	private final ChartDialogContent content;
	private ChartDialogContent selectedPage;
	private ChartController controller;
	private ChartController workingController;
	private final ArrayList editListeners = new ArrayList();
	protected final JButton okButton;
	protected final JButton cancelButton;

	protected ChartPropertyDialog(Chart chart) {
		super(ViewUtils.getFrame(CalcViewRegistry.getActive()), true);
		this.chart = chart;
		this.workingChart = ChartCopier.copy((ChartModel) chart);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		okButton = new JButton(ChartUIResourceManager.getString(14));
		cancelButton = new JButton(ChartUIResourceManager.getString(10));
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
		buttons.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelDialog();
			}
		});

		content = createContent();
		JPanel holder = new JPanel(new BorderLayout());
		holder.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		if (content != null) {
			holder.add(content.getContentComponent(), BorderLayout.CENTER);
		}
		getContentPane().add(holder, BorderLayout.CENTER);
		setTitle(getDialogTitle());
	}

	/** The content of the dialog; it works on getChart and getWorkingChart. */
	protected abstract ChartDialogContent createContent();

	protected abstract String getDialogTitle();

	/** The chart the dialog edits. */
	public Chart getChart() {
		return chart;
	}

	/** The dialog's working copy of the chart. */
	public Chart getWorkingChart() {
		return workingChart;
	}

	/** The chart the content previews: the working copy. */
	public Chart getPreviewChart() {
		return workingChart;
	}

	/** The controllers of the chart and of the working copy; handed to the content. */
	public void setControllers(ChartController controller, ChartController workingController) {
		this.controller = controller;
		this.workingController = workingController;
		if (content != null) {
			content.setControllers(controller, workingController);
		}
	}

	public ChartController getController() {
		return controller;
	}

	public ChartController getWorkingController() {
		return workingController;
	}

	/** Adds a listener told of the edits the dialog applies. */
	public void addEditListener(ChartEditListener l) {
		if (!editListeners.contains(l)) {
			editListeners.add(l);
		}
	}

	public void removeEditListener(ChartEditListener l) {
		editListeners.remove(l);
	}

	/** Fills the content from the chart and lays the dialog out. */
	public void initData() {
		if (content != null) {
			content.populate();
		}
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** initData, then selects the content as the dialog's page. */
	public void initialize() {
		initData();
		selectedPage = content;
	}

	/** The page on screen: the content once initialize ran. */
	public ChartDialogContent getSelectedPage() {
		return selectedPage != null ? selectedPage : content;
	}

	public ChartDialogContent getContent() {
		return content;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			okDialog();
		} else if (e.getSource() == cancelButton) {
			cancelDialog();
		}
	}

	/** Applies a valid content to the chart and closes. */
	protected void okDialog() {
		if (content != null) {
			if (!content.validateInput() || !content.applyChanges()) {
				return;
			}
		}
		fireEdited();
		setVisible(false);
		dispose();
	}

	protected void cancelDialog() {
		setVisible(false);
		dispose();
	}

	private void fireEdited() {
		if (editListeners.isEmpty()) {
			return;
		}
		ChartEditEvent evt = new ChartEditEvent(this, getDialogTitle(), null, null, (byte) 0);
		Object[] ls = editListeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			((ChartEditListener) ls[i]).chartEdited(evt);
		}
	}
}
