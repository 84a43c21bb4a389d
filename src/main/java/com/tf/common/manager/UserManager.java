package com.tf.common.manager;

/**
 * The user as the author of comments; the name comes from {@link UserInfoManager}.
 */
public final class UserManager {

	private static final UserManager instance = new UserManager();

	private UserManager() {
	}

	public static UserManager getInstance() {
		return instance;
	}

	public String getUserName() {
		return UserInfoManager.getInstance().getUserName();
	}
}
