package com.tf.calcedit.edit;

/**
 * The request of a paste as seen by the checks of its target ranges.
 */
public interface PasteContext extends EditRequest {
}
