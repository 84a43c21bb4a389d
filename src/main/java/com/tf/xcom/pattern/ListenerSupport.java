package com.tf.xcom.pattern;

/**
 * Marks a container that registers and notifies the listeners of its views.
 */
public interface ListenerSupport {
}
