package com.tf.calcedit.view;

import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.ScrollState;
import com.tf.calcview.view.ScrollStateProvider;

/**
 * Decides which axes of split panes scroll with a pending scroll of the book view. By default
 * the state is kept as it is.
 */
public class ScrollPolicy implements ScrollStateProvider {

	protected final BaseBookView bookView;

	public ScrollPolicy(BaseBookView bookView) {
		this.bookView = bookView;
	}

	/** The state for a scroll; control tells that the scroll comes from a key with Ctrl. */
	protected ScrollState adjustScrollState(ScrollState state, boolean control) {
		return state;
	}

	/** Resolves the scroll state of a pending scroll. */
	public ScrollState resolve(ScrollState state, boolean control) {
		return adjustScrollState(state, control);
	}
}
