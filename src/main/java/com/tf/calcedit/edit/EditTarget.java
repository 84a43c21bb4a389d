package com.tf.calcedit.edit;

/**
 * The request of an edit as seen by the checks of the cells it changes.
 */
public interface EditTarget extends EditRequest {
}
