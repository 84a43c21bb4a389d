package com.tf.xcom.ccformat.dlgs;

import com.tf.common.control.TFCheckBox;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Base of the Alignment page of Format Cells. The constructor calls loadResources (which calls
 * loadDialogResources), createControls and addListeners.
 * <p>
 * The base reads the alignment controls by their layout ids (horizontal and vertical lists, wrap
 * text, merge cells and an optional shrink-to-fit check box). Their states are remembered when
 * the page is first displayed and again on markUnchanged; the ...Changed methods compare with
 * that state.
 */
public abstract class FormatCellsTabPage extends JPanel {

	public static final String ID_HORIZONTAL = "IDC_FORMATCELLS_ALIGNMENT_HORIZONTAL_LIST";
	public static final String ID_VERTICAL = "IDC_FORMATCELLS_ALIGNMENT_VERTICAL_LIST";
	public static final String ID_WRAP = "IDC_FORMATCELLS_ALIGNMENT_WRAPTEXT";
	public static final String ID_MERGE = "IDC_FORMATCELLS_ALIGNMENT_MERGECELLS";
	public static final String ID_SHRINK = "IDC_FORMATCELLS_ALIGNMENT_SHRINKTOFIT";

	private final DialogLayout layout = new DialogLayout();
	private Dimension layoutSize = new Dimension(0, 0);
	private boolean marked;
	private int horizontal, vertical, wrap, merge, shrink;

	protected FormatCellsTabPage() {
		super(null);
		loadResources();
		createControls();
		addListeners();
	}

	protected void loadResources() {
	}

	protected void createControls() {
	}

	protected void addListeners() {
	}

	protected void loadDialogResources(String path, String bundleName, ClassLoader loader) {
		layout.load(this, path, bundleName, loader);
		int w = 0, h = 0;
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			w = Math.max(w, c.getX() + c.getWidth());
			h = Math.max(h, c.getY() + c.getHeight());
		}
		layoutSize = new Dimension(w + 4, h + 4);
	}

	public Component getControl(String id) {
		return layout.get(id);
	}

	public String getResourceString(String key) {
		return layout.localize(key);
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		return new Dimension(layoutSize);
	}

	// ---- change tracking

	public void addNotify() {
		super.addNotify();
		if (!marked) {
			markUnchanged();
		}
	}

	/** Remembers the current states as the unchanged ones. */
	public void markUnchanged() {
		marked = true;
		horizontal = indexOf(ID_HORIZONTAL);
		vertical = indexOf(ID_VERTICAL);
		wrap = stateOf(ID_WRAP);
		merge = stateOf(ID_MERGE);
		shrink = stateOf(ID_SHRINK);
	}

	private int indexOf(String id) {
		Component c = getControl(id);
		return c instanceof JComboBox ? ((JComboBox) c).getSelectedIndex() : -1;
	}

	/** 0 unchecked, 1 checked, 2 mixed; 0 when the control does not exist. */
	private int stateOf(String id) {
		Component c = getControl(id);
		if (c instanceof TFCheckBox) {
			return ((TFCheckBox) c).getCheckState();
		}
		if (c instanceof AbstractButton) {
			return ((AbstractButton) c).isSelected() ? 1 : 0;
		}
		return 0;
	}

	public boolean isHorizontalAlignChanged() {
		return marked && indexOf(ID_HORIZONTAL) != horizontal;
	}

	public boolean isVerticalAlignChanged() {
		return marked && indexOf(ID_VERTICAL) != vertical;
	}

	public boolean isWrapTextChanged() {
		return marked && stateOf(ID_WRAP) != wrap;
	}

	public int getWrapTextState() {
		return stateOf(ID_WRAP);
	}

	public boolean isShrinkToFitChanged() {
		return marked && stateOf(ID_SHRINK) != shrink;
	}

	public int getShrinkToFitState() {
		return stateOf(ID_SHRINK);
	}

	public boolean isMergeStateChanged() {
		return marked && stateOf(ID_MERGE) != merge;
	}

	public int getMergeState() {
		return stateOf(ID_MERGE);
	}

	/** Whether merge cells is checked. */
	public boolean isChecked() {
		return stateOf(ID_MERGE) == 1;
	}

	/** Whether anything changed; subclasses that track more override hasChanges. */
	public boolean hasChanges() {
		return isHorizontalAlignChanged() || isVerticalAlignChanged() || isWrapTextChanged()
				|| isShrinkToFitChanged() || isMergeStateChanged();
	}

	public boolean isModified() {
		return hasChanges();
	}
}
