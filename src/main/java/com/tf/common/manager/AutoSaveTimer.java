package com.tf.common.manager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Timer;

/**
 * A Swing timer that has the document autosaved every given number of minutes, once the document
 * has been modified: each tick hands an event to the saver (the document's AutoSaver).
 * A saver has one running timer: starting a new timer for it stops the old one. A new timer for a
 * saver whose document was modified before counts as modified.
 */
public class AutoSaveTimer extends DocumentManager {

	private static final Map<ActionListener, AutoSaveTimer> running = new WeakHashMap<ActionListener, AutoSaveTimer>();
	private static final Map<ActionListener, Boolean> modifiedSavers = new WeakHashMap<ActionListener, Boolean>();

	private final ActionListener saver;
	private final int minutes;
	private final Timer timer;

	/**
	 * @param saver   called on the event thread at each tick after the first modification
	 * @param minutes the interval in minutes; 0 or less never saves
	 */
	public AutoSaveTimer(ActionListener saver, int minutes) {
		this.saver = saver;
		this.minutes = minutes;
		int delay = minutes > 0 ? (int) Math.min(Integer.MAX_VALUE, minutes * 60000L) : Integer.MAX_VALUE;
		timer = new Timer(delay, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tick(e);
			}
		});
		timer.setRepeats(true);
		timer.setCoalesce(true);
		if (saver != null) {
			synchronized (modifiedSavers) {
				if (modifiedSavers.containsKey(saver)) {
					super.notifyModified();
				}
			}
		}
	}

	public void notifyModified() {
		super.notifyModified();
		if (saver != null) {
			synchronized (modifiedSavers) {
				modifiedSavers.put(saver, Boolean.TRUE);
			}
		}
	}

	/** Returns the interval in minutes. */
	public int getInterval() {
		return minutes;
	}

	/** Starts the timer (nothing happens for an interval of 0 or less). */
	public void start() {
		if (minutes <= 0 || timer.isRunning()) {
			return;
		}
		AutoSaveTimer previous = null;
		if (saver != null) {
			synchronized (running) {
				previous = running.put(saver, this);
			}
		}
		if (previous != null && previous != this) {
			previous.stop();
		}
		timer.start();
	}

	public void stop() {
		timer.stop();
		if (saver != null) {
			synchronized (running) {
				if (running.get(saver) == this) {
					running.remove(saver);
				}
			}
		}
	}

	public boolean isRunning() {
		return timer.isRunning();
	}

	/** Stops the timer for good; the saver's document no longer counts as modified. */
	public void close() {
		stop();
		if (saver != null) {
			synchronized (modifiedSavers) {
				modifiedSavers.remove(saver);
			}
		}
	}

	/** Runs one autosave step: the saver is called when the document has been modified. */
	protected void tick(ActionEvent e) {
		if (isModified() && saver != null) {
			saver.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "autosave"));
		}
	}
}
