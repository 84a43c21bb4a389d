package com.tf.calcview.ui;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.ZoomControl;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.RangeList;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A condition that actions are bound to. An action built with several bindings is enabled only
 * while all of them hold. update() evaluates the condition again and tells the bound actions and
 * the registered ActionStateListeners when its state changed.
 */
public abstract class ActionBinding {

	private static final List<ActionBinding> bindings = new ArrayList<ActionBinding>();

	private final List<AbstractCalcAction> actions = new ArrayList<AbstractCalcAction>();
	private final List<ActionStateListener> listeners = new ArrayList<ActionStateListener>();
	private boolean active;
	private boolean evaluated;

	protected ActionBinding() {
		synchronized (bindings) {
			bindings.add(this);
		}
	}

	/** The condition itself: whether the bound actions may be enabled now. */
	protected abstract boolean isEnabled();

	/** Every binding created so far, in creation order. */
	static ActionBinding[] getBindings() {
		synchronized (bindings) {
			return bindings.toArray(new ActionBinding[bindings.size()]);
		}
	}

	/** Whether the condition holds now (evaluated on each call). */
	public boolean isSatisfied() {
		return isEnabled();
	}

	/** The state found by the last update (evaluated on the first call). */
	public boolean isActive() {
		if (!evaluated) {
			active = isEnabled();
			evaluated = true;
		}
		return active;
	}

	/** Evaluates the condition again and notifies the bound actions and listeners if it changed. */
	public void update() {
		evaluate(false);
	}

	/** Same as update(). */
	public void updateState() {
		update();
	}

	/** Evaluates the condition again and notifies the bound actions and listeners in any case. */
	public void refresh() {
		evaluate(true);
	}

	final void evaluate(boolean force) {
		boolean now = isEnabled();
		boolean changed = !evaluated || now != active;
		active = now;
		evaluated = true;
		if (changed || force) {
			fireBindingChanged();
		}
	}

	protected void fireBindingChanged() {
		AbstractCalcAction[] a;
		ActionStateListener[] l;
		synchronized (this) {
			a = actions.toArray(new AbstractCalcAction[actions.size()]);
			l = listeners.toArray(new ActionStateListener[listeners.size()]);
		}
		for (int i = 0; i < a.length; i++) {
			a[i].onBindingChanged(this);
		}
		for (int i = 0; i < l.length; i++) {
			l[i].updateEnabled(this);
		}
	}

	/** Binds the action: it is told of every change of this binding. */
	public synchronized void addAction(AbstractCalcAction action) {
		if (action != null && !actions.contains(action)) {
			actions.add(action);
		}
	}

	public synchronized void removeAction(AbstractCalcAction action) {
		actions.remove(action);
	}

	/** Adds the listener and tells it the state at once (a window made later has no change to wait for). */
	public synchronized void addListener(ActionStateListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
			listener.updateEnabled(this);
		}
	}

	public synchronized void removeListener(ActionStateListener listener) {
		listeners.remove(listener);
	}

	synchronized ActionStateListener[] getListeners() {
		return listeners.toArray(new ActionStateListener[listeners.size()]);
	}

	/**
	 * Whether this binding only guards changes to the document. Actions that stay enabled in
	 * read-only mode (isEnabledWhenReadOnly) skip such bindings.
	 */
	boolean guardsEditing() {
		return false;
	}

	// helpers for the conditions

	/** The active frame, or null. */
	protected static CalcViewFrame getFrame() {
		return CalcViewRegistry.getActiveFrame();
	}

	/** Whether the active frame shows a book. */
	protected static boolean hasDocument() {
		CalcViewFrame frame = getFrame();
		return frame != null && frame.getBook() != null;
	}

	/** Whether the active frame shows a book in a book view. */
	protected static boolean hasBookView() {
		CalcViewFrame frame = getFrame();
		return frame != null && frame.getBook() != null && frame.getBookView() != null;
	}

	/** The selection of the active frame (a RangeList or the selected shapes), or null. */
	protected static Object getSelection() {
		CalcViewFrame frame = getFrame();
		return frame == null || frame.getBook() == null ? null : frame.getSelection();
	}

	/** The selected cell ranges, or null while something else (or nothing) is selected. */
	protected static RangeList getRangeSelection() {
		Object selection = getSelection();
		return selection instanceof RangeList ? (RangeList) selection : null;
	}

	/** Whether the active sheet is there to work on. */
	protected static boolean hasActiveSheet() {
		CalcViewFrame frame = getFrame();
		if (frame == null || frame.getBookView() == null) {
			return false;
		}
		CalcBook book = frame.getBook();
		return book != null && book.getActiveSheet() != null;
	}

	/**
	 * Whether text is being edited: the frame is in an input mode other than 0 (a cell or text
	 * box editor is open) or a registered edit component holds the input focus. The editor of
	 * the zoom box holds a zoom being typed, not a cell edit.
	 */
	protected static boolean isEditing() {
		CalcViewFrame frame = getFrame();
		if (frame != null && frame.getInputMode() != 0 && SwingUtilities.getAncestorOfClass(
				ZoomControl.class, frame.getActiveTextComponent()) == null) {
			return true;
		}
		ActionBinding[] all = getBindings();
		for (int i = 0; i < all.length; i++) {
			ActionStateListener[] l = all[i].getListeners();
			for (int j = 0; j < l.length; j++) {
				if (l[j].hasEditFocus()) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the document may be changed in the current mode. */
	protected static boolean isEditable() {
		return CalcViewAccessor.ViewModes.isEditable();
	}
}
