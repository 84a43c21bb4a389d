package com.tf.common.layout;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * A constraint for adding a component to a panel with a GridBagLayout: each component takes a
 * row of its own and fills it as the flags say. Layouts that take no constraints ignore it.
 */
public class LayoutConstraint extends GridBagConstraints {

	private static final long serialVersionUID = 1L;

	/** Fill flags. */
	public static final int FILL_NONE = 0;
	public static final int FILL_HORIZONTAL = 1;
	public static final int FILL_VERTICAL = 2;
	public static final int FILL_BOTH = 3;

	/**
	 * @param flags 1 fills the width of the panel (rows stacked from the top), 2 the height,
	 *              3 both (the component takes all the room), 0 neither
	 */
	public LayoutConstraint(int flags) {
		gridx = 0;
		gridy = RELATIVE;
		gridwidth = REMAINDER;
		gridheight = 1;
		insets = new Insets(0, 0, 0, 0);
		boolean h = (flags & FILL_HORIZONTAL) != 0;
		boolean v = (flags & FILL_VERTICAL) != 0;
		fill = h && v ? BOTH : h ? HORIZONTAL : v ? VERTICAL : NONE;
		weightx = h ? 1.0 : 0.0;
		weighty = v ? 1.0 : 0.0;
		anchor = v ? CENTER : NORTH;
	}
}
