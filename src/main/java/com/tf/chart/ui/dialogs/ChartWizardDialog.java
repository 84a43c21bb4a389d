package com.tf.chart.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.tf.calcview.view.ChartInputException;
import com.tf.chart.control.ChartController;
import com.tf.chart.ui.ChartUIResourceManager;

/**
 * One page of the Insert Chart wizard: a content (type, source data, options or location) above
 * the buttons Cancel, Back, Next and Finish. The pages are modeless dialogs shown one at a time by
 * their handler, which keeps the index of the page on screen (0 to 3).
 */
public abstract class ChartWizardDialog extends JDialog implements ActionListener {

	/** Index of the last page. */
	public static final int LAST_TAB = 3;

	protected JButton cancelButton;
	protected JButton backButton;
	protected JButton nextButton;
	/** The Finish button. */
	protected JButton okButton;
	/** Moves between the pages; its methods take the index of the page they are called from. */
	protected final TabSelector tabSelector;

	protected final JPanel buttonBar;
	protected final JPanel leftBar;

	private final ChartDialogHandler handler;
	private final Object original;
	private final Object working;
	private ChartDialogContent panel;
	private ChartController originalController;
	private ChartController workingController;
	private boolean placed;

	protected ChartWizardDialog(Frame owner, Object original, Object working, ChartDialogHandler handler) {
		super(owner, false);
		this.original = original;
		this.working = working;
		this.handler = handler;
		this.tabSelector = new TabSelector();
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());

		cancelButton = new JButton(ChartUIResourceManager.getString(10));
		backButton = new JButton(ChartUIResourceManager.getString(11));
		nextButton = new JButton(ChartUIResourceManager.getString(12));
		okButton = new JButton(ChartUIResourceManager.getString(13));
		JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
		right.add(cancelButton);
		right.add(backButton);
		right.add(nextButton);
		right.add(okButton);
		leftBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		buttonBar = new JPanel(new BorderLayout());
		buttonBar.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		buttonBar.add(leftBar, BorderLayout.WEST);
		buttonBar.add(right, BorderLayout.EAST);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);

		cancelButton.addActionListener(this);
		backButton.addActionListener(this);
		nextButton.addActionListener(this);
		okButton.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				onCancel();
			}
		});
	}

	/** Puts the page's content in place; called once by the constructor of the page kind. */
	protected void setPanel(ChartDialogContent content) {
		this.panel = content;
		JPanel holder = new JPanel(new BorderLayout());
		holder.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		holder.add(content.getContentComponent(), BorderLayout.CENTER);
		getContentPane().add(holder, BorderLayout.CENTER);
		setTitle(getDialogTitle());
		initDefaults();
		pack();
	}

	/** The content of the page. */
	public ChartDialogContent getPanel() {
		return panel;
	}

	protected abstract String getDialogTitle();

	protected Object getOriginal() {
		return original;
	}

	protected Object getWorking() {
		return working;
	}

	public ChartDialogHandler getHandler() {
		return handler;
	}

	/** The controllers of the original chart and of the working copy; handed to the content. */
	public void setControllers(ChartController original, ChartController working) {
		this.originalController = original;
		this.workingController = working;
		if (panel != null) {
			panel.setControllers(original, working);
		}
	}

	public ChartController getOriginalController() {
		return originalController;
	}

	public ChartController getWorkingController() {
		return workingController;
	}

	/** Fills the content from the chart, once every page has its controllers. */
	public void initData() {
		if (panel != null) {
			panel.populate();
		}
	}

	/** Sets the controls to their first state; Next is the default button. */
	public void initDefaults() {
		backButton.setEnabled(true);
		nextButton.setEnabled(true);
		okButton.setEnabled(true);
		getRootPane().setDefaultButton(nextButton);
	}

	/** Called by the handler before the page is shown. */
	public void prepareToShow() {
		onPreShow();
		updateControls();
		pack();
		if (!placed) {
			setLocationRelativeTo(getOwner());
			placed = true;
		}
	}

	protected void onPreShow() {
	}

	/** Enables Back and Next by the position of the page. */
	public void updateControls() {
		int tab = currentTab();
		backButton.setEnabled(tab > 0);
		nextButton.setEnabled(tab < LAST_TAB);
	}

	/** Applies the content to the chart; a failure keeps the wizard open on this page. */
	public void applyChanges() {
		commitWorkingChart();
		if (panel != null && !panel.applyChanges()) {
			throw new ChartInputException();
		}
	}

	/** The pages edit the working copy: the chart takes a copy of its document before it is applied. */
	protected void commitWorkingChart() {
		if (original instanceof com.tf.chartview.AbstractChart && working instanceof com.tf.chartview.AbstractChart
				&& original != working) {
			com.tf.chartview.AbstractChart chart = (com.tf.chartview.AbstractChart) original;
			chart.setChartDocument((com.tf.chartview.model.doc.ChartDocument) ((com.tf.chartview.AbstractChart) working)
					.getChartDocument().clone());
			if (chart instanceof com.tf.chart.ChartPanel) {
				((com.tf.chart.ChartPanel) chart).refresh();
			}
		}
	}

	/** The index of the page on screen, as the handler keeps it. */
	protected int currentTab() {
		return handler == null ? 0 : handler.getTabIndex();
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == cancelButton) {
			onCancel();
		} else if (src == backButton) {
			selectPrevious();
		} else if (src == nextButton) {
			selectNext();
		} else if (src == okButton) {
			selectAll();
		}
	}

	/** Cancel: the selection goes back to its start and the wizard closes. */
	protected void onCancel() {
		int tab = currentTab();
		resetSelection();
		if (handler != null) {
			handler.closeDialog(tab);
		} else {
			setVisible(false);
		}
	}

	protected void selectPrevious() {
		tabSelector.selectPrevious(currentTab());
	}

	protected void selectNext() {
		tabSelector.selectNext(currentTab());
	}

	/** Finish. */
	protected void selectAll() {
		tabSelector.selectAll(currentTab());
	}

	protected void resetSelection() {
		tabSelector.resetSelection(currentTab());
	}

	/**
	 * Moves between the pages through the handler and keeps the handler's page index in step.
	 */
	public class TabSelector {

		public void selectPrevious(int tab) {
			if (handler == null || tab <= 0) {
				return;
			}
			handler.setTabIndex((byte) (tab - 1));
			handler.goBack(tab);
		}

		public void selectNext(int tab) {
			if (handler == null || tab >= LAST_TAB) {
				return;
			}
			handler.setTabIndex((byte) (tab + 1));
			handler.goNext(tab);
			// the handler refused to move on (invalid input): this page stays
			if (isVisible()) {
				handler.setTabIndex((byte) tab);
			}
		}

		/** Validates and applies every page (Finish). */
		public void selectAll(int tab) {
			if (handler == null) {
				return;
			}
			handler.setTabIndex((byte) tab);
			handler.applyChanges(tab);
		}

		/** The next wizard run starts on the first page. */
		public void resetSelection(int tab) {
			if (handler != null) {
				handler.setTabIndex((byte) 0);
			}
		}
	}
}
