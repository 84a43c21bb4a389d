package com.tf.xcom.ccformat.dlgs.event;

import java.util.EventListener;

/**
 * Receives HeaderFooterEvents. headerFooterChanged is the one event method senders call; by
 * default it hands the event on to the handler methods below, so an implementation overrides
 * either headerFooterChanged or the handler it is written with. The others do nothing.
 */
public interface HeaderFooterListener extends EventListener {

	default void headerFooterChanged(HeaderFooterEvent e) {
		buttonPressed(e);
		onButtonEvent(e);
		onReferEvent(e);
		onSourceEvent(e);
		onHeaderFooterEvent(e);
	}

	default void buttonPressed(HeaderFooterEvent e) {
	}

	default void buttonReleased(HeaderFooterEvent e) {
	}

	default void onButtonEvent(HeaderFooterEvent e) {
	}

	default void onReferEvent(HeaderFooterEvent e) {
	}

	default void onSourceEvent(HeaderFooterEvent e) {
	}

	default void onHeaderFooterEvent(HeaderFooterEvent e) {
	}
}
