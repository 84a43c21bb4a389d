package com.tf.xcom.ccformat.dlgs;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Base of the Format Cells pages that load their controls from a ".ui" layout (border, pattern,
 * protection). The constructor calls initLayout (which calls loadLayout), initComponents and
 * addListeners in that order, so the controls exist when a subclass constructor body runs.
 */
public abstract class FormatTabPage extends JPanel {

	private final DialogLayout layout = new DialogLayout();
	private Dimension layoutSize = new Dimension(0, 0);

	protected FormatTabPage() {
		super(null);
		initLayout();
		initComponents();
		addListeners();
	}

	/** Loads the layout; subclasses call loadLayout here. */
	protected void initLayout() {
	}

	/** Looks up and sets up the controls. */
	protected void initComponents() {
	}

	/** Adds listeners to the controls. */
	protected void addListeners() {
	}

	/** Loads the controls of the layout at path (a resource of loader) into this page. */
	protected void loadLayout(String path, String bundleName, ClassLoader loader) {
		layout.load(this, path, bundleName, loader);
		int w = 0, h = 0;
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			w = Math.max(w, c.getX() + c.getWidth());
			h = Math.max(h, c.getY() + c.getHeight());
		}
		layoutSize = new Dimension(w + 4, h + 4);
	}

	/** The control with the given id, or null. */
	public Component findComponent(String id) {
		return layout.get(id);
	}

	/** The text for key from the page's bundle, or the key itself when there is none. */
	public String getResourceString(String key) {
		return layout.localize(key);
	}

	/** Whether the user changed anything on the page since it was loaded. */
	public boolean isModified() {
		return false;
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		return new Dimension(layoutSize);
	}
}
