package com.tf.common.manager;

/**
 * Information about the user of the suite.
 */
public final class UserInfoManager {

	private static final UserInfoManager instance = new UserInfoManager();

	private UserInfoManager() {
	}

	public static UserInfoManager getInstance() {
		return instance;
	}

	/** Returns the user's name (the system property "user.name"), or "" when it is unknown. */
	public String getUserName() {
		String name = System.getProperty("user.name");
		return name == null ? "" : name;
	}
}
