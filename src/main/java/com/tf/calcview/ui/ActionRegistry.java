package com.tf.calcview.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The actions that keep their own rules on top of their bindings (the insert actions) register
 * here. The registry itself never disables an action: when it is refreshed (after the bindings
 * changed, see UiStateManager) each registered action is told through onBindingChanged with the
 * registry as the binding, and applies its rules again.
 */
public final class ActionRegistry extends ActionBinding {

	public static final ActionRegistry registry = new ActionRegistry();

	private final Map<String, AbstractCalcAction> byName = new LinkedHashMap<String, AbstractCalcAction>();

	private ActionRegistry() {
	}

	public synchronized void register(AbstractCalcAction action) {
		if (action == null) {
			return;
		}
		addAction(action);
		if (action.getCommandName() != null) {
			byName.put(action.getCommandName(), action);
		}
	}

	/** The registered action with the given command name, or null. */
	public synchronized AbstractCalcAction get(String commandName) {
		return byName.get(commandName);
	}

	protected boolean isEnabled() {
		return true;
	}
}
