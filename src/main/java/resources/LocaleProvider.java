/*
 * Holds an optional locale, which stays null unless a subclass or a class in this package assigns
 * it.
 */
package resources;

import java.util.Locale;

public class LocaleProvider {

	public static final LocaleProvider DEFAULT = new LocaleProvider();

	protected Locale locale;

	public Locale getLocale() {
		return locale;
	}

}
