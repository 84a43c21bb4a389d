package com.tf.drawing;

/**
 * A pair of names for a rule: the name while the rule is temporary and the name once it is
 * attached to its target.
 */
public class RuleName {

	private final String name;
	private final String attachedName;

	public RuleName(String name, String attachedName) {
		this.name = name;
		this.attachedName = attachedName;
	}

	public String getName() {
		return name;
	}

	public String getAttachedName() {
		return attachedName;
	}

	/** The name for the state: attached or not. */
	public String getName(boolean attached) {
		return attached ? attachedName : name;
	}

	public String toString() {
		return name + "/" + attachedName;
	}
}
