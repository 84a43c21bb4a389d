package com.tf.common.manager;

/**
 * Loads classes of the suite by name, first through the class loader that loaded the suite,
 * then through the thread's context class loader.
 */
public final class ClassLoaderManager {

	private static final ClassLoaderManager instance = new ClassLoaderManager();

	private ClassLoaderManager() {
	}

	public static ClassLoaderManager getInstance() {
		return instance;
	}

	public ClassLoader getClassLoader() {
		ClassLoader loader = ClassLoaderManager.class.getClassLoader();
		return loader != null ? loader : ClassLoader.getSystemClassLoader();
	}

	public Class<?> loadClass(String name) throws ClassNotFoundException {
		try {
			return Class.forName(name, true, getClassLoader());
		} catch (ClassNotFoundException e) {
			ClassLoader context = Thread.currentThread().getContextClassLoader();
			if (context == null || context == getClassLoader()) {
				throw e;
			}
			return Class.forName(name, true, context);
		}
	}
}
