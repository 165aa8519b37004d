package resources;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Finds strings in bundles named baseName. When rootClass is set, it searches the package of
 * rootClass and then each superclass package in turn.
 */
public class ResourceLookup {

	protected String baseName;
	protected Locale overrideLocale;

	/**
	 * An optional provider for locale information. This is not used if
	 * overrideLocale is set.
	 */
	protected LocaleProvider provider = LocaleProvider.DEFAULT;

	protected Locale currentLocale;
	protected ClassLoader classLoader;

	/**
	 * The list of resource bundles, in search order. Also, the class
	 * that corresponds to each bundle.
	 */
	List bundles = new ArrayList();
	Class currentClass;
	Class rootClass;

	/**
	 * Constructor.
	 */
	public ResourceLookup(String baseName, ClassLoader classLoader) {
		this.baseName = baseName;
		this.classLoader = classLoader;
	}

	/**
	 * Returns the formatted message corresponding to key. Formatting
	 * uses MessageFormat.
	 */
	public String format(String key, Object args[]) {
		// MessageFormat rules apply, so a single quote in the resource text quotes the text after
		// it.
		return MessageFormat.format(getString(key), args);
	}

	protected Locale resolveLocale() {
		if (overrideLocale != null)
			return overrideLocale;
		if (null != provider.getLocale()) {
			return provider.getLocale();
		}
		return Locale.getDefault();
	}

	/**
	 * If the current locale has changed (based on resolveLocale())
	 * then reset the currently-cached bundles. Returns true if the
	 * locale was changed.
	 */
	protected boolean updateLocale() {
		Locale newLocale = resolveLocale();
		// Locales are compared by identity, so an equal but distinct Locale instance also clears
		// the cache.
		if (currentLocale == newLocale)
			return false;
		currentLocale = newLocale;
		bundles.clear();
		currentClass = null;
		return true;
	}

	/**
	 * Return true if the indicated bundle exists or could possibly
	 * exist.
	 */
	protected boolean hasBundle(int index) {
		// Index 0 is always worth trying. Higher indexes can exist only while the class walk has
		// started and has not yet reached Object.
		if (index == 0) {
			return true;
		}
		if (index < bundles.size()) {
			return true;
		}
		if (currentClass == null) {
			return false;
		}
		if (currentClass == Object.class) {
			return false;
		}
		return true;
	}

	/**
	 * Load the indicated resource bundle. Returns null if the bundle
	 * cannot be found.
	 */
	protected ResourceBundle loadBundle(String resourceName, Class relativeTo) {

		ResourceBundle r = null;
		ClassLoader loader = classLoader;

		if (loader != null) {
			try {
				// The explicit loader is tried first. If the bundle is missing there, the lookup
				// falls through to the class's own loader.
				r = ResourceBundle.getBundle(resourceName, currentLocale, loader);
			} catch (MissingResourceException exc) {
				// Nothing.
			}
			if (r != null) {
				return r;
			}
		}

		try {
			if (relativeTo != null) {
				loader = relativeTo.getClassLoader();
			}
		} catch (SecurityException exc) {
			// Keep the current loader.
		}
		if (loader == null) {
			loader = getClass().getClassLoader();
		}

		try {
			r = ResourceBundle.getBundle(resourceName, currentLocale, loader);
		} catch (MissingResourceException exc) {
			// Nothing.
		}

		return r;
	}

	/**
	 * Return the indicated bundle. If the bundle hasn't been created
	 * or altered, creates it. This may return null for some bundles,
	 * e.g. if the bundle cannot be loaded or the class hierarchy is exhausted.
	 */
	protected ResourceBundle getBundle(int index) {
		updateLocale();

		// If there is no root class, always use the base name.
		if (rootClass == null) {
			if (bundles.size() == 0) {
				ResourceBundle r = loadBundle(baseName, (Class) null);
				// A null result is cached too, so a failed load is not retried until the locale
				// changes.
				bundles.add(r);
			}
			return (ResourceBundle) bundles.get(0);
		}

		// For example, asking for index 2 with nothing cached loads bundles for rootClass, its
		// superclass and the next superclass.
		while (index >= bundles.size()) {
			if (currentClass == Object.class) {
				return null;
			}
			if (currentClass == null) {
				currentClass = rootClass;
			} else {
				currentClass = currentClass.getSuperclass();
			}
			Class cls = currentClass;
			// For example, a class in package com.x with baseName "Messages" gives
			// "com.x.Messages".
			String fullName = cls.getPackage().getName() + "." + baseName;
			ResourceBundle r = loadBundle(fullName, cls);
			bundles.add(r);
		}
		return (ResourceBundle) bundles.get(index);
	}

	/**
	 * Return the string corresponding to key.
	 */
	public String getString(String key) {
		int i = 0;
		updateLocale();

		// The nearest class is searched first, so a subclass key overrides the same key in a
		// superclass.
		while (hasBundle(i)) {
			ResourceBundle rb = getBundle(i);
			// getBundle can return null in some cases.
			if (rb != null) {
				try {
					String resource = rb.getString(key);
					if (resource != null) {
						return resource;
					}
				} catch (MissingResourceException exc) {
					// Ignore.
				}
			}
			++i;
		}

		String foundName = rootClass != null ? rootClass.toString() : baseName;
		throw new MissingResourceException("Unable to find resource: " + key, foundName, key);
	}

}
