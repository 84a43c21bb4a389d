package com.tf.ccdoc;

/**
 * Marks an action that writes the book out in a format chosen by the user.
 */
public interface ExportableAction {
}
